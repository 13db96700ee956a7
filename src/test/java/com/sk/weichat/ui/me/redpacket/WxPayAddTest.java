/*
 * Robolectric tests drive the recharge screen WxPayAdd through its views, against the in-process
 * server that AppHarness provides, with a user logged in before each test. open builds the screen
 * and waits for the limit label, because the limits arrive asynchronously. recharge types an
 * amount, taps the button and reads back the error label. answerPayment takes the client the
 * screen started for a result, runs PayStandInActivity with that same intent, and feeds the
 * client's result code and intent back to the screen. The tests cover channel choice, the order of
 * the amount checks, input filtering, channels hidden by config, and the outcome of each payment.
 */
package com.sk.weichat.ui.me.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sk.weichat.AppHarness;
import com.sk.weichat.R;
import com.sk.weichat.stub.PayStandInActivity;
import com.sk.weichat.stub.WalletApi;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WxPayAddTest {
    @Rule
    public final AppHarness app = new AppHarness();
    private WxPayAdd activity;

    @Before
    public void logIn() {
        // Each test gets a fresh account, and the same password is used to create it and to log
        // in.
        app.login(app.server.accounts.add("86", "13800000000", "secret1", "Alice"), "secret1");
    }

    private void open() {
        activity = Robolectric.buildActivity(WxPayAdd.class).setup().get();
        // A filled limit label means the limits have loaded; if recharge were called before then,
        // it would get the not-loaded error seen in withoutLimitsNothingIsOrdered.
        AppHarness.waitFor(() -> text(R.id.uppay_limit).length() > 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types the amount and taps recharge; returns the error shown, "" for none. */
    private String recharge(String amount) {
        ((EditText) activity.findViewById(R.id.select_money_tv)).setText(amount);
        activity.findViewById(R.id.recharge_btn).performClick();
        // A hidden message label counts as no error, so an empty result means the amount passed
        // every check.
        return activity.findViewById(R.id.recharge_msg).getVisibility() == View.VISIBLE ? text(R.id.recharge_msg) : "";
    }

    /** Runs the stand-in payment client the app opened and hands its answer back to the app. */
    private void answerPayment(int requestCode) {
        // This call takes the entry out of the queue, so each answerPayment handles exactly one
        // started client.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        Activity client = Robolectric.buildActivity(PayStandInActivity.class, started.intent).setup().get();
        // The client has to finish during setup; otherwise its result code and intent would not
        // yet be final.
        assertTrue(client.isFinishing());
        // The original request intent is passed back so that the screen's onActivityResult
        // receives it together with the client's answer.
        shadowOf(activity).receiveResult(started.intent, shadowOf(client).getResultCode(), shadowOf(client).getResultIntent());
    }

    @Test
    public void unionPayOrderGoesToTheUnionPayClientWhichCancels() {
        open();
        assertEquals("Up to ￥10000 at once, ￥15000 a day", text(R.id.uppay_limit));
        assertEquals("Up to ￥8000 a day", text(R.id.alipay_limit));
        // The Alipay radio is checked by default, and tapping the UnionPay row clears it.
        assertTrue(((RadioButton) activity.findViewById(R.id.aliPay_radio)).isChecked());
        activity.findViewById(R.id.recharge_uppay_ll).performClick();
        assertFalse(((RadioButton) activity.findViewById(R.id.aliPay_radio)).isChecked());

        assertEquals("", recharge("100"));
        // Creating the order is asynchronous, so the test waits until a client has been started
        // for a result.
        AppHarness.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Only one order exists at this point, so the first value is that order.
        WalletApi.Order order = app.server.wallet.orders.values().iterator().next();
        assertEquals(WalletApi.Channel.UNION_PAY, order.channel);
        assertEquals(100, order.amount, 0);
        assertFalse(order.paid);
        answerPayment(10);
        assertEquals("Recharge cancelled", ShadowToast.getTextOfLatestToast());
        // A cancel whose intent carries no extras must leave the screen open.
        activity.onActivityResult(10, Activity.RESULT_CANCELED, new Intent());  // no extras
        assertFalse(activity.isFinishing());
    }

    @Test
    public void amountChecksRunInOrderAgainstTheLoadedLimits() {
        open();
        // The checks run in this order: empty, below the minimum, then today's remainder before
        // the single-recharge limit; 20000 breaks both limits, yet the daily message is the one
        // shown.
        assertEquals("Please enter the amount", recharge(""));
        assertEquals("The least you can recharge is ￥1", recharge("0.5"));
        activity.findViewById(R.id.recharge_uppay_ll).performClick();
        assertEquals("UnionPay: the most you can still recharge today is ￥15000", recharge("20000"));
        // 12000 is under the 15000 daily limit but over the 10000 single limit.
        assertEquals("UnionPay: the most for one recharge is ￥10000", recharge("12000"));

        // A paid recharge lowers what is left today.
        assertEquals("", recharge("10000"));
        AppHarness.waitFor(() -> !app.server.wallet.orders.isEmpty());
        // The order is marked paid on the server, and reopening the screen reloads the limits:
        // 15000 - 10000 leaves 5000 for today, so 6000 is refused.
        app.server.wallet.orderPaid(app.server.wallet.orders.keySet().iterator().next());
        open();
        activity.findViewById(R.id.recharge_uppay_ll).performClick();
        assertEquals("UnionPay: the most you can still recharge today is ￥5000", recharge("6000"));
    }

    @Test
    public void withoutLimitsNothingIsOrdered() {
        // With no limit URL the limit load fails with a toast; the screen is built directly
        // because open would wait forever for the limit label.
        app.coreManager().getConfig().rechargeLimitUrl = null;
        activity = Robolectric.buildActivity(WxPayAdd.class).setup().get();
        AppHarness.waitFor(() -> "Network error, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("The limits could not be loaded, please try again", recharge("10"));
        // A refused amount sends no cashier request.
        assertTrue(app.server.requests("pay/cashier").isEmpty());
    }

    @Test
    public void amountTyping() {
        open();
        EditText edit = activity.findViewById(R.id.select_money_tv);
        View button = activity.findViewById(R.id.recharge_btn);
        // The filter cuts the amount to two decimals, puts a 0 before a leading dot, and reduces a
        // leading zero to 0; the button is opaque for a usable amount and half transparent for 0.
        edit.setText("12.345");
        assertEquals("12.34", edit.getText().toString());
        assertEquals(1.0f, button.getAlpha(), 0);
        edit.setText(".5");
        assertEquals("0.5", edit.getText().toString());
        edit.setText("05");
        assertEquals("0", edit.getText().toString());
        assertEquals(0.5f, button.getAlpha(), 0);
    }

    @Test
    public void channelsFollowTheConfigAndNeedTheirApps() {
        app.server.config.put("aliPayState", 0);
        app.server.config.put("unionPayState", 0);
        // The config is fetched before opening so that the screen reads both states as 0 and hides
        // those two rows.
        app.fetchConfig();
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.recharge_alipay_ll).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recharge_uppay_ll).getVisibility());
        // With both rows hidden WeChat is selected, and because no WeChat app is installed, the
        // toast asks to install it.
        assertTrue(((RadioButton) activity.findViewById(R.id.weChat_radio)).isChecked());
        recharge("10");
        assertEquals("Please install WeChat first", ShadowToast.getTextOfLatestToast());

        // Clicking the hidden row still selects that channel, and without the app installed, no
        // cashier request is made.
        activity.findViewById(R.id.recharge_alipay_ll).performClick();
        recharge("10");
        assertEquals("Please install Alipay first", ShadowToast.getTextOfLatestToast());
        assertTrue(app.server.requests("pay/cashier").isEmpty());
    }

    @Test
    public void alipayCashierOrderAndItsPayResults() {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // Registering a package under that name makes the installed-app check pass.
        shadowOf(app.context.getPackageManager()).installPackage(alipay);
        open();
        // answerNext sets what the next PayStandInActivity reports back.
        PayStandInActivity.answerNext("fail");
        recharge("10");
        AppHarness.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals("3", app.server.requests("pay/cashier").get(0).param("type"));
        answerPayment(100);
        assertEquals("Recharge failed", ShadowToast.getTextOfLatestToast());

        PayStandInActivity.answerNext("success");
        recharge("10");
        AppHarness.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        answerPayment(100);
        // A successful payment finishes the recharge screen.
        assertTrue(activity.isFinishing());
    }
}
