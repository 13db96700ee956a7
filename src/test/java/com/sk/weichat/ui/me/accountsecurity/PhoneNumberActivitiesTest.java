/*
 * Tests both phone-change screens for a logged-in account. Each test builds one screen, taps and
 * types into it, and gets SMS codes from sendCode(), which taps send, waits for the sent toast and
 * reads the issued code from the server under the phone purpose. The tests check the masked
 * current number, the local checks shown in the message views, the server's refusals, and, after a
 * binding, that the new number reaches the server account, the in-memory self, the local user
 * table, a broadcast and an EventBus event.
 */
package com.sk.weichat.ui.me.accountsecurity;

import static com.sk.weichat.ui.account.ScreenKit.nextStarted;
import static com.sk.weichat.ui.account.ScreenKit.shown;
import static com.sk.weichat.ui.account.ScreenKit.shownDialog;
import static com.sk.weichat.ui.account.ScreenKit.tap;
import static com.sk.weichat.ui.account.ScreenKit.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.sk.weichat.AppHarness;
import com.sk.weichat.R;
import com.sk.weichat.bean.event.EventUpdateBandTelephoneAccount;
import com.sk.weichat.db.dao.UserDao;
import com.sk.weichat.stub.AccountApi;
import com.sk.weichat.stub.Accounts;
import com.sk.weichat.ui.account.ScreenKit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/** Changing the phone: the current number's code (ChangePhoneNumberActivity), then the new number (BindPhoneNumberActivity). */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberActivitiesTest {
    @Rule
    public final AppHarness app = new AppHarness();
    private Accounts.Account alice;

    /**
     * Each test starts logged in with the same account, since both screens act on the current
     * user.
     */
    @Before
    public void logIn() {
        alice = app.server.accounts.add("86", "13800000000", "secret1", "Alice");
        app.login(alice, "secret1");
    }

    /**
     * The telephone passed must be area code plus digits, the key under which the server issued
     * the code.
     */
    private String sendCode(Activity activity, String telephone) {
        tap(activity, R.id.send_code);
        ScreenKit.waitForToast(ScreenKit.CODE_SENT);
        return app.server.account.code(telephone, AccountApi.PURPOSE_PHONE);
    }

    private static String wrong(String code) {
        // Always differs from the issued code: "000000" maps to "111111", and every other code
        // maps to "000000".
        return code.equals("000000") ? "111111" : "000000";
    }

    @Test
    public void currentNumbersCodeOpensTheBinding() {
        ChangePhoneNumberActivity activity = Robolectric.buildActivity(ChangePhoneNumberActivity.class).setup().get();
        // The current number is shown with its middle four digits masked.
        assertEquals("138****0000", shown(activity, R.id.currentPhoneTv));
        String code = sendCode(activity, "8613800000000");
        type(activity, R.id.auth_code_edit, code);
        tap(activity, R.id.next_btn);
        AppHarness.waitFor(activity::isFinishing);
        assertEquals(BindPhoneNumberActivity.class.getName(), nextStarted(activity));
        // the code itself never went to the server, only its MAC
        assertFalse(app.server.requests("user/sms/verify").get(0).params.containsValue(code));
    }

    @Test
    public void currentNumbersChecks() {
        ChangePhoneNumberActivity activity = Robolectric.buildActivity(ChangePhoneNumberActivity.class).setup().get();
        // Tapping next before any code was sent only shows a hint.
        tap(activity, R.id.next_btn);
        assertEquals(activity.getString(R.string.be_send_code), shown(activity, R.id.check_verCode_msg));
        String code = sendCode(activity, "8613800000000");
        // After a send but with the field empty, the hint asks for the code instead.
        tap(activity, R.id.next_btn);
        assertEquals(activity.getString(R.string.input_message_code), shown(activity, R.id.check_verCode_msg));
        type(activity, R.id.auth_code_edit, wrong(code));
        tap(activity, R.id.next_btn);
        // A wrong code is refused by the server, so the test waits for the error text and the
        // screen stays open.
        AppHarness.waitFor(() -> activity.getString(R.string.input_auth_code_err).equals(shown(activity, R.id.check_verCode_msg)));
        assertFalse(activity.isFinishing());
    }

    public static class PhoneEvents {
        EventUpdateBandTelephoneAccount event;

        @Subscribe
        public void onEvent(EventUpdateBandTelephoneAccount event) {
            this.event = event;
        }
    }

    @Test
    public void bindsTheNewNumber() {
        PhoneEvents events = new PhoneEvents();
        // Registered before the screen opens so no event is missed, and unregistered in finally so
        // a failed test leaves nothing on the shared default bus.
        EventBus.getDefault().register(events);
        try {
            BindPhoneNumberActivity activity = Robolectric.buildActivity(BindPhoneNumberActivity.class).setup().get();
            assertEquals("+86", shown(activity, R.id.tv_prefix_p));
            type(activity, R.id.currentPhoneEt, "13900000000");
            type(activity, R.id.auth_code_edit, sendCode(activity, "8613900000000"));
            tap(activity, R.id.next_btn);
            AppHarness.waitFor(activity::isFinishing);

            // The server stores the number without the area code, while the self and the local
            // user table hold it with the area code.
            assertEquals("13900000000", alice.phone);
            assertEquals("8613900000000", app.coreManager().getSelf().getTelephone());
            assertEquals("8613900000000", UserDao.getInstance().getUserByUserId(alice.userId).getTelephone());
            assertEquals("com.gybixin.imPHONE_CHANGE",
                    shadowOf((Application) app.context).getBroadcastIntents().get(0).getAction());
            // The event carries the new number with its middle four digits masked.
            assertEquals("139****0000", events.event.phone);
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void newNumbersChecks() {
        // A +852 account is added so the number typed later is already taken.
        app.server.accounts.add("852", "12345678", "secret2", "Bob");
        BindPhoneNumberActivity activity = Robolectric.buildActivity(BindPhoneNumberActivity.class).setup().get();
        tap(activity, R.id.send_code);
        assertEquals(activity.getString(R.string.please_input_phone_number), shown(activity, R.id.check_new_phone_msg));
        type(activity, R.id.currentPhoneEt, "13800000000");
        // Typing the number already bound to this account is refused before anything is sent.
        tap(activity, R.id.next_btn);
        assertEquals(activity.getString(R.string.tip_band_telephone_change), shown(activity, R.id.check_new_phone_msg));
        type(activity, R.id.currentPhoneEt, "12345678");
        tap(activity, R.id.send_code);
        // Under +86 an eight-digit number fails the local format check.
        assertEquals(activity.getString(R.string.tip_phone_number_wrong), shown(activity, R.id.check_new_phone_msg));

        // +852 takes any number; this one is Bob's
        tap(activity, R.id.tv_prefix_p);
        // Tapping the prefix opens a picker dialog; confirming it switches the prefix shown to
        // +852.
        assertNotNull(shownDialog());
        shownDialog().findViewById(R.id.confirm).performClick();
        assertEquals("+852", shown(activity, R.id.tv_prefix_p));
        String code = sendCode(activity, "85212345678");
        tap(activity, R.id.next_btn);
        // With a code sent but the field empty, next only asks for the code.
        assertEquals(activity.getString(R.string.input_message_code), shown(activity, R.id.check_verCode_msg));
        type(activity, R.id.auth_code_edit, code);
        tap(activity, R.id.next_btn);
        // The server refuses the number because another account owns it, so the old number stays
        // and the screen stays open.
        ScreenKit.waitForToast("This phone number is bound to another account");
        assertEquals("13800000000", alice.phone);
        assertFalse(activity.isFinishing());
    }
}
