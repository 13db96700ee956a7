/*
 * Tests the wallet entry and menu for a logged-in account. launch() decides from
 * WalletHelper.useWxPay whether the menu or the balance screen is started, and each menu row
 * starts a screen, read back through the activity's shadow. The cloud-wallet row opens a different
 * screen once the wallet is enabled. A notice from the fetched config is shown again on each
 * resume until it is confirmed. The After method resets both static flags, which would otherwise
 * carry into the next test.
 */
package com.sk.weichat.ui.me.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.sk.weichat.AppHarness;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.helper.WalletHelper;
import com.sk.weichat.ui.yeepay.YeepayOpenActivity;
import com.sk.weichat.ui.yeepay.YeepayWallet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyWalletActivityTest {
    @Rule
    public final AppHarness app = new AppHarness();

    @Before
    public void logIn() {
        app.login(app.server.accounts.add("86", "13800000000", "secret1", "Alice"), "secret1");
    }

    @After
    public void resetFlags() {
        WalletHelper.useWxPay = true;
        MyApplication.appNoticeShown = false;
    }

    private String launched() {
        // A plain host activity gives launch() something to start from, and its shadow records
        // what was started.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MyWalletActivity.launch(host);
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    private String opened(MyWalletActivity activity, int row) {
        activity.findViewById(row).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launchOpensTheMenuWhoseRowsOpenBalanceCloudWalletAndCards() {
        assertEquals(MyWalletActivity.class.getName(), launched());
        // With useWxPay off, launch() skips the menu and opens the balance screen.
        WalletHelper.useWxPay = false;
        assertEquals(WxPayBlance.class.getName(), launched());

        MyWalletActivity activity = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        assertEquals("My wallet", ((TextView) activity.findViewById(R.id.tv_title_center)).getText().toString());
        assertEquals(WxPayBlance.class.getName(), opened(activity, R.id.my_change));
        // Before the wallet is enabled the row opens the opening screen; after enabling it, the
        // same row opens the wallet itself.
        assertEquals(YeepayOpenActivity.class.getName(), opened(activity, R.id.my_cloud_wallet));
        WalletHelper.setWalletEnabled(app.context, true);
        assertEquals(YeepayWallet.class.getName(), opened(activity, R.id.my_cloud_wallet));
        assertEquals(BindBankCard.class.getName(), opened(activity, R.id.bank_card));
    }

    @Test
    public void appNoticeComesBackUntilConfirmed() {
        app.server.config.put("appNotice", "Maintenance tonight");
        // fetchConfig() is needed for the server's new config value to reach the app before the
        // screen opens.
        app.fetchConfig();
        ActivityController<MyWalletActivity> controller = Robolectric.buildActivity(MyWalletActivity.class).setup();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("Maintenance tonight", ((TextView) notice.findViewById(R.id.tip_tv)).getText().toString());
        // Cancelling is not confirming, so the flag stays false and the next resume shows the
        // notice again.
        notice.cancel();
        controller.pause().resume();
        notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.confirm).performClick();
        assertFalse(notice.isShowing());
        // Confirming sets the static flag, and after that a resume shows no notice.
        assertTrue(MyApplication.appNoticeShown);
        controller.pause().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
