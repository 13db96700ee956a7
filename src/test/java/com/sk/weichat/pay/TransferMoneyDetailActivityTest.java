/*
 * Checks TransferMoneyDetailActivity, which shows one transfer passed as JSON in its intent. It
 * covers the texts, icon and receive button for each status as seen by sender or receiver,
 * receiving only once through the server, the wallet requirement for transfers that carry a
 * tradeNo, and the reminder's ten-minute wait. Transfers come either from TransferFixture.send,
 * which makes a real one on the server as the logged-in sender, or from the transfer helper, which
 * builds the JSON locally. Any EventTransfer posted on the default EventBus is collected, and the
 * message id m1 that open sets is expected back as the posted message's packet id.
 */
package com.sk.weichat.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.AppHarness;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.event.EventTransfer;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.helper.WalletHelper;
import com.sk.weichat.stub.Accounts;
import com.sk.weichat.ui.me.redpacket.WxPayBlance;
import com.sk.weichat.ui.yeepay.YeepayWallet;
import com.sk.weichat.util.ServerTimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

@RunWith(RobolectricTestRunner.class)
public class TransferMoneyDetailActivityTest {
    @Rule
    public final AppHarness app = new AppHarness();
    private Accounts.Account alice, bob;
    private final List<ChatMessage> posted = new ArrayList<>();

    /**
     * No one is logged in here; each test logs in as sender or receiver as needed and may switch
     * partway through.
     */
    @Before
    public void aliceAndBob() {
        alice = app.server.accounts.add("86", "13800000000", "secret1", "Alice");
        alice.balance = 100;
        alice.setPayPassword("123456");
        bob = app.server.accounts.add("86", "13900000000", "secret2", "Bob");
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventTransfer event) {
        posted.add(event.chatMessage);
    }

    /**
     * Every screen gets the message id m1, so posted messages can be matched to it.
     */
    private TransferMoneyDetailActivity open(JSONObject transfer) {
        Intent intent = new Intent(app.context, TransferMoneyDetailActivity.class)
                .putExtra("messageId", "m1")
                .putExtra(TransferMoneyDetailActivity.TRANSFER_DETAIL_EXTRA, transfer.toJSONString());
        return Robolectric.buildActivity(TransferMoneyDetailActivity.class, intent).setup().get();
    }

    /**
     * Returns null for a view that is not visible, so cases can expect null for a hidden line and
     * "" for a shown but empty one.
     */
    private static String text(TransferMoneyDetailActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /**
     * Times are in seconds: receipt comes 60 s after creation and expiry 86400 s (24 hours) later.
     * The empty tradeNo is replaced by tests that take the wallet route.
     */
    private static JSONObject transfer(String from, String to, int status, long createTime) {
        JSONObject transfer = new JSONObject();
        transfer.put("id", "7");
        transfer.put("userId", from);
        transfer.put("toUserId", to);
        transfer.put("money", 10);
        transfer.put("status", status);
        transfer.put("createTime", createTime);
        transfer.put("receiptTime", createTime + 60);
        transfer.put("outTime", createTime + 86400);
        transfer.put("tradeNo", "");
        return transfer;
    }

    @Test
    public void receiverReceivesItOnce() {
        app.login(alice, "secret1");
        // Alice sends as herself, then the session switches to Bob so he can receive.
        JSONObject sent = TransferFixture.send(app, bob, "10.00");
        app.login(bob, "secret2");
        TransferMoneyDetailActivity activity = open(sent);
        assertEquals("Waiting for you to receive it", text(activity, R.id.ts_tip1_tv));
        activity.findViewById(R.id.ts_sure_btn).performClick();
        // Advances the main looper by 300 ms so the work delayed after the tap runs, then waits
        // for the server's answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        AppHarness.waitFor(() -> "Received".equals(text(activity, R.id.ts_tip1_tv)));
        assertEquals(View.GONE, activity.findViewById(R.id.ts_sure_btn).getVisibility());
        // Receiving posts a received-type message tied to m1 and moves 10 from Alice's 100 over to
        // Bob.
        assertEquals(TransferMoneyDetailActivity.MSG_TYPE_RECEIVED, posted.get(0).getType());
        assertEquals("m1", posted.get(0).getPacketId());
        assertEquals(10, bob.balance, 0);
        assertEquals(90, alice.balance, 0);

        TransferMoneyDetailActivity again = open(sent);  // a stale copy still says pending
        again.findViewById(R.id.ts_sure_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The server refuses the second receive, so Bob's balance and the count of posted messages
        // stay unchanged.
        AppHarness.waitFor(() -> "This transfer cannot be received".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, bob.balance, 0);
        assertEquals(1, posted.size());
    }

    @Test
    public void yeepayTransferNeedsAnOpenedWallet() {
        app.login(bob, "secret2");
        // Built locally with status 1 and a tradeNo; while the wallet is not enabled the tap ends
        // in a toast and sends no receive request.
        JSONObject transfer = transfer(alice.userId, bob.userId, 1, ServerTimeUtil.now() / 1000);
        transfer.put("tradeNo", "Y1");
        TransferMoneyDetailActivity activity = open(transfer);
        activity.findViewById(R.id.ts_sure_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(app.context.getString(R.string.yeepay_wallet_not_open), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());  // the progress is gone
        assertTrue(app.server.requests("transfer/receive").isEmpty());

        // opened, it goes to the Yeepay receive
        app.login(alice, "secret1");
        // fluentPut adds a tradeNo to the real transfer, so receiving goes through
        // yeepay/transfer/receive and still credits Bob.
        JSONObject sent = TransferFixture.send(app, bob, "10.00").fluentPut("tradeNo", "Y2");
        app.login(bob, "secret2");
        WalletHelper.setWalletEnabled(app.context, true);
        TransferMoneyDetailActivity received = open(sent);
        received.findViewById(R.id.ts_sure_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        AppHarness.waitFor(() -> "Received".equals(text(received, R.id.ts_tip1_tv)));
        assertEquals(1, app.server.requests("yeepay/transfer/receive").size());
        assertEquals(10, bob.balance, 0);
    }

    @Test
    public void viewsPerStatusForSenderAndReceiver() {
        app.login(alice, "secret1");
        Friend friend = new Friend();
        friend.setOwnerId(alice.userId);
        friend.setUserId(bob.userId);
        friend.setNickName("Bob");
        friend.setRemarkName("Bobby");
        FriendDao.getInstance().saveFriend(friend);
        // A fixed creation time in seconds; it is multiplied by 1000 for formatDateTime, which
        // takes milliseconds.
        long created = 1700000000L;
        String createdText = "Transferred: " + ServerTimeUtil.formatDateTime(created * 1000);
        // status, from, to: icon, tip1, tip2, time2, sure button shown
        Object[][] cases = {
                {1, alice, bob, R.drawable.ic_ts_status2, "Waiting for Bobby to receive it", "It is refunded if not received within 24 hours", "", false},
                {2, alice, bob, R.drawable.ic_ts_status1, "Bobby has received it", "The money is in their balance", "Received: " + ServerTimeUtil.formatDateTime((created + 60) * 1000), false},
                {3, alice, bob, R.drawable.ic_ts_status3, "Refunded", "Not received within 24 hours: refunded to your balance", "Refunded: " + ServerTimeUtil.formatDateTime((created + 86400) * 1000), false},
                {1, bob, alice, R.drawable.ic_ts_status2, "Waiting for you to receive it", "Receive it within 24 hours, or it is refunded", "", true},
                {2, bob, alice, R.drawable.ic_ts_status1, "Received", null, "Received: " + ServerTimeUtil.formatDateTime((created + 60) * 1000), false},
        };
        // In each row null expects the line to be hidden and "" expects it shown but empty; the
        // button appears only on the receiver's view of a pending transfer.
        for (Object[] c : cases) {
            TransferMoneyDetailActivity activity = open(transfer(((Accounts.Account) c[1]).userId, ((Accounts.Account) c[2]).userId, (int) c[0], created));
            // Compares the resource from which the status icon was created.
            assertEquals(c[3], shadowOf(((ImageView) activity.findViewById(R.id.ts_status_iv)).getDrawable()).getCreatedFromResId());
            assertEquals(c[4], text(activity, R.id.ts_tip1_tv));
            assertEquals(c[5], text(activity, R.id.ts_tip2_tv));
            assertEquals(c[6], text(activity, R.id.ts_time2_tv));
            assertEquals(createdText, text(activity, R.id.ts_time1_tv));
            // money 10 in the JSON is shown as 10.0.
            assertEquals("10.0", text(activity, R.id.ts_money));
            assertEquals(c[7], activity.findViewById(R.id.ts_sure_btn).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void reminderWaitsTenMinutesThenGoesOut() {
        app.login(alice, "secret1");
        FriendDao.getInstance().createFriend(bob.userId, "Bob");
        // now is in seconds. Created 200 s ago leaves 600 - 200 = 400 s, shown as 6 minutes;
        // created 700 s ago is past the 600 s wait.
        long now = ServerTimeUtil.now() / 1000;
        TransferMoneyDetailActivity activity = open(transfer(alice.userId, bob.userId, 1, now - 200));
        activity.findViewById(R.id.ts_tip3_tv).performClick();
        assertEquals("You can remind them in 6 minutes", ShadowToast.getTextOfLatestToast());
        assertTrue(posted.isEmpty());

        activity = open(transfer(alice.userId, bob.userId, 1, now - 700));
        activity.findViewById(R.id.ts_tip3_tv).performClick();
        // Once the wait has passed, the reminder posts a receive-type message tied to m1 and
        // closes the screen.
        assertEquals(TransferMoneyDetailActivity.MSG_TYPE_RECEIVE, posted.get(0).getType());
        assertEquals("m1", posted.get(0).getPacketId());
        assertTrue(activity.isFinishing());

        // For a refunded transfer (status 3) the same link opens WxPayBlance, or YeepayWallet when
        // a tradeNo is set.
        activity = open(transfer(alice.userId, bob.userId, 3, now));
        activity.findViewById(R.id.ts_tip3_tv).performClick();
        assertEquals(WxPayBlance.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        JSONObject yeepay = transfer(alice.userId, bob.userId, 3, now);
        yeepay.put("tradeNo", "Y1");
        activity = open(yeepay);
        activity.findViewById(R.id.ts_tip3_tv).performClick();
        assertEquals(YeepayWallet.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
