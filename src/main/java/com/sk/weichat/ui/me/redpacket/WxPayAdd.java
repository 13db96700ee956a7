/*
 * Runs the wallet recharge screen: the user types an amount, picks one of up to three enabled
 * payment channels, and the screen asks the server for an order and hands it to that channel's
 * client. onCreate registers the WeChat API, wires the views and starts an async fetch of
 * per-channel limits into rechargeLimit, which validateAmount needs before any payment can start.
 * Pressing recharge goes through startPay, which validates the amount and then branches to
 * requestPayOrder for the cashier flow or to startUnionPay for UnionPay. Results come back through
 * onActivityResult, which may open a WeChat mini program for a returned order or read a pay_result
 * extra, and through a pay-success event that closes the screen.
 */
package com.sk.weichat.ui.me.redpacket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pay.paytypelibrary.OrderInfo;
import com.pay.paytypelibrary.PayUtil;
import com.sk.weichat.R;
import com.sk.weichat.bean.event.EventPaySuccess;
import com.sk.weichat.bean.redpacket.Balance;
import com.sk.weichat.bean.redpacket.RechargeLimit;
import com.sk.weichat.bean.redpacket.SandpayResponse;
import com.sk.weichat.helper.ProgressDialogHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.me.redpacket.alipay.AlipayHelper;
import com.sk.weichat.util.StatusBarUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.CheckErrorMsg;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Relies on coreManager's config for which channels are shown and for every endpoint URL, and on
 * mContext from the base activity for toasts and progress dialogs.
 */
public class WxPayAdd extends BaseActivity {

    // 判断微信客户端是否到达最低支持支付API的API版本
    private final int WXSDK_LOWEST_PAY = 0x22000001;

    /**
     * Inline error line under the amount; validateAmount shows messages here and every edit of the
     * amount hides it again.
     */
    private CheckErrorMsg checkErrorMsg;
    /**
     * Its alpha stands in for an enabled look: 0.5 when the amount is empty, zero or rejected, 1.0
     * when it is positive or validated. Clicks are accepted at either alpha, so startPay always
     * validates again.
     */
    private Button rechargeButton;

    /**
     * The three channel radios are not in a RadioGroup; initViews keeps them mutually exclusive
     * with listeners.
     */
    private RadioButton aliPayRadio;
    LinearLayout aliPayLayout;
    private RadioButton weChatRadio;
    LinearLayout weChatLayout;
    private RadioButton upPayRadio;
    LinearLayout upPayLayout;
    private EditText moneyEdit;
    private List<BigDecimal> amountList = new ArrayList<>();
    private List<CheckedTextView> checkedTextViews = new ArrayList<>();
    private int selectedIndex = 0;
    /**
     * Created once in onCreate; startPay reads the installed WeChat client's API level from it and
     * requestWxRecharge sends pay requests through it.
     */
    private IWXAPI wxApi;

    /**
     * Null until loadRechargeLimit succeeds; while null, validateAmount rejects every amount with
     * a retry message.
     */
    private RechargeLimit rechargeLimit;
    private TextView aliPayLimitText;
    private TextView weChatLimitText;
    private TextView upPayLimitText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay_add);
        // Registration must happen before the API is used for the version check in startPay or for
        // sendReq.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        initTitleBar();
        initViews();
        // Fires an async request, so the screen is usable before the limits arrive.
        loadRechargeLimit();

        StatusBarUtil.init(this);

    }
    /**
     * Event bus handler run on the main thread; any pay-success event closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPaySuccess(EventPaySuccess eventPaySuccess) {
        finish();
    }

    private void initTitleBar() {
        // The action bar is hidden because the layout supplies its own title row with a back
        // arrow.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTextView = findViewById(R.id.tv_title_center);
        titleTextView.setText(getString(R.string.recharge));
    }

    private void initViews() {
        // Asks the window to show the keyboard with the screen; the delayed focus request below
        // backs this up.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        checkErrorMsg = (CheckErrorMsg) findViewById(R.id.recharge_msg);

        rechargeButton = findViewById(R.id.recharge_btn);

        aliPayRadio = findViewById(R.id.aliPay_radio);
        weChatRadio = findViewById(R.id.weChat_radio);
        upPayRadio = findViewById(R.id.uppay_radio);

        aliPayLimitText = findViewById(R.id.alipay_limit);
        weChatLimitText = findViewById(R.id.wechat_limit);
        upPayLimitText = findViewById(R.id.uppay_limit);

        moneyEdit = findViewById(R.id.select_money_tv);
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int end, int count) {
                // 最多保留两位小数
                if (charSequence.toString().contains(".")) {
                    // Cuts digits past two decimals. For 12.345 the dot is at index 2 and 6-1-2=3
                    // exceeds 2, so the text becomes its first 5 characters, 12.34, with the
                    // cursor at the end. setText fires this watcher again, and that nested pass
                    // sees the corrected text.
                    if ((charSequence.length() - 1 - charSequence.toString().indexOf(".")) > 2) {
                        charSequence = charSequence.toString().subSequence(0, charSequence.toString().indexOf(".") + 3);
                        moneyEdit.setText(charSequence);
                        moneyEdit.setSelection(charSequence.length());
                    }
                }
                // A leading dot gets a zero prefix, so .5 becomes 0.5, and the cursor is put just
                // after the zero.
                if (!TextUtils.isEmpty(charSequence) && charSequence.toString().trim().substring(0, 1).equals(".")) {
                    charSequence = "0" + charSequence;
                    moneyEdit.setText(charSequence);
                    moneyEdit.setSelection(1);
                }

                // A leading zero followed by anything but a dot collapses to a bare 0, so 05
                // becomes 0 while 0.5 is kept.
                if (charSequence.toString().startsWith("0")
                        && charSequence.toString().trim().length() > 1 && !charSequence.toString().substring(1, 2).equals(".")) {
                    moneyEdit.setText(charSequence.subSequence(0, 1));
                    moneyEdit.setSelection(1);
                }
                // Reads the field back instead of using charSequence, so the alpha check sees the
                // text after any correction above.
                String s = moneyEdit.getText().toString();
                if (!TextUtils.isEmpty(s) && Double.valueOf(s) > 0) {
                    rechargeButton.setAlpha(1.0f);
                } else {
                    rechargeButton.setAlpha(0.5f);
                }
                checkErrorMsg.hideError();


            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Delayed by 100 ms so focus and the keyboard toggle run after the view is laid out;
        // toggleSoftInput shows the keyboard when it is hidden.
        moneyEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                moneyEdit.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100L);

        // Each radio unchecks the other two when it becomes checked; the resulting false callbacks
        // do nothing, so the listeners do not loop.
        aliPayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    weChatRadio.setChecked(!isChecked);
                    upPayRadio.setChecked(!isChecked);
                }
            }
        });
        weChatRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    aliPayRadio.setChecked(!isChecked);
                    upPayRadio.setChecked(!isChecked);
                }
            }
        });

        upPayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    weChatRadio.setChecked(!isChecked);
                    aliPayRadio.setChecked(!isChecked);
                }
            }
        });
        weChatLayout = findViewById(R.id.recharge_wechat_ll);
        // Tapping anywhere on a channel row selects that row's radio.
        findViewById(R.id.recharge_wechat_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weChatRadio.setChecked(true);
                aliPayRadio.setChecked(false);
                upPayRadio.setChecked(false);
            }
        });
        aliPayLayout = findViewById(R.id.recharge_alipay_ll);
        findViewById(R.id.recharge_alipay_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aliPayRadio.setChecked(true);
                weChatRadio.setChecked(false);
                upPayRadio.setChecked(false);
            }
        });

        upPayLayout = findViewById(R.id.recharge_uppay_ll);
        findViewById(R.id.recharge_uppay_ll).setOnClickListener((v) -> {
            upPayRadio.setChecked(true);
            weChatRadio.setChecked(false);
            aliPayRadio.setChecked(false);
        });

        // Each channel row is shown only when its config state is 1.
        aliPayLayout.setVisibility(coreManager.getConfig().aliPayState == 1 ? View.VISIBLE : View.GONE);
        weChatLayout.setVisibility(coreManager.getConfig().weChatPayState == 1 ? View.VISIBLE : View.GONE);
        upPayLayout.setVisibility(coreManager.getConfig().unionPayState == 1? View.VISIBLE : View.GONE);
        // The default selection takes the first enabled channel in the order Alipay, WeChat,
        // UnionPay. With none enabled, no radio is checked, validateAmount passes any nonzero
        // amount within no limits, and startPay then starts nothing.
        if (coreManager.getConfig().aliPayState == 1) {
            aliPayRadio.setChecked(true);
        } else if (coreManager.getConfig().weChatPayState == 1) {
            weChatRadio.setChecked(true);
        } else if (coreManager.getConfig().unionPayState == 1) {
            upPayRadio.setChecked(true);
        }

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPay();
            }
        });
        // Starts dimmed because the field starts empty.
        rechargeButton.setAlpha(0.5f);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Without an Intent there is nothing to read, so both the mini-program branch and the
        // pay_result branch are skipped.
        if (data == null) {
            return;
        }

        // Request code 100 with RESULT_OK and an orderInfo extra opens the WeChat mini program;
        // the method then still goes on to the pay_result check on the same Intent.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            OrderInfo info = (OrderInfo) data.getSerializableExtra("orderInfo");
            if (info != null) {
                //跳入小程序支付
                launchMiniProgram(this, info);
            }
        }

        // pay_result is compared case-insensitively against success, fail and cancel; any other
        // value is ignored.
        String payResult = data.getStringExtra("pay_result");

        if (TextUtils.isEmpty(payResult)) {
            return;
        }

        if (payResult.equalsIgnoreCase("success")) {
            finish();
        } else if (payResult.equalsIgnoreCase("fail")) {
            ToastUtil.showToast(mContext, getString(R.string.recharge_failed), 2000L);
        } else if (payResult.equalsIgnoreCase("cancel")) {
            ToastUtil.showToast(mContext, getString(R.string.recharge_cancel_desc), 2000L);
        }
    }

    /**
     * Returns the amount in plain form without trailing zeros: 12.50 gives 12.5, 100 gives 100
     * rather than 1E+2, and an empty field gives 0. This string is the totalAmount sent to the
     * server.
     */
    private String getInputMoney() {
        if (TextUtils.isEmpty(moneyEdit.getText())) {
            return "0";
        }
        BigDecimal amount = new BigDecimal(moneyEdit.getText().toString());
        return amount.stripTrailingZeros().toPlainString();
    }

    /**
     * Checks the amount for the checked channel in a fixed order: zero, then the minimum, then
     * today's remaining amount, then the single-recharge maximum, and shows only the first failing
     * message. With min 10, today 500 and max 200, an amount of 300 passes the first two and fails
     * on the single maximum. The button is dimmed first and restored only when every check passes.
     */
    private boolean validateAmount() {
        // Parsed through getInputMoney, so an empty field counts as zero.
        Double totalAmount = Double.valueOf(getInputMoney());
        rechargeButton.setAlpha(0.5f);
        if (totalAmount==0) {
            checkErrorMsg.showError(getString(R.string.input_recharge_money));
            return false;
        }
        if (rechargeLimit == null) {
            checkErrorMsg.showError(getString(R.string.retry));
            return false;
        } else {
            if (aliPayRadio.isChecked()) {
                if (totalAmount < rechargeLimit.getMinAliPayRechargeAmount()) {
                    // Limits are formatted via intValue, so a limit of 9.5 is shown as 9.
                    checkErrorMsg.showError(getString(R.string.recharge_min_limit, rechargeLimit.getMinAliPayRechargeAmount().intValue()));
                    return false;
                } else if (totalAmount > rechargeLimit.getAliPayTodayMoney()) {
                    checkErrorMsg.showError(getString(R.string.recharge_limit_today, getString(R.string.alipay_pay), rechargeLimit.getAliPayTodayMoney().intValue()));
                    return false;
                } else if (totalAmount > rechargeLimit.getMaxAliPayRechargeAmount()) {
                    checkErrorMsg.showError(getString(R.string.recharge_limit_one, getString(R.string.alipay_pay), rechargeLimit.getMaxAliPayRechargeAmount().intValue()));
                    return false;
                }
            }
            if (weChatRadio.isChecked()) {
                if (totalAmount < rechargeLimit.getMinWeChatRechargeAmount()) {
                    checkErrorMsg.showError(getString(R.string.recharge_min_limit, rechargeLimit.getMinWeChatRechargeAmount().intValue()));
                    return false;
                } else if (totalAmount > rechargeLimit.getWeChatTodayMoney()) {
                    checkErrorMsg.showError(getString(R.string.recharge_limit_today, getString(R.string.wechat_pay), rechargeLimit.getWeChatTodayMoney().intValue()));
                    return false;
                } else if (totalAmount > rechargeLimit.getMaxWeChatRechargeAmount()) {
                    checkErrorMsg.showError(getString(R.string.recharge_limit_one, getString(R.string.wechat_pay), rechargeLimit.getMaxWeChatRechargeAmount().intValue()));
                    return false;
                }
            }

            if (upPayRadio.isChecked()) {
                if (totalAmount < rechargeLimit.getMinUnionPayRechargeAmount()) {
                    checkErrorMsg.showError(getString(R.string.recharge_min_limit, rechargeLimit.getMinUnionPayRechargeAmount().intValue()));
                    return false;
                } else if (totalAmount > rechargeLimit.getUnionPayTodayMoney()) {
                    checkErrorMsg.showError(getString(R.string.recharge_limit_today, getString(R.string.uppay_pay), rechargeLimit.getUnionPayTodayMoney().intValue()));
                    return false;
                } else if (totalAmount > rechargeLimit.getMaxUnionPayRechargeAmount()) {
                    checkErrorMsg.showError(getString(R.string.recharge_limit_one, getString(R.string.uppay_pay), rechargeLimit.getMaxUnionPayRechargeAmount().intValue()));
                    return false;
                }
            }
            checkErrorMsg.hideError();
            rechargeButton.setAlpha(1.0f);
            return true;
        }
    }

    /**
     * Only one channel branch runs, matching the checked radio, and each branch first checks that
     * its client can pay.
     */
    private void startPay() {
        if (!validateAmount()) {
            return;
        }
        if (aliPayRadio.isChecked()) {
            if (AlipayHelper.isAliPayInstalled(mContext)) {
                // Here 2 stands for Alipay and 1 for WeChat; requestPayOrder maps them to the
                // server's type codes.
                requestPayOrder(2);
            } else {
                ToastUtil.showToast(mContext, getString(R.string.tip_no_alipay), 1600L);
            }
        } else if (weChatRadio.isChecked()) {
            // Below this API level the WeChat client is missing or too old to pay, so only a tip
            // is shown.
            if (wxApi.getWXAppSupportAPI() < WXSDK_LOWEST_PAY) {
                ToastUtil.showToast(mContext, getString(R.string.tip_no_wechat), 1600L);
            } else {
                requestPayOrder(1);
            }
        } else if (upPayRadio.isChecked()) {
            startUnionPay();
        }
    }

    /**
     * Posts the amount and type to the cashier URL and passes the returned JSON to
     * PayUtil.CashierPay. The type is translated: 1 (WeChat) is sent as 2, and anything else,
     * which from startPay is 2 (Alipay), is sent as 3.
     */
    private void requestPayOrder(int type) {
        Map<String,String> params = new HashMap<>();
        params.put("totalAmount", getInputMoney());
        params.put("type", type == 1 ? "2" : "3");
        ProgressDialogHelper.show(mContext);
        HttpUtils.request().url(coreManager.getConfig().cashierPayUrl).params(params).build().execute(new BaseCallback<JSONObject>(JSONObject.class){
            @Override
            public void onResponse(ObjectResult<JSONObject> result) {
                // Dismissed first on both the success and error paths so the dialog never outlives
                // the request.
                ProgressDialogHelper.dismiss();
                // checkSuccess reports a failed result itself; on failure this method just stops.
                if (!Result.checkSuccess(WxPayAdd.this.mContext, result)) {
                    return;
                }
                JSONObject data = result.getData();
                PayUtil.CashierPay(WxPayAdd.this, data.toString());
            }

            @Override
            public void onError(Call call, Exception e) {
                ProgressDialogHelper.dismiss();
                ToastUtil.showNetworkError(WxPayAdd.this);
            }
        });
    }

    /**
     * Static so it works with any Context. It builds its own WeChat API for the order's app id
     * instead of using wxApi.
     */
    public static void launchMiniProgram(Context context, OrderInfo info) {
        try {
            String appId = info.getWxAppId();
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, appId);
            iwxapi.registerApp(appId);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = info.getGhOriId();
            //pathUrl需要在后面拼接上token_id
            req.path = info.getPathUrl() + "token_id=" + info.getTokenId();
            // A non-numeric type makes parseInt throw, which lands in the catch and shows the
            // recharge-failed toast like any other failure here.
            req.miniprogramType = Integer.parseInt(info.getMiniProgramType());
            iwxapi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(context, context.getString(R.string.recharge_failed), 2000L);
        }
    }

    // 启动sandpay
    private void startUnionPay() {
        // Asks the server for a UnionPay transaction number with type 1, then starts the UnionPay
        // control with it. The control returns its outcome as the pay_result extra read in
        // onActivityResult.
        Map<String, String> params = new HashMap<>();
        params.put("totalAmount", this.getInputMoney());
        params.put("type", "1");
        ProgressDialogHelper.show(mContext);
        HttpUtils.request()
                .url(coreManager.getConfig().unionPayOrderUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<SandpayResponse>(SandpayResponse.class) {
                    @Override
        public void onResponse(ObjectResult<SandpayResponse> result) {
            ProgressDialogHelper.dismiss();
            if (!Result.checkSuccess(WxPayAdd.this.mContext, result)) {
                return;
            }
            SandpayResponse data = result.getData();
            // The transaction number is the only order data passed on; the mode string is passed
            // as given.
            UPPayAssistEx.startPay(WxPayAdd.this.mContext, null, null, data.getTn(), "00");
        }

        @Override
        public void onError(Call call, Exception e) {
            ProgressDialogHelper.dismiss();
            ToastUtil.showNetworkError(WxPayAdd.this);
        }
    });
}

    /**
     * Shows no progress dialog. On success it stores the limits and fills the three labels: the
     * daily maximum for Alipay and WeChat, and both the single and daily maximum for UnionPay. On
     * failure rechargeLimit stays null, so validateAmount keeps asking the user to retry.
     */
    private void loadRechargeLimit(){
        HttpUtils.request().url(coreManager.getConfig().rechargeLimitUrl)
                .build().execute(new BaseCallback<RechargeLimit>(RechargeLimit.class) {
            @Override
            public void onResponse(ObjectResult<RechargeLimit> result) {
                if (!Result.checkSuccess(WxPayAdd.this.mContext, result)) {
                    return;
                }
                rechargeLimit = result.getData();

                aliPayLimitText.setText(getString(R.string.recharge_limit, rechargeLimit.getDayMaxAliPayRechargeAmount().intValue()));
                weChatLimitText.setText(getString(R.string.recharge_limit, rechargeLimit.getDayMaxWeChatRechargeAmount().intValue()));
                upPayLimitText.setText(getString(R.string.recharge_up_limit, rechargeLimit.getMaxUnionPayRechargeAmount().intValue(), rechargeLimit.getDayMaxUnionPayRechargeAmount().intValue()));
            }

            @Override
            public void onError(Call call, Exception e) {
                // Only a network toast is shown; the limit labels keep whatever text the layout
                // gives them.
                ToastUtil.showNetworkError(WxPayAdd.this);
            }
        });
    }

    /**
     * Requests a WeChat prepay order for the given price and turns the returned Balance fields
     * into a PayReq sent through wxApi. The WeChat client reports the payment result outside this
     * method.
     */
    private void requestWxRecharge(String totalAmount) {
        ProgressDialogHelper.show(this);
        Map<String, String> params = new HashMap<>();
        // Sends the current user's access token, which the other order requests here do not
        // include among their parameters.
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("price", totalAmount);
        params.put("payType", "2");
        params.put("handleType", "0");
        HttpUtils.request()
                .url(coreManager.getConfig().weChatRechargeUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<Balance>(Balance.class) {

                    @Override
                    public void onResponse(ObjectResult<Balance> result) {
                        ProgressDialogHelper.dismiss();
                        if (!Result.checkSuccess(WxPayAdd.this.mContext, result)) {
                            return;
                        }
                        PayReq req = new PayReq();
                        req.appId = result.getData().getAppId();
                        req.partnerId = result.getData().getPartnerId();
                        req.prepayId = result.getData().getPrepayId();
                        // A fixed package value that the WeChat app-pay request expects; every
                        // other field comes from the server's signed response.
                        req.packageValue = "Sign=WXPay";
                        req.nonceStr = result.getData().getNonceStr();
                        req.timeStamp = result.getData().getTimeStamp();
                        req.sign = result.getData().getSign();
                        wxApi.sendReq(req);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogHelper.dismiss();
                        ToastUtil.showNetworkError(WxPayAdd.this);
                    }
                });
    }
}
