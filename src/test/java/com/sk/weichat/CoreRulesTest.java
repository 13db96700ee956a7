/*
 * Checks app-wide behaviour under Robolectric. Account screens must send a logged-out user to
 * LoginHistoryActivity. HttpUtils requests must carry the session's access_token and deliver their
 * callbacks on the main looper, and a failure code must surface the server's message. Login state
 * and config must survive a fresh CoreManager. Each test starts from the AppHarness rule with one
 * registered account, and most requests go through Outcome, which records what arrived so that
 * AppHarness.waitFor can block until one of its two fields is set.
 */
package com.sk.weichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sk.weichat.bean.User;
import com.sk.weichat.stub.Accounts;
import com.sk.weichat.stub.StubServer;
import com.sk.weichat.ui.account.ChangePasswordActivity;
import com.sk.weichat.ui.account.DataDownloadActivity;
import com.sk.weichat.ui.account.LoginHistoryActivity;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.me.accountsecurity.BindPhoneNumberActivity;
import com.sk.weichat.ui.me.accountsecurity.ChangePhoneNumberActivity;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import okhttp3.Call;

/** The rules the core holds for every screen and request. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    /**
     * JUnit needs a rule field to be public; tests reach the server, context and CoreManager
     * through it.
     */
    @Rule
    public final AppHarness app = new AppHarness();
    private Accounts.Account alice;

    @Before
    public void addAlice() {
        // Registered on the server before every test but not logged in, so tests that need a
        // session call app.login themselves.
        alice = app.server.accounts.add("86", "13800000000", "secret1", "Alice");
    }

    /** What a request's callback got, and on which thread. */
    private static class Outcome<T> extends BaseCallback<T> {
        /**
         * Set only by onResponse, so it stays null when the request ends in onError;
         * noAnswerGoesToOnErrorOnTheMainThread uses this to tell the two apart.
         */
        ObjectResult<T> result;
        Exception error;
        /**
         * Written by whichever callback ran, since the delivering thread is visible only from
         * inside the callback itself.
         */
        boolean onMainThread;

        Outcome(Class<T> dataClass) {
            super(dataClass);
        }

        @Override
        public void onResponse(ObjectResult<T> result) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            this.result = result;
        }

        @Override
        public void onError(Call call, Exception e) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            error = e;
        }

        Outcome<T> await() {
            // The condition covers both callbacks, so a failing request satisfies the wait just as
            // a successful one does.
            AppHarness.waitFor(() -> result != null || error != null);
            return this;
        }
    }

    private Outcome<User> fetchSelf() {
        Outcome<User> outcome = new Outcome<>(User.class);
        // Takes the user-info URL from the live config, so the request goes to user/get on the
        // harness's server with whatever session CoreManager holds at that moment.
        HttpUtils.request().url(app.coreManager().getConfig().userInfoUrl).build().execute(outcome);
        return outcome.await();
    }

    @Test
    public void screenNeedingLoginSendsLoggedOutUserToLoginHistory() {
        // also those that read the user as they open (nobody has ever logged in here)
        for (Class<? extends Activity> screen : Arrays.asList(DataDownloadActivity.class, ChangePasswordActivity.class,
                ChangePhoneNumberActivity.class, BindPhoneNumberActivity.class)) {
            // setup() runs create through resume; by then the screen must already have called
            // finish and queued the login-history screen.
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertTrue(activity.isFinishing());
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(LoginHistoryActivity.class.getName(), next.getComponent().getClassName());
        }

        // After a real login the same screen must stay open and start nothing, so the redirect
        // depends on login state alone.
        app.login(alice, "secret1");
        DataDownloadActivity activity = Robolectric.buildActivity(DataDownloadActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loggedInRequestsCarryTheTokenAndAnswerOnTheMainThread() {
        app.login(alice, "secret1");
        Outcome<User> outcome = fetchSelf();
        assertTrue(outcome.onMainThread);
        assertTrue(Result.checkSuccess(app.context, outcome.result));
        assertEquals(alice.userId, outcome.result.getData().getUserId());
        // The account was added with area code 86 and its number, and the server reports the
        // telephone as the two joined together.
        assertEquals("8613800000000", outcome.result.getData().getTelephone());
        // Reads the first user/get request the server logged and compares its access_token
        // parameter with the token CoreManager holds, which shows that the token was added to the
        // outgoing request.
        assertEquals(app.coreManager().getSelfStatus().accessToken,
                app.server.requests("user/get").get(0).param("access_token"));
    }

    @Test
    public void failureCodeShowsTheServerMessage() {
        // There is no login here, so the request goes out without a token and the server answers
        // with CODE_TOKEN_INVALID.
        Outcome<User> outcome = fetchSelf();  // logged out: no token
        assertNull(app.server.requests("user/get").get(0).param("access_token"));
        assertTrue(Result.checkError(outcome.result, StubServer.CODE_TOKEN_INVALID));
        assertNull(outcome.result.getData());
        // Besides returning false, checkSuccess is given the context; the toast read next must
        // carry the server's own message text.
        assertFalse(Result.checkSuccess(app.context, outcome.result));
        assertEquals("Please log in again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noAnswerGoesToOnErrorOnTheMainThread() {
        Outcome<Void> outcome = new Outcome<>(Void.class);
        // An unknown path yields no result object, so only onError may fire, and it must still
        // fire on the main thread.
        HttpUtils.request().url(app.server.baseUrl() + "no/such/call").build().execute(outcome);
        outcome.await();
        assertTrue(outcome.onMainThread);
        assertNull(outcome.result);

        Outcome<Void> noUrl = new Outcome<>(Void.class);
        // A null URL must also end in onError on the main thread; if execute threw instead, noUrl
        // would never be filled.
        HttpUtils.request().url(null).build().execute(noUrl);
        assertTrue(noUrl.await().error != null && noUrl.onMainThread);
    }

    @Test
    public void loginAndConfigOutliveARestart() throws Exception {
        app.login(alice, "secret1");
        // The second CoreManager has to read back the logged-in state and config that the first
        // one kept.
        CoreManager restarted = restart();
        assertTrue(restarted.isLogin());
        assertEquals("Alice", restarted.getSelf().getNickName());
        // The config's URLs are built from the server's base URL, and that value survives the
        // restart as well.
        assertEquals(app.server.baseUrl() + "user/get", restarted.getConfig().userInfoUrl);

        // Logging out before the next restart must clear the login flag but keep the last user's
        // identity, which getSelf still returns afterwards.
        restarted.logout();
        restarted = restart();
        assertFalse(restarted.isLogin());
        assertEquals(alice.userId, restarted.getSelf().getUserId());
    }

    /** A new CoreManager, as the next run of the app gets, reading what the last one kept. */
    private CoreManager restart() throws Exception {
        // Clears the private static instance field by reflection, so the next app.coreManager()
        // call builds a new manager the way a new process would.
        Field instance = CoreManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        CoreManager before = app.coreManager();
        instance.set(null, null);
        CoreManager after = app.coreManager();
        // Fails if the reset did not take effect, which would otherwise let the test pass against
        // the old in-memory state.
        assertFalse(before == after);
        return after;
    }
}
