/*
 * Robolectric tests of the global search screen. In @Before an account is created on the harness
 * server and logged in. The same setup saves friends, a room membership and two chat messages
 * through the local DAOs, all owned by that account. Each test opens the screen from a plain
 * activity, types into the search box and idles the main looper so results appear. It then
 * measures and lays out a result RecyclerView so its rows exist to read or tap. Result blocks are
 * taken by position in llSearchResult: contacts, groups, then messages. Search history is read
 * back through the static loadHistory under KEY.
 */
package com.sk.weichat.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sk.weichat.AppHarness;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.RoomMember;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.RoomMemberDao;
import com.sk.weichat.stub.Accounts;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SearchAllActivityTest {
    /**
     * The same key is passed to start and to loadHistory; history is stored per key, so a mismatch
     * would read an empty list.
     */
    private static final String KEY = "search_all";
    @Rule
    public final AppHarness app = new AppHarness();
    /**
     * The logged-in account's userId; every saved friend and message is owned by it, so it must be
     * set before they are saved.
     */
    private String me;

    /** Alice is logged in; her device keeps friends, a group and messages. */
    @Before
    public void aliceWithData() {
        // The account is registered on the harness server first, then logged in with the same
        // password.
        Accounts.Account alice = app.server.accounts.add("86", "13800000000", "secret1", "Alice");
        app.login(alice, "secret1");
        me = alice.userId;
        // Statuses 2 and -1 give the four "Bo" contacts the tests expect; the status-0 entries are
        // left out of the contacts block.
        friend("200001", "Bob", 2);
        friend("200002", "Bonnie", 2);
        friend("200003", "Boris", -1);
        friend("200004", "Bolt", 2);
        friend("200005", "Bo stranger", 0);
        friend("300001", "Book club", 0);
        // This membership row puts the account in room 300001, which matches the id of the "Book
        // club" entry expected in the groups block.
        RoomMember member = new RoomMember();
        member.setRoomId("300001");
        member.setUserId(me);
        RoomMemberDao.getInstance().saveMember(member);
        // Type 1 is the only message the messages block should show; the type-2 entry also
        // contains "bo" yet must not match.
        message("m1", 1, "Bo, see you at the shop");
        message("m2", 2, "http://img/bo.png");
    }

    private void friend(String userId, String nickName, int status) {
        Friend friend = new Friend();
        friend.setOwnerId(me);
        friend.setUserId(userId);
        friend.setNickName(nickName);
        friend.setStatus(status);
        FriendDao.getInstance().saveFriend(friend);
    }

    private void message(String packetId, int type, String content) {
        ChatMessage message = new ChatMessage();
        message.setPacketId(packetId);
        message.setType(type);
        message.setContent(content);
        message.setFromUserName("Bob");
        // Both messages go into the conversation with user 200001 under the logged-in owner.
        ChatMessageDao.getInstance().saveMessage(me, "200001", message);
    }

    private SearchAllActivity open() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SearchAllActivity.start(from, KEY);
        return Robolectric.buildActivity(SearchAllActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static void type(SearchAllActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.search_edit)).setText(text);
        // Setting the text fires the screen's text watcher; idling runs whatever it posted to the
        // main looper, so results are in place before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The block of that kind: its view in the result list. */
    private static View block(SearchAllActivity activity, int index) {
        // Child 0 is contacts, 1 is groups and 2 is messages, as the tests below use them.
        return ((ViewGroup) activity.findViewById(R.id.llSearchResult)).getChildAt(index);
    }

    private static RecyclerView list(View view, int id) {
        RecyclerView list = view.findViewById(id);
        // An exact 1000px width with unspecified height lets every row lay out; without measure
        // and layout, getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        return list;
    }

    private static String rowText(RecyclerView list, int position) {
        // Result rows show their text under android.R.id.text1.
        return ((TextView) list.getChildAt(position).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void typingSearchesFriendsGroupsAndMessages() {
        SearchAllActivity activity = open();
        assertEquals("Search contacts, groups and chat history", ((TextView) activity.findViewById(R.id.tv_no_data)).getText().toString());

        type(activity, "Bo");
        assertEquals(View.GONE, activity.findViewById(R.id.no_search_data).getVisibility());
        // Four contacts (not the stranger, not the group): three shown and "more"
        RecyclerView friends = list(block(activity, 0), R.id.recyclerView);
        // Four contacts match, yet the block's adapter holds three, and the More row appears for
        // the rest.
        assertEquals(3, friends.getAdapter().getItemCount());
        assertEquals("Bob", rowText(friends, 0));
        assertEquals(View.VISIBLE, block(activity, 0).findViewById(R.id.rlMore).getVisibility());
        assertEquals("More Contacts", ((TextView) block(activity, 0).findViewById(R.id.tvMore)).getText().toString());
        assertEquals("Book club", rowText(list(block(activity, 1), R.id.recyclerView), 0));
        assertEquals(View.GONE, block(activity, 1).findViewById(R.id.rlMore).getVisibility());
        // Only text messages
        RecyclerView messages = list(block(activity, 2), R.id.recyclerView);
        assertEquals(1, messages.getAdapter().getItemCount());
        assertEquals("Bo, see you at the shop", rowText(messages, 0));

        // A query that matches nothing swaps the blocks for the no-data panel and hides each
        // block.
        type(activity, "zzz");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_search_data).getVisibility());
        assertEquals("No results", ((TextView) activity.findViewById(R.id.tv_no_data)).getText().toString());
        assertEquals(View.GONE, block(activity, 0).getVisibility());
    }

    @Test
    public void moreOpensEveryResultOfThatKind() {
        SearchAllActivity activity = open();
        type(activity, "Bo");
        block(activity, 0).findViewById(R.id.rlMore).performClick();
        // Tapping More starts the single-type screen; its intent is built into a real activity to
        // check the full list.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SearchSingleTypeActivity single = Robolectric.buildActivity(SearchSingleTypeActivity.class, intent).setup().get();
        assertEquals("Contacts", ((TextView) single.findViewById(R.id.tv_title_center)).getText().toString());
        // The list is looked up from the decor view because the single-type screen's layout root
        // is not otherwise known here.
        RecyclerView all = list(single.getWindow().getDecorView(), R.id.recyclerView);
        // The full list holds all four contacts that the summary block capped at three.
        assertEquals(4, all.getAdapter().getItemCount());

        // Tapping a result stores the typed keyword, not the tapped row's name.
        all.getChildAt(3).performClick();
        assertEquals(Collections.singletonList("Bo"), SearchAllActivity.loadHistory(app.context, KEY));
    }

    @Test
    public void historyKeepsTappedSearchesOnceAndCanBeReusedAndDeleted() {
        SearchAllActivity activity = open();
        type(activity, "Bob");
        list(block(activity, 0), R.id.recyclerView).getChildAt(0).performClick();
        type(activity, "shop");
        list(block(activity, 2), R.id.recyclerView).getChildAt(0).performClick();
        type(activity, "Bob");
        list(block(activity, 0), R.id.recyclerView).getChildAt(0).performClick();
        // The keyword "Bob" was tapped twice around "shop", but it is stored once, and the list
        // holds two entries with "Bob" first.
        assertEquals(Arrays.asList("Bob", "shop"), SearchAllActivity.loadHistory(app.context, KEY));

        type(activity, "nothing here");
        // With no results, the history list shows inside the no-data panel.
        RecyclerView history = list(activity.findViewById(R.id.no_search_data), R.id.rvSearchHistory);
        assertEquals(2, history.getChildCount());
        // Row 1 is "shop"; tapping its keyword puts it back into the search box and reruns the
        // search, so the messages block shows again.
        history.getChildAt(1).findViewById(R.id.tvKeyword).performClick();
        assertEquals("shop", ((EditText) activity.findViewById(R.id.search_edit)).getText().toString());
        assertEquals(View.VISIBLE, block(activity, 2).getVisibility());

        // Searching again for a missing term brings the history list back, now with "shop" stored
        // first.
        type(activity, "nothing here");
        history = list(activity.findViewById(R.id.no_search_data), R.id.rvSearchHistory);
        // Deleting row 0 drops "Bob" from both the stored history and the shown list.
        history.getChildAt(0).findViewById(R.id.tvDelete).performClick();
        assertEquals(Collections.singletonList("shop"), SearchAllActivity.loadHistory(app.context, KEY));
        assertEquals(1, list(activity.findViewById(R.id.no_search_data), R.id.rvSearchHistory).getChildCount());
    }

    @Test
    public void unreadableOrUnkeyedHistoryIsEmpty() {
        // A malformed value is written straight into the "search_history" preferences; loadHistory
        // returns an empty list rather than failing.
        app.context.getSharedPreferences("search_history", 0).edit().putString(KEY, "{not json").commit();
        assertTrue(SearchAllActivity.loadHistory(app.context, KEY).isEmpty());
        // Under an empty key, saving has no lasting effect: loading it back yields an empty list.
        SearchAllActivity.saveHistory(app.context, "", Arrays.asList("a"));
        assertTrue(SearchAllActivity.loadHistory(app.context, "").isEmpty());
    }
}
