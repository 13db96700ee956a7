package com.sk.weichat.ui.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.AppHarness;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Taps, typing and reading for the account screens' tests. */
public class ScreenKit {
    /** The screens' toast once the server has sent an SMS code. */
    public static final String CODE_SENT = "短信已发送，请注意查收";

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The view's text, or null while it is hidden. */
    public static String shown(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    public static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Waits for this toast to be the latest one. */
    public static void waitForToast(String text) {
        AppHarness.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Runs the main looper's clock forward, in steps of 100 ms, each after a short real wait for answers. */
    public static void letTimePass(long ms) {
        for (long t = 0; t < ms; t += 100) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Lets time pass (at most 20 s of the main looper's clock) until the condition holds. */
    public static void letTimePassUntil(BooleanSupplier condition) {
        for (int step = 0; !condition.getAsBoolean(); step++) {
            if (step == 200) {
                throw new AssertionError("never came");
            }
            letTimePass(100);
        }
    }
}
