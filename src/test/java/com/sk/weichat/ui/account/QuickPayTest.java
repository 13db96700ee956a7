/*
 * Tests the screen opened by a view intent carrying a shop order's link. When the user is logged
 * in, the screen shows a pay dialog with the order's description and amount, the pay password is
 * checked, and the balances on the server move. Without a login, or with a login conflict flagged,
 * it starts ShareLoginActivity, finishes, and keeps the link in ShareLoginState so that a later
 * open with no link uses it. Setup gives the payer 100 and a pay password and adds a shop with a
 * 30 order; the After method clears the static link state, which would otherwise carry over into
 * the next test.
 */
package com.sk.weichat.ui.account;

import static com.sk.weichat.ui.account.ScreenKit.nextStarted;
import static com.sk.weichat.ui.account.ScreenKit.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.weichat.AppHarness;
import com.sk.weichat.R;
import com.sk.weichat.stub.AccountApi;
import com.sk.weichat.stub.Accounts;
import com.sk.weichat.ui.share.ShareLoginActivity;
import com.sk.weichat.ui.share.ShareLoginState;
import com.sk.weichat.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickPayTest {
    @Rule
    public final AppHarness app = new AppHarness();
    private Accounts.Account alice;
    private Accounts.Account shop;
    private AccountApi.Order order;

    /** A shop's app made an order for Alice (balance 100) to pay 30. */
    @Before
    public void order() {
        alice = app.server.accounts.add("86", "13800000000", "secret1", "Alice");
        alice.setPayPassword("123456");
        alice.balance = 100;
        shop = app.server.accounts.add("86", "13900000000", "secret2", "Shop");
        // The order is created on the server, which supplies its url() and prepayId as used below.
        order = app.server.account.addOrder(shop, "Coffee", 30);
    }

    @After
    public void forgetTheLink() {
        ShareLoginState.targetUrl = null;
        ShareLoginState.fromQuickPay = false;
    }

    private QuickPay open() {
        // The order link is the intent data, and setClass aims the view intent straight at
        // QuickPay.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(order.url())).setClass(app.context, QuickPay.class);
        return Robolectric.buildActivity(QuickPay.class, intent).setup().get();
    }

    /**
     * Types the password into the dialog and taps pay; the caller then waits for the toast or the
     * finish.
     */
    private static void pay(Dialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.pay_password)).setText(password);
        dialog.findViewById(R.id.pay_btn).performClick();
    }

    @Test
    public void paysTheOrderWithThePayPassword() {
        app.login(alice, "secret1");
        QuickPay activity = open();
        AppHarness.waitFor(() -> shownDialog() != null);
        Dialog dialog = shownDialog();
        assertEquals("Coffee", ((TextView) dialog.findViewById(R.id.pay_order_desc)).getText().toString());
        // 30 is shown with the currency sign and two decimals.
        assertEquals("¥30.00", ((TextView) dialog.findViewById(R.id.pay_money)).getText().toString());

        pay(dialog, "654321");
        ScreenKit.waitForToast("Wrong payment password");
        assertTrue(dialog.isShowing());
        // A wrong password leaves the balance at 100 and the dialog open.
        assertEquals(100, alice.balance, 0.001);

        pay(dialog, "123456");
        AppHarness.waitFor(activity::isFinishing);
        ScreenKit.waitForToast(activity.getString(R.string.pay_success));
        // 100 − 30 leaves 70 for the payer; the shop goes from 0 to 30.
        assertEquals(70, alice.balance, 0.001);
        assertEquals(30, shop.balance, 0.001);
        assertTrue(order.paid);
    }

    @Test
    public void withoutLoginOrAfterAConflictLogsInFirst() {
        QuickPay activity = open();
        // Logged out, the screen hands off to ShareLoginActivity and finishes, keeping the order
        // link for later.
        assertEquals(ShareLoginActivity.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
        assertEquals(order.url(), ShareLoginState.targetUrl);

        app.login(alice, "secret1");
        // The conflict flag makes the screen ask for a login again even though the user is logged
        // in.
        PreferenceUtil.putBoolean(app.context, "login_conflict", true);
        // opened again without the link, it uses the kept one
        activity = Robolectric.buildActivity(QuickPay.class).setup().get();
        assertEquals(ShareLoginActivity.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());

        PreferenceUtil.putBoolean(app.context, "login_conflict", false);
        activity = Robolectric.buildActivity(QuickPay.class).setup().get();
        AppHarness.waitFor(() -> shownDialog() != null);
        assertFalse(activity.isFinishing());
        // The prepayId sent to pay/order/info comes from the link kept by the first open, because
        // this intent has no data.
        assertEquals(order.prepayId, app.server.requests("pay/order/info").get(0).param("prepayId"));
    }
}
