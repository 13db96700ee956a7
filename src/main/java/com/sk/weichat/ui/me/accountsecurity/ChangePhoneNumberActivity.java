/*
 * First step of changing a bound number: the user proves control of the current number before
 * moving on to BindPhoneNumberActivity. The current number is shown masked, and an SMS code is
 * sent to the area code and number stored on the user. A successful send starts the same 60-second
 * lockout as the bind screen and sets codeSent. Verification does not upload the code. Instead it
 * uses the code as the key of a MAC over the userId, the server pin and a timestamp salt. On
 * success the bind screen opens and this screen closes.
 */
package com.sk.weichat.ui.me.accountsecurity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sk.weichat.R;
import com.sk.weichat.bean.Code;
import com.sk.weichat.bean.User;
import com.sk.weichat.db.ChatDbManager;
import com.sk.weichat.helper.ProgressDialogHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.secure.MacSigner;
import com.sk.weichat.util.secure.StringToBytes;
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
 * Function:换绑 手机号码页（一）
 */
public class ChangePhoneNumberActivity extends BaseActivity {
    private TextView currentPhoneTv;
    private TextView sendCodeBtn;

    private CheckErrorMsg verCodeErrorMsg;
    private EditText authCodeEt;

    private CountDownTimer countDownTimer;
    private int countDownSeconds = 60;

    /**
     * Cleared from a successful send until the countdown finishes.
     */
    private boolean canSendCode = true;
    /**
     * Set only in startCountDown, after a send succeeds, and never reset, so one successful send
     * allows later attempts to verify.
     */
    private boolean codeSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;  // nobody is logged in: BaseActivity has opened the login
        }
        setContentView(R.layout.activity_change_phone_number);

        initTitle();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running ends with the screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        getSupportActionBar().hide();
        // 返回按钮
        findViewById(R.id.iv_title_left).setOnClickListener(v -> onBackClick(v));
        // 标题
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.bind_phone_number));
    }

    // 返回按钮
    private void onBackClick(View v) {
        finish();
    }

    private void initView() {
        currentPhoneTv = findViewById(R.id.currentPhoneTv);
        verCodeErrorMsg = findViewById(R.id.check_verCode_msg);

        sendCodeBtn = findViewById(R.id.send_code);
        authCodeEt = findViewById(R.id.auth_code_edit);
        sendCodeBtn.setOnClickListener(v -> onSendCodeClick(v));

        // Only the masked form of the current number is displayed.
        User user = coreManager.getSelf();
        currentPhoneTv.setText(user.getDesensitizationPhoneNum());
        findViewById(R.id.next_btn).setOnClickListener(v -> onNextClick(v));
    }

    // 获取验证码
    private void onSendCodeClick(View v) {
        // No input is checked here because the target number comes from the stored user.
        if (canSendCode) sendSmsCode();
    }

    //下一步
    private void onNextClick(View v) {
        verifyAuthCode();
    }


    private void startCountDown() {
        canSendCode = false;
        // verifyAuthCode refuses to run until this flag is set.
        codeSent = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(countDownSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same arithmetic as the bind screen: 59999 / 1000 = 59, shown as "59s".
                sendCodeBtn.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                canSendCode = true;
                sendCodeBtn.setText(getString(R.string.get_verify_code_again));
            }
        };
        countDownTimer.start();
    }

    /**
     * 发短信
     */
    private void sendSmsCode() {
        Map<String, String> params = new HashMap<>();
        params.put("language", Locale.getDefault().getLanguage());
        // Area code and number both come from the stored user, so the code can only go to the
        // number already bound.
        params.put("areaCode", coreManager.getSelf().getAreaCode());
        params.put("telephone", coreManager.getSelf().getTelephoneNoAreaCode());
        params.put("sendType", "3");

        ProgressDialogHelper.show(this);
        String url = coreManager.getConfig().sendSmsCodeUrl;
        HttpUtils.request()//
                .url(url)//
                .params(params)//
                .build()//
                .execute(new BaseCallback<Code>(Code.class) {


                    @Override
                    public void onResponse(ObjectResult<Code> result) {
                        ProgressDialogHelper.dismiss();
                        if (Result.checkSuccess(mContext, result)) {
                            Toast.makeText(mContext, "短信已发送，请注意查收", Toast.LENGTH_SHORT).show();
                            verCodeErrorMsg.hideError();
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

    private void verifyAuthCode() {
        // Without a prior successful send, the user gets a prompt to send a code first.
        if (!codeSent) {
            verCodeErrorMsg.showError(getString(R.string.be_send_code));
            return;
        }
        String code = authCodeEt.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            verCodeErrorMsg.showError(getString(R.string.input_message_code));
            return;
        }

        Map<String, String> params = new HashMap<>();
        ProgressDialogHelper.show(this);
        // 以验证码为密钥，对 userId、pin 与时间戳签名，验证码本身不上传
        byte[] smsCode = StringToBytes.convert(code);
        // The current time in milliseconds serves as the salt, so each attempt signs different
        // text.
        String salt = String.valueOf(System.currentTimeMillis());
        String serverPin = ChatDbManager.getInstance(mContext).getServerPin();
        // The order of concatenation is fixed: the literal prefix, then userId, then serverPin,
        // then salt. Changing the order changes the MAC.
        String plaintext = "MAC_KEY_PLACEHOLDER" + coreManager.getSelf().getUserId() + serverPin + salt;
        String mac = MacSigner.sign(plaintext.getBytes(), smsCode);
        // The salt is sent in plain so the request states which timestamp was signed.
        params.put("salt", salt);
        params.put("mac", mac);

        HttpUtils.request()//
                .url(coreManager.getConfig().verifySmsCodeUrl)
                .params(params)
                .buildWithOptions(true, false)
                .execute(new BaseCallback<Void>(Void.class) {

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        ProgressDialogHelper.dismiss();
                        // 验证码错误
                        if (result.getResultCode() == 1040104) {
                            verCodeErrorMsg.showError(getString(R.string.input_auth_code_err));
                            return;
                        }
                        if (Result.checkSuccess(ChangePhoneNumberActivity.this, result)) {
                            // The flow moves on to entering the new number, and finish() removes
                            // this step from the back stack.
                            Intent intent = new Intent(mContext, BindPhoneNumberActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogHelper.dismiss();
                        // Unlike sendSmsCode, a network failure here shows the error_network
                        // string in a plain toast.
                        Toast.makeText(ChangePhoneNumberActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
