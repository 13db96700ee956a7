/*
 * Lets the logged-in user bind a new phone number. The user picks an area code, which toggles
 * between 86 and 852, enters a number, requests an SMS code and then submits that code. checkInput
 * guards both the send step and the submit step. A successful send starts a 60-second countdown,
 * and canSendCode blocks resending until it ends. A successful bind leads to a user-info fetch
 * that stores the fresh user locally and in coreManager, then sends a broadcast and an EventBus
 * event. The screen closes whatever that fetch returns.
 */
package com.sk.weichat.ui.me.accountsecurity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sk.weichat.R;
import com.sk.weichat.db.dao.UserDao;
import com.sk.weichat.bean.Code;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.event.EventUpdateBandTelephoneAccount;
import com.sk.weichat.helper.ProgressDialogHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.PhoneFormatUtil;
import com.sk.weichat.util.PreferenceUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.CheckErrorMsg;
import com.sk.weichat.view.OneButtonDialog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

/**
 * Function:绑定/换绑 手机号码页
 */
public class BindPhoneNumberActivity extends BaseActivity {
    private TextView sendCodeBtn;
    private TextView prefixTv;
    private EditText currentPhoneEt;

    private CheckErrorMsg verCodeErrorMsg;
    private CheckErrorMsg phoneErrorMsg;
    private EditText authCodeEt;

    /**
     * Only one timer exists at a time: startCountDown cancels the previous one, and onDestroy
     * cancels whichever is left.
     */
    private CountDownTimer countDownTimer;
    /**
     * Length of the resend lockout in seconds; startCountDown multiplies it by 1000 for
     * CountDownTimer.
     */
    private int countDownSeconds = 60;

    /**
     * Starts at 86 and is replaced by the stored preference in initView; the prefix dialog can
     * switch it to 852.
     */
    private int areaCode = 86;
    /**
     * False from a successful send until the countdown finishes; while false, taps on the send
     * button do nothing.
     */
    private boolean canSendCode = true;

    /**
     * Taken once in initView and used by checkInput to reject the number that is already bound.
     */
    private User currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;  // nobody is logged in: BaseActivity has opened the login
        }
        setContentView(R.layout.activity_bind_phone_number);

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
        currentUser = coreManager.getSelf();
        currentPhoneEt = findViewById(R.id.currentPhoneEt);
        verCodeErrorMsg = findViewById(R.id.check_verCode_msg);
        phoneErrorMsg = findViewById(R.id.check_new_phone_msg);
        sendCodeBtn = findViewById(R.id.send_code);
        authCodeEt = findViewById(R.id.auth_code_edit);

        prefixTv = findViewById(R.id.tv_prefix_p);
        prefixTv.setOnClickListener(v -> showPrefixDialog(v));
        // Reads the "areCode" preference and falls back to the current value, 86, when nothing is
        // stored.
        areaCode = PreferenceUtil.getInt(this, "areCode", areaCode);
        prefixTv.setText("+" + areaCode);
        sendCodeBtn.setOnClickListener(v -> onSendCodeClick(v));
        findViewById(R.id.next_btn).setOnClickListener(v -> onNextClick(v));
    }

    //修改地区码
    private void showPrefixDialog(View v) {
        // The prompt depends on the prefix now shown: "+86" offers the hong_kong_prefix text, and
        // any other prefix offers cn_prefix. This matches the switch that onConfirm performs.
        String str = getString("+86".equals(prefixTv.getText().toString()) ? R.string.hong_kong_prefix : R.string.cn_prefix);
        OneButtonDialog oneButtonDialog = new OneButtonDialog(mContext, str, new OneButtonDialog.OnDialogClickListener() {

            @Override
            public void onConfirm() {
                // Confirming flips the code: "+86" becomes 852, and anything else becomes 86. The
                // new value lives only in areaCode and the label.
                if ("+86".equals(prefixTv.getText().toString())) {
                    areaCode = 852;
                    prefixTv.setText("+" + areaCode);
                } else {
                    areaCode = 86;
                    prefixTv.setText("+" + areaCode);
                }
            }

            @Override
            public void onCancel() {

            }
        });
        oneButtonDialog.show();
    }

    // 获取验证码
    private void onSendCodeClick(View v) {
        // During the countdown the tap is silently ignored, with no error shown.
        if (canSendCode) {
            if (checkInput())
                sendSmsCode();
        }
    }

    //下一步
    private void onNextClick(View v) {
        // Submitting repeats the phone checks, so editing the number after the code was sent is
        // still validated.
        if (checkInput())
            verifyCode();
    }

    /**
     * Returns false at the first failing rule and shows its error under the phone field. The rules
     * are: the number is empty, the number equals the currently bound number (both compared
     * without area code), or the area code is 86 and PhoneFormatUtil rejects the number. For 852,
     * only the first two rules apply.
     */
    private boolean checkInput() {
        // 验证手机号
        String phoneNumber = currentPhoneEt.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneErrorMsg.showError(getString(R.string.please_input_phone_number));
            return false;
        }
        if (TextUtils.equals(currentPhoneEt.getText().toString().trim(),currentUser.getTelephoneNoAreaCode())) {
            phoneErrorMsg.showError(getString(R.string.tip_band_telephone_change));
            return false;
        }
        if (!PhoneFormatUtil.isMobileNumber(currentPhoneEt.getText().toString().trim()) && areaCode == 86) {
            phoneErrorMsg.showError(getString(R.string.tip_phone_number_wrong));
            return false;
        }

        return true;
    }


    private void startCountDown() {
        // Cleared before the timer starts so that a second tap during the countdown cannot send
        // again.
        canSendCode = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // 60 * 1000 = 60000 ms in total, ticking every 1000 ms.
        countDownTimer = new CountDownTimer(countDownSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The first tick arrives just under 60000 ms, for example 59999 / 1000 = 59, shown
                // as "59s".
                sendCodeBtn.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                // Only the end of the countdown re-enables sending.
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
        // The number goes out without its prefix, and the area code is sent as a separate
        // parameter.
        Map<String, String> params = new HashMap<>();
        params.put("language", Locale.getDefault().getLanguage());
        params.put("areaCode", areaCode + "");
        params.put("telephone", currentPhoneEt.getText().toString().trim());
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
                            // The countdown starts only when the server reports success, so a
                            // failed send leaves the button usable at once.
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

    /**
     * An empty code stops here with an inline error and no request.
     */
    private void verifyCode() {
        String code = authCodeEt.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            verCodeErrorMsg.showError(getString(R.string.input_message_code));
            return;
        }

        Map<String, String> params = new HashMap<>();
        ProgressDialogHelper.show(this);

        params.put("smsCode", code);
        params.put("areaCode", areaCode + "");
        // 将国家（地区）代码拼接到电话号码前面
        params.put("telephone", areaCode + currentPhoneEt.getText().toString().trim());

        String url = coreManager.getConfig().bindTelephoneUrl;
        HttpUtils.request()//
                .url(url)//
                .params(params)//
                .build()//
                .execute(new BaseCallback<Void>(Void.class) {


                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        ProgressDialogHelper.dismiss();
                        if (Result.checkSuccess(mContext, result)) {
                            // The bind has already succeeded here; the next call only refreshes
                            // the local copy of the user.
                            fetchUserAfterBind();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogHelper.dismiss();
                        ToastUtil.showNetworkError(mContext);
                    }
                });
    }

    /**
     * 绑定/换绑手机号成功，获取最新的user信息，并更新本地数据
     */
    private void fetchUserAfterBind() {
        HashMap<String, String> params = new HashMap<>();
        // The user-info request is authorised with the session's access token.
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.request().url(coreManager.getConfig().userInfoUrl).params(params).build().execute(new BaseCallback<User>(User.class) {

            @Override
            public void onResponse(ObjectResult<User> result) {
                ProgressDialogHelper.dismiss();
                // Success needs both the success code and non-null data. Otherwise the call only
                // logs, and the screen still closes below.
                if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                    User user = result.getData();
                    // A failed database save is only logged; coreManager still receives the new
                    // user on the next line.
                    if (UserDao.getInstance().save(user)) {
                        Log.e(TAG, "绑定/换绑手机号成功，且更新本地user成功");
                    } else {
                        Log.e(TAG, "绑定/换绑手机号成功，但更新本地user失败");
                    }
                    coreManager.setSelf(user);
                    sendBroadcast(new Intent("com.gybixin.imPHONE_CHANGE"));

                    // Listeners receive the masked number from the refreshed user, together with
                    // the status "ok".
                    EventBus.getDefault().post(new EventUpdateBandTelephoneAccount(user.getDesensitizationPhoneNum(),"ok"));
                } else {
                    Log.e(TAG, "绑定/换绑手机号成功，但user/get<onResponse>接口调用失败");
                }
                // Runs on both branches, so the screen closes even when the refresh fails.
                finish();
            }

            @Override
            public void onError(Call call, Exception e) {
                ProgressDialogHelper.dismiss();
                Log.e(TAG, "绑定/换绑手机号成功，但user/get<onError>接口调用失败");
                // The network error path also closes the screen without telling the user, because
                // the bind itself went through.
                finish();
            }
        });
    }
}
