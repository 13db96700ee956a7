/*
 * Runs the SMS-code step of a phone login: it reads the phone number, area code, ticket and
 * randstr handed in by the Intent, shows the number, and starts a 60-second resend countdown. When
 * the PhoneCode view reports a full code, loginWithCode gathers device, location and cluster
 * parameters and hands them to LoginSecureHelper.smsLogin, whose reply goes to handleLoginResult.
 * A reply carrying an authKey starts AuthKeyPoller, which re-posts itself every 3 seconds; the
 * authDismissed flag, shared by the wait dialog, onDestroy and the poller, stops it from
 * rescheduling. A plain success goes through an optional end-to-end password check in VerifyDialog
 * and then finishLogin, which stores account flags and opens DataDownloadActivity.
 */
package com.sk.weichat.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.Code;
import com.sk.weichat.bean.LoginAuto;
import com.sk.weichat.bean.LoginRegisterResult;
import com.sk.weichat.helper.LoginSecureHelper;
import com.sk.weichat.helper.WalletHelper;
import com.sk.weichat.helper.RealNameHelper;
import com.sk.weichat.helper.ProgressDialogHelper;
import com.sk.weichat.helper.LoginChecker;
import com.sk.weichat.helper.LoginSettingsHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.PreferenceUtil;
import com.sk.weichat.util.PhoneFormatUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.secure.CryptoUtil;
import com.sk.weichat.util.DeviceInfoUtil;
import com.sk.weichat.view.CheckErrorMsg;
import com.sk.weichat.view.PhoneCode;
import com.sk.weichat.view.VerifyDialog;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

public class LoginSmsCodeActivity extends BaseActivity {

    private String telephone;
    /**
     * Parsed from areaCode in onCreate, so the area code extra must be a plain integer string; a
     * missing or non-numeric value makes Integer.parseInt throw there.
     */
    private int areaCodeNumber;
    private String areaCode;

    private TextView sendPhoneView;
    private TextView countDownView;
    private PhoneCode phoneCodeInput;
    private TextView resendView;
    private CheckErrorMsg errorMsgView;

    /**
     * Length of one resend wait; startCountDown turns it into 60 * 1000 = 60000 ms with one tick
     * per second.
     */
    private int countDownSeconds = 60;
    private CountDownTimer countDownTimer;
    /**
     * ticket and randstr come from the Intent unchanged and are only re-sent when a new SMS code
     * is requested.
     */
    private String ticket;
    private String randstr;

    /**
     * Set to true when the auth-wait dialog is dismissed or the screen is destroyed; the poller
     * reads it before posting its next run after a 101988 reply.
     */
    private boolean authDismissed;

    /**
     * Kept as a field so the verify-password callback can close the dialog once the server accepts
     * the password.
     */
    private VerifyDialog verifyDialog;

    public LoginSmsCodeActivity() {
        noLoginRequired();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_sms_code);

        telephone = getIntent().getStringExtra("telephone");
        areaCode = getIntent().getStringExtra("areaCode");
        ticket = getIntent().getStringExtra("ticket");
        randstr = getIntent().getStringExtra("randstr");
        // Runs after all extras are read; the views set up next rely on telephone and areaCode
        // already being set.
        areaCodeNumber = Integer.parseInt(areaCode);

        initTitleBar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running and the auth polling end with the screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        authDismissed = true;
    }

    private void initTitleBar() {
        getSupportActionBar().hide();

        findViewById(R.id.iv_title_left).setOnClickListener(this::onBackClicked);
        TextView tvTitle = findViewById(R.id.tv_title_right);
        tvTitle.setVisibility(View.GONE);
    }

    private void onBackClicked(View v) {
        finish();
    }


    private void initViews() {
        sendPhoneView = findViewById(R.id.send_phone);
        countDownView = findViewById(R.id.count_down_stv);
        errorMsgView = findViewById(R.id.checkError);
        resendView = findViewById(R.id.resend_code_tv);
        resendView.setOnClickListener(this::onResendClicked);
        phoneCodeInput = findViewById(R.id.pc_phone_code);
        phoneCodeInput.showSoftInput();
        // A complete code starts a login at once, and any typed digit clears a shown error, so
        // retyping after a failed attempt hides the old message.
        phoneCodeInput.setOnInputListener(new PhoneCode.OnInputListener() {
            @Override
            public void onComplete(String pinCode) {
                loginWithCode(pinCode);
            }

            @Override
            public void onInput() {
                if (phoneCodeInput.getPhoneCode().length() > 0) {
                    errorMsgView.hideError();
                }
            }
        });

        // 显示手机号码
        sendPhoneView.setText("+" + areaCode + " " + PhoneFormatUtil.formatPhoneNumber(telephone));
        // The formatted number has already been shown above; from here on the stripped number is
        // the one sent by requestSmsCode, loginWithCode, verifyPassword and finishLogin.
        telephone = telephone.replace(" ", "");// 要去掉手机号的空格

        // The resend link stays hidden until this first countdown runs out.
        startCountDown();
    }

    private void onResendClicked(View v) {
        requestSmsCode();
    }

    private void startCountDown() {
        // Without cancelling, a resend would leave two timers writing different seconds into the
        // same view.
        if(null != countDownTimer) {
            countDownTimer.cancel();
        }
        countDownView.setVisibility(View.VISIBLE);
        resendView.setVisibility(View.GONE);
        countDownTimer = new CountDownTimer(countDownSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 58999 ms remaining shows as 58.
                countDownView.setText(getString(R.string.resend_code_second, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                countDownView.setVisibility(View.GONE);
                resendView.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    private void requestSmsCode() {
        Map<String, String> param = new HashMap<>();
        param.put("language", Locale.getDefault().getLanguage());
        param.put("areaCode", areaCode);
        param.put("telephone", telephone);
        param.put("ticket", ticket);
        param.put("randstr", randstr);
        param.put("isRegister", String.valueOf(0));
        param.put("version", "1");
        ProgressDialogHelper.show(LoginSmsCodeActivity.this);
        // A reply that passes the success check hides the error and restarts the countdown; any
        // other reply or a network error leaves the resend link visible.
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.request()
                .url(coreManager.getConfig().sendAuthCodeUrl)
                .params(param)
                .build()
                .execute(new BaseCallback<Code>(Code.class) {

                    @Override
                    public void onResponse(ObjectResult<Code> result) {
                        ProgressDialogHelper.dismiss();
                        if (Result.checkSuccess(mContext, result)) {
                            Toast.makeText(mContext, "短信已发送，请注意查收", Toast.LENGTH_SHORT).show();
                            errorMsgView.hideError();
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

    private void loginWithCode(String code) {
        // Stored under the key "areCode", spelled as it stands.
        PreferenceUtil.putInt(this, "areCode", areaCodeNumber);

        ProgressDialogHelper.show(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("xmppVersion", "1");
        params.put("model", DeviceInfoUtil.getModel());
        params.put("osVersion", DeviceInfoUtil.getOsVersion());
        params.put("serial", DeviceInfoUtil.getSerial(mContext));
        params.put("loginType", "1"); // 登录类型：短信登录
        double latitude = MyApplication.getInstance().getLocationHelper().getLatitude();
        double longitude = MyApplication.getInstance().getLocationHelper().getLongitude();
        // A coordinate of exactly 0 is left out of the request.
        if (latitude != 0) {
            params.put("latitude", String.valueOf(latitude));
        }
        if (longitude != 0) {
            params.put("longitude", String.valueOf(longitude));
        }

        // The area is sent only when cluster mode is on and a non-empty cluster_area has been
        // stored.
        if (MyApplication.isOpenCluster) {
            String area = PreferenceUtil.getString(this, "cluster_area");
            if (!TextUtils.isEmpty(area)) {
                params.put("area", area);
            }
        }

        // The area code goes through the parsed int, so an extra of "086" is sent as "86";
        // exceptions reach showSecureError and server replies reach handleLoginResult.
        LoginSecureHelper.smsLogin(this, coreManager, code, String.valueOf(areaCodeNumber), telephone, params, this::showSecureError, this::handleLoginResult);
    }

    private void showSecureError(Throwable throwable) {
        // Closes the progress dialog opened in loginWithCode before the error text is shown.
        ProgressDialogHelper.dismiss();
        ToastUtil.showToast(this, getString(R.string.tip_login_secure_place_holder, throwable.getMessage()));

    }


    private void handleLoginResult(ObjectResult<LoginRegisterResult> result) {
        ProgressDialogHelper.dismiss();
        // Code 1040104 shows the wrong-code text, 100002 shows the server's own message, and any
        // other failure shows the expired-code text; the input is then cleared and the keyboard
        // reopened so a new entry triggers onComplete again.
        if (result.getResultCode() != Result.CODE_SUCCESS) {
            if (result.getResultCode() == 1040104) {
                errorMsgView.showError(getString(R.string.error_verify_code));
            } else if (result.getResultCode() == 100002) {
                errorMsgView.showError(result.getResultMsg());
            } else {
                errorMsgView.showError(getString(R.string.expired_verify_code));
            }
            phoneCodeInput.clearCode();
            phoneCodeInput.showSoftInput();
            return;
        }

        // A non-empty authKey means the login must wait; the flag is reset first so an earlier
        // dismissal does not block this round, and the first poll runs 3000 ms later.
        if (!TextUtils.isEmpty(result.getData().getAuthKey())) {
            authDismissed = false;
            ProgressDialogHelper.showMessage(this, getString(R.string.tip_need_auth_login), di -> {
                authDismissed = true;
            });
            schedulePoll(new AuthKeyPoller(result.getData().getAuthKey()));
            return;
        }

        // 是否开启了端到端加密. 没有开启端到端加密时, 不需要校验端到端密码
        showSecureChatVerify(result);

    }

    private void showSecureChatVerify(ObjectResult<LoginRegisterResult> result) {
        // The password dialog appears only when the app flag is on and the server reports value 1;
        // otherwise the login finishes with an empty password.
        if (MyApplication.secureChatEnabled && result.getData().getIsSupportSecureChat() == 1) {
            verifyDialog = new VerifyDialog(mContext);
            verifyDialog.setContent(null, getString(R.string.input_password_to_decrypt_keys), null, 0, new VerifyDialog.OnVerifyListener() {
                @Override
                public void onSecondaryClick() {
                    verifyDialog.dismiss();
                    startActivity(new Intent(mContext, FindPwdActivity.class));
                }

                @Override
                public void onConfirm(String password) {
                    verifyPassword(password, result);
                }
            });
            // With auto-dismiss off, a rejected password keeps the dialog open; it closes only
            // after the server accepts the password or when forget password is chosen.
            verifyDialog.setAutoDismiss(false);
            verifyDialog.setSecondaryButtonText(R.string.forget_password);
            verifyDialog.show();
        } else {
            finishLogin("", result);
        }
    }

    /**
     * One poller is built per authKey and the same instance is re-posted through its own Handler,
     * so every poll reuses that key.
     */
    private class AuthKeyPoller implements Runnable {
        private String authKey;
        private Handler handler = new Handler();
        private int maxRetries = 10;

        public AuthKeyPoller(String authKey) {
            this.authKey = authKey;
        }


        @Override
        public void run() {
            com.xuan.xuanhttplibrary.okhttp.HttpUtils.request()
                    .url(coreManager.getConfig().checkAuthLoginUrl)
                    .param("authKey", authKey)
                    .buildWithOptions(true, true)
                    .execute(new BaseCallback<LoginRegisterResult>(LoginRegisterResult.class) {

                        @Override
                        public void onResponse(ObjectResult<LoginRegisterResult> result) {
                            // Code 101987 closes the wait dialog and runs loginWithCode again with
                            // the code still in the input; 101988 schedules another poll unless
                            // the dialog was dismissed; any other reply stops polling and shows
                            // the server message, or a generic error when it is empty.
                            if (Result.checkError(result, 101987)) {
                                ProgressDialogHelper.dismiss();
                                loginWithCode(phoneCodeInput.getPhoneCode());

                            } else if (Result.checkError(result, 101988)) {
                                if (!authDismissed){
                                    schedulePoll(AuthKeyPoller.this);
                                }

                            } else {
                                ProgressDialogHelper.dismiss();
                                if (!TextUtils.isEmpty(result.getResultMsg())) {
                                    ToastUtil.showToast(mContext, result.getResultMsg());
                                } else {
                                    ToastUtil.showToast(mContext, R.string.tip_server_error);
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            // A failed request ends polling, because nothing reschedules the
                            // poller here.
                            ProgressDialogHelper.dismiss();
                            ToastUtil.showNetworkError(mContext);
                        }
                    });
        }
    }


    /**
     * The same poller re-posts itself with a fixed 3000 ms delay. Polling continues until a result
     * other than 101988 arrives, a request fails, or the dialog is dismissed or the screen closed.
     */
    private void schedulePoll(AuthKeyPoller p) {
        p.handler.postDelayed(p, 3000);
    }

    private void verifyPassword(String password, ObjectResult<LoginRegisterResult> result) {
        // Runs before the access token is read from coreManager on the next line.
        LoginChecker.prepareLoginInfo(mContext, coreManager, telephone, result.getData().getPassword(), result);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // The typed password is sent through CryptoUtil.encodePassword rather than as typed.
        params.put("password", CryptoUtil.encodePassword(password));

        ProgressDialogHelper.show(mContext);
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.request()
                .url(coreManager.getConfig().verifyPasswordUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> verifyResult) {
                        ProgressDialogHelper.dismiss();
                        // Only an accepted password closes the dialog and finishes the login with
                        // that password; a rejection leaves the dialog up for another try.
                        if (Result.checkSuccess(mContext, verifyResult)) {
                            verifyDialog.dismiss();
                            finishLogin(password, result);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogHelper.dismiss();
                        ToastUtil.showNetworkError(mContext);
                    }
                });

    }

    private void finishLogin(String password, ObjectResult<LoginRegisterResult> result) {
        LoginChecker.checkLoginResult(mContext, coreManager, telephone, result.getData().getPassword(), result);
        LoginAuto.Settings setting = result.getData().getSettings();

        // Each server value becomes a boolean only when it equals 1; any other value stores false.
        MyApplication.getInstance().savePayPassword(result.getData().getUserId(), result.getData().getPayPassword());
        WalletHelper.setWalletEnabled(mContext, result.getData().getWalletUserNo() == 1);
        RealNameHelper.setCertified(mContext, result.getData().getRealNameCertified() == 1);

        LoginSettingsHelper.saveSettings(this, setting);

        MyApplication.getInstance().initAfterLogin();
        // Receives the empty string when the password check was skipped, or the typed password
        // after it passed.
        DataDownloadActivity.start(mContext, result.getData().getIsupdate(), password);

        // Closing this screen keeps the back button from returning to the code entry after login.
        finish();
    }
}
