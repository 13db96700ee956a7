package com.sk.weichat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sk.weichat.bean.LoginRegisterResult;
import com.sk.weichat.helper.LoginChecker;
import com.sk.weichat.helper.LoginSecureHelper;
import com.sk.weichat.stub.Accounts;
import com.sk.weichat.stub.StubServer;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.util.secure.CryptoUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * The app against the stand-in server, for Robolectric tests:
 * <pre>
 * &#64;Rule public final AppHarness app = new AppHarness();
 * ...
 * Accounts.Account alice = app.server.accounts.add("86", "13800000000", "secret1", "Alice");
 * app.login(alice, "secret1");
 * </pre>
 * Before each test it starts the stand-in on a free port, points the app at it and fetches the
 * config; after it, it stops the stand-in. Requests are answered on other threads and reach the
 * app through the main looper: wait with {@link #waitFor}.
 */
public class AppHarness extends ExternalResource {
    private final int port;
    public StubServer server;
    public Context context;

    /** On a free port. */
    public AppHarness() {
        this(0);
    }

    public AppHarness(int port) {
        this.port = port;
    }

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(port);
        context = RuntimeEnvironment.getApplication();
        ConfigUrls.setServerAddress(context, server.baseUrl());
        fetchConfig();
    }

    /** Fetches the stand-in's config (again) through the app and waits for it. */
    public void fetchConfig() {
        boolean[] fetched = {false};
        coreManager().fetchConfig(() -> fetched[0] = true);
        waitFor(() -> fetched[0]);
    }

    @Override
    protected void after() {
        // requests under way end before the stand-in stops, so none answers in the next test
        try {
            Field client = HttpUtils.class.getDeclaredField("CLIENT");
            client.setAccessible(true);
            Dispatcher calls = ((OkHttpClient) client.get(null)).dispatcher();
            while (calls.runningCallsCount() > 0) {
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        server.stop();
    }

    public CoreManager coreManager() {
        return CoreManager.getInstance(context);
    }

    /**
     * Logs in as the account through the app's own login code (LoginSecureHelper,
     * LoginChecker), keeps whether it has a pay password and starts the chat connection
     * (initAfterLogin), as the login screens do.
     */
    public void login(Accounts.Account account, String password) {
        ObjectResult<LoginRegisterResult>[] answer = new ObjectResult[1];
        LoginSecureHelper.secureLogin(context, coreManager(), account.areaCode, account.phone, password, new HashMap<>(),
                e -> {
                    throw new AssertionError(e);
                }, result -> answer[0] = result);
        waitFor(() -> answer[0] != null);
        assertTrue(answer[0].getResultMsg(), LoginChecker.checkLoginResult(context, coreManager(), account.phone,
                CryptoUtil.encodePassword(password), answer[0]));
        MyApplication.getInstance().savePayPassword(account.userId, answer[0].getData().getPayPassword());
        MyApplication.getInstance().initAfterLogin();
    }

    /**
     * Runs what is due on the main looper (its clock stands still) until the condition holds;
     * fails after 10 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
