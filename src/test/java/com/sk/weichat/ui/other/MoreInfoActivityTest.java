/*
 * Drives MoreInfoActivity, the per-contact screen for Alice's friend Bob. The tests check which
 * rows it shows for each friend status and user type, and how blacklisting, unblacklisting,
 * deleting and reporting flow through app.server, the chat connection and the local database. Each
 * action test taps a control, answers the confirm dialog with answerDialog once the
 * pending-payment check has replied, and waits on a toast or on finishing. It then reads results
 * from server records, sentToBob(), the Friend row, the new_friend table and the app's broadcasts.
 * The class implements NewFriendListener so the deletion test can wait for the chat layer's
 * send-state callback.
 */
package com.sk.weichat.ui.other;

import static com.sk.weichat.ui.account.ScreenKit.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.AppHarness;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.message.NewFriendMessage;
import com.sk.weichat.broadcast.FriendBroadcast;
import com.sk.weichat.db.ChatDbManager;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.stub.Accounts;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.message.single.SetRemarkActivity;
import com.sk.weichat.view.SwitchButton;
import com.sk.weichat.xmpp.XmppManager;
import com.sk.weichat.xmpp.listener.NewFriendListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreInfoActivityTest implements NewFriendListener {
    @Rule
    public final AppHarness app = new AppHarness();
    private Accounts.Account alice;
    private Accounts.Account bob;
    /**
     * Set by onNewFriendSendStateChange; stays null until the chat layer reports a send state to
     * this listener.
     */
    private NewFriendMessage acknowledged;

    /** Alice is logged in (and on the chat server); Bob is her friend, on the server and on her device. */
    @Before
    public void aliceAndHerFriendBob() {
        alice = app.server.accounts.add("86", "13800000000", "secret1", "Alice");
        bob = app.server.accounts.add("86", "13900000000", "secret2", "Bob");
        app.server.friends.makeFriends(alice.userId, bob.userId);
        app.login(alice, "secret1");
        // Status 2 is the stored state of an ordinary friend in these tests; other tests rewrite
        // it to -1 for a blacklisted contact.
        keepFriend(bob.userId, 2);
    }

    @Override
    public void onNewFriendSendStateChange(String toUserId, NewFriendMessage message, int type) {
        acknowledged = message;
    }

    @Override
    public boolean onNewFriend(NewFriendMessage message) {
        return false;
    }

    /**
     * Tests call it again with -1 or 2 to set Bob's local status before opening the screen,
     * without touching the server.
     */
    private void keepFriend(String userId, int status) {
        Friend friend = new Friend();
        friend.setOwnerId(alice.userId);
        friend.setUserId(userId);
        friend.setNickName("Bob");
        friend.setStatus(status);
        FriendDao.getInstance().saveFriend(friend);
    }

    /**
     * userType 2 makes the screen treat the user as a public account; isBeenBlack 1 means Bob has
     * blacklisted Alice; phoneRemark "Bobby" is what the remark editor receives.
     */
    private static User user(String userId, int userType, int isBeenBlack) {
        User user = new User();
        user.setUserId(userId);
        user.setNickName("Bob");
        user.setUserType(userType);
        User.Friends friends = new User.Friends();
        friends.setPhoneRemark("Bobby");
        friends.setIsBeenBlack(isBeenBlack);
        user.setFriends(friends);
        return user;
    }

    private ActivityController<MoreInfoActivity> controller(User user, Friend friend) {
        // The screen reads both extras; a null friend is how the stranger case is built.
        Intent intent = new Intent(app.context, MoreInfoActivity.class).putExtra("user", user).putExtra("friend", friend);
        return Robolectric.buildActivity(MoreInfoActivity.class, intent).setup();
    }

    private MoreInfoActivity open(User user) {
        // Uses whatever Friend row the device holds, so the screen sees the status set by
        // keepFriend.
        return controller(user, FriendDao.getInstance().getFriend(alice.userId, user.getUserId())).get();
    }

    private MoreInfoActivity openBob() {
        return open(user(bob.userId, 0, 0));
    }

    private static SwitchButton blackSwitch(MoreInfoActivity activity) {
        return activity.findViewById(R.id.sb_black_list);
    }

    private static int visibility(MoreInfoActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Taps the shown confirm (or cancel) dialog's button once the pending-payment check answered. */
    private static void answerDialog(int buttonId) {
        // Waits for a showing dialog that has a describe view, so the wait ends on the confirm
        // dialog and not on any earlier dialog.
        AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.describe) != null);
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
    }

    private int friendStatus() {
        return FriendDao.getInstance().getFriend(alice.userId, bob.userId).getStatus();
    }

    private String newFriendsLastMessage() {
        return FriendDao.getInstance().getFriend(alice.userId, "10001").getContent();
    }

    private int newFriendState() {
        try (Cursor c = ChatDbManager.getInstance(app.context).getReadableDatabase().rawQuery(
                "SELECT state FROM new_friend WHERE ownerId = ? AND userId = ?", new String[]{alice.userId, bob.userId})) {
            // -100 when no row exists, a value none of the asserted states uses.
            return c.moveToFirst() ? c.getInt(0) : -100;
        }
    }

    private List<JSONObject> sentToBob() {
        return app.server.chat.messagesTo(bob.userId);
    }

    private boolean refreshBroadcast() {
        // Scans every broadcast the application sent during the test, since the refresh is sent to
        // the app as a whole.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (FriendBroadcast.ACTION_REFRESH.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void rowsFollowTheFriendsStatus() {
        MoreInfoActivity friend = openBob();
        assertEquals("More", ((TextView) friend.findViewById(R.id.tv_title_center)).getText().toString());
        assertEquals(View.VISIBLE, visibility(friend, R.id.black_rl));
        assertEquals(View.VISIBLE, visibility(friend, R.id.delete_btn));
        assertFalse(blackSwitch(friend).isChecked());

        // No Friend extra: Bob is a stranger, so only the remark row stays.
        MoreInfoActivity stranger = controller(user(bob.userId, 0, 0), null).get();
        assertEquals(View.GONE, visibility(stranger, R.id.black_rl));
        assertEquals(View.GONE, visibility(stranger, R.id.delete_btn));
        assertEquals(View.VISIBLE, visibility(stranger, R.id.rn_rl));

        // A public account (userType 2) hides blacklist and remark but keeps report.
        MoreInfoActivity publicAccount = open(user(bob.userId, 2, 0));
        assertEquals(View.GONE, visibility(publicAccount, R.id.black_rl));
        assertEquals(View.GONE, visibility(publicAccount, R.id.rn_rl));
        assertEquals(View.VISIBLE, visibility(publicAccount, R.id.report_rl));

        keepFriend(bob.userId, -1);
        // Status -1 turns the switch on and hides delete.
        MoreInfoActivity blacklisted = openBob();
        assertEquals(View.VISIBLE, visibility(blacklisted, R.id.black_rl));
        assertEquals(View.GONE, visibility(blacklisted, R.id.delete_btn));
        assertTrue(blackSwitch(blacklisted).isChecked());
        assertNull(ShadowDialog.getLatestDialog());  // no check started
    }

    @Test
    public void remarkOpensItsEditorAndBackReportsTheChange() {
        MoreInfoActivity activity = openBob();
        activity.findViewById(R.id.rn_rl).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetRemarkActivity.class.getName(), intent.getComponent().getClassName());
        // The editor gets the remark from the User's friends data, not the nickname.
        assertEquals("Bobby", intent.getStringExtra("remark"));
        // Back returns RESULT_OK and finishes, so the caller can reload after a remark edit.
        activity.findViewById(R.id.iv_title_left).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reportIsRecordedByTheServer() {
        MoreInfoActivity activity = openBob();
        activity.findViewById(R.id.report_rl).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView reasons = dialog.findViewById(R.id.report_list);
        // Picking the second reason sends reason "102" to the server along with both user ids.
        shadowOf(reasons).performItemClick(1);
        AppHarness.waitFor(() -> "Report sent, thank you".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject report = app.server.friends.reports.get(0);
        assertEquals(alice.userId, report.getString("fromUserId"));
        assertEquals(bob.userId, report.getString("toUserId"));
        assertEquals("102", report.getString("reason"));
    }

    @Test
    public void blacklistingGoesThroughServerAndChatThenUpdatesTheDevice() {
        MoreInfoActivity activity = openBob();
        blackSwitch(activity).performClick();
        // Blacklisting needs the confirm dialog; unblacklisting below goes through without one.
        answerDialog(R.id.confirm);
        AppHarness.waitFor(activity::isFinishing);

        assertTrue(app.server.friends.isBlacklisted(alice.userId, bob.userId));
        // The chat message to Bob goes out as well as the server call; only then does the device
        // record the change.
        assertEquals(507, sentToBob().get(0).getIntValue("type"));
        assertEquals("Added to the blacklist", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, friendStatus());
        assertEquals("You blacklisted Bob", newFriendsLastMessage());
        assertEquals(18, newFriendState());
        assertTrue(refreshBroadcast());
        // After blacklisting the screen finishes and opens MainActivity.
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void unblacklistingGoesThroughServerAndChatThenUpdatesTheDevice() {
        keepFriend(bob.userId, -1);
        app.server.friends.blacklist(alice.userId, bob.userId);
        MoreInfoActivity activity = openBob();
        blackSwitch(activity).performClick();
        AppHarness.waitFor(() -> "Removed from the blacklist".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(509, sentToBob().get(0).getIntValue("type"));
        // Unblacklisting restores delete and status 2 and keeps the screen open.
        assertEquals(View.VISIBLE, visibility(activity, R.id.delete_btn));
        assertEquals(2, friendStatus());
        assertEquals("Alice removed a contact from the blacklist", newFriendsLastMessage());
        assertEquals(24, newFriendState());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unblacklistingSomeoneWhoBlacklistedUsKeepsTheirBlock() {
        keepFriend(bob.userId, -1);
        app.server.friends.blacklist(alice.userId, bob.userId);
        // isBeenBlack 1: Bob has blacklisted Alice, so removing him from her list leaves his local
        // status at -1.
        MoreInfoActivity activity = open(user(bob.userId, 0, 1));
        blackSwitch(activity).performClick();
        AppHarness.waitFor(() -> "Removed from the blacklist".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(-1, friendStatus());
    }

    @Test
    public void deletingGoesThroughServerAndChatThenUpdatesTheDevice() {
        MoreInfoActivity activity = openBob();
        // Registered before the tap so the send-state callback for the delete message reaches this
        // test.
        XmppManager.getInstance().addNewFriendListener(this);
        activity.findViewById(R.id.delete_btn).performClick();
        answerDialog(R.id.confirm);
        AppHarness.waitFor(activity::isFinishing);

        assertFalse(app.server.friends.isFriend(alice.userId, bob.userId));
        assertEquals(0, friendStatus());
        assertEquals("You deleted the friend Bob", newFriendsLastMessage());
        assertEquals(16, newFriendState());
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
        // The screen finishes with RESULT_OK and opens MainActivity once.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // the 505 message's acknowledgement does not run the deletion again
        AppHarness.waitFor(() -> acknowledged != null);
        assertEquals(505, sentToBob().get(0).getIntValue("type"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pendingPaymentsCancellingAndSystemAccountsStopBeforeTheServer() {
        // Reports one unfinished payment from Bob to Alice, so the pending check blocks both
        // actions.
        app.server.friends.pendingTransfers = (from, to) -> from.equals(bob.userId) && to.equals(alice.userId) ? 1 : 0;
        MoreInfoActivity activity = openBob();
        blackSwitch(activity).performClick();
        // The switch flips back off and the tip dialog explains why.
        AppHarness.waitFor(() -> !blackSwitch(activity).isChecked());
        assertEquals("There are red packets or transfers between you that are not finished yet",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_tv)).getText().toString());
        activity.findViewById(R.id.delete_btn).performClick();
        // Delete triggers its own pending check: a second request and the tip dialog again.
        AppHarness.waitFor(() -> app.server.requests("friends/pending").size() == 2 && ShadowDialog.getLatestDialog().findViewById(R.id.tip_tv) != null);

        app.server.friends.pendingTransfers = (from, to) -> 0;
        blackSwitch(activity).performClick();
        // With no pending payment the confirm dialog shows; cancelling it leaves the switch off.
        answerDialog(R.id.cancel);
        assertFalse(blackSwitch(activity).isChecked());

        keepFriend("10000", 2);
        // Account "10000" is refused on the device with a toast right after the click, with no
        // server round trip.
        open(user("10000", 0, 0)).findViewById(R.id.delete_btn).performClick();
        assertEquals("This account cannot be deleted", ShadowToast.getTextOfLatestToast());

        // None of the blocked or cancelled actions reached the server, and Bob's status is still
        // 2.
        assertTrue(app.server.requests("friends/blacklist/add").isEmpty());
        assertTrue(app.server.requests("friends/blacklist/delete").isEmpty());
        assertTrue(app.server.requests("friends/attention/delete").isEmpty());
        assertEquals(2, friendStatus());
    }

    @Test
    public void failuresShowTheirToastsAndChangeNothingLocally() {
        // the server refuses: Bob is not in Alice's blacklist there
        keepFriend(bob.userId, -1);
        // Bob is -1 only locally; the server refuses because he is not on Alice's blacklist there,
        // and shows its own message.
        blackSwitch(openBob()).performClick();
        AppHarness.waitFor(() -> "Not in your blacklist".equals(ShadowToast.getTextOfLatestToast()));
        // no answer from the server
        app.coreManager().getConfig().blacklistRemoveUrl = "http://localhost:1/friends/blacklist/delete";
        blackSwitch(openBob()).performClick();
        AppHarness.waitFor(() -> "Could not remove from the blacklist".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(-1, friendStatus());

        // the chat connection is gone: the server blacklists, but the 507 message fails
        keepFriend(bob.userId, 2);
        // Without a chat host the re-login leaves no chat connection; the server still blacklists,
        // but the failed message keeps the device at status 2 with the screen open.
        app.coreManager().getConfig().xmppHost = null;
        XmppManager.getInstance().login(app.coreManager());
        MoreInfoActivity activity = openBob();
        blackSwitch(activity).performClick();
        answerDialog(R.id.confirm);
        AppHarness.waitFor(() -> "Blacklisting failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(app.server.friends.isBlacklisted(alice.userId, bob.userId));
        assertEquals(2, friendStatus());
        assertFalse(activity.isFinishing());
    }
}
