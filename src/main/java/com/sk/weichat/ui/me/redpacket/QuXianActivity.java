/*
 * Runs the withdraw flow: it loads the user's bank cards, appends ALIPAY and WECHAT entries, picks
 * a default channel, checks the typed amount against config limits and the balance, then routes by
 * the selected entry's code. Bank cards go through a fee-showing password dialog, request signing
 * and the withdraw call; ALIPAY authorizes and then withdraws through AlipayHelper; WECHAT sends
 * an auth request and closes. selectedCard, bankCards, cardCount and channelRepair are shared
 * across these steps. channelRepair is set in onCreate before the views are wired, and when it is
 * true, input focus, channel choice and submission are all switched off. Binding a new card always
 * needs the pay password verified first.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.AppLogger;
import com.sk.weichat.R;
import com.sk.weichat.bean.redpacket.BankCard;
import com.sk.weichat.helper.PasswordDialogHelper;
import com.sk.weichat.helper.PasswordDialogHelper.PasswordCallback;
import com.sk.weichat.helper.ProgressDialogHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.me.accountsecurity.ChangePayPasswordActivity;
import com.sk.weichat.ui.me.redpacket.alipay.AlipayHelper;
import com.sk.weichat.util.BankLogoLoader;
import com.sk.weichat.util.PreferenceUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.money.AmountFormatter;
import com.sk.weichat.util.secure.PasswordEncryptor;
import com.sk.weichat.view.BankButtonDialog;
import com.sk.weichat.view.CheckErrorMsg;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class QuXianActivity extends BaseActivity {

    /**
     * Set in doWithdraw from the typed text and read later by authAlipay, withdrawAlipay and
     * submitWithdraw, so doWithdraw must run before those password callbacks. Being static, it
     * outlives this activity instance.
     */
    public static String formattedAmount;
    private IWXAPI WXapi;
    /**
     * "0.00" always gives two decimals, e.g. a balance of 12.5 shows as 12.50; it is used for the
     * balance label and the withdraw-all fill.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private TextView balanceText;
    private EditText amountEdit;
    private Button sureButton;
    private LinearLayout balanceLayout;
    private CheckErrorMsg errorMsgView;
    private TextView channelText;
    private ImageView bankLogo;
    /**
     * Holds the server card list followed by two appended ALIPAY and WECHAT entries; stays null
     * until loadBankCards gets a successful response.
     */
    private List<BankCard> bankCards;
    /**
     * verifyPayPassword dismisses this dialog or shows errors on it, so it must be assigned before
     * that call; every call site here assigns it in the same statement that opens the dialog.
     */
    private PayPasswordVerifyDialog payPasswordDialog;

    /*默认为空*/
    private BankCard selectedCard = null;

    /*
     * 通道是否检修中
     */
    private boolean channelRepair = false;

    private TextView withdrawAllText;
    /* 当前总共有多少张银行卡 */
    private int cardCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qu_xian);
        WXapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        WXapi.registerApp("YOUR_WECHAT_APP_ID");

        // True only when none of the bank, WeChat and Alipay withdraw flags equals 1. It must be
        // set before initViews and initListeners, which both branch on it.
        if (coreManager.getConfig().enableBankWithdraw != 1 &&
                coreManager.getConfig().enableWechatWithdraw != 1 &&
                coreManager.getConfig().enableAlipayWithdraw != 1) {
            channelRepair = true;
        }

        initTitleBar();
        initViews();
        initListeners();
        initData();
    }
    /**
     * 判断是否设置过支付密码
     */
    private void checkPayPasswordSet() {
        // A missing preference defaults to true, so only an explicit false stored under
        // "isPayPasswordSet" plus this user id sends the user to set a password and closes this
        // screen.
        if (!PreferenceUtil.getBoolean(this, "isPayPasswordSet" + coreManager.getSelf().getUserId(), true)) {
            // 没设置过支付密码，跳去设置支付密码
            ToastUtil.showToast(this, R.string.tip_no_pay_password);
            startActivity(new Intent(this, ChangePayPasswordActivity.class));
            finish();
        }
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.withdraw_title));
    }

    private void initViews() {
        amountEdit = findViewById(R.id.tixianmoney);
        balanceText = findViewById(R.id.blance_weixin);
        balanceText.setText(getString(R.string.my_balance1, decimalFormat.format(coreManager.getSelf().getBalance())));
        withdrawAllText = findViewById(R.id.tixianall);
        channelText = findViewById(R.id.withdrawal_channel);
        bankLogo = findViewById(R.id.im_bank_logo);
        errorMsgView = findViewById(R.id.check_error_msg);

        balanceLayout = findViewById(R.id.balance_ll);
        sureButton = findViewById(R.id.sure_btn);
        // 默认按钮不可用
        sureButton.setAlpha(0.5f);

        // In repair mode the amount field gets no focus and the keyboard is not raised.
        if (channelRepair) {
            return;
        }
        // Focus and the keyboard toggle run 100 ms after being posted rather than straight away
        // during creation.
        amountEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                amountEdit.requestFocus();
                ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    private void initListeners() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.toString().contains(".")) {
                    // Cuts the text to two decimals: "12.345" has 6 - 1 - 2 = 3 digits after the
                    // dot, so it becomes "12.34". Calling setText fires this watcher again with
                    // the shortened value.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        amountEdit.setText(s);
                        amountEdit.setSelection(s.length());
                    }
                }
                // A leading dot gets a zero in front, so ".5" becomes "0.5".
                if (!TextUtils.isEmpty(s) && s.toString().trim().substring(0, 1).equals(".")) {
                    s = "0" + s;
                    amountEdit.setText(s);
                    amountEdit.setSelection(1);
                }
                // A leading 0 followed by anything but a dot collapses to "0": "05" becomes "0",
                // while "0.5" is kept.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        amountEdit.setText(s.subSequence(0, 1));
                        amountEdit.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 判断输入框内的金额是否有效
                if (checkAmountValid()) {
                    balanceLayout.setVisibility(View.VISIBLE);
                    sureButton.setAlpha(1.0f);
                } else {
                    balanceLayout.setVisibility(View.GONE);
                    // 确定按钮不可用
                    sureButton.setAlpha(0.5f);
                }
            }
        });

        withdrawAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills in the full balance with two decimals; setText fires the watcher, so the
                // validity check and button state update too.
                double balance = coreManager.getSelf().getBalance();
                amountEdit.setText(decimalFormat.format(balance));
            }
        });

        // Repair mode shows the all-channels-in-repair text, hides the chevron and gives the
        // channel row no click listener, so no channel can be chosen.
        if (channelRepair) {
            bankLogo.setVisibility(View.GONE);
            channelText.setText(getString(R.string.all_channel_repairs));
            channelText.setTextColor(getResources().getColor(R.color.msg_grey));
            sureButton.setText(getString(R.string.channel_repairsing));
            findViewById(R.id.iv_setting_name).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rn_rl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 当前用户没有任何银行卡
                    if (selectedCard != null && selectedCard.getBankCode() == "NO_CARD")
                    {
                        // When the NO_CARD entry is selected, tapping the row asks for the pay
                        // password instead of opening the picker; once it is verified,
                        // BindBankCard opens and this screen closes.
                        payPasswordDialog = PasswordDialogHelper.showPayPasswordDialog(mContext, getString(R.string.add_band_card_account), null, new PasswordCallback<String>() {
                            @Override
                            public void apply(String password) {
                                verifyPayPassword(password, 0, integer -> openBindCard(integer));
                            }
                        });
                    }
                    else {
                        // 添加银行卡或选择银行卡
                        BankButtonDialog bankbutton_dialog = new BankButtonDialog(mContext, bankCards, new BankButtonDialog.BankSelectListener() {
                            @Override
                            public void onSelect(BankCard bankCard) {
                                // 选定一张银行卡
                                showSelectedCard(bankCard);
                            }

                            @Override
                            public void onAddCard() {
                                // 绑定新银行卡按钮
                                if (cardCount >= 5) {
                                    // cardCount counts only the server's cards and is taken before
                                    // ALIPAY and WECHAT are appended, so the limit of five applies
                                    // to real cards only; at five or more a tip shows and no
                                    // password dialog opens.
                                    ProgressDialogHelper.tip(mContext, getString(R.string.limit_card));
                                    return;
                                }
                                payPasswordDialog = PasswordDialogHelper.showPayPasswordDialog(mContext, getString(R.string.add_band_card_account), null, new PasswordCallback<String>() {
                                    @Override
                                    public void apply(String password) {
                                        verifyPayPassword(password, 0, integer -> openBindCard(integer));
                                    }
                                });
                            }

                            @Override
                            public void onCancel() {
                            }

                            // The argument is the passValue 0 that verifyPayPassword passes
                            // through; this screen finishes right after BindBankCard starts.
                            private void openBindCard(Integer i) {
                                startActivity(new Intent(QuXianActivity.this, BindBankCard.class));
                                finish();
                            }
                        });
                        // The three enable flags are passed in bank, Alipay, WeChat order.
                        bankbutton_dialog.setChannelStatus(
                                coreManager.getConfig().enableBankWithdraw,
                                coreManager.getConfig().enableAlipayWithdraw,
                                coreManager.getConfig().enableWechatWithdraw);
                        bankbutton_dialog.show();
                    }
                }

                private void openBindCard(Integer i) {
                    startActivity(new Intent(QuXianActivity.this, BindBankCard.class));
                    finish();
                }
            });
        }

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each guard returns silently; only checkAmountValid may show an error message.
                if (channelRepair) {
                    return;
                }
                // An empty field comes back as "0" from getAmountString, so it stops here before
                // validation runs and no error is shown.
                if (Double.valueOf(getAmountString()) == 0) {
                    return;
                }
                if (!checkAmountValid()) {
                    return;
                }

                // checkAmountValid has already made sure selectedCard is not null. A NO_CARD
                // selection cannot withdraw and is sent to password verification and then card
                // binding.
                if (selectedCard.getBankCode() == "NO_CARD") {
                    payPasswordDialog = PasswordDialogHelper.showPayPasswordDialog(mContext, getString(R.string.add_band_card_account), null, new PasswordCallback<String>() {
                        @Override
                        public void apply(String password) {
                            verifyPayPassword(password, 0, integer -> openBindCard(integer));
                        }
                    });
                    return;
                }
                doWithdraw();
            }

            private void openBindCard(Integer i) {
                startActivity(new Intent(QuXianActivity.this, BindBankCard.class));
                finish();
            }
        });
    }

    private void initData() {
        // checkPayPasswordSet may call finish, but loadBankCards still starts its request straight
        // after.
        checkPayPasswordSet();
        loadBankCards();
    }

    /**
     * 判断用户输入金额是否符合规范
     */
    private boolean checkAmountValid() {

        if (channelRepair) {
            return false;
        }

        String amount = getAmountString();
        // Checks run in order: minimum, maximum, balance, then selection. The first failure shows
        // its message and stops, e.g. with a minimum of 1 an input of 0.5 shows only the minimum
        // error. A missing selection returns false without touching the error view.
        if (Double.valueOf(amount) < coreManager.getConfig().minWithdrawAmount) {
            errorMsgView.showError(getString(R.string.withdraw_min_limit_err, coreManager.getConfig().minWithdrawAmount));
            return false;
        }
        if (Double.valueOf(amount) > coreManager.getConfig().maxWithdrawAmount) {
            errorMsgView.showError(getString(R.string.withdraw_max_limit_err, coreManager.getConfig().maxWithdrawAmount));
            return false;
        }
        if (Double.valueOf(amount) > coreManager.getSelf().getBalance()) {
            errorMsgView.showError(getString(R.string.max_balance_err));
            return false;
        }
        if (selectedCard == null) {
            return false;
        }

        errorMsgView.hideError();
        return true;
    }

    /**
     * Empty text maps to "0"; otherwise the text is parsed as a BigDecimal and its trailing zeros
     * are stripped, e.g. "12.50" gives "12.5". toPlainString keeps "100" from turning into "1E+2".
     */
    private String getAmountString() {
        if (TextUtils.isEmpty(amountEdit.getText())) {
            return "0";
        }
        return new BigDecimal(amountEdit.getText().toString()).stripTrailingZeros()
                .toPlainString();
    }

    /**
     * 提现
     */
    private void doWithdraw() {
        // Formats the raw field text rather than getAmountString's value and stores the result in
        // the static formattedAmount for the later callbacks.
        String amount = amountEdit.getText().toString();
        formattedAmount = AmountFormatter.format(amount);
        if (selectedCard.getBankCode() == "ALIPAY") {

            // ALIPAY: the password dialog shows formattedAmount and hands the entered password to
            // authAlipay.
            PasswordDialogHelper.showPayPasswordDialog(this, getString(R.string.withdraw), formattedAmount, password -> authAlipay(password));
        } else if (selectedCard.getBankCode() == "WECHAT") {

            // WECHAT: sends an snsapi_userinfo auth request through the API registered in
            // onCreate; this screen closes right after sending and handles no response here.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            WXapi.sendReq(req);
            finish();

        } else {

            // Bank path: the fee is amount × withdrawFeeRate with two decimals, and the rate label
            // is the rate × 100. For example, 100 at a rate of 0.01 gives "￥1.00", and the label
            // shows "1.0%". feeLimit is withdrawFeeLimit formatted the same way.
            String fee = "￥" + String.format("%.2f", Double.valueOf(amount) * Double.valueOf(coreManager.getConfig().withdrawFeeRate));
            String feeLimit = "￥" + String.format("%.2f", Double.valueOf(coreManager.getConfig().withdrawFeeLimit));
            String feeRate = getString(R.string.fee) + " " + Double.valueOf(coreManager.getConfig().withdrawFeeRate) * 100 + "%";

            PasswordDialogHelper.showWithdrawPasswordDialog(mContext, mContext.getString(R.string.withdraw), formattedAmount, fee, feeLimit, feeRate, password -> submitWithdraw(password));

        }
    }

    /**
     * Authorization comes first, and withdrawAlipay runs only from its result callback, reusing
     * the same password.
     */
    private void authAlipay(String payPassword){
        AlipayHelper.auth(this, coreManager, payPassword, authResult ->
           withdrawAlipay(payPassword, authResult)
        );
    }

    /**
     * Withdraws the formattedAmount set by doWithdraw.
     */
    private void withdrawAlipay(String payPassword, String authResult)throws Exception {
        AlipayHelper.withdraw(this, coreManager, formattedAmount, payPassword);
    }

    /**
     * 二次验证密码后，正式提交支付请求
     */
    private void submitWithdraw(String payPassword) {
        // Relies on formattedAmount from doWithdraw, which opened the dialog that calls this.
        createWithdrawOrder(formattedAmount, payPassword);
    }

    private void loadBankCards() {
        HttpUtils.request().url(coreManager.getConfig().bankCardListUrl)
                .build()
                .execute(new ListCallback<BankCard>(BankCard.class) {
                    @Override
                    public void onResponse(ArrayResult<BankCard> result) {
                        if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                            // cardCount is taken from the server list alone. selectDefaultCard
                            // runs before the ALIPAY and WECHAT entries are appended, so only
                            // server cards can be its first choice.
                            bankCards = result.getData();
                            cardCount = bankCards.size();
                            if (bankCards == null) {
                                bankCards = new ArrayList<BankCard>();
                            }
                            selectDefaultCard();
                            // 添加支付宝到列表尾部
                            bankCards.add(new BankCard(getString(R.string.alipay_pay),"ALIPAY"));
                            // 添加微信到列表尾部
                            bankCards.add(new BankCard(getString(R.string.wechat_pay),"WECHAT"));
                        } else {
                            // On a failed or empty response bankCards stays null and nothing is
                            // selected, so checkAmountValid keeps returning false.
                            ToastUtil.showServerError(QuXianActivity.this);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetworkError(QuXianActivity.this);
                    }
                });
    }

    /**
     * Picks the default in priority order: the first server card if bank withdraw is on; otherwise
     * a new ALIPAY entry, then a WECHAT entry, then NO_CARD when bank is on with no cards. For
     * example, bank on with an empty list and Alipay on gives ALIPAY. With every flag off, nothing
     * is selected.
     */
    private void selectDefaultCard() {
        // 默认选中第一张卡
        if (coreManager.getConfig().enableBankWithdraw == 1) {
            if (bankCards != null && bankCards.size() > 0) {
                showSelectedCard(bankCards.get(0));
                return;
            }
        }
        // 没有可选的银行卡时，优先选中支付宝通道
        if (coreManager.getConfig().enableAlipayWithdraw == 1) {
            BankCard card = new BankCard(getString(R.string.alipay_pay),"ALIPAY");
            showSelectedCard(card);
        } else if (coreManager.getConfig().enableWechatWithdraw == 1) {
            BankCard card = new BankCard(getString(R.string.wechat_pay),"WECHAT");
            showSelectedCard(card);
        } else if (coreManager.getConfig().enableBankWithdraw == 1) {
            // 支付宝和微信都没开通的情况下，如果列表为空，需要显示绑定银行卡
            if (bankCards == null || bankCards.size() == 0) {
                BankCard card = new BankCard(getString(R.string.click_to_new_bank_card),"NO_CARD");
                showSelectedCard(card);
            }
        }
    }

    /**
     * 显示选中的银行卡
     */
    private void showSelectedCard(BankCard selectedCard) {
        // A null card is ignored and the previous selection is kept.
        if (selectedCard == null) {
            return;
        }
        this.selectedCard = selectedCard;
        // The label is the bank name followed directly by the last four digits, with no separator.
        channelText.setText(selectedCard.getBankName() + selectedCard.getBankCardLastFourNum());

        BankLogoLoader.load(bankLogo, selectedCard.getBankCode());
    }

    /**
     * 通过验证支付密码接口来做身份验证
     */
    public void verifyPayPassword(final String payPassword, final int passValue, final PasswordCallback<Integer> callback) {
        // The global progress dialog stays up until one of the callbacks dismisses it. The
        // password is encrypted with the user id and sent along with the access token.
        ProgressDialogHelper.show(this);
        HttpUtils.request().url(coreManager.getConfig().checkPayPasswordUrl)
                .param("access_token", coreManager.getSelfStatus().accessToken)
                .param("payPassword", PasswordEncryptor.encrypt(coreManager.getSelf().getUserId(), payPassword))
                .build()
                .execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        ProgressDialogHelper.dismiss();
                        // Both loaders are cleared before the result is read. On success the
                        // dialog closes and the callback receives passValue; on failure the dialog
                        // stays open with an error so the password can be entered again.
                        payPasswordDialog.dismissLoading();

                        if (Result.checkSuccess(QuXianActivity.this, result)) {
                            payPasswordDialog.dismiss();
                            callback.apply(passValue);
                        } else {
                            payPasswordDialog.showError(getString(R.string.error_pay_password));
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On a network error the callback never runs: the dialog closes, and a
                        // toast shows the exception message or a generic network text when that
                        // message is empty.
                        AppLogger.log("修改支付密码接口调用失败，", e);
                        ProgressDialogHelper.dismiss();
                        String msg = e.getMessage();
                        if (TextUtils.isEmpty(msg)) {
                            msg = getString(R.string.net_exception);
                        }
                        ToastUtil.showToast(QuXianActivity.this, msg);
                        payPasswordDialog.dismiss();
                    }
                });
    }

    /**
     * 创建一个提现订单
     */
    public void createWithdrawOrder(final String withdrawAmount, String payPassword) {
        // This progress dialog stays up until showError or a submitWithdrawOrder callback
        // dismisses it.
        ProgressDialogHelper.show(mContext);

        Map<String, String> params = new HashMap<>();
        params.put("amount", withdrawAmount);
        params.put("bankId", selectedCard.getId() + "");

        // signRequest gets the params and the amount joined directly to the card id. On failure it
        // calls showError; on success it calls submitWithdrawOrder with the signed params.
        PasswordDialogHelper.signRequest(mContext, payPassword, params, withdrawAmount + selectedCard.getId(), error -> showError(error), (signedParams, key) -> submitWithdrawOrder(signedParams, key));
    }

    private void showError(Throwable error) {
        ProgressDialogHelper.dismiss();
        // The error's message is inserted into the tip_pay_secure_place_holder text.
        ToastUtil.showToast(this, getString(R.string.tip_pay_secure_place_holder, error.getMessage()));
    }

    private void submitWithdrawOrder(Map<String, String> params, byte[] key) {
        HttpUtils.request().url(coreManager.getConfig().withdrawUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onResponse(ObjectResult<JSONObject> result) {
                        ProgressDialogHelper.dismiss();
                        // Only a successful result opens WithdrawSuccessActivity with the response
                        // data and closes this screen; otherwise the progress is cleared and the
                        // screen stays.
                        if (Result.checkSuccess(mContext, result)) {
                            WithdrawSuccessActivity.start(mContext, result.getData());
                            finish();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogHelper.dismiss();
                        ToastUtil.showServerError(mContext);
                    }
                });
    }
}
