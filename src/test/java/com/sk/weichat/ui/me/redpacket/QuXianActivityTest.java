/*
 * Tests the withdraw screen against the server's channel config, card list and balance. Setup
 * gives the account 100 and a pay password. channels() changes the config and fetches it again, so
 * it must run before open(). open() logs in, copies the balance onto the local self, builds the
 * screen and waits for the card list request and a channel label. Tests then type amounts, use the
 * picker, type the pay password into the latest dialog, and read errors, toasts and the screens
 * started.
 */
package com.sk.weichat.ui.me.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sk.weichat.AppHarness;
import com.sk.weichat.R;
import com.sk.weichat.stub.Accounts;
import com.sk.weichat.stub.AlipayStandIn;
import com.sk.weichat.ui.me.accountsecurity.ChangePayPasswordActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuXianActivityTest {
    @Rule
    public final AppHarness app = new AppHarness();
    private Accounts.Account alice;
    private QuXianActivity activity;

    @Before
    public void addAlice() {
        alice = app.server.accounts.add("86", "13800000000", "secret1", "Alice");
        alice.balance = 100;
        alice.setPayPassword("123456");
    }

    /** Switches the withdraw channels (bank, Alipay, WeChat) on the server. */
    private void channels(int bank, int alipay, int wechat) {
        app.server.config.put("enableBankWithdraw", bank);
        app.server.config.put("enableAlipayWithdraw", alipay);
        app.server.config.put("enableWechatWithdraw", wechat);
        // Without the fetch, the app would keep the config it had before these values were put.
        app.fetchConfig();
    }

    private void open() {
        app.login(alice, "secret1");
        app.coreManager().getSelf().setBalance(alice.balance);  // as the balance screen leaves it
        activity = Robolectric.buildActivity(QuXianActivity.class).setup().get();
        // Tests read the channel label right away, so open() waits for the card list request and
        // for the label to be filled.
        AppHarness.waitFor(() -> !app.server.requests("bankcard/list").isEmpty() && text(R.id.withdrawal_channel).length() > 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(String amount) {
        ((EditText) activity.findViewById(R.id.tixianmoney)).setText(amount);
    }

    private String error() {
        // The error's text, or an empty string while it is hidden, so assertions can compare plain
        // strings.
        return activity.findViewById(R.id.check_error_msg).getVisibility() == View.VISIBLE ? text(R.id.check_error_msg) : "";
    }

    /**
     * Always types into whichever dialog opened last, which is the pay-password dialog after a tap
     * on sure or on the channel row.
     */
    private static void typePayPassword(String password) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.passwordInputView)).setText(password);
    }

    private Intent awaitNextScreen() {
        // peek waits without taking the intent; get then takes it, so the next call waits for a
        // new one.
        AppHarness.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the channel picker; returns its rows. */
    private LinearLayout picker() {
        activity.findViewById(R.id.rn_rl).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.bank_list);
    }

    @Test
    public void bankWithdrawShowsTheFeeAndMovesTheBalance() {
        app.server.wallet.addCard(alice, "ICBC", "ICBC", "6222020200001234");
        open();
        // The label is the bank name followed by the card number's last four digits.
        assertEquals("ICBC1234", text(R.id.withdrawal_channel));
        assertEquals("Balance ￥100.00", text(R.id.blance_weixin));
        type("50");
        activity.findViewById(R.id.sure_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The fee is 1% of 50 = 0.50, and the service fee is 2.00; the success screen later
        // receives 50 − 0.50 − 2.00 = 47.50 as the arrival amount.
        assertEquals("￥0.50", ((TextView) dialog.findViewById(R.id.fee)).getText().toString());
        assertEquals("Fee 1.0%", ((TextView) dialog.findViewById(R.id.withdrawRate)).getText().toString());
        assertEquals("￥2.00", ((TextView) dialog.findViewById(R.id.serviceFee)).getText().toString());
        typePayPassword("654321");
        // A wrong password is refused with a toast, and the balance stays at 100.
        AppHarness.waitFor(() -> "Wrong payment password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals(100, alice.balance, 0);

        // The dialog is gone after the failed try, so sure must be tapped again for a second
        // password.
        activity.findViewById(R.id.sure_btn).performClick();
        typePayPassword("123456");
        Intent success = awaitNextScreen();
        assertEquals(WithdrawSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertTrue(success.getStringExtra("data").contains("\"arrival\":\"47.50\""));
        assertTrue(activity.isFinishing());
        assertEquals(50, alice.balance, 0);
        // Index 1, because the refused first try was also sent to pay/withdraw.
        assertEquals("50.00", app.server.requests("pay/withdraw").get(1).param("amount"));
    }

    @Test
    public void amountRules() {
        open();
        type("0.5");
        // 0.5 is below the minimum of 10.0, and while the error shows the balance row is hidden.
        assertEquals("The least you can withdraw is ￥10.0", error());
        assertEquals(View.GONE, activity.findViewById(R.id.balance_ll).getVisibility());
        type("30000");
        assertEquals("The most you can withdraw is ￥20000.0", error());
        type("150");
        // 150 is more than the balance of 100, and the sure button is dimmed to half alpha while
        // an error shows.
        assertEquals("The amount is more than your balance", error());
        assertEquals(0.5f, activity.findViewById(R.id.sure_btn).getAlpha(), 0);

        activity.findViewById(R.id.tixianall).performClick();
        // Withdraw-all fills in the whole balance with two decimals and clears the error.
        assertEquals("100.00", text(R.id.tixianmoney));
        assertEquals("", error());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.balance_ll).getVisibility());
        assertEquals(1.0f, activity.findViewById(R.id.sure_btn).getAlpha(), 0);

        // The input keeps at most two decimals (12.345 becomes 12.34), puts 0 before a leading dot
        // (.5 becomes 0.5), and keeps only 0 when a digit follows a leading zero (05 becomes 0).
        type("12.345");
        assertEquals("12.34", text(R.id.tixianmoney));
        type(".5");
        assertEquals("0.5", text(R.id.tixianmoney));
        type("05");
        assertEquals("0", text(R.id.tixianmoney));
    }

    @Test
    public void allChannelsClosedIsMaintenance() {
        // With every channel off, the label and the button both show maintenance, and tapping sure
        // or the channel row opens no dialog.
        channels(0, 0, 0);
        open();
        assertEquals("All withdraw channels are under maintenance", text(R.id.withdrawal_channel));
        assertEquals("Under maintenance", text(R.id.sure_btn));
        type("50");
        activity.findViewById(R.id.sure_btn).performClick();
        activity.findViewById(R.id.rn_rl).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutPayPasswordGoesToSetIt() {
        // Without a pay password, opening shows a toast, starts ChangePayPasswordActivity and
        // finishes.
        alice.setPayPassword(null);
        open();
        assertEquals("Please set a payment password first", ShadowToast.getTextOfLatestToast());
        assertEquals(ChangePayPasswordActivity.class.getName(), awaitNextScreen().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noCardPicksAlipayOrOffersBinding() {
        open();
        // With the default config and no card, the Alipay channel is picked.
        assertEquals("Alipay", text(R.id.withdrawal_channel));

        channels(1, 0, 0);
        open();
        // With only the bank channel open and no card, the row offers binding, which goes through
        // the pay password to BindBankCard.
        assertEquals("Tap to bind a bank card", text(R.id.withdrawal_channel));
        activity.findViewById(R.id.rn_rl).performClick();
        typePayPassword("123456");
        assertEquals(BindBankCard.class.getName(), awaitNextScreen().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickerOffersOpenChannelsAndAtMostFiveCards() {
        // Five cards whose numbers differ only in the last digit.
        for (int i = 0; i < 5; i++) {
            app.server.wallet.addCard(alice, "Bank " + i, "B" + i, "622202020000123" + i);
        }
        channels(1, 1, 0);
        open();
        LinearLayout rows = picker();
        assertEquals(7, rows.getChildCount());  // 5 cards, Alipay, the bind row
        // With five cards already bound, the bind row shows a tip instead of opening a screen.
        rows.getChildAt(6).findViewById(R.id.bind_card).performClick();
        assertEquals("You can bind at most 5 bank cards", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_tv)).getText().toString());

        // The picker is opened again; row 5, after the five cards, is the Alipay one.
        picker().getChildAt(5).findViewById(R.id.m_bank_card_ll).performClick();
        assertEquals("Alipay", text(R.id.withdrawal_channel));
    }

    @Test
    public void alipayWithdrawNeedsTheUsersAuthorisation() {
        open();
        type("50");
        activity.findViewById(R.id.sure_btn).performClick();
        typePayPassword("123456");
        // Without the user's authorisation the withdrawal stops at a toast, and nothing reaches
        // pay/withdraw.
        assertEquals("Alipay did not authorise this app", ShadowToast.getTextOfLatestToast());
        assertTrue(app.server.requests("pay/withdraw").isEmpty());

        // AlipayStandIn.authorizeNext makes the next authorisation succeed with this code, so the
        // second try withdraws 50.
        AlipayStandIn.authorizeNext("auth-1");
        activity.findViewById(R.id.sure_btn).performClick();
        typePayPassword("123456");
        assertEquals(WithdrawSuccessActivity.class.getName(), awaitNextScreen().getComponent().getClassName());
        assertEquals(50, alice.balance, 0);
    }

    @Test
    public void wechatWithdrawOnlySendsTheAuthRequest() {
        channels(0, 0, 1);
        open();
        assertEquals("WeChat", text(R.id.withdrawal_channel));
        type("50");
        activity.findViewById(R.id.sure_btn).performClick();
        // The WeChat channel finishes the screen after tapping sure, and no withdraw request is
        // sent.
        assertTrue(activity.isFinishing());
        assertTrue(app.server.requests("pay/withdraw").isEmpty());
    }
}
