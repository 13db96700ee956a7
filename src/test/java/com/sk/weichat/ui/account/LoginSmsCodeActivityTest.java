/*
 * Drives the SMS-code login screen under Robolectric against the server held by AppHarness. Setup
 * registers an account and opens the screen with the telephone, area code and captcha extras that
 * the login screen passes on. Most tests call resend(), which runs the looper clock past the
 * countdown, taps resend and reads the issued code back from the server. They then type a code and
 * wait for the screen to finish or show an error. Covered are a plain login, three kinds of
 * refused code, a login held until another device confirms it, and a password dialog shown before
 * finishing when secure chat is left on.
 */
package com.sk.weichat.ui.account;

import static com.sk.weichat.ui.account.ScreenKit.letTimePass;
import static com.sk.weichat.ui.account.ScreenKit.letTimePassUntil;
import static com.sk.weichat.ui.account.ScreenKit.shown;
import static com.sk.weichat.ui.account.ScreenKit.shownDialog;
import static com.sk.weichat.ui.account.ScreenKit.tap;
import static com.sk.weichat.ui.account.ScreenKit.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.sk.weichat.AppHarness;
import com.sk.weichat.R;
import com.sk.weichat.helper.WalletHelper;
import com.sk.weichat.stub.AccountApi;
import com.sk.weichat.stub.Accounts;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginSmsCodeActivityTest {
    /**
     * The rule builds a fresh app context and server for each test, so the account and activity
     * fields are rebuilt by open() every time.
     */
    @Rule
    public final AppHarness app = new AppHarness();
    private Accounts.Account alice;
    private LoginSmsCodeActivity activity;

    /** The login screen has sent Alice a code after the captcha, and opens this one. */
    @Before
    public void open() {
        alice = app.server.accounts.add("86", "13800000000", "secret1", "Alice");
        // The telephone extra carries spaces and no area code; the first test checks that the
        // screen shows it with "+86" in front and that the send request carries the digits without
        // spaces.
        Intent intent = new Intent(app.context, LoginSmsCodeActivity.class).putExtra("telephone", "138 0000 0000")
                .putExtra("areaCode", "86").putExtra("ticket", "t1").putExtra("randstr", "r1");
        // setup() runs create, start and resume, so the countdown is already running when a test
        // begins.
        activity = Robolectric.buildActivity(LoginSmsCodeActivity.class, intent).setup().get();
    }

    /** Waits out the countdown and asks for a code again, as the user does. */
    private String resend() {
        // 60 s of looper time in 100 ms steps lets the countdown run out, so the resend link
        // shows; before that it is hidden, as the first test asserts.
        letTimePass(60_000);
        tap(activity, R.id.resend_code_tv);
        // Waiting for the sent toast means the server has answered, so it has issued the code read
        // on the next line.
        ScreenKit.waitForToast(ScreenKit.CODE_SENT);
        // The code is looked up by area code plus digits and by the auth purpose, the same key the
        // screen's send request produced.
        return app.server.account.code("8613800000000", AccountApi.PURPOSE_AUTH);
    }

    private void enter(String code) {
        type(activity, R.id.pc_phone_code, code);
    }

    private static String wrong(String code) {
        // Gives a six-digit code that always differs from the issued one: "000000" maps to
        // "111111", and every other code maps to "000000".
        return code.equals("000000") ? "111111" : "000000";
    }

    @Test
    public void logsInWithTheSmsCode() {
        // A nonzero wallet number on the account makes the login mark the wallet as opened, which
        // is asserted once the screen finishes.
        alice.walletUserNo = 1;
        // With secure chat off no password dialog appears, so the screen finishes straight after
        // the login answer.
        app.server.account.secureChatSupported = false;
        assertEquals("+86 138 0000 0000", shown(activity, R.id.send_phone));
        // the countdown shows first, then the resend link
        assertEquals("Resend in 59s", shown(activity, R.id.count_down_stv));
        assertNull(shown(activity, R.id.resend_code_tv));
        String code = resend();
        // The request made by resend() carries the captcha ticket from the intent extras.
        assertEquals("t1", app.server.requests("user/sms/sendAuth").get(0).param("ticket"));
        assertEquals("13800000000", app.server.requests("user/sms/sendAuth").get(0).param("telephone"));
        // After the resend the countdown starts again from the top.
        assertEquals("Resend in 59s", shown(activity, R.id.count_down_stv));

        // Nothing is tapped after typing; filling the code field is what sends the login.
        enter(code);
        AppHarness.waitFor(activity::isFinishing);
        assertTrue(app.coreManager().isLogin());
        assertEquals(alice.userId, app.coreManager().getSelf().getUserId());
        assertTrue(WalletHelper.isYeepayOpened(app.context));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DataDownloadActivity.class.getName(), next.getComponent().getClassName());
        // An SMS login has no password, so the next screen gets an empty one; compare the last
        // test, where the typed password is passed.
        assertEquals("", next.getStringExtra("password"));
    }

    @Test
    public void wrongExpiredOrUnknownCodeClearsTheField() {
        // The same issued code is used three times below: first a wrong one, then it expires, then
        // its number stops being registered.
        String code = resend();
        enter(wrong(code));
        // The server answers asynchronously, so the test waits for the error view to appear before
        // reading it.
        AppHarness.waitFor(() -> shown(activity, R.id.checkError) != null);
        assertEquals(activity.getString(R.string.error_verify_code), shown(activity, R.id.checkError));
        // A refused code also empties the field, so the user types it afresh.
        assertEquals("", ((EditText) activity.findViewById(R.id.pc_phone_code)).getText().toString());
        // typing again hides the error
        type(activity, R.id.pc_phone_code, "1");
        assertNull(shown(activity, R.id.checkError));

        // A lifetime of 0 ms makes the correct code count as expired on its next use.
        app.server.account.codeLifetimeMs = 0;
        enter(code);
        AppHarness.waitFor(() -> shown(activity, R.id.checkError) != null);
        assertEquals(activity.getString(R.string.expired_verify_code), shown(activity, R.id.checkError));

        // Changing the stored number makes the number the screen sends unknown to the server, even
        // with the right code.
        app.server.accounts.byId(alice.userId).phone = "13900000000";
        enter(code);
        AppHarness.waitFor(() -> shown(activity, R.id.checkError) != null);
        assertEquals("This phone number is not registered", shown(activity, R.id.checkError));
        // After all three refusals the user is still logged out and the screen stays open.
        assertFalse(app.coreManager().isLogin());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginFromNewDeviceWaitsForConfirmation() {
        // With this flag the server holds the login until another device confirms it, and the
        // screen polls user/login/check meanwhile.
        alice.confirmNewDevices = true;
        app.server.account.secureChatSupported = false;
        enter(resend());
        // The polling runs on the looper clock, so time must be advanced; letTimePassUntil fails
        // after 20 s of looper time.
        letTimePassUntil(() -> !app.server.requests("user/login/check").isEmpty());
        assertTrue(shownDialog().isShowing());
        assertFalse(app.coreManager().isLogin());

        // confirmed elsewhere: the same code logs in again
        app.server.core.confirmLogin(alice.userId);
        // After confirmation the screen sends the same code again, which is why user/login/sms is
        // recorded twice.
        letTimePassUntil(activity::isFinishing);
        assertTrue(app.coreManager().isLogin());
        assertEquals(2, app.server.requests("user/login/sms").size());
    }

    @Test
    public void secureChatAsksForThePasswordFirst() {
        // Secure chat is left at the server's default here, unlike the other tests, so a password
        // is asked for before finishing.
        enter(resend());
        // the progress dialog of the login comes first
        AppHarness.waitFor(() -> shownDialog() != null && shownDialog().findViewById(R.id.dialog_et) != null);
        Dialog dialog = shownDialog();
        ((EditText) dialog.findViewById(R.id.dialog_et)).setText("wrong");
        dialog.findViewById(R.id.confirm).performClick();
        // A wrong password shows a toast and keeps both the dialog and the screen open for another
        // try.
        ScreenKit.waitForToast("Wrong password");
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        ((EditText) dialog.findViewById(R.id.dialog_et)).setText("secret1");
        dialog.findViewById(R.id.confirm).performClick();
        AppHarness.waitFor(activity::isFinishing);
        assertFalse(dialog.isShowing());
        // The accepted password is handed to the next screen as an extra.
        assertEquals("secret1", shadowOf(activity).getNextStartedActivity().getStringExtra("password"));
    }
}
