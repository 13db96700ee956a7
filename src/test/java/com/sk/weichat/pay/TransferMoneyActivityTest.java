/*
 * Drives TransferMoneyActivity under Robolectric against the harness's server. It covers remark
 * editing, sending from the balance with a pay password, refused sends, the amount input rules,
 * the redirect when no pay password is set, and the route picked from the payment method dialog.
 * Before each test Alice has a balance of 100 and pay password 123456 and is logged in, and the
 * test registers itself on the default EventBus so that every EventTransfer lands in posted. open
 * starts the screen through the activity's own launch helpers and records its controller, so
 * @After can destroy it after unregistering.
 */
package com.sk.weichat.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.AppHarness;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.event.EventTransfer;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.helper.WalletHelper;
import com.sk.weichat.stub.Accounts;
import com.sk.weichat.stub.YeepayService;
import com.sk.weichat.ui.me.accountsecurity.ChangePayPasswordActivity;
import com.sk.weichat.ui.me.redpacket.WxPayBlance;
import com.sk.weichat.ui.yeepay.YeepayTransferSuccessEvent;
import com.sk.weichat.util.PreferenceUtil;
import com.sk.weichat.view.SelectionFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

@RunWith(RobolectricTestRunner.class)
public class TransferMoneyActivityTest {
    @Rule
    public final AppHarness app = new AppHarness();
    private Accounts.Account alice, bob;
    /**
     * Messages from EventTransfer events seen during the test, in arrival order.
     */
    private final List<ChatMessage> posted = new ArrayList<>();
    /** Destroyed after the test, leaving the EventBus (which outlives it). */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void aliceHas100() {
        alice = app.server.accounts.add("86", "13800000000", "secret1", "Alice");
        alice.balance = 100;
        alice.setPayPassword("123456");
        bob = app.server.accounts.add("86", "13900000000", "secret2", "Bob");
        app.login(alice, "secret1");
        // Undone in unregister; the default bus is shared, so a subscriber left registered would
        // keep collecting events in later tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
        opened.forEach(ActivityController::destroy);
    }

    @Subscribe
    public void onEvent(EventTransfer event) {
        posted.add(event.chatMessage);
    }

    /** Opened as the chat screens open it: with the user's account, or without. */
    private TransferMoneyActivity open(boolean withAccount) {
        // A plain Activity acts as the caller here, only so the intent that the launch helper
        // starts can be captured.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        if (withAccount) {
            TransferMoneyActivity.launchWithAccount(chat, bob.userId, "Bob", bob.phone);
        } else {
            TransferMoneyActivity.launch(chat, bob.userId, "Bob");
        }
        // The next started intent is the one launch built with the receiver's extras, and it goes
        // straight into buildActivity.
        Intent intent = shadowOf(chat).getNextStartedActivity();
        ActivityController<TransferMoneyActivity> controller = Robolectric.buildActivity(TransferMoneyActivity.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static TextView text(TransferMoneyActivity activity, int id) {
        return activity.findViewById(id);
    }

    /** Types the amount, taps send and, from the balance, types the pay password. */
    private void send(TransferMoneyActivity activity, String amount, String payPassword) {
        text(activity, R.id.et_transfer).setText(amount);
        // When payPassword is null the test stops after the tap, leaving open whatever the tap
        // raised, such as the payment method list or a toast.
        activity.findViewById(R.id.transfer_btn).performClick();
        if (payPassword != null) {
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.passwordInputView)).setText(payPassword);
        }
    }

    /** Edits the remark in its dialog; returns the text the dialog started with. */
    private static String editRemark(TransferMoneyActivity activity, String remark) {
        // Returns the field's text before editing, so tests can check that the dialog opens
        // prefilled with the current remark.
        activity.findViewById(R.id.transfer_edit_desc_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.dialog_et);
        String before = field.getText().toString();
        field.setText(remark);
        dialog.findViewById(R.id.confirm).performClick();
        return before;
    }

    private void chooseYeepay(TransferMoneyActivity activity) {
        // Sends 5 without a password so the method dialog stays open; the item at position 1 is
        // then clicked.
        send(activity, "5", null);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs a view for position 1, so one is made from the adapter.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
    }

    @Test
    public void sendsFromTheBalanceWithRemarkAndPostsTheTransferMessage() {
        TransferMoneyActivity activity = open(false);
        // With no remark yet the dialog opens empty; after confirming, the remark is shown and the
        // edit label reads Change.
        assertEquals("", editRemark(activity, "Lunch"));
        assertEquals("Lunch", text(activity, R.id.transfer_desc_tv).getText().toString());
        assertEquals("Change", text(activity, R.id.transfer_edit_desc_tv).getText().toString());
        // Clearing the remark hides its line and brings back the Add a remark label.
        assertEquals("Lunch", editRemark(activity, ""));
        assertEquals(View.GONE, text(activity, R.id.transfer_desc_tv).getVisibility());
        assertEquals("Add a remark", text(activity, R.id.transfer_edit_desc_tv).getText().toString());
        editRemark(activity, "Lunch");

        // Sending 12.5 out of 100 leaves 87.5; the posted message holds the amount with two
        // decimals as its content and the remark in its file path.
        send(activity, "12.5", "123456");
        AppHarness.waitFor(activity::isFinishing);
        ChatMessage message = posted.get(0);
        assertEquals(29, message.getType());
        assertEquals("12.50", message.getContent());
        assertEquals("Lunch", message.getFilePath());
        assertEquals(alice.userId, message.getFromUserId());
        assertEquals(bob.userId, message.getToUserId());
        // Exactly one pending transfer is recorded on the server for this sender and receiver.
        assertEquals(1, app.server.friends.pendingTransfers.count(alice.userId, bob.userId));
        assertEquals(87.5, alice.balance, 0);
        // Sending also stores Bob locally as a friend, under the name passed to launch.
        assertEquals("Bob", FriendDao.getInstance().getFriend(alice.userId, bob.userId).getNickName());
        // The local user's balance is updated after the screen has closed, hence the wait.
        AppHarness.waitFor(() -> app.coreManager().getSelf().getBalance() == 87.5);
    }

    @Test
    public void withAnAccountSavesAndSendsTheMessageItself() {
        // A friend record with status 23 is saved first, so the test can check afterwards that
        // sending resets it to 0.
        Friend friend = new Friend();
        friend.setOwnerId(alice.userId);
        friend.setUserId(bob.userId);
        friend.setStatus(23);
        FriendDao.getInstance().saveFriend(friend);

        TransferMoneyActivity activity = open(true);
        send(activity, "5", "123456");
        AppHarness.waitFor(activity::isFinishing);
        // When the screen has the account it saves and sends the chat message itself, so nothing
        // is posted on the bus.
        assertTrue(posted.isEmpty());
        ChatMessage saved = ChatMessageDao.getInstance().getMessages(new ArrayList<>(), alice.userId, bob.userId, Long.MAX_VALUE, 10).get(0);
        assertEquals("5.00", saved.getContent());
        assertEquals(0, FriendDao.getInstance().getFriend(alice.userId, bob.userId).getStatus());
        AppHarness.waitFor(() -> !app.server.chat.messagesTo(bob.userId).isEmpty());
        JSONObject sent = app.server.chat.messagesTo(bob.userId).get(0);
        // The message sent to the server carries the same packetId as the one stored locally.
        assertEquals(saved.getPacketId(), sent.getString("packetId"));
        assertEquals(29, sent.getIntValue("type"));
    }

    @Test
    public void refusedTransfersMoveNoMoney() {
        TransferMoneyActivity activity = open(false);
        // 150 is more than the balance of 100; confirming in the SelectionFrame that follows leads
        // to WxPayBlance.
        send(activity, "150", "123456");
        AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SelectionFrame);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(WxPayBlance.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A wrong pay password reaches the server as the second transfer/send and is refused
        // there, so the screen stays open and the balance stays at 100.
        send(activity, "10", "654321");
        AppHarness.waitFor(() -> app.server.requests("transfer/send").size() == 2 && "Wrong payment password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertTrue(posted.isEmpty());
        assertEquals(100, alice.balance, 0);
    }

    @Test
    public void amountTypingRules() {
        TransferMoneyActivity activity = open(false);
        EditText amount = activity.findViewById(R.id.et_transfer);
        // The send button sits at half alpha while the amount is empty.
        assertEquals(0.5f, activity.findViewById(R.id.transfer_btn).getAlpha(), 0);
        // Pairs of typed text and the text it is rewritten to: a leading point gains a 0, a
        // leading zero cannot be followed by a digit, and anything past two decimals is cut.
        String[][] typed = {{".5", "0.5"}, {"05", "0"}, {"1.234", "1.23"}, {"0.05", "0.05"}};
        for (String[] t : typed) {
            amount.setText(t[0]);
            assertEquals(t[1], amount.getText().toString());
        }
        assertEquals(1f, activity.findViewById(R.id.transfer_btn).getAlpha(), 0);
        // An empty or zero amount is refused with a toast before any request is made, which the
        // final assertion confirms.
        for (String bad : new String[]{"", "0"}) {
            ShadowToast.reset();
            send(activity, bad, null);
            assertEquals("Please enter the amount", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(app.server.requests("transfer/send").isEmpty());
    }

    @Test
    public void withoutPayPasswordOpensItsSetupAndCloses() {
        // The preference key is 'isPayPasswordSet' followed by the user id; when it is false, the
        // screen opens the pay password setup as it starts and then finishes.
        PreferenceUtil.putBoolean(app.context, "isPayPasswordSet" + alice.userId, false);
        TransferMoneyActivity activity = open(false);
        assertEquals(ChangePayPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void yeepayTransferCompletesOnce() {
        WalletHelper.setWalletEnabled(app.context, true);
        TransferMoneyActivity activity = open(false);
        chooseYeepay(activity);  // the stand-in answers unpaid: asked again, still unpaid
        assertEquals(app.context.getString(R.string.yeepay_not_paid), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // payNext makes the server report the next payment as paid, so the second attempt
        // completes.
        YeepayService.payNext();
        chooseYeepay(activity);
        AppHarness.waitFor(activity::isFinishing);
        // A duplicate success event arriving after the screen finished must not post a second
        // transfer message.
        EventBus.getDefault().post(new YeepayTransferSuccessEvent("again"));
        assertEquals(1, posted.size());
        // This route never calls transfer/send.
        assertTrue(app.server.requests("transfer/send").isEmpty());
    }
}
