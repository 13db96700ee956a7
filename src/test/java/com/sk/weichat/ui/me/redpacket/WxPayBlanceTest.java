/*
 * Robolectric tests cover the wallet screen WxPayBlance: the balance and its mask, entries hidden
 * by config, the checks before recharge and withdrawal, unbinding a bank card, and the app notice.
 * @Before creates an account with a 12.5 balance and a pay password but does not log in; open logs
 * in each time, so a test can change the account or config before the screen reads them. open then
 * waits for a bankcard/list request beyond the count seen before the build, and pauses 300 ms more
 * so that later asynchronous updates land. @After clears the static appNoticeShown flag so that a
 * notice confirmed in one test does not hide it in another.
 */
package com.sk.weichat.ui.me.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.AppHarness;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.helper.LoginSettingsHelper;
import com.sk.weichat.stub.Accounts;
import com.sk.weichat.ui.me.AuthenticationActivity;
import com.sk.weichat.ui.me.accountsecurity.ChangePayPasswordActivity;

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

@RunWith(RobolectricTestRunner.class)
public class WxPayBlanceTest {
    @Rule
    public final AppHarness app = new AppHarness();
    private Accounts.Account alice;
    private WxPayBlance activity;

    @Before
    public void logIn() {
        alice = app.server.accounts.add("86", "13800000000", "secret1", "Alice");
        alice.balance = 12.5;
        alice.setPayPassword("123456");
    }

    @After
    public void resetNotice() {
        MyApplication.appNoticeShown = false;
    }

    private ActivityController<WxPayBlance> open() {
        app.login(alice, "secret1");
        // The count is taken before the build, so the wait below passes only on a request from
        // this screen, not from an earlier open in the same test.
        int loads = app.server.requests("bankcard/list").size();
        ActivityController<WxPayBlance> controller = Robolectric.buildActivity(WxPayBlance.class).setup();
        activity = controller.get();
        AppHarness.waitFor(() -> app.server.requests("bankcard/list").size() > loads);
        // There is a fixed 300 ms settle time, because the screen signals no event once its
        // remaining loads are done.
        long settled = System.currentTimeMillis() + 300;
        AppHarness.waitFor(() -> System.currentTimeMillis() > settled);
        return controller;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private String nextScreen() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started; reading the entry takes it out of the queue, so a
        // second call sees the next start.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void typePayPassword(String password) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.passwordInputView)).setText(password);
    }

    @Test
    public void balanceShownOrMaskedAndTheChoiceKeptOnTheServer() {
        ActivityController<WxPayBlance> controller = open();
        // A 12.5 balance is shown with two decimals as 12.50.
        AppHarness.waitFor(() -> text(R.id.myblance).equals("12.50"));
        assertEquals("Not verified", text(R.id.safe_flag));

        activity.findViewById(R.id.tbEye).performClick();
        assertEquals("******", text(R.id.myblance));
        // The eye toggle masks the balance and stores showBalance 0 both in the local settings and
        // in the server account's settings.
        AppHarness.waitFor(() -> LoginSettingsHelper.getSettings(app.context).getShowBalance() == 0);
        assertEquals(0, alice.settings.getIntValue("showBalance"));
        // The first screen is destroyed, and a second one is built without logging in again, so it
        // must restore the saved choice: masked and unchecked.
        controller.pause().stop().destroy();

        activity = Robolectric.buildActivity(WxPayBlance.class).setup().get();
        assertEquals("******", text(R.id.myblance));
        assertFalse(((android.widget.ToggleButton) activity.findViewById(R.id.tbEye)).isChecked());
    }

    @Test
    public void selfDataBroadcastRefreshesTheUser() {
        open();
        alice.realNameCertified = 1;
        // The change made on the server reaches the app only after this broadcast triggers a user
        // refresh.
        activity.sendBroadcast(new Intent("com.gybixin.imsync_self_data_notify"));
        AppHarness.waitFor(() -> text(R.id.safe_flag).equals("Verified"));
        assertEquals(1, app.coreManager().getSelf().getRealNameCertified());
    }

    @Test
    public void configHidesPayEntriesAndClosedWithdrawing() {
        app.server.config.put("openPayChannel", false);
        app.server.config.put("isOpenWithdraw", 0);
        app.fetchConfig();
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.chongzhi).getVisibility());
        // The withdraw row is hidden after an asynchronous step, hence the wait, while the
        // recharge entry is hidden already.
        AppHarness.waitFor(() -> activity.findViewById(R.id.quxian_ll).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.tvBankCard).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bank_card_lv).getVisibility());
    }

    @Test
    public void rechargeAndWithdrawNeedRealNameThenPayPassword() {
        open();
        activity.findViewById(R.id.chong_zhi_ll).performClick();
        // The first check is real-name verification, and confirming its dialog opens
        // AuthenticationActivity.
        assertEquals("Please verify your real name first", dialogText(R.id.describe));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(AuthenticationActivity.class.getName(), nextScreen());

        alice.realNameCertified = 1;
        app.server.config.put("isOpenWxPay", 0);
        app.server.config.put("isOpenAliPay", 0);
        app.server.config.put("isOpenBankPay", 0);
        alice.setPayPassword(null);
        // Here the real name is verified, the pay password is removed, and all three pay kinds are
        // closed in config.
        app.fetchConfig();
        open();
        activity.findViewById(R.id.quxian_ll).performClick();
        assertEquals("Please set a payment password first", dialogText(R.id.describe));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(ChangePayPasswordActivity.class.getName(), nextScreen());
        // Opening the password screen also finishes the wallet screen.
        assertTrue(activity.isFinishing());

        alice.setPayPassword("123456");
        open();
        activity.findViewById(R.id.quxian_ll).performClick();
        // With a password set, withdrawal opens QuXianActivity; recharge, with all pay kinds still
        // closed, starts nothing and shows a toast.
        assertEquals(QuXianActivity.class.getName(), nextScreen());
        activity.findViewById(R.id.chong_zhi_ll).performClick();
        assertNull(nextScreen());
        assertEquals("Under maintenance", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unbindingACardAsksThePayPassword() {
        alice.realNameCertified = 1;
        // One card is added; the adapter count of 2 is that card plus the bind row.
        app.server.wallet.addCard(alice, "ICBC", "ICBC", "6222020200001234");
        open();
        ListView list = activity.findViewById(R.id.bank_card_lv);
        AppHarness.waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        // Only the last four digits of the card number are shown.
        assertEquals("**** **** **** 1234", ((TextView) row.findViewById(R.id.tv_bank_card)).getText().toString());
        row.findViewById(R.id.m_bank_card_ll).performClick();
        // Confirming the first dialog opens the pay password dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Dialog passwordDialog = ShadowDialog.getLatestDialog();
        typePayPassword("654321");
        // Setting the text alone submits, with no button tapped; a wrong password shows an error,
        // keeps the dialog open and keeps the card.
        AppHarness.waitFor(() -> ((TextView) passwordDialog.findViewById(R.id.tvError)).getText().length() > 0);
        assertTrue(passwordDialog.isShowing());
        assertEquals(1, app.server.wallet.cardsOf(alice).size());

        ((EditText) passwordDialog.findViewById(R.id.passwordInputView)).setText("123456");
        // The right password removes the card on the server, closes the dialog and leaves only the
        // bind row.
        AppHarness.waitFor(() -> list.getAdapter().getCount() == 1);
        assertFalse(passwordDialog.isShowing());
        assertTrue(app.server.wallet.cardsOf(alice).isEmpty());

        // The bind row: pay password, then the binding screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.bind_card).performClick();
        typePayPassword("123456");
        AppHarness.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(BindBankCard.class.getName(), nextScreen());
    }

    @Test
    public void appNoticeShowsUntilConfirmed() {
        app.server.config.put("appNotice", "Maintenance tonight");
        app.fetchConfig();
        open();
        assertEquals("Maintenance tonight", dialogText(R.id.tip_tv));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(MyApplication.appNoticeShown);
        ShadowDialog.reset();
        open();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
