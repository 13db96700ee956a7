/*
 * Runs the chat row holders that ChatHolderFactory hands out under Robolectric, and builds each
 * one the way a chat screen would. show() fills in the holder's context and chat fields and
 * inflates the layout for the sending side. It then calls initView, setTime, setSelectMode and
 * bindMessage in that order. The tests read back what the rows did from a recording listener, an
 * EventBus subscriber, and the activity's started activities and broadcasts. Before each test
 * Alice is logged in against the harness server and Bob is the default chat partner; the chat-key
 * tests switch chatWith to a room id before building rows.
 */
package com.sk.weichat.view.chatHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.sk.weichat.AppHarness;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.event.MessageEventClickable;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.stub.Accounts;
import com.sk.weichat.ui.tool.WebViewActivity;
import com.sk.weichat.view.chatHolder.ChatHolderFactory.ChatHolderType;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/** The chat rows, made by ChatHolderFactory and set up and bound as a chat screen does. */
@RunWith(RobolectricTestRunner.class)
public class ChatHoldersTest {
    /**
     * An article message body as JSON; the TEXT_IMG row is expected to show its title, sub and img
     * and to open its url when clicked.
     */
    private static final String ARTICLE = "{\"title\":\"News\",\"sub\":\"Today's news\",\"img\":\"http://img/1.png\","
            + "\"url\":\"http://news/1\"}";
    @Rule
    public final AppHarness app = new AppHarness();
    /**
     * What the listener saw, in order: "click" or "long" plus the resource entry name of the view,
     * or "child".
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Messages carried by MessageEventClickable events; filled only while the test instance is
     * registered on EventBus.
     */
    private final List<ChatMessage> shakes = new ArrayList<>();
    private AppCompatActivity activity;
    private Accounts.Account alice;
    private Accounts.Account bob;
    /**
     * The view inflated by the latest show(); text() and shown() read from it, so each show()
     * replaces what they see.
     */
    private View row;
    /** The chat the rows are in: Bob, or a group. */
    private String chatWith;

    @Before
    public void logIn() {
        alice = app.server.accounts.add("86", "13800000000", "secret1", "Alice");
        bob = app.server.accounts.add("86", "13900000000", "secret2", "Bob");
        app.login(alice, "secret1");
        // A bare AppCompatActivity is the context for inflating rows and the shadow whose started
        // activities and broadcasts the tests inspect.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Rows default to the one-to-one chat with Bob; keyRequest() changes this before the next
        // show().
        chatWith = bob.userId;
    }

    @After
    public void stopListening() {
        // Runs after every test so that the default bus does not keep the shake test's instance
        // registered.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onShake(MessageEventClickable event) {
        shakes.add(event.message);
    }

    /**
     * Builds a message in the Alice–Bob chat: with mySend true Alice sends to Bob, with false Bob
     * sends to Alice, and isMySend later picks the layout in show().
     */
    private ChatMessage message(boolean mySend, String content) {
        ChatMessage m = new ChatMessage();
        // nanoTime keeps the packet ids of one test's messages apart, which keptSendRead relies on
        // to find its message.
        m.setPacketId("p" + System.nanoTime());
        m.setMySend(mySend);
        m.setFromUserId(mySend ? alice.userId : bob.userId);
        m.setFromUserName(mySend ? "Alice" : "Bob");
        m.setToUserId(mySend ? bob.userId : alice.userId);
        // fromId is the user id plus a device suffix after a slash; the otherDevice case replaces
        // it to check the toId in the receipt.
        m.setFromId(m.getFromUserId() + "/android");
        m.setContent(content);
        // State 1 is the default here; the group-row test shows that on a sent row 0 brings a
        // progress spinner and 2 a failed mark.
        m.setMessageState(1);
        m.setTimeSend(System.currentTimeMillis());
        return m;
    }

    /** A row of Alice's chat with Bob (isGroup: a group Bob is in, Alice with the given role). */
    private BaseChatHolder show(ChatHolderType type, ChatMessage m, boolean isGroup, Integer myRole, Integer senderRole) {
        BaseChatHolder holder = ChatHolderFactory.getHolder(type);
        holder.context = activity;
        holder.ownerId = alice.userId;
        holder.friendId = chatWith;
        holder.myName = "Alice";
        holder.isGroup = isGroup;
        holder.groupRole = myRole;
        // Marks Alice as still in the room; the not-member case in the receipt test builds its
        // holder without this call.
        holder.setRoomMember(true);
        // Records each callback so that tests can check which views pass clicks and long clicks on
        // to the screen.
        holder.setListener(new ChatHolderListener() {
            @Override
            public void onItemClick(View view, BaseChatHolder h, ChatMessage message) {
                calls.add("click " + activity.getResources().getResourceEntryName(view.getId()));
            }

            @Override
            public void onItemLongClick(View view, BaseChatHolder h, ChatMessage message) {
                calls.add("long " + activity.getResources().getResourceEntryName(view.getId()));
            }

            @Override
            public void onChildViewClick(View view, BaseChatHolder h, ChatMessage message) {
                calls.add("child");
            }
        });
        // resolveLayout picks the sent or received layout from isMySend, and initView must find
        // its views in that same inflated row.
        row = LayoutInflater.from(activity).inflate(holder.resolveLayout(m.isMySend()), null);
        holder.initView(row);
        holder.setTime("10:00");
        holder.setSelectMode(false);
        // Binding comes last, after time and select mode are set; senderRole is the sender's role
        // in a group and may be null.
        holder.bindMessage(m, senderRole, isGroup);
        return holder;
    }

    private String text(int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Pops the next started activity, so each call uses up one; it asserts the target is
     * WebViewActivity and returns the url extra.
     */
    private String nextUrl() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }

    @Test
    public void articleCardShowsItselfAndOpensItsLink() {
        show(ChatHolderType.TEXT_IMG, message(false, ARTICLE), false, null, null);
        assertEquals("News", text(R.id.chat_title));
        assertEquals("Today's news", text(R.id.chat_text));
        assertEquals("http://img/1.png", row.findViewById(R.id.chat_img).getContentDescription());
        // Clicking the card both opens the link and reports the click to the listener, as the next
        // two checks show.
        row.findViewById(R.id.chat_warp_view).performClick();
        assertEquals("http://news/1", nextUrl());
        assertEquals(List.of("click chat_warp_view"), calls);
    }

    @Test
    public void articleListShowsTheFirstAsHeaderTheRestListedAndOpensTheFirst() {
        show(ChatHolderType.TEXT_IMG_LIST, message(true, "[{\"title\":\"A\",\"img\":\"i1\",\"url\":\"http://a\"},"
                + "{\"title\":\"B\",\"img\":\"i2\",\"url\":\"http://b\"},{\"title\":\"C\",\"img\":\"i3\",\"url\":\"http://c\"}]"),
                false, null, null);
        assertEquals("A", text(R.id.chat_title));
        ListView list = row.findViewById(R.id.chat_item_content);
        // Three articles give two list entries: the first one is the header, so the list holds B
        // and C, and index 1 is C.
        assertEquals(2, list.getAdapter().getCount());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("C", ((TextView) second.findViewById(R.id.item_title)).getText().toString());
        row.findViewById(R.id.chat_warp_view).performClick();
        assertEquals("http://a", nextUrl());
    }

    @Test
    public void shakePlaysOnceTellsTheScreenAndIsMarkedRead() {
        EventBus.getDefault().register(this);
        ChatMessage m = message(false, "");
        // Saved first so that the test can read back from the database that binding marked the
        // message read.
        ChatMessageDao.getInstance().saveMessage(alice.userId, bob.userId, m);
        BaseChatHolder holder = show(ChatHolderType.SHAKE, m, false, null, null);
        // The shake animation starts on bind, and the holder posts the message once on the bus.
        assertTrue(((AnimationDrawable) row.findViewById(R.id.chat_image).getBackground()).isRunning());
        assertEquals(List.of(m), shakes);
        assertTrue(ChatMessageDao.getInstance().getMessages(new ArrayList<>(), alice.userId, bob.userId, Long.MAX_VALUE, 1).get(0).isRead());

        // Binding the same message again neither replays nor posts; only a click on the row posts
        // a second event.
        holder.bindMessage(m, null, false);
        assertEquals(1, shakes.size());
        row.findViewById(R.id.chat_warp_view).performClick();
        assertEquals(2, shakes.size());
    }

    /**
     * Asserts the colour of the first ForegroundColorSpan and returns the text it covers; it
     * throws if the text is not Spanned or has no such span.
     */
    private static String highlighted(CharSequence text, int color) {
        Spanned spanned = (Spanned) text;
        ForegroundColorSpan span = spanned.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(color, span.getForegroundColor());
        return text.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString();
    }

    @Test
    public void systemNoticeHighlightsByKindAndIsColouredByFriendship() {
        ChatMessage m = message(false, "Bob invited Carol to the group");
        // A group invitation notice with tip type 907 and a receiver name gets that name
        // highlighted in blue and no red-packet icon.
        m.setNoticeTipType(907);
        m.setToUserName("Carol");
        show(ChatHolderType.SYSTEM_NOTICE, m, true, null, null);
        TextView content = row.findViewById(R.id.chat_content_tv);
        assertEquals("Carol", highlighted(content.getText(), Color.parseColor("#007EE5")));
        assertFalse(shown(R.id.iv_red));
        assertEquals(ContextCompat.getColor(activity, R.color.system_default_text_color), content.getCurrentTextColor());

        // Bob is saved as Alice's friend with status 2 before the second notice, whose text is
        // then app_black rather than the system default colour.
        Friend friend = new Friend();
        friend.setOwnerId(alice.userId);
        friend.setUserId(bob.userId);
        friend.setStatus(2);
        FriendDao.getInstance().saveFriend(friend);
        m = message(false, "Bob took your red packet");
        // With fileSize 83 the notice highlights "red packet" in its own colour and shows the red
        // icon.
        m.setFileSize(83);
        show(ChatHolderType.SYSTEM_NOTICE, m, false, null, null);
        content = row.findViewById(R.id.chat_content_tv);
        assertEquals("red packet", highlighted(content.getText(), Color.parseColor("#FDB300")));
        assertTrue(shown(R.id.iv_red));
        assertEquals(ContextCompat.getColor(activity, R.color.app_black), content.getCurrentTextColor());

        m = message(false, "Carol asks to join, Confirm");
        // A notice that is not downloaded gets its trailing "Confirm" highlighted.
        m.setDownload(false);
        show(ChatHolderType.SYSTEM_NOTICE, m, true, null, null);
        content = row.findViewById(R.id.chat_content_tv);
        assertEquals("Confirm", highlighted(content.getText(), Color.parseColor("#6699FF")));
    }

    @Test
    public void groupRowShowsSenderRoleStateAndReadCountToOwnerAndAdmin() {
        ChatMessage received = message(false, ARTICLE);
        // A received message in state 0 is moved to 1 by binding; the next assertion checks the
        // message object itself.
        received.setMessageState(0);
        show(ChatHolderType.TEXT_IMG, received, true, 3, 1);
        assertEquals(1, received.getMessageState());
        assertEquals("Bob", text(R.id.nick_name));
        assertTrue(shown(R.id.nick_name));
        // Sender role 1 is shown as "Owner", and the read count stays hidden on a received row.
        assertEquals("Owner", text(R.id.room_role));
        assertEquals("10:00", text(R.id.time_tv));
        assertFalse(shown(R.id.tv_read));

        ChatMessage sent = message(true, ARTICLE);
        sent.setReadPersons(3);
        // With own role 2 and three readers the sent row shows the count; nickname and role labels
        // are hidden on one's own row.
        show(ChatHolderType.TEXT_IMG, sent, true, 2, 2);
        assertFalse(shown(R.id.nick_name));
        assertFalse(shown(R.id.room_role));
        assertEquals("3 people read", text(R.id.tv_read));
        // Zero readers reads as "Unread".
        sent.setReadPersons(0);
        show(ChatHolderType.TEXT_IMG, sent, true, 1, 2);
        assertEquals("Unread", text(R.id.tv_read));
        // State 0 on a sent row shows progress instead of the read count; state 2 in a one-to-one
        // chat shows the failed mark.
        sent.setMessageState(0);
        show(ChatHolderType.TEXT_IMG, sent, true, 1, 2);
        assertTrue(shown(R.id.progress));
        assertFalse(shown(R.id.tv_read));
        sent.setMessageState(2);
        show(ChatHolderType.TEXT_IMG, sent, false, null, null);
        assertTrue(shown(R.id.iv_failed));
        assertFalse(shown(R.id.progress));
        assertFalse(shown(R.id.tv_read));
    }

    @Test
    public void clicksAndLongClicksReachTheScreenAndSelectModeKeepsTheLinkShut() {
        ChatMessage m = message(false, ARTICLE);
        // isMoreSelected makes the checkbox appear checked once select mode is turned on.
        m.isMoreSelected = true;
        m.setType(11);  // opens from its other views too
        BaseChatHolder holder = show(ChatHolderType.TEXT_IMG, m, true, null, null);
        row.findViewById(R.id.chat_warp_view).performClick();
        nextUrl();
        // The first click opened the page exactly once; after that, select mode must keep further
        // clicks from starting anything.
        assertNull(shadowOf(activity).getNextStartedActivity());  // once
        holder.setSelectMode(true);
        assertTrue(shown(R.id.chat_msc));
        assertTrue(((android.widget.CheckBox) row.findViewById(R.id.chat_msc)).isChecked());
        row.findViewById(R.id.chat_warp_view).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        row.findViewById(R.id.chat_head_iv).performClick();
        row.findViewById(R.id.chat_head_iv).performLongClick();
        row.findViewById(R.id.chat_warp_view).performLongClick();
        row.findViewById(R.id.chat_msc).performClick();
        // Each click and long click, the checkbox included, still reaches the listener in select
        // mode, although the link stays shut.
        assertEquals(List.of("click chat_warp_view", "click chat_warp_view", "click chat_head_iv", "long chat_head_iv",
                "long chat_warp_view", "click chat_msc"), calls);
    }

    /**
     * Keeps only the read-receipt broadcasts; the list grows through a test, so an index counts
     * the receipts sent so far.
     */
    private List<Intent> receipts() {
        List<Intent> found = new ArrayList<>();
        for (Intent i : shadowOf(activity).getBroadcastIntents()) {
            if ("com.example.imRead".equals(i.getAction())) {
                found.add(i);
            }
        }
        return found;
    }

    /**
     * Finds the message by packet id among up to ten stored messages of the Alice–Bob chat; get()
     * throws if it is absent.
     */
    private boolean keptSendRead(ChatMessage m) {
        return ChatMessageDao.getInstance().getMessages(new ArrayList<>(), alice.userId, bob.userId, Long.MAX_VALUE, 10)
                .stream().filter(k -> k.getPacketId().equals(m.getPacketId())).findFirst().get().isSendRead();
    }

    @Test
    public void readReceiptIsBroadcastUnlessTheRoleOrMembershipKeepsItLocal() {
        ChatMessage single = message(false, "");
        show(ChatHolderType.SHAKE, single, false, null, null);
        // Binding an incoming message broadcasts one receipt naming the packet, Bob and Alice, and
        // flags the message so a rebind sends nothing more.
        assertTrue(single.isSendRead());
        Intent receipt = receipts().get(0);
        assertEquals(single.getPacketId(), receipt.getStringExtra("packetId"));
        assertEquals(bob.userId, receipt.getStringExtra("friendId"));
        assertEquals("Alice", receipt.getStringExtra("fromUserName"));
        assertFalse(receipt.getBooleanExtra("isGroup", true));
        show(ChatHolderType.SHAKE, single, false, null, null);
        // Alice's own message gets no receipt, so the count stays at one.
        show(ChatHolderType.SHAKE, message(true, ""), false, null, null);
        assertEquals(1, receipts().size());

        ChatMessage invisible = message(false, "");
        ChatMessageDao.getInstance().saveMessage(alice.userId, bob.userId, invisible);
        // With own role 4 in a group, the stored message is flagged sent-read but no broadcast is
        // added, as the later count of one shows.
        show(ChatHolderType.SHAKE, invisible, true, 4, null);
        assertTrue(keptSendRead(invisible));

        ChatMessage notMember = message(false, "");
        ChatMessageDao.getInstance().saveMessage(alice.userId, bob.userId, notMember);
        // Built by hand without setRoomMember(true) or bindMessage, so that sendReadReceipt is
        // called directly as a non-member.
        BaseChatHolder holder = ChatHolderFactory.getHolder(ChatHolderType.SHAKE);
        holder.context = activity;
        holder.ownerId = alice.userId;
        holder.friendId = bob.userId;
        holder.isGroup = true;
        holder.sendReadReceipt(notMember);
        assertTrue(keptSendRead(notMember));
        assertEquals(1, receipts().size());

        ChatMessage otherDevice = message(false, "");
        // A message from Alice's own account on another device: the receipt goes to her own id,
        // with the part of fromId after the slash as toId.
        otherDevice.setFromUserId(alice.userId);
        otherDevice.setFromId(alice.userId + "/ios");
        show(ChatHolderType.SHAKE, otherDevice, true, 3, null);
        receipt = receipts().get(1);
        assertEquals(alice.userId, receipt.getStringExtra("friendId"));
        assertEquals("ios", receipt.getStringExtra("toId"));
        assertTrue(receipt.getBooleanExtra("isGroup", false));
    }

    private ChatMessage keyRequest(boolean mySend) {
        // Setting chatWith to a room id makes the next show() use the room as friendId, and the
        // message is addressed to the room.
        chatWith = "room1";
        ChatMessage m = message(mySend, "");
        m.setToUserId(chatWith);
        return m;
    }

    @Test
    public void chatKeyRequestIsAnsweredByTapAndThenGreyed() {
        ChatMessage m = keyRequest(false);
        // Own role 2 and sender role 3: the request comes from another member, and Alice can
        // answer it.
        BaseChatHolder holder = show(ChatHolderType.REQUEST_CHAT_KEY, m, true, 2, 3);
        assertEquals("Bob has no chat key for this group and asks for it", text(R.id.request_tv));
        assertEquals("Send the key", text(R.id.tv_bottom));
        TextView send = row.findViewById(R.id.tv_bottom);
        assertEquals(ContextCompat.getColor(activity, R.color.app_black), send.getCurrentTextColor());
        send.performClick();
        // The key is sent through the harness server off the test thread, so the test waits until
        // a message reaches room1.
        AppHarness.waitFor(() -> !app.server.chat.messagesTo("room1").isEmpty());
        JSONObject sent = app.server.chat.messagesTo("room1").get(0);
        assertEquals(m.getPacketId(), sent.getString("packetId"));
        // The answer carries the request's packetId and fileSize 2.
        assertEquals(2, sent.getIntValue("fileSize"));

        // Binding again after the answer greys the button and drops its click listener, so the key
        // cannot be sent twice.
        holder.bindMessage(m, 3, true);
        assertEquals(ContextCompat.getColor(activity, R.color.Grey_500), send.getCurrentTextColor());
        assertFalse(send.hasOnClickListeners());
    }

    @Test
    public void chatKeyIsNotSentForOwnRequestNorWhenOwnKeyIsLost() {
        ChatMessage own = keyRequest(true);
        show(ChatHolderType.REQUEST_CHAT_KEY, own, true, 2, null);
        assertEquals("Waiting for a member to send the key", text(R.id.tv_bottom));
        row.findViewById(R.id.tv_bottom).performClick();
        // Tapping one's own request sends nothing and leaves fileSize at 0.
        assertEquals(0, own.getFileSize());

        Friend room = new Friend();
        room.setOwnerId(alice.userId);
        room.setUserId("room1");
        // Marking the room as having lost its chat key makes the tap show a toast instead of
        // sending.
        room.setIsLostChatKeyGroup(1);
        FriendDao.getInstance().saveFriend(room);
        ChatMessage m = keyRequest(false);
        show(ChatHolderType.REQUEST_CHAT_KEY, m, true, 2, 3);
        row.findViewById(R.id.tv_bottom).performClick();
        assertEquals(0, m.getFileSize());
        assertEquals(activity.getString(R.string.you_cannot_send_chat_key_to_self), ShadowToast.getTextOfLatestToast());
    }
}
