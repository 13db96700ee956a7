package com.sk.weichat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.sk.weichat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectionFrameTest {

    @Test
    public void confirmReachesListenerAndClosesDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SelectionFrame frame = new SelectionFrame(activity);
        final int[] calls = new int[2];
        frame.setContent("Title", "Body", new SelectionFrame.ActionListener() {
            @Override
            public void onConfirm() {
                calls[0]++;
            }

            @Override
            public void onCancel() {
                calls[1]++;
            }
        });
        frame.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Title", ((TextView) frame.findViewById(R.id.title)).getText().toString());
        frame.findViewById(R.id.confirm).performClick();
        assertEquals(1, calls[0]);
        assertFalse(frame.isShowing());
    }
}
