/*
 * Tests both dialogs that PasswordDialogHelper builds over a bare activity. The withdraw dialog
 * shows the amount and three fee texts, and once the sixth digit arrives it closes and passes the
 * password to the callback. The check dialog stays open: its callback sends the password to the
 * server's pay-password check and then drives the loading, error and dismiss calls itself. results
 * collects each password a callback received, in order, so a test can wait on it.
 */
package com.sk.weichat.ui.me.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.weichat.AppHarness;
import com.sk.weichat.R;
import com.sk.weichat.helper.PasswordDialogHelper;
import com.sk.weichat.stub.Accounts;
import com.sk.weichat.util.secure.PasswordEncryptor;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * The pay-password dialog shown from an activity through PasswordDialogHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordVerifyDialogTest {
    @Rule
    public final AppHarness app = new AppHarness();
    /**
     * JUnit makes a new instance for each test method, so every test gets its own host activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> results = new ArrayList<>();

    private static int visibility(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void withdrawDialog_showsAmountAndFees_closesOnSixthDigit() {
        PasswordDialogHelper.showWithdrawPasswordDialog(activity, "Withdraw", "10.00", "￥0.06", "￥2.00", "Fee 0.6%", results::add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Withdraw", text(dialog, R.id.tvAction));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.llMoney));
        assertEquals("10.00", text(dialog, R.id.tvMoney));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.withdrawLl));
        // The three fee texts are joined with spaces so one assertion covers them all.
        assertEquals("￥0.06 ￥2.00 Fee 0.6%", text(dialog, R.id.fee) + " " + text(dialog, R.id.serviceFee) + " " + text(dialog, R.id.withdrawRate));

        EditText input = dialog.findViewById(R.id.passwordInputView);
        // Five digits do not fire the callback; appending the sixth closes the dialog and delivers
        // "123456".
        input.setText("12345");
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());
        input.append("6");
        assertFalse(dialog.isShowing());
        assertEquals("[123456]", results.toString());
    }

    /** As the wallet screens use it: the password is checked with the stand-in while the dialog waits. */
    @Test
    public void checkDialog_staysOpenLoading_showsWrongPasswordError_closesOnRightOne() {
        Accounts.Account alice = app.server.accounts.add("86", "13800000000", "secret1", "Alice");
        alice.setPayPassword("123456");
        app.login(alice, "secret1");
        // A one-element array lets the anonymous callback reach the dialog that the same call
        // returns, because the lambda can only capture an effectively final variable.
        PayPasswordVerifyDialog[] dialog = new PayPasswordVerifyDialog[1];
        dialog[0] = PasswordDialogHelper.showPayPasswordDialog(activity, "Unbind card", null, password ->
                HttpUtils.request().url(app.coreManager().getConfig().checkPayPasswordUrl)
                        .param("payPassword", PasswordEncryptor.encrypt(alice.userId, password)).build()
                        .execute(new BaseCallback<Void>(Void.class) {
                            @Override
                            public void onResponse(ObjectResult<Void> result) {
                                results.add(password);
                                // Loading is dismissed before the result is checked, so the input
                                // is enabled again whether the password is accepted or not.
                                dialog[0].dismissLoading();
                                // Result code 1 is success; any other code has its message shown
                                // in the dialog's error view.
                                if (result.getResultCode() == 1) {
                                    dialog[0].dismiss();
                                } else {
                                    dialog[0].showError(result.getResultMsg());
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                // A transport error fails the test instead of passing silently.
                                throw new AssertionError(e);
                            }
                        }));
        // With no amount given, the money row is hidden.
        assertEquals(View.GONE, visibility(dialog[0], R.id.llMoney));
        EditText input = dialog[0].findViewById(R.id.passwordInputView);

        // Six digits set at once start the check: the spinner shows and the input is disabled
        // until the answer arrives.
        input.setText("654321");
        assertTrue(dialog[0].isShowing());
        assertEquals(View.VISIBLE, visibility(dialog[0], R.id.pbLoading));
        assertFalse(input.isEnabled());
        AppHarness.waitFor(() -> results.size() == 1);
        assertTrue(dialog[0].isShowing());
        assertEquals(View.GONE, visibility(dialog[0], R.id.pbLoading));
        assertEquals(View.VISIBLE, visibility(dialog[0], R.id.tvError));
        assertEquals("Wrong payment password", text(dialog[0], R.id.tvError));
        assertTrue(input.isEnabled());
        // A refused password also empties the input, ready for a new try.
        assertEquals("", input.getText().toString());

        input.setText("123456");
        // Typing again hides the previous error.
        assertEquals(View.GONE, visibility(dialog[0], R.id.tvError));
        AppHarness.waitFor(() -> results.size() == 2);
        // Draining the main looper lets the dismissal finish before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog[0].isShowing());
    }
}
