/*
 * Drives the room role screen (SetManagerActivity) and the member limit screen against app.server,
 * checking rows, server records, toasts and posted RoomRefreshEvents. setUp registers five
 * accounts and logs Alice in. Through member() it stores each of them both on the server and in
 * RoomMemberDao, and it saves Dave as Alice's friend under a remark name. launch() starts the
 * screen through its static launch helper from a throwaway host. The row helpers then rebuild
 * adapter views, so each assertion reads the adapter's current data. Events collects
 * RoomRefreshEvents from the default EventBus between setUp and tearDown, so tests count
 * successful grants and revokes by the size of its list.
 */
package com.sk.weichat.ui.message.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.AppHarness;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.RoomMember;
import com.sk.weichat.bean.SetManager;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.RoomMemberDao;
import com.sk.weichat.stub.Accounts;
import com.sk.weichat.stub.GroupApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/** The room role screens (admins, invisible members, guardians) and the member limit screen. */
@RunWith(RobolectricTestRunner.class)
public class GroupRolesTest {
    /**
     * Supplies app.server, app.context and login for every test; as a JUnit rule it is set up
     * around each test method.
     */
    @Rule
    public final AppHarness app = new AppHarness();
    /**
     * Filled in setUp; carol, dave and eve are only ever room members, and Alice is the logged-in
     * owner unless a test logs in as someone else.
     */
    private Accounts.Account alice, bob, carol, dave, eve;
    private final Events events = new Events();
    /**
     * createTime counter: member() pre-increments it, so the five setUp members get times 1 to 5
     * in call order, which is the order the screen uses to break ties within a role.
     */
    private long joined;

    public static class Events {
        final List<RoomRefreshEvent> received = new ArrayList<>();

        @Subscribe
        public void onRefresh(RoomRefreshEvent event) {
            received.add(event);
        }
    }

    @Before
    public void setUp() {
        alice = app.server.accounts.add("86", "13800000000", "secret1", "Alice");
        bob = app.server.accounts.add("86", "13800000001", "secret1", "Bob");
        carol = app.server.accounts.add("86", "13800000002", "secret1", "Carol");
        dave = app.server.accounts.add("86", "13800000003", "secret1", "Dave");
        eve = app.server.accounts.add("86", "13800000004", "secret1", "Eve");
        // Logging in first gives the harness Alice's session before any member or friend record is
        // written for her.
        app.login(alice, "secret1");
        // Kept on the device in join order; the screen sorts them by role.
        member(bob, 3, "Bobby");
        // Carol's server record gets mutAdd 1 to match the local flag member() sets for role 2, so
        // her admin row reads "May add members" and the permission dialog opens checked.
        member(carol, 2, "Carol").mutAdd = 1;
        // Dave has no card name; the screen shows the remark "Dave R" from the Friend saved below
        // instead.
        member(dave, 3, null);
        member(alice, 1, "Alice");
        member(eve, 5, "Eve");
        Friend friend = new Friend();
        friend.setOwnerId(alice.userId);
        friend.setUserId(dave.userId);
        friend.setRemarkName("Dave R");
        FriendDao.getInstance().saveFriend(friend);
        // Registered after the data is in place so no event from setup lands in the list.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        // EventBus.getDefault() is process-wide, so the subscriber must be removed or it would
        // collect events from the next test.
        EventBus.getDefault().unregister(events);
    }

    /** The member on the stand-in and, with the same role and rights, on the device. */
    private GroupApi.Member member(Accounts.Account account, int role, String cardName) {
        // The server record is written first and returned so callers can adjust its fields, as
        // setUp does for Carol's mutAdd.
        GroupApi.Member member = app.server.group.addMember("r1", account, role);
        RoomMember local = new RoomMember();
        local.setRoomId("r1");
        local.setUserId(account.userId);
        local.setUserName(account.nickName);
        local.setCardName(cardName);
        local.setRole(role);
        local.setCreateTime(++joined);
        // Only admins (role 2) start with the add-members right locally, matching Carol's server
        // record.
        local.setMutAdd(role == 2 ? 1 : 0);
        RoomMemberDao.getInstance().saveMember(local);
        return member;
    }

    private SetManagerActivity launch(int role) {
        // A bare host activity is needed only to call the launch helper; the intent it starts is
        // then replayed into a fully set-up SetManagerActivity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SetManagerActivity.launch(host, "r1", alice.userId, role);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(SetManagerActivity.class, intent).setup().get();
    }

    private static ListAdapter rows(SetManagerActivity activity) {
        return ((ListView) activity.findViewById(R.id.set_manager_lv)).getAdapter();
    }

    private static List<String> names(SetManagerActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows(activity).getCount(); i++) {
            names.add(((SetManager) rows(activity).getItem(i)).getNickName());
        }
        return names;
    }

    private static View row(SetManagerActivity activity, int position) {
        // Passes null as convertView so the adapter inflates a new row on each call; a row fetched
        // before a tap would not reflect the update, which is why tests call row() again after
        // waiting.
        return rows(activity).getView(position, null, activity.findViewById(R.id.set_manager_lv));
    }

    private static String text(View row, int id) {
        View view = row.findViewById(id);
        // Returns null when the view is not VISIBLE, so an assertEquals(null, ...) means the label
        // is hidden, not empty.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    private void tapButton(SetManagerActivity activity, int position) {
        row(activity, position).findViewById(R.id.cancel_or_set_btn).performClick();
    }

    private void awaitToast(int textRes) {
        // Polls until the latest toast's text equals the resource string, since role changes
        // answer asynchronously from the server.
        AppHarness.waitFor(() -> app.context.getString(textRes).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void adminScreenListsMembersByRoleAndGrantsAndRevokesAdmin() {
        SetManagerActivity activity = launch(2);
        assertEquals("Set admins", ((TextView) activity.findViewById(R.id.tv_title_center)).getText().toString());
        // Roles are 1, 2, 3, 3, 5 after sorting; the two role-3 members keep join order (Bob
        // created 1st, Dave 3rd), Bob shows his card "Bobby" and Dave his friend remark.
        assertEquals(Arrays.asList("Alice", "Carol", "Bobby", "Dave R", "Eve"), names(activity));
        View owner = row(activity, 0);
        assertEquals("Owner", text(owner, R.id.roles));
        // The owner row has no Set/Cancel button, so the owner's role cannot be changed here.
        assertEquals(View.GONE, owner.findViewById(R.id.cancel_or_set_btn).getVisibility());
        View admin = row(activity, 1);
        assertEquals("Admin", text(admin, R.id.roles));
        assertEquals("May add members", text(admin, R.id.allow_mutAdd_tv));
        assertEquals("May not delete messages", text(admin, R.id.allow_destroy_tv));
        assertEquals("Cancel", text(admin, R.id.cancel_or_set_btn));
        // A plain member (role 3) has no role label on this screen, only a "Set" button.
        assertEquals(null, text(row(activity, 2), R.id.roles));
        assertEquals("Set", text(row(activity, 2), R.id.cancel_or_set_btn));
        assertEquals("Guardian", text(row(activity, 4), R.id.roles));

        // Tapping Bob's button grants admin; the server then gives him both rights, mutAdd 1 and
        // destroyMsg 1, not just the role.
        tapButton(activity, 2);
        awaitToast(R.string.room_member_vc_set_administrator_success);
        GroupApi.Member onServer = app.server.group.member("r1", bob.userId);
        assertEquals(2, onServer.role);
        assertEquals(1, onServer.mutAdd);
        assertEquals(1, onServer.destroyMsg);
        assertEquals("Admin", text(row(activity, 2), R.id.roles));
        assertEquals("Cancel", text(row(activity, 2), R.id.cancel_or_set_btn));
        // One RoomRefreshEvent per successful change; the revoke below brings it to two.
        assertEquals(1, events.received.size());

        // Row 1 is Carol, already admin, so the same button revokes and she drops back to role 3.
        tapButton(activity, 1);
        awaitToast(R.string.room_member_vc_cancel_administrator_success);
        assertEquals(3, app.server.group.member("r1", carol.userId).role);
        assertEquals("Set", text(row(activity, 1), R.id.cancel_or_set_btn));
        assertEquals(2, events.received.size());
    }

    @Test
    public void invisibleAndGuardianRolesAreGrantedAndRevoked() {
        SetManagerActivity invisible = launch(4);
        assertEquals("Set invisible members", ((TextView) invisible.findViewById(R.id.tv_title_center)).getText().toString());
        // Same button position as on the admin screen, but on the role-4 screen it makes Bob
        // invisible; no toast is checked, so the wait is on the event count.
        tapButton(invisible, 2);
        AppHarness.waitFor(() -> events.received.size() == 1);
        assertEquals(4, app.server.group.member("r1", bob.userId).role);
        assertEquals("Invisible", text(row(invisible, 2), R.id.roles));
        assertEquals("Cancel", text(row(invisible, 2), R.id.cancel_or_set_btn));
        tapButton(invisible, 2);
        AppHarness.waitFor(() -> events.received.size() == 2);
        assertEquals(3, app.server.group.member("r1", bob.userId).role);
        // Index 0 of the role requests is the grant, index 1 the revoke, which is sent with type
        // "-1".
        assertEquals("-1", app.server.requests("room/set/role").get(1).param("type"));

        // Eve is already role 5, so on the guardian screen her row offers Cancel; revoking her is
        // the third role request, sent with type "0".
        SetManagerActivity guardian = launch(5);
        assertEquals("Cancel", text(row(guardian, 4), R.id.cancel_or_set_btn));
        tapButton(guardian, 4);
        AppHarness.waitFor(() -> events.received.size() == 3);
        assertEquals(3, app.server.group.member("r1", eve.userId).role);
        assertEquals("0", app.server.requests("room/set/role").get(2).param("type"));
    }

    @Test
    public void ownRoleIsRefusedHereAndOthersAreRefusedByTheServer() {
        // Carol holds role 2, so this test runs as an admin rather than the owner.
        app.login(carol, "secret1");
        SetManagerActivity activity = launch(4);
        // Row 1 is Carol herself; the screen refuses with a toast before any request, which the
        // empty request list below proves.
        tapButton(activity, 1);
        assertEquals(app.context.getString(R.string.tip_cannot_set_self_role), ShadowToast.getTextOfLatestToast());
        assertTrue(app.server.requests("room/set/role").isEmpty());

        // Only the owner makes admins.
        activity = launch(2);
        // Tapping Bob on the admin screen does reach the server, which refuses; the toast shows
        // the server's own message.
        tapButton(activity, 2);
        AppHarness.waitFor(() -> "You cannot change this member's role".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, app.server.group.member("r1", bob.userId).role);
        // Bob's row and the event list are unchanged, so a refused change is not applied locally
        // or announced.
        assertEquals(null, text(row(activity, 2), R.id.roles));
        assertTrue(events.received.isEmpty());
    }

    @Test
    public void searchShowsLocalMatchesReplacedByTheServersRows() throws Exception {
        // Eve's name on the server differs from her local card "Eve", to tell server rows from
        // device rows.
        app.server.group.member("r1", eve.userId).remarkName = "Evelyn";
        // Evan exists only on the server, never in RoomMemberDao.
        app.server.group.addMember("r1", app.server.accounts.add("86", "13800000005", "secret1", "Evan"), 3);
        SetManagerActivity activity = launch(2);
        TextView search = activity.findViewById(R.id.search_et);

        // The device knows Eve only; the server also has Evan, and Eve under her group name.
        search.setText("Ev");
        // The server's rows replace the local match outright: Eve appears as "Evelyn" and Evan
        // appears although the device never stored him.
        AppHarness.waitFor(() -> names(activity).equals(Arrays.asList("Evelyn", "Evan")));
        assertEquals("r1", app.server.requests("room/member/search").get(0).param("roomId"));

        // No server row: the device's matches stay.
        search.setText("Bobby");
        AppHarness.waitFor(() -> names(activity).equals(Arrays.asList("Bobby")));
        // Clearing the box restores all five rows without waiting, so the full list comes from the
        // device data.
        search.setText("");
        assertEquals(5, names(activity).size());

        // A reply that comes once the box is cleared changes nothing.
        search.setText("Ev");
        search.setText("");
        // Sleeps until the main looper has a queued task, which here is expected to be the late
        // search reply; waitFor(() -> true) then lets the queue run before the count is checked.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(5);
        }
        AppHarness.waitFor(() -> true);
        assertEquals(5, names(activity).size());
    }

    @Test
    public void adminRowOpensThePermissionDialog() {
        SetManagerActivity activity = launch(2);
        // Clicking the row body of an admin (Carol) opens the permission dialog, not the
        // Set/Cancel action.
        row(activity, 1).findViewById(R.id.set_manager_item_rl).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox mutAdd = dialog.findViewById(R.id.allow_mutAdd_cb);
        // The box starts from Carol's mutAdd 1.
        assertTrue(mutAdd.isChecked());
        mutAdd.setChecked(false);
        ((CheckBox) dialog.findViewById(R.id.allow_destroy_cb)).setChecked(true);
        dialog.findViewById(R.id.confirm).performClick();
        // After confirm the server stores both flags and the row text switches to the opposite
        // wording for each.
        awaitToast(R.string.update_sccuess);
        GroupApi.Member onServer = app.server.group.member("r1", carol.userId);
        assertEquals(0, onServer.mutAdd);
        assertEquals(1, onServer.destroyMsg);
        assertEquals("May not add members", text(row(activity, 1), R.id.allow_mutAdd_tv));
        assertEquals("May delete messages", text(row(activity, 1), R.id.allow_destroy_tv));
    }

    @Test
    public void memberLimitScreenShowsBothLimits() {
        // Built directly with roomId and roomJid extras; only the static texts are checked, so no
        // server data is needed.
        Intent intent = new Intent(app.context, UpdateGroupMemberLimitActivity.class).putExtra("roomId", "r1").putExtra("roomJid", "j1");
        UpdateGroupMemberLimitActivity activity = Robolectric.buildActivity(UpdateGroupMemberLimitActivity.class, intent).setup().get();
        assertEquals("Group size", ((TextView) activity.findViewById(R.id.tv_title_center)).getText().toString());
        assertEquals("A group holds up to 1000 members", ((TextView) activity.findViewById(R.id.auto_update_tv)).getText().toString());
        assertEquals("A super group holds up to 5000 members", ((TextView) activity.findViewById(R.id.super_group_limit)).getText().toString());
    }
}
