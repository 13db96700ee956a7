/*
 * Robolectric tests for FindPwdActivity, which resets a password without a login. Each test opens
 * the screen with the prefix 86 and a spaced phone number as extras. sendCode taps send, confirms
 * the captcha dialog and waits for the sent toast. It then reads the code the stub server issued
 * for the number with the auth purpose. The tests cover a full reset, the order of field checks, a
 * cancelled captcha, an unregistered number and a wrong code.
 */
package com.sk.weichat.ui.account;

import static com.sk.weichat.ui.account.ScreenKit.nextStarted;
import static com.sk.weichat.ui.account.ScreenKit.shown;
import static com.sk.weichat.ui.account.ScreenKit.shownDialog;
import static com.sk.weichat.ui.account.ScreenKit.tap;
import static com.sk.weichat.ui.account.ScreenKit.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sk.weichat.AppHarness;
import com.sk.weichat.R;
import com.sk.weichat.stub.AccountApi;
import com.sk.weichat.stub.Accounts;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindPwdActivityTest {
    @Rule
    public final AppHarness app = new AppHarness();
    private Accounts.Account alice;
    private FindPwdActivity activity;

    @Before
    public void open() {
        alice = app.server.accounts.add("86", "13800000000", "secret1", "Alice");
        // as FindPwdActivity.start2 opens it
        Intent intent = new Intent(app.context, FindPwdActivity.class).putExtra("mobilePrefix", 86).putExtra("phone", "138 0000 0000");
        activity = Robolectric.buildActivity(FindPwdActivity.class, intent).setup().get();
    }

    /** Confirms the captcha and waits for the code. */
    private String sendCode() {
        tap(activity, R.id.send_code);
        shownDialog().findViewById(R.id.confirm).performClick();
        ScreenKit.waitForToast(ScreenKit.CODE_SENT);
        return app.server.account.code("8613800000000", AccountApi.PURPOSE_AUTH);
    }

    @Test
    public void resetsThePasswordWithTheSmsCode() {
        // The phone from the extra is shown exactly as passed, spaces included.
        assertEquals("138 0000 0000", shown(activity, R.id.phone_numer_edit));
        type(activity, R.id.auth_code_edit, sendCode());
        type(activity, R.id.new_password, "newSecret");
        tap(activity, R.id.submit_btn);
        AppHarness.waitFor(activity::isFinishing);

        assertEquals(LoginActivity.class.getName(), nextStarted(activity));
        assertTrue(alice.checkPassword(Accounts.encode("newSecret")));
        assertFalse(alice.checkPassword(Accounts.encode("secret1")));
    }

    @Test
    public void checksInOrder() {
        // A phone of blanks only counts as empty when send is tapped.
        type(activity, R.id.phone_numer_edit, "  ");
        tap(activity, R.id.send_code);
        assertEquals(activity.getString(R.string.please_input_phone_number), shown(activity, R.id.check_phone_msg));
        // A seven-digit number is refused as wrong on submit, before any captcha dialog can open.
        type(activity, R.id.phone_numer_edit, "1380000");
        tap(activity, R.id.submit_btn);
        assertEquals(activity.getString(R.string.tip_phone_number_wrong), shown(activity, R.id.check_phone_msg));
        assertNull(shownDialog());

        type(activity, R.id.phone_numer_edit, "13800000000");
        tap(activity, R.id.submit_btn);
        // Once the phone is valid, submitting before a code was sent shows be_send_code under the
        // code field.
        assertEquals(activity.getString(R.string.be_send_code), shown(activity, R.id.check_verCode_msg));
        // closing the captcha sends nothing
        tap(activity, R.id.send_code);
        shownDialog().findViewById(R.id.cancel).performClick();
        assertTrue(app.server.requests("user/sms/sendAuth").isEmpty());

        String code = sendCode();
        // A successful send clears the earlier code message.
        assertNull(shown(activity, R.id.check_verCode_msg));
        tap(activity, R.id.submit_btn);
        assertEquals(activity.getString(R.string.please_input_auth_code), shown(activity, R.id.check_verCode_msg));
        // A correct code alone is not enough: the next check is the missing new password.
        type(activity, R.id.auth_code_edit, code);
        tap(activity, R.id.submit_btn);
        assertEquals(activity.getString(R.string.please_input_new_password), shown(activity, R.id.check_verCode_msg));
        // None of the failed submits reached the reset endpoint.
        assertTrue(app.server.requests("user/password/reset").isEmpty());
    }

    @Test
    public void unknownPhoneOrWrongCodeIsRefused() {
        // 13900000000 is not registered in this test, so the server refuses to send and no code
        // exists for it afterwards.
        type(activity, R.id.phone_numer_edit, "13900000000");
        tap(activity, R.id.send_code);
        shownDialog().findViewById(R.id.confirm).performClick();
        ScreenKit.waitForToast("This phone number is not registered");
        assertNull(app.server.account.code("8613900000000", AccountApi.PURPOSE_AUTH));

        type(activity, R.id.phone_numer_edit, "13800000000");
        String code = sendCode();
        // Picks a six-digit code that is sure to differ from the one issued.
        type(activity, R.id.auth_code_edit, code.equals("000000") ? "111111" : "000000");
        type(activity, R.id.new_password, "newSecret");
        tap(activity, R.id.submit_btn);
        ScreenKit.waitForToast("Wrong verification code");
        assertFalse(activity.isFinishing());
        // After the refused reset the original password still matches.
        assertTrue(alice.checkPassword(Accounts.encode("secret1")));
    }
}
