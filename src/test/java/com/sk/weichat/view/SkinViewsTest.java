/*
 * Tests that build the themed views in a plain activity and compare their colours with resource
 * values, and that drive the tip view's show and hide timing by advancing the main looper's clock.
 */
package com.sk.weichat.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.sk.weichat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The theme-coloured views and the sliding tip.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinViewsTest {

    @Test
    public void skinViewsTakeTheThemeColours() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme colour is a dark green, so title text on it is white.
        SkinTextView title = new SkinTextView(activity);
        // The expected colour is read from the resource, so the test follows any change to the
        // white colour value.
        assertEquals(ContextCompat.getColor(activity, R.color.white), title.getCurrentTextColor());

        SkinColorView bar = new SkinColorView(activity);
        // The bar's background must be a ColorDrawable, or the cast fails.
        assertEquals(ContextCompat.getColor(activity, R.color.primary), ((ColorDrawable) bar.getBackground()).getColor());
    }

    @Test
    public void tipTextViewShowsThenHidesAfterTheDelay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TipTextView tip = new TipTextView(activity);
        tip.setVisibility(View.GONE);
        FrameLayout root = new FrameLayout(activity);
        // The tip needs a parent with a size in the activity's window for its show and hide
        // animations to run.
        root.addView(tip, new FrameLayout.LayoutParams(200, 50));
        activity.setContentView(root);

        tip.show(1000);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // 1200 ms is still within the 1800 ms total of slide in, stay and slide out, so the tip is
        // still visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(View.VISIBLE, tip.getVisibility());
        // 400 ms in, 1000 ms shown, 400 ms out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(View.GONE, tip.getVisibility());
    }
}
