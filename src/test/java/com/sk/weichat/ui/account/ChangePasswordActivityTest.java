/*
 * Robolectric tests for ChangePasswordActivity while Alice is logged in. The @Before method logs
 * her in and opens the screen. sendCode taps the send button, waits for the sent toast and reads
 * the code the stub server issued for her full number with the password purpose. One test
 * completes a change and checks the logout side effects; the other walks the checks, the countdown
 * and a wrong code.
 */
package com.sk.weichat.ui.account;

import static com.sk.weichat.ui.account.ScreenKit.letTimePass;
import static com.sk.weichat.ui.account.ScreenKit.nextStarted;
import static com.sk.weichat.ui.account.ScreenKit.shown;
import static com.sk.weichat.ui.account.ScreenKit.tap;
import static com.sk.weichat.ui.account.ScreenKit.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.sk.weichat.AppHarness;
import com.sk.weichat.R;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.helper.LoginChecker;
import com.sk.weichat.stub.AccountApi;
import com.sk.weichat.stub.Accounts;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    @Rule
    public final AppHarness app = new AppHarness();
    private Accounts.Account alice;
    private ChangePasswordActivity activity;

    @Before
    public void open() {
        alice = app.server.accounts.add("86", "13800000000", "secret1", "Alice");
        app.login(alice, "secret1");
        activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
    }

    private String sendCode() {
        tap(activity, R.id.send_code);
        ScreenKit.waitForToast(ScreenKit.CODE_SENT);
        // The number key is the 86 prefix joined to the phone, "86" + "13800000000".
        return app.server.account.code("8613800000000", AccountApi.PURPOSE_PASSWORD);
    }

    @Test
    public void changesThePasswordAndLogsOut() {
        // A local friend is stored first so that the later emptiness check shows the logout
        // cleared Alice's local friend data.
        FriendDao.getInstance().createFriend("100009", "Bob");
        // The phone is shown masked, its middle four digits replaced by stars.
        assertEquals("138****0000", shown(activity, R.id.tvPhone));
        type(activity, R.id.auth_code_edit, sendCode());
        type(activity, R.id.new_password, "newSecret");
        tap(activity, R.id.submit_btn);
        AppHarness.waitFor(activity::isFinishing);

        // checkPassword is given encoded strings, so both the new and the old password go through
        // Accounts.encode before comparison.
        assertTrue(alice.checkPassword(Accounts.encode("newSecret")));
        assertFalse(alice.checkPassword(Accounts.encode("secret1")));
        assertFalse(app.coreManager().isLogin());
        assertTrue(FriendDao.getInstance().getAllFriends(alice.userId).isEmpty());
        // The first broadcast the app sent is the logout action.
        assertEquals(LoginChecker.ACTION_LOGOUT,
                shadowOf((Application) app.context).getBroadcastIntents().get(0).getAction());
        assertEquals(LoginHistoryActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void checksInOrderAndCountsDown() {
        tap(activity, R.id.submit_btn);
        // Submitting before any code was sent shows be_send_code under the code field.
        assertEquals(activity.getString(R.string.be_send_code), shown(activity, R.id.check_verCode_msg));
        String code = sendCode();
        assertNull(shown(activity, R.id.check_verCode_msg));
        // Right after sending, the button counts down from 59s. A tap during the countdown sends
        // nothing, as the single SMS request below shows. After 59 s it reads 0s, and one more
        // second restores the resend text.
        assertEquals("59s", shown(activity, R.id.send_code));
        tap(activity, R.id.send_code);
        letTimePass(59_000);
        assertEquals("0s", shown(activity, R.id.send_code));
        assertEquals(1, app.server.requests("user/sms/send").size());
        letTimePass(1_000);
        assertEquals(activity.getString(R.string.get_verify_code_again), shown(activity, R.id.send_code));

        tap(activity, R.id.submit_btn);
        assertEquals(activity.getString(R.string.please_input_auth_code), shown(activity, R.id.check_verCode_msg));
        // Picks a six-digit code that is sure to differ from the one issued, so the server rejects
        // it.
        type(activity, R.id.auth_code_edit, code.equals("000000") ? "111111" : "000000");
        tap(activity, R.id.submit_btn);
        assertEquals(activity.getString(R.string.please_input_new_password), shown(activity, R.id.check_verCode_msg));
        type(activity, R.id.new_password, "newSecret");
        tap(activity, R.id.submit_btn);
        // The server's refusal appears as a toast, and the screen stays open with Alice still
        // logged in.
        ScreenKit.waitForToast("Wrong verification code");
        assertFalse(activity.isFinishing());
        assertTrue(app.coreManager().isLogin());
    }
}
