/*
 * Tests the payment center for a logged-in account: the bill, set-password and reset-password rows
 * each start their screen, read back from the activity's shadow. When the user has no bound
 * telephone, the reset row shows a tip dialog and starts nothing.
 */
package com.sk.weichat.ui.me.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.sk.weichat.AppHarness;
import com.sk.weichat.R;
import com.sk.weichat.bean.User;
import com.sk.weichat.ui.me.accountsecurity.ChangePayPasswordActivity;
import com.sk.weichat.ui.me.accountsecurity.ResetPayPasswordActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentCenterActivityTest {
    @Rule
    public final AppHarness app = new AppHarness();

    @Before
    public void logIn() {
        app.login(app.server.accounts.add("86", "13800000000", "secret1", "Alice"), "secret1");
    }

    /**
     * getNextStartedActivity() takes the intent off the shadow's queue, so each call sees only the
     * screen its own row started.
     */
    private String opened(PaymentCenterActivity activity, int row) {
        activity.findViewById(row).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rowsOpenBillAndPayPasswordScreens() {
        PaymentCenterActivity activity = Robolectric.buildActivity(PaymentCenterActivity.class).setup().get();
        assertEquals("Payment center", ((TextView) activity.findViewById(R.id.tv_title_center)).getText().toString());
        assertEquals(MyConsumeRecordNew.class.getName(), opened(activity, R.id.bill));
        assertEquals(ChangePayPasswordActivity.class.getName(), opened(activity, R.id.setting_password));
        assertEquals(ResetPayPasswordActivity.class.getName(), opened(activity, R.id.reset_password));
    }

    @Test
    public void resetWithoutBoundPhoneOnlyTips() {
        // The telephone is cleared on the stored self before the screen is built, so the reset row
        // finds no bound phone.
        User self = app.coreManager().getSelf();
        self.setTelephone(null);
        app.coreManager().setSelf(self);
        PaymentCenterActivity activity = Robolectric.buildActivity(PaymentCenterActivity.class).setup().get();
        activity.findViewById(R.id.reset_password).performClick();
        // Null means the row started no screen at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("Please bind a phone number first", ((TextView) tip.findViewById(R.id.tip_tv)).getText().toString());
    }
}
