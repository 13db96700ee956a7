/*
 * Offers a quick re-login for the last account stored on the device: it shows that user's avatar
 * and nickname and asks only for the password. loginWithPassword collects device and location
 * parameters and passes them to LoginSecureHelper. The result goes to handleSecureResult, which
 * either completes login at once or, when the server returns an auth key, shows a waiting dialog
 * and polls with AuthKeyPoller every three seconds. The authConfirmed flag is shared by the
 * dialog, the poller and onDestroy, and setting it true is what stops the polling. A successful
 * login saves payment, wallet, real-name and settings data, then moves on to DataDownloadActivity.
 */
package com.sk.weichat.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.db.dao.UserDao;
import com.sk.weichat.bean.LoginAuto;
import com.sk.weichat.bean.LoginRegisterResult;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.event.MessageLogin;
import com.sk.weichat.db.ChatDbManager;
import com.sk.weichat.helper.LoginSecureHelper;
import com.sk.weichat.helper.WalletHelper;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.helper.RealNameHelper;
import com.sk.weichat.helper.ProgressDialogHelper;
import com.sk.weichat.helper.LoginChecker;
import com.sk.weichat.helper.PasswordToggleHelper;
import com.sk.weichat.helper.LoginSettingsHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.ActivityStack;
import com.sk.weichat.ui.tool.ViewStyler;
import com.sk.weichat.util.StatusBarUtil;
import com.sk.weichat.util.PreferenceUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.DeviceInfoUtil;
import com.sk.weichat.util.secure.CryptoUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;

import okhttp3.Call;

/**
 * 登录历史页面
 */
public class LoginHistoryActivity extends BaseActivity implements View.OnClickListener {

    private ImageView avatarImage;
    private TextView nickNameText;
    private EditText passwordEdit;

    /**
     * Loaded once in onCreate from the last stored user id; the later steps read its nickname, id
     * and phone number.
     */
    private User currentUser;

    /**
     * Replaced by the saved "areCode" preference when one exists and written back on each login
     * attempt; 86 is used only when nothing is saved.
     */
    private int areaCode = 86;

    public LoginHistoryActivity() {
        noLoginRequired();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_history);

        // The "login_conflict" preference is cleared every time this screen is created.
        PreferenceUtil.putBoolean(this, "login_conflict", false);
        String loginUserId = ChatDbManager.getInstance(this).getLastUserId("");
        this.currentUser = UserDao.getInstance().getUserByUserId(loginUserId);

        // 不支持本地登录
        if (!LoginChecker.isValidUser(currentUser)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        initTitleBar();
        initViews();

        StatusBarUtil.init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The auth polling ends with the screen.
        authConfirmed = true;
    }

    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, LoginHistoryActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Back calls ActivityStack.exit() instead of the default finish of this one screen.
        ActivityStack.getInstance().exit();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setVisibility(View.GONE);
        TextView titleLeft = findViewById(R.id.tv_title_left);
        TextView titleRight = findViewById(R.id.tv_title_right);
        titleLeft.setVisibility(View.GONE);
        titleRight.setText(R.string.switch_account);

        titleRight.setOnClickListener(v -> switchAccount(v));
    }

    private void switchAccount(View v) {
        // Opens LoginActivity without finishing this screen; a later MessageLogin event is what
        // closes it.
        startActivity(new Intent(this, LoginActivity.class));
    }

    private void initViews() {
        avatarImage = (ImageView) findViewById(R.id.avatar_img);
        nickNameText = (TextView) findViewById(R.id.nick_name_tv);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        PasswordToggleHelper.bind(passwordEdit, (ToggleButton) findViewById(R.id.tbEye));

        // The "areCe" key spelling must stay identical to the one used in loginWithPassword, or
        // the saved value will not be found.
        areaCode = PreferenceUtil.getInt(this, "areCode", areaCode);

        Button loginBtn = (Button) findViewById(R.id.login_btn);
        ViewStyler.applyStyle(this, loginBtn);
        loginBtn.setOnClickListener(this);
        Button forgetpwdBtn = (Button) findViewById(R.id.forget_password_btn);

        // When the config hides forgot-password, the button is removed and gets no listener.
        if (coreManager.getConfig().hideForgetPassword) {
            forgetpwdBtn.setVisibility(View.GONE);
        } else {
            forgetpwdBtn.setOnClickListener(this);
        }

        loginBtn.setText(getString(R.string.login));
        forgetpwdBtn.setText(getString(R.string.forget_password));

        AvatarHelper.getInstance().displayAvatar(currentUser.getNickName(), currentUser.getUserId(), avatarImage, true);
        nickNameText.setText(currentUser.getNickName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                loginWithPassword();
                break;
            case R.id.forget_password_btn:
                startActivity(new Intent(this, FindPwdActivity.class));
                break;
            case R.id.register_account_btn:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread whenever a MessageLogin event is delivered, closing this screen.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onLoginMessage(MessageLogin event) {
        // 退出此界面
        finish();
    }

    /**
     * 密码登录
     */
    private void loginWithPassword() {
        // 保存areCode
        PreferenceUtil.putInt(this, "areCode", areaCode);
        String password = passwordEdit.getText().toString().trim();

        // An empty password returns silently; the progress dialog is not shown yet, so there is
        // nothing to dismiss.
        if (TextUtils.isEmpty(password)) {
            return;
        }

        // The encoded password is kept for the result handlers, while the plain password is what
        // LoginSecureHelper receives.
        String encryptedPassword = CryptoUtil.encodePassword(password);
        // The dialog is shown before the phone check, so the empty-phone branch below must dismiss
        // it itself.
        ProgressDialogHelper.show(this);
        String telephone = currentUser.getTelephoneNoAreaCode();
        // An account with no stored phone number cannot use this screen and is sent to the full
        // LoginActivity.
        if (TextUtils.isEmpty(telephone)) {
            ProgressDialogHelper.dismiss();
            ToastUtil.showToast(mContext, getString(R.string.band_phone_start));
            startActivity(new Intent(mContext, LoginActivity.class));
            finish();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("xmppVersion", "1");
        params.put("model", DeviceInfoUtil.getModel());
        params.put("osVersion", DeviceInfoUtil.getOsVersion());
        params.put("serial", DeviceInfoUtil.getSerial(mContext));

        double lat = MyApplication.getInstance().getLocationHelper().getLatitude();
        double lng = MyApplication.getInstance().getLocationHelper().getLongitude();

        // A coordinate of exactly 0 is treated as unknown and left out. Latitude and longitude are
        // checked separately, so a request can carry one without the other.
        if (lat != 0) {
            params.put("latitude", String.valueOf(lat));
        }

        if (lng != 0) {
            params.put("longitude", String.valueOf(lng));
        }

        // An area is sent only when clustering is on and a non-empty "cluster_area" has been
        // saved.
        if (MyApplication.isOpenCluster) {
            String cityName = PreferenceUtil.getString(this, "cluster_area");
            if (!TextUtils.isEmpty(cityName)) {
                params.put("area", cityName);
            }
        }

        // The first lambda handles failures of the secure login and shows the throwable's message
        // in a formatted toast; the second receives the server result.
        LoginSecureHelper.secureLogin(this,
                coreManager,
                String.valueOf(areaCode),
                telephone,
                password,
                params,
                throwable -> {
                    ProgressDialogHelper.dismiss();
                    ToastUtil.showToast(this, getString(R.string.tip_login_secure_place_holder, throwable.getMessage()));
                },
                result -> {
                    handleSecureResult(telephone, encryptedPassword, result);
                }
        );
    }

    private void handleSecureResult(String telephone, String password, ObjectResult<LoginRegisterResult> result) {
        ProgressDialogHelper.dismiss();
        // checkSuccess is given the application context; on failure the method simply returns,
        // with the dialog already dismissed.
        if (!Result.checkSuccess(getApplicationContext(), result)) {
            return;
        }
        // An empty auth key means no extra confirmation is needed, so login completes directly.
        if (TextUtils.isEmpty(result.getData().getAuthKey())) {
            // 不需要强制验证
            handleLoginResult(result, telephone, password);
            return;
        }
        // The flag is reset before the dialog opens, so an earlier confirmation cannot stop this
        // new poll; confirming the dialog sets it true, and rescheduling stops.
        authConfirmed = false;
        ProgressDialogHelper.showMessage(this, getString(R.string.tip_need_auth_login), dialog -> authConfirmed = true);
        schedulePoll(new AuthKeyPoller(result.getData().getAuthKey(), telephone, password));
    }

    /**
     * Checked by the poller before each reschedule; the dialog callback and onDestroy set it true.
     */
    private boolean authConfirmed;

    /**
     * Each poller owns its Handler, bound to the looper of the thread that constructs it, so every
     * re-post runs on that same thread.
     */
    private class AuthKeyPoller implements Runnable {
        private String authKey;
        private final String phone;
        private final String encryptedPassword;

        public AuthKeyPoller(String authKey, String phone, String encryptedPassword) {
            this.authKey = authKey;
            this.phone = phone;
            this.encryptedPassword = encryptedPassword;
        }

        private Handler handler = new Handler();
        private int remainingRetries = 10;

        @Override
        public void run() {
            // Each run sends exactly one check request; the next run is scheduled only from inside
            // the response.
            HttpUtils.request().url(coreManager.getConfig().checkAuthLoginUrl)
                    .param("authKey", authKey)
                    .buildWithOptions(true, true)
                    .execute(new BaseCallback<LoginRegisterResult>(LoginRegisterResult.class) {
                        @Override
                        public void onResponse(ObjectResult<LoginRegisterResult> result) {
                            // Result code 101987 ends the wait: the dialog closes and the whole
                            // password login runs again with the field's current text.
                            if (Result.checkError(result, 101987)) {
                                ProgressDialogHelper.dismiss();
                                loginWithPassword();
                                return;
                            } else if (Result.checkError(result, 101988)) {
                                // On this code the dialog stays open and polling continues until
                                // another code arrives, the user confirms the dialog or the
                                // screen closes.
                                if (!authConfirmed) {
                                    schedulePoll(AuthKeyPoller.this);
                                }
                                return;
                            }
                            // Any other result code also ends polling: the dialog closes and a
                            // toast shows the server's message, or a generic server error when
                            // that message is empty.
                            ProgressDialogHelper.dismiss();
                            if (!TextUtils.isEmpty(result.getResultMsg())) {
                                ToastUtil.showToast(mContext, result.getResultMsg());
                            } else {
                                ToastUtil.showToast(mContext, R.string.tip_server_error);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            // A network failure ends polling as well; there is no retry.
                            ProgressDialogHelper.dismiss();
                            ToastUtil.showNetworkError(mContext);
                        }
                    });
        }
    }

    private void schedulePoll(AuthKeyPoller oldPoller) {
        // Re-posts the same poller on its own handler after 3000 ms, which spaces the checks three
        // seconds apart instead of running them back to back.
        oldPoller.handler.postDelayed(oldPoller, 3 * 1000);
    }

    /**
     * 处理登陆结果
     */
    private void handleLoginResult(ObjectResult<LoginRegisterResult> result, String telephone, String password) {
        // checkLoginResult receives the encoded password passed down from loginWithPassword; when
        // it returns false, only the failure toast below runs.
        if (LoginChecker.checkLoginResult(mContext, coreManager, telephone, password, result)) {
            // 登录成功
            LoginAuto.Settings settings = result.getData().getSettings();

            MyApplication.getInstance().savePayPassword(result.getData().getUserId(), result.getData().getPayPassword());
            // Both are integer flags from the server: 1 turns the feature on, and any other value
            // turns it off.
            WalletHelper.setWalletEnabled(mContext, result.getData().getWalletUserNo() == 1);
            RealNameHelper.setCertified(mContext, result.getData().getRealNameCertified() == 1);

            LoginSettingsHelper.saveSettings(this, settings);
            MyApplication.getInstance().initAfterLogin();

            // DataDownloadActivity gets the plain trimmed text still in the field, not the encoded
            // password.
            DataDownloadActivity.start(mContext, result.getData().getIsupdate(), passwordEdit.getText().toString().trim());
            finish();
        } else {
            // The server's message is shown when present; otherwise a generic login-failed string
            // is used.
            String resultMsg = TextUtils.isEmpty(result.getResultMsg()) ? getString(R.string.login_failed) : result.getResultMsg();
            ToastUtil.showToast(mContext, resultMsg);
        }
    }
}
