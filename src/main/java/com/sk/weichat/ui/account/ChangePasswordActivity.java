/*
 * Lets a logged-in user set a new password after proving control of the account's phone number
 * with an SMS code. The phone data comes from the user object read once in initViews. Clicks on
 * the send-code text call sendVerifyCode, whose success starts a countdown that blocks further
 * sends until it ends. Clicks on submit call changePassword, which refuses to run until a code has
 * been sent at least once. A successful reset closes the screen and, when the current user still
 * has a telephone, first clears the chat database, logs out, broadcasts the logout and opens the
 * login history screen.
 */
package com.sk.weichat.ui.account;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.Code;
import com.sk.weichat.bean.User;
import com.sk.weichat.db.ChatDbManager;
import com.sk.weichat.helper.LoginChecker;
import com.sk.weichat.helper.PasswordToggleHelper;
import com.sk.weichat.helper.ProgressDialogHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.secure.CryptoUtil;
import com.sk.weichat.view.CheckErrorMsg;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

/**
 * Handles both clicks itself through onClick, so the send-code and submit listeners set in
 * initViews share one dispatch.
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView phoneText;
    private Button submitButton;

    private CheckErrorMsg errorMsgView;
    private EditText authCodeEdit;
    private EditText newPasswordEdit;
    private TextView sendCodeText;

    private User user;

    private CountDownTimer countDownTimer;
    /**
     * Length of each resend lockout; startCountDown multiplies it by 1000, so 60 gives a 60000 ms
     * timer ticking once a second.
     */
    private int countdownSeconds = 60;
    /**
     * False from a successful send until the countdown's onFinish; onClick drops send-code clicks
     * while it is false.
     */
    private boolean canSendCode = true;
    /**
     * Set on the first successful send and never reset, so later submits pass the sent check even
     * after the countdown ends.
     */
    private boolean codeSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;  // nobody is logged in: BaseActivity has opened the login
        }
        setContentView(R.layout.activity_change_password);
        initTitleBar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running ends with the screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> onBackClick(v));
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.change_password));
    }

    private void onBackClick(View v) {
        finish();
    }

    private void initViews() {
        // Requests read phone data from this object, while the success path of changePassword
        // reads getSelf() afresh.
        user = coreManager.getSelf();

        errorMsgView = (CheckErrorMsg) findViewById(R.id.check_verCode_msg);
        authCodeEdit = (EditText) findViewById(R.id.auth_code_edit);
        phoneText = (TextView) findViewById(R.id.tvPhone);
        submitButton = (Button) findViewById(R.id.submit_btn);

        sendCodeText = (TextView) findViewById(R.id.send_code);
        sendCodeText.setOnClickListener(this);

        submitButton.setOnClickListener(this);

        newPasswordEdit = (EditText) findViewById(R.id.new_password);
        ToggleButton tbEye = (ToggleButton) findViewById(R.id.tbEye);
        PasswordToggleHelper.bind(newPasswordEdit, tbEye);

        // Shows the value from getDesensitizationPhoneNum, not the number sent to the server.
        phoneText.setText(user.getDesensitizationPhoneNum());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_code:
                // While a countdown runs the click does nothing and shows no message.
                if (canSendCode)
                    sendVerifyCode();
                break;
            case R.id.submit_btn:
                changePassword();
                break;
            default:
                break;
        }
    }

    private void sendVerifyCode() {
        Map<String, String> params = new HashMap<>();
        // The device's current language code, for example "en", goes with the request.
        params.put("language", Locale.getDefault().getLanguage());
        params.put("areaCode", user.getAreaCode());
        params.put("telephone", user.getTelephoneNoAreaCode());
        params.put("sendType", "5");

        ProgressDialogHelper.show(this);
        HttpUtils.request() //
                .url(coreManager.getConfig().sendSmsCodeUrl) //
                .params(params) //
                .build()
                .execute(new BaseCallback<Code>(Code.class) {
                    @Override
                    public void onResponse(ObjectResult<Code> result) {
                        ProgressDialogHelper.dismiss();
                        // Only a result accepted by Result.checkSuccess hides the error and starts
                        // the lockout; a failed result leaves canSendCode true, so the user can
                        // retry at once.
                        if (Result.checkSuccess(mContext, result)) {
                            Toast.makeText(mContext, "短信已发送，请注意查收", Toast.LENGTH_SHORT).show();
                            errorMsgView.hideError();
                            startCountDown();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogHelper.dismiss();
                        // A network failure leaves both canSendCode and codeSent unchanged.
                        ToastUtil.showNetworkError(mContext);
                    }
                });
    }

    private void startCountDown() {
        canSendCode = false;
        codeSent = true;
        // Any earlier timer is cancelled first so only one timer ever updates sendCodeText.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(countdownSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time: a tick at 59400 ms shows 59s.
                sendCodeText.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                canSendCode = true;
                // Once the text is reset, the next click can send again because canSendCode is
                // true.
                sendCodeText.setText(getString(R.string.get_verify_code_again));
            }
        };
        countDownTimer.start();
    }

    private void changePassword() {
        // Checks run in order and stop at the first failure, each showing its message in
        // errorMsgView: code sent, code entered, password entered.
        if (!codeSent) {
            errorMsgView.showError(getString(R.string.be_send_code));
            return;
        }

        // Both inputs are trimmed, so input of only spaces counts as empty.
        String authCode = authCodeEdit.getText().toString().trim();

        if (TextUtils.isEmpty(authCode)) {
            errorMsgView.showError(getString(R.string.please_input_auth_code));
            return;
        }

        String newPassword = newPasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPassword)) {
            errorMsgView.showError(getString(R.string.please_input_new_password));
            return;
        }

        Map<String, String> params = new HashMap<>();
        // The new password goes out only after CryptoUtil.encodePassword. The phone number here
        // uses getTelephone, unlike the separate area code and number used to request the code.
        params.put("newPassword", CryptoUtil.encodePassword(newPassword));
        params.put("telephone", user.getTelephone());
        // The code is sent as typed after trimming; no length or format check is done here.
        params.put("smsCode", authCode);

        HttpUtils.request() //
                .url(coreManager.getConfig().resetPasswordUrl) //
                .params(params) //
                .build()
                .execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        ProgressDialogHelper.dismiss();
                        if (Result.checkSuccess(ChangePasswordActivity.this, result)) {
                            Toast.makeText(ChangePasswordActivity.this, getString(R.string.update_sccuess), Toast.LENGTH_SHORT).show();
                            // The logout steps run only if the current user has a non-empty
                            // telephone; otherwise the screen just closes with the session kept.
                            if (coreManager.getSelf() != null && !TextUtils.isEmpty(coreManager.getSelf().getTelephone())) {
                                // Sign out and return to the login history screen
                                ChatDbManager.getInstance(mContext).clearAll();
                                // The status flag is set before coreManager.logout and the
                                // broadcast, so it already reads logged out when those run.
                                MyApplication.getInstance().loginStatus = LoginChecker.STATE_LOGGED_OUT;
                                coreManager.logout();
                                LoginChecker.broadcastLogout(mContext);
                                LoginHistoryActivity.start(ChangePasswordActivity.this);
                            }
                            // Runs on every successful reset, whether or not the logout steps ran.
                            finish();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On a network error the typed code and password stay in place, so the
                        // user can submit again.
                        ProgressDialogHelper.dismiss();
                        Toast.makeText(ChangePasswordActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
