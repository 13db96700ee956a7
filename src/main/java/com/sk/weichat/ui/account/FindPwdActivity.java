/*
 * Runs the password-reset flow: the user passes a captcha to request an SMS code for the shown
 * phone number, then submits that code with a new password, and on success is sent to the login
 * screen. Taps on the send-code view and the submit button both go through onClick. The send path
 * runs the captcha dialog, then sendVerifyCode, then startCountDown, which sets the two flags that
 * control resending and submitting. resetPassword sends nothing until codeSent is true, so a code
 * request must succeed first. The countdown timer is the only background work, and onDestroy
 * cancels it.
 */
package com.sk.weichat.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.R;
import com.sk.weichat.bean.Code;
import com.sk.weichat.helper.ProgressDialogHelper;
import com.sk.weichat.helper.PasswordToggleHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.tool.VerifyCoderDialog;
import com.sk.weichat.util.PhoneFormatUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.secure.CryptoUtil;
import com.sk.weichat.util.DeviceInfoUtil;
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
 * 找回密码
 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText authCodeEdit;
    private EditText newPasswordEdit;
    private TextView phoneEdit;

    private TextView sendCodeView;

    private CheckErrorMsg verCodeMsg;

    private CheckErrorMsg phoneMsg;

    private Button submitButton;

    //默认是60秒
    private int countDownSeconds = 60;
    /**
     * There is only one timer at a time, because startCountDown cancels the previous one before
     * replacing it.
     */
    private CountDownTimer countDownTimer;
    /**
     * False from a successful code request until the countdown finishes. While it is false,
     * tapping send-code still validates the phone but opens no captcha.
     */
    private boolean canSendCode = true;
    /**
     * Set on the first successful code request and never cleared here, so later submits only need
     * a non-empty code, not a fresh request.
     */
    private boolean codeSent = false;

    public FindPwdActivity() {
        noLoginRequired();
    }

    /**
     * Both extras go into the intent, but initViews reads back only "phone"; the request bodies
     * always send area code "86" whatever prefix is passed.
     */
    public static void start2(Context context, int code, String phone) {
        Intent intent = new Intent(context, FindPwdActivity.class);
        intent.putExtra("mobilePrefix", code);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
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
        findViewById(R.id.iv_title_left).setOnClickListener((View v) -> {
            onBackClicked(v);
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(
                getString(R.string.forget_password));
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void initViews() {
        verCodeMsg = (CheckErrorMsg) findViewById(R.id.check_verCode_msg);
        phoneMsg = (CheckErrorMsg) findViewById(R.id.check_phone_msg);
        authCodeEdit = (EditText) findViewById(R.id.auth_code_edit);
        phoneEdit = (TextView) findViewById(R.id.phone_numer_edit);
        submitButton = (Button) findViewById(R.id.submit_btn);
        sendCodeView = (TextView) findViewById(R.id.send_code);
        sendCodeView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        newPasswordEdit = (EditText) findViewById(R.id.new_password);
        PasswordToggleHelper.bind(newPasswordEdit, (ToggleButton) findViewById(R.id.tbEye));
        // Without a "phone" extra the phone field stays empty, and checkPhoneValid then blocks
        // both sending a code and submitting.
        if (getIntent() != null) {
            String phone = getIntent().getStringExtra("phone");
            if (phone != null) {
                phoneEdit.setText(phone);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_code:
                // The phone is validated before the captcha, so an invalid number shows its error
                // without opening the dialog.
                if (!checkPhoneValid()) {
                    return;
                }
                if (canSendCode) {
                    new VerifyCoderDialog(mContext, coreManager, new VerifyCoderDialog.VerifyCaptchaListener() {
                        @Override
                        public void onVerified(JSONObject jsonObject) {
                            // Only a non-empty "ticket" starts the SMS request; a null object or
                            // an empty ticket sends nothing and leaves the screen unchanged.
                            if (jsonObject != null && !TextUtils.isEmpty((String) jsonObject.get("ticket"))) {
                                sendVerifyCode((String) jsonObject.get("ticket"), (String) jsonObject.get("randstr"));
                            }
                        }
                    }).show();
                }

                break;
            case R.id.submit_btn:
                resetPassword();
                break;
            default:
                break;
        }
    }

    /**
     * 向服务器请求验证码
     */
    private void sendVerifyCode(String ticket, String randstr) {

        Map<String, String> params = new HashMap<>();
        params.put("language", Locale.getDefault().getLanguage());

        // The area code is fixed at "86" here and in resetPassword, independent of the
        // mobilePrefix extra.
        params.put("areaCode", "86");
        // Spaces are stripped, so "123 4567 8901" is sent as "12345678901"; checkPhoneValid strips
        // spaces the same way before validating.
        params.put("telephone", phoneEdit.getText().toString().trim().replace(" ", ""));
        params.put("ticket", ticket);
        params.put("randstr", randstr);
        params.put("isRegister", String.valueOf(0));
        params.put("version", "1");

        // Both callbacks dismiss this dialog, so it closes whether the request succeeds, fails or
        // errors.
        ProgressDialogHelper.show(this);

        HttpUtils.request().url(coreManager.getConfig().sendAuthCodeUrl)
                .params(params)
                .build().execute(new BaseCallback<Code>(Code.class) {
            @Override
            public void onResponse(ObjectResult<Code> result) {
                ProgressDialogHelper.dismiss();
                // Only a successful result starts the countdown; on failure canSendCode stays
                // true, so the user can retry at once.
                if (Result.checkSuccess(mContext, result)) {
                    Toast.makeText(mContext, "短信已发送，请注意查收", Toast.LENGTH_SHORT).show();
                    verCodeMsg.hideError();
                    // 成功，开启倒计时
                    startCountDown();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ProgressDialogHelper.dismiss();
                ToastUtil.showNetworkError(mContext);
            }
        });
    }

    private void startCountDown() {
        canSendCode = false;
        codeSent = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks arrive every second for countDownSeconds seconds. Integer division truncates, so
        // 59 999 ms remaining shows as "59s". onFinish re-enables sending and swaps the label
        // back.
        countDownTimer = new CountDownTimer(countDownSeconds * 1000L, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeView.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                canSendCode = true;
                sendCodeView.setText(getString(R.string.get_verify_code_again));
            }

        };
        countDownTimer.start();
    }

    /**
     * 判断手机号是否有效
     */
    private boolean checkPhoneValid() {
        // Emptiness is checked on the trimmed text and the format on the text with inner spaces
        // removed. Each failure shows its own message under the phone field and returns false.
        if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            phoneMsg.showError(getString(R.string.please_input_phone_number));
            return false;
        } else if (!PhoneFormatUtil.isMobileNumber(phoneEdit.getText().toString().trim().replace(" ", ""))) {
            phoneMsg.showError(getString(R.string.tip_phone_number_wrong));
            return false;
        }
        return true;
    }

    /**
     * 重设密码
     */
    private void resetPassword() {
        if (checkPhoneValid()) {
            // Without a successful code request the form is not checked further, and only the
            // send-code-first error is shown.
            if (codeSent) {
                if (TextUtils.isEmpty(authCodeEdit.getText().toString().trim())) {
                    verCodeMsg.showError(getString(R.string.please_input_auth_code));
                    return;
                }
                String newPassword = newPasswordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(newPassword)) {
                    // The empty-password error appears in the same message view as the code error.
                    verCodeMsg.showError(getString(R.string.please_input_new_password));
                    return;
                }

                String phone = phoneEdit.getText().toString().trim().replace(" ", "");
                String authCode = authCodeEdit.getText().toString().trim();

                Map<String, String> params = new HashMap<>();
                String url = coreManager.getConfig().resetPasswordUrl;
                params.put("telephone", phone);
                params.put("randcode", authCode);
                params.put("areaCode", "86");
                // The password is encoded with CryptoUtil before sending, and the device serial is
                // sent with it.
                params.put("newPassword", CryptoUtil.encodePassword(newPassword));
                params.put("serial", DeviceInfoUtil.getSerial(mContext));

                ProgressDialogHelper.show(this);

                HttpUtils.request().url(url)
                        .params(params)
                        .buildWithOptions(true, true)
                        .execute(new BaseCallback<Void>(Void.class) {

                            @Override
                            public void onResponse(ObjectResult<Void> result) {
                                ProgressDialogHelper.dismiss();
                                // On success the login screen opens and this one finishes, so Back
                                // does not return to the reset form.
                                if (Result.checkSuccess(FindPwdActivity.this, result)) {
                                    Toast.makeText(FindPwdActivity.this, getString(R.string.update_sccuess), Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(FindPwdActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                // On a network error the form keeps its input, so the user can
                                // submit again directly.
                                ProgressDialogHelper.dismiss();
                                Toast.makeText(FindPwdActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                verCodeMsg.showError(getString(R.string.be_send_code));
            }
        }
    }
}
