/*
 * Robolectric tests of the agreement screen. Each test launches the screen through one of its
 * static start helpers from a plain activity. It then builds the screen from the intent that
 * launch recorded. From there it reads the WebView's last loaded URL, the title text and the agree
 * bar's visibility. Clicks on the buttons and dialogs are checked against the screen's finishing
 * state and the PRIVACY_AGREED preference. The AppHarness rule supplies the context, a local
 * server and the core manager whose config the screen reads.
 */
package com.sk.weichat.ui.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sk.weichat.AppHarness;
import com.sk.weichat.R;
import com.sk.weichat.util.ExtraKeys;
import com.sk.weichat.util.PreferenceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAgreeActivityTest {
    @Rule
    public final AppHarness app = new AppHarness();

    /** Starts the screen from another one, as the app does (no one is logged in), and opens it. */
    private PrivacyAgreeActivity open(Consumer<Context> start) {
        // The plain activity gives the start helper a context whose shadow records the outgoing
        // intent instead of launching anything.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(from);
        // getNextStartedActivity pops the recorded intent, and setup() runs create through resume,
        // so the WebView already has its URL when the caller asserts.
        return Robolectric.buildActivity(PrivacyAgreeActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static String loadedUrl(PrivacyAgreeActivity activity) {
        // The shadow keeps the URL the screen asked the WebView to load; nothing is rendered, so
        // only the request is compared.
        return shadowOf((WebView) activity.findViewById(R.id.mWebView)).getLastLoadedUrl();
    }

    private static String title(PrivacyAgreeActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title_center)).getText().toString();
    }

    private boolean agreed() {
        // The false default means a key that was never written reads as not agreed.
        return PreferenceUtil.getBoolean(app.context, ExtraKeys.PRIVACY_AGREED, false);
    }

    @Test
    public void showsTheStandInsAgreementAndAgreeingIsKept() throws Exception {
        PrivacyAgreeActivity activity = open(PrivacyAgreeActivity::start);
        // The expected address is the harness server's base URL with "agreement.html" appended.
        String url = app.server.baseUrl() + "agreement.html";
        assertEquals(url, loadedUrl(activity));
        // Fetching the page proves the server really serves an agreement with that heading, not
        // just that the screen asked for it.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("User Agreement"));
        }
        assertEquals("User Agreement", title(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_agree).getVisibility());

        // Agreeing both stores the flag and finishes the screen.
        activity.findViewById(R.id.btnAgree).performClick();
        assertTrue(agreed());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disagreeAsksAndOnlyDisagreeingAgainCloses() {
        PrivacyAgreeActivity activity = open(PrivacyAgreeActivity::start);
        activity.findViewById(R.id.btnDisagree).performClick();
        // getLatestDialog returns the most recently shown dialog, so each dialog click targets the
        // one the click before it opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();  // read again
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.iv_title_left).performClick();  // back asks too
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();  // disagree
        assertTrue(activity.isFinishing());
        // Closing by disagreeing leaves the preference unset.
        assertFalse(agreed());
    }

    @Test
    public void viewOnlyModesHideTheBarAndMissingPageCountsAsAgreed() {
        PrivacyAgreeActivity withoutAgree = open(PrivacyAgreeActivity::startWithoutAgree);
        assertEquals(View.GONE, withoutAgree.findViewById(R.id.rl_agree).getVisibility());
        withoutAgree.findViewById(R.id.iv_title_left).performClick();
        assertTrue(withoutAgree.isFinishing());

        // Nothing listens on port 1, but only the requested URL is compared, so the page is never
        // fetched.
        PrivacyAgreeActivity policy = open(context -> PrivacyAgreeActivity.startWithUrl(context, "http://localhost:1/privacy.html"));
        assertEquals("http://localhost:1/privacy.html", loadedUrl(policy));
        assertEquals("Privacy Policy", title(policy));
        assertEquals(View.GONE, policy.findViewById(R.id.rl_agree).getVisibility());
        // Neither view-only mode writes the agreement flag.
        assertFalse(agreed());

        // With an empty web base URL there is no agreement page to show, and start finishes the
        // screen at once while recording the flag as agreed; this must come after the other opens,
        // since they rely on the configured URL.
        app.coreManager().getConfig().webBaseUrl = "";
        assertTrue(open(PrivacyAgreeActivity::start).isFinishing());
        assertTrue(agreed());
    }
}
