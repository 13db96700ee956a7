/*
 * Robolectric tests for LoginHistoryActivity, the screen that logs in the last user on this
 * device. @Before logs Alice in through the harness and then logs her out, so she is remembered as
 * the last user and one user/login request is already on record. logIn fills the password field
 * and taps the login button. For the new-device flow, letTimePassUntilChecks and letStepsPass
 * advance the main looper's clock in 100 ms steps with short real sleeps. This lets the periodic
 * confirmation checks go out and their answers from the stub server land. The remaining tests
 * cover the missing user, the display, validation, navigation, back and the login event.
 */
package com.sk.weichat.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static com.sk.weichat.ui.account.ScreenKit.nextStarted;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.AppHarness;
import com.sk.weichat.R;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.event.MessageLogin;
import com.sk.weichat.db.ChatDbManager;
import com.sk.weichat.db.dao.UserDao;
import com.sk.weichat.helper.LoginSettingsHelper;
import com.sk.weichat.helper.WalletHelper;
import com.sk.weichat.stub.Accounts;
import com.sk.weichat.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class LoginHistoryActivityTest {
    @Rule
    public final AppHarness app = new AppHarness();
    private Accounts.Account alice;

    /** Alice logged in on this device before and has logged out since. */
    @Before
    public void aliceLoggedInBefore() {
        alice = app.server.accounts.add("86", "13800000000", "secret1", "Alice");
        app.login(alice, "secret1");
        app.coreManager().logout();
    }

    private LoginHistoryActivity open() {
        return Robolectric.buildActivity(LoginHistoryActivity.class).setup().get();
    }

    private void logIn(LoginHistoryActivity activity, String password) {
        ((EditText) activity.findViewById(R.id.password_edit)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void withoutSavedUserOpensLoginAndCloses() {
        // An empty last-user id means no saved user: the screen opens LoginActivity and finishes
        // itself.
        ChatDbManager.getInstance(app.context).setLastUserId("");
        LoginHistoryActivity activity = open();
        assertEquals(LoginActivity.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsTheLastUser() {
        LoginHistoryActivity activity = open();
        assertEquals("Alice", ((TextView) activity.findViewById(R.id.nick_name_tv)).getText().toString());
        // The avatar view shows the avatar_normal drawable resource.
        assertEquals(R.drawable.avatar_normal,
                shadowOf(((ImageView) activity.findViewById(R.id.avatar_img)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void passwordLoginSavesTheLoginAndOpensDataDownload() {
        // These server-side account settings are each expected to reach local state after login:
        // the per-user pay-password preference, the wallet flag, the real-name flag and the
        // showBalance setting.
        alice.setPayPassword("123456");
        alice.walletUserNo = 1;
        alice.realNameCertified = 1;
        alice.settings.put("showBalance", 0);
        LoginHistoryActivity activity = open();
        logIn(activity, "secret1");
        AppHarness.waitFor(activity::isFinishing);

        assertTrue(app.coreManager().isLogin());
        assertEquals(alice.userId, app.coreManager().getSelf().getUserId());
        assertEquals(1, app.coreManager().getSelf().getRealNameCertified());
        assertTrue(PreferenceUtil.getBoolean(app.context, "isPayPasswordSet" + alice.userId, false));
        assertTrue(WalletHelper.isYeepayOpened(app.context));
        assertEquals(0, LoginSettingsHelper.getSettings(app.context).getShowBalance());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DataDownloadActivity.class.getName(), next.getComponent().getClassName());
        // The password typed is handed on to DataDownloadActivity as the "password" extra.
        assertEquals("secret1", next.getStringExtra("password"));
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() {
        LoginHistoryActivity activity = open();
        logIn(activity, "wrong");
        AppHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong phone number or password", ShadowToast.getTextOfLatestToast());
        assertFalse(app.coreManager().isLogin());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyPasswordSendsNothing() {
        LoginHistoryActivity activity = open();
        // A whitespace-only password counts as empty.
        logIn(activity, "   ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, app.server.requests("user/login").size());  // the harness's own login only
        // No dialog opened either.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void userWithoutPhoneIsSentToLogin() {
        // User 555 exists only locally and has no phone, so the login button opens LoginActivity
        // instead of calling the server; the request count stays at the harness's one.
        User noPhone = new User();
        noPhone.setUserId("555");
        noPhone.setNickName("Nobody");
        UserDao.getInstance().save(noPhone);
        ChatDbManager.getInstance(app.context).setLastUserId("555");
        LoginHistoryActivity activity = open();
        logIn(activity, "secret1");
        assertEquals(LoginActivity.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
        assertEquals(1, app.server.requests("user/login").size());
    }

    @Test
    public void loginFromNewDeviceWaitsForConfirmationThenLogsIn() {
        // The stub server now holds Alice's login until the device is confirmed, and the screen
        // keeps polling user/login/check.
        alice.confirmNewDevices = true;
        LoginHistoryActivity activity = open();
        logIn(activity, "secret1");
        // 101988: still waiting, asked again every 3 s
        letTimePassUntilChecks(2);
        // While unconfirmed, the waiting dialog stays up and nobody is logged in.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(app.coreManager().isLogin());

        // 101987: confirmed, the login runs again and completes
        app.server.core.confirmLogin(alice.userId);
        letTimePassUntilChecks(3);
        AppHarness.waitFor(activity::isFinishing);
        assertTrue(app.coreManager().isLogin());
        assertEquals(3, app.server.requests("user/login").size());  // the harness's, the first, the second
        assertEquals(DataDownloadActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void closingTheWaitStopsAsking() {
        alice.confirmNewDevices = true;
        LoginHistoryActivity activity = open();
        logIn(activity, "secret1");
        letTimePassUntilChecks(1);
        ShadowDialog.getLatestDialog().cancel();
        letStepsPass(100);  // a check already under way may still go out
        // After cancelling, another 100 steps of 100 ms, 10 s of looper time, must add no check.
        int checks = app.server.requests("user/login/check").size();
        letStepsPass(100);
        assertEquals(checks, app.server.requests("user/login/check").size());
        assertFalse(app.coreManager().isLogin());
    }

    /** Lets the main looper's clock run (100 ms a step) until the n-th check has gone out. */
    private void letTimePassUntilChecks(int n) {
        // Fails after 1000 steps, 100 s of looper time, if the n-th check has not gone out.
        for (int step = 0; app.server.requests("user/login/check").size() < n; step++) {
            assertTrue("check " + n + " never came", step < 1000);
            letStepsPass(1);
        }
    }

    /** Steps of 100 ms on the main looper's clock, each after a short real wait for answers. */
    private static void letStepsPass(int steps) {
        for (int i = 0; i < steps; i++) {
            try {
                // The 5 ms real sleep gives answers arriving on other threads a chance to post to
                // the main looper before its clock is advanced.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure instead of being swallowed.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void forgetPasswordOpensFindPassword() {
        LoginHistoryActivity activity = open();
        activity.findViewById(R.id.forget_password_btn).performClick();
        assertEquals(FindPwdActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void switchAccountOpensLogin() {
        LoginHistoryActivity activity = open();
        // The title's right button switches account: LoginActivity opens while this screen stays
        // open.
        activity.findViewById(R.id.tv_title_right).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backExitsTheApp() {
        // Another open activity is finished too when back is pressed here, so back leaves the app
        // rather than the screen alone.
        LoginActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginHistoryActivity activity = open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void loginMessageClosesIt() {
        LoginHistoryActivity activity = open();
        EventBus.getDefault().post(new MessageLogin());
        // Idling the main looper delivers the posted MessageLogin before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
