/*
 * Runs the wallet screen, which shows the balance, the bound bank cards followed by an add-card
 * row, and entries for recharge, withdrawal, real-name authentication and the pay password. On
 * create it builds the views, then fetches the server config (or falls back to the saved one) to
 * decide whether the withdrawal parts stay visible, and it listens for a self-data sync broadcast
 * so the certification badge can update. Every resume reloads the balance and the cards, and may
 * show an app notice. Adding a card first passes checkWithdrawAllowed; both adding and removing
 * need a server pay-password check, whose success callback starts the real bind or unbind. The
 * bankCards list is shared by reference with the adapter, so it is always changed in place and
 * then followed by a notify call.
 */
package com.sk.weichat.ui.me.redpacket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sk.weichat.AppLogger;
import com.sk.weichat.ConfigUrls;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.db.dao.UserDao;
import com.sk.weichat.bean.ConfigBean;
import com.sk.weichat.bean.PrivacySetting;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.event.EventNotifyByTag;
import com.sk.weichat.bean.redpacket.Balance;
import com.sk.weichat.bean.redpacket.BankCard;
import com.sk.weichat.helper.PasswordDialogHelper;
import com.sk.weichat.helper.ProgressDialogHelper;
import com.sk.weichat.helper.LoginSettingsHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.dialog.AppNoticeDialog;
import com.sk.weichat.ui.dialog.NoticeDialogListener;
import com.sk.weichat.ui.me.AuthenticationActivity;
import com.sk.weichat.ui.me.accountsecurity.ChangePayPasswordActivity;
import com.sk.weichat.util.StatusBarUtil;
import com.sk.weichat.util.PreferenceUtil;
import com.sk.weichat.util.BankLogoLoader;
import com.sk.weichat.util.ServerTimeUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.ViewFinder;
import com.sk.weichat.util.secure.PasswordEncryptor;
import com.sk.weichat.view.OneButtonDialog;
import com.sk.weichat.view.SelectionFrame;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 我的余额(我的钱包)界面
 */
public class WxPayBlance extends BaseActivity implements View.OnClickListener {

    /**
     * List of bound cards; its adapter always adds one extra row for adding a card after the real
     * cards.
     */
    private ListView bankCardList;

    /**
     * Password dialog shown for the current add or unbind. verifyPayPassword reads it in its reply
     * callbacks to show an error or close it, so it must be assigned before any verification reply
     * arrives.
     */
    private PayPasswordVerifyDialog payPasswordDialog;
    private BankCardAdapter bankCardAdapter;
    public static final String EMPTY_STRING = "";
    private TextView titleText;
    private TextView billText;
    private TextView balanceText;
    private TextView rechargeText;
    private TextView withdrawText;
    /**
     * Backing list owned by this activity and passed to BankCardAdapter by reference.
     * loadBankCards and unbindBankCard change it in place, so the adapter sees each change after
     * notifyDataSetChanged.
     */
    private List<BankCard> bankCards = new ArrayList<>();
    /**
     * Always two decimals: 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    private DecimalFormat balanceFormat = new DecimalFormat("0.00");
    /**
     * Checked shows the amount and unchecked shows "******"; its state also sets the server-side
     * showBalance privacy flag.
     */
    private ToggleButton eyeToggle;
    private TextView safeFlagText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay_blance);

        // Title bar and views must exist before loadConfig, because its reply hides views found by
        // id and uses bankCardList.
        initTitleBar();
        initViews();
        loadConfig();
        StatusBarUtil.init(this);
        // Registered here and removed in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gybixin.imsync_self_data_notify");
        registerReceiver(syncReceiver, filter);
    }

    /**
     * On the sync broadcast it fetches the user again, so the certification badge can switch to
     * the safe state without reopening the screen.
     */
    BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.gybixin.imsync_self_data_notify")) {
                refreshUserInfo();
            }
        }
    };

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        Map<String, String> params = new HashMap<>();
        // The token of the logged-in user identifies whose data is returned.
        params.put("access_token", coreManager.getSelfStatus().accessToken);

        HttpUtils.request().url(coreManager.getConfig().userInfoUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<User>(User.class) {
                    @Override
                    public void onResponse(ObjectResult<User> result) {
                        if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                            User user = result.getData();
                            // The in-memory user is replaced only when the DAO save succeeds. The
                            // badge only ever switches toward the safe state here; an uncertified
                            // result leaves the current text unchanged.
                            if (UserDao.getInstance().save(user)) {
                                coreManager.setSelf(user); // 更新本地用户信息
                                if (coreManager.getSelf().getRealNameCertified() == 1) {
                                    safeFlagText.setText(getString(R.string.safe_tip));
                                    Drawable rightDrawable = mContext.getResources().getDrawable(R.mipmap.safe_icon);
                                    rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                                    safeFlagText.setCompoundDrawables(rightDrawable, null, null, null);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered. The catch swallows any such
        // error so that super.onDestroy still runs.
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            unregisterReceiver(syncReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Balance and cards are fetched again on every resume, so coming back from the recharge,
        // withdraw or bind screens shows fresh data.
        loadBalance();
        showNoticeDialog();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WxPayBlance.this.finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.my_purse));
        // The title's right-hand button opens the bill (consume record) screen.
        TextView consumeButton = (TextView) findViewById(R.id.tv_title_right);
        consumeButton.setText(R.string.bill);
        consumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WxPayBlance.this, MyConsumeRecordNew.class);
                startActivity(intent);
            }
        });
    }

    private void initViews() {
        bankCardList = (ListView) findViewById(R.id.bank_card_lv);
        // The adapter reports card taps and add-row taps through this listener, which starts the
        // unbind or the add flow.
        bankCardAdapter = new BankCardAdapter(this, bankCards, new OnBankCardActionListener() {
            @Override
            public void onUnbindCardClick(final int position) {
                // Unbinding goes through a confirm dialog, then the pay-password dialog, then the
                // server check, then the unbind request. The tapped position travels through
                // verifyPayPassword as passValue and comes back as row.
                new OneButtonDialog(mContext, getString(R.string.dialog_Relieve), new OneButtonDialog.OnDialogClickListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        payPasswordDialog = PasswordDialogHelper.showPayPasswordDialog(mContext, getString(R.string.un_bind_band_card_account), null, s -> verifyAndUnbind(position, s));
                    }

                    private void verifyAndUnbind(int index, String password) {
                        verifyPayPassword(password, index, row -> unbindCard(row));
                    }

                    private void unbindCard(Integer row) {
                        // row is the position captured when the row was bound. It indexes
                        // bankCards as the list stands when the check succeeds.
                        BankCard card = bankCards.get(row);
                        unbindBankCard(card);
                    }
                }).show();
            }

            @Override
            public void onAddCardClick() {
                addBankCard();
            }
        });
        bankCardList.setAdapter(bankCardAdapter);

        balanceText = (TextView) findViewById(R.id.myblance);
        rechargeText = (TextView) findViewById(R.id.chongzhi);
        withdrawText = (TextView) findViewById(R.id.quxian);
        safeFlagText = (TextView) findViewById(R.id.safe_flag);
        // The badge is set to the uncertified state only when needed; certified users keep the
        // layout's own text until refreshUserInfo runs.
        if (coreManager.getSelf().getRealNameCertified() != 1) {
            safeFlagText.setText(getString(R.string.un_auth));
            Drawable rightDrawable = mContext.getResources().getDrawable(R.mipmap.unsafe_icon);
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
            safeFlagText.setCompoundDrawables(rightDrawable, null, null, null);
        }
        // 根据后台设置，决定是否显示充值和提现入口
        boolean showChannel = false;
        // Recharge and withdraw entries show if either openPayChannel or showPayChannel is set. If
        // both are false, both entries are hidden.
        if (coreManager.getConfig().openPayChannel || coreManager.getConfig().showPayChannel) {
            showChannel = true;
        }
        rechargeText.setVisibility(showChannel ? View.VISIBLE : View.GONE);
        withdrawText.setVisibility(showChannel ? View.VISIBLE : View.GONE);

        eyeToggle = (ToggleButton) findViewById(R.id.tbEye);
        // The saved state is restored before the listener is attached, so setting it here does not
        // fire toggleBalanceVisibility or send a server update.
        restoreBalanceVisibility();

        eyeToggle.setOnCheckedChangeListener((button, checked) -> {
            toggleBalanceVisibility(button, checked);
        });

        findViewById(R.id.safe_flag_rl).setOnClickListener(this);
        findViewById(R.id.chong_zhi_ll).setOnClickListener(this);
        findViewById(R.id.quxian_ll).setOnClickListener(this);
        findViewById(R.id.tvPayPassword).setOnClickListener(view -> openChangePayPassword(view));
    }

    private void toggleBalanceVisibility(CompoundButton button, boolean checked) {
        // Shows the balance cached on the in-memory user, without a new request. Then it sends "1"
        // or "0" under the showBalance key to the server.
        if (checked) {
            balanceText.setText(balanceFormat.format(coreManager.getSelf().getBalance()));
        } else {
            balanceText.setText("******");
        }

        updateShowBalanceSetting(SHOW_BALANCE_KEY, checked ? "1" : "0");
    }

    private void openChangePayPassword(View view) {
        Intent intent = new Intent(this, ChangePayPasswordActivity.class);
        startActivity(intent);
    }

    private void loadConfig() {
        // The config is fetched on every create and sent with no parameters.
        final String configUrl = ConfigUrls.getConfigUrl(mContext);
        Map<String, String> params = new HashMap<>();

        AppLogger.log("configUrl", configUrl);
        // Taken just before sending, so that calibrate gets both ends of the round trip.
        final long startTime = System.currentTimeMillis();
        HttpUtils.request().url(configUrl)
                .params(params)
                .buildWithOptions(true, true)
                .execute(new BaseCallback<ConfigBean>(ConfigBean.class) {
                    @Override
                    public void onResponse(ObjectResult<ConfigBean> result) {
                        // Clock calibration needs a reply. On the onError path the result is null,
                        // so calibration is skipped.
                        if (result != null) {
                            long endTime = System.currentTimeMillis();
                            ServerTimeUtil.calibrate(startTime, result.getCurrentTime(), result.getCurrentTime(),
                                    endTime);
                        }
                        ConfigBean configBean = null;
                        // Server config is used only with a non-null result, non-null data and a
                        // success code; anything else falls back to the saved config.
                        if (result != null && result.getData() != null && result.getResultCode() == Result.CODE_SUCCESS) {
                            Log.e("zq", "获取网络配置成功，使用服务端返回的配置并更新本地配置");
                            configBean = result.getData();
                            if (!TextUtils.isEmpty(configBean.getAddress())) {
                                // The cluster address is stored only when non-empty, so an empty
                                // value keeps the earlier one.
                                PreferenceUtil.putString(WxPayBlance.this, "cluster_area", configBean.getAddress());
                            }
                            // 更新最新 config 到 preference 里
                            coreManager.saveConfig(configBean);

                            // The app-wide cluster flag is true only when the server sends exactly
                            // 1.
                            MyApplication.isOpenCluster = configBean.getIsOpenCluster() == 1;
                        } else {
                            Log.e("zq", "获取网络配置失败，使用已经保存了的配置");
                            configBean = coreManager.getConfig();
                        }

                        // 更新部分界面配置
                        if (configBean != null) {
                            // Withdrawal parts stay only when isOpenWithdraw is exactly 1. Here
                            // they are only hidden, never made visible again.
                            if (configBean.getIsOpenWithdraw() != 1) {
                                // 隐藏提现相关
                                findViewById(R.id.quxian_ll).setVisibility(View.GONE);
                                findViewById(R.id.tvBankCard).setVisibility(View.GONE);
                                bankCardList.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Goes the failed-reply way: the kept config is applied.
                        onResponse(null);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.safe_flag_rl:  // 安全认证
                // A badge tap opens authentication only while the user is uncertified; for
                // certified users it does nothing.
                if (coreManager.getSelf().getRealNameCertified() != 1) {
                    Intent intent = new Intent(this, AuthenticationActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.chong_zhi_ll://充值
                // Recharge passes the same gate as withdraw: the user must be certified and have a
                // pay password set.
                if (!checkWithdrawAllowed()) {
                    return;
                }

                // Any one of the WeChat, Alipay or bank pay flags equal to 1 opens the recharge
                // screen. With all three at 0, a maintenance toast shows for 1600 ms.
                if (coreManager.getConfig().isOpenWxPay == 1 || coreManager.getConfig().isOpenAliPay == 1 || coreManager.getConfig().isOpenBankPay == 1) {
                    Intent addIntent = new Intent(this, WxPayAdd.class);
                    startActivity(addIntent);
                } else {
                    ToastUtil.showToast(mContext, getString(R.string.channel_repairsing), 1600L);
                }
                break;
            case R.id.quxian_ll://提现
                if (!checkWithdrawAllowed()) {
                    return;
                }

                Intent i = new Intent(WxPayBlance.this, QuXianActivity.class);
                startActivity(i);
                break;
        }
    }

    /**
     * Removes one card on the server by its id. A blocking progress dialog covers the request and
     * is closed on both reply and error.
     */
    private void unbindBankCard(final BankCard bankCard) {
        Map<String, String> params = new HashMap<>();
        params.put("cardId", bankCard.getId());

        ProgressDialogHelper.show(this);
        HttpUtils.request().url(coreManager.getConfig().unbindBankCardUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<Balance>(Balance.class) {
                    @Override
                    public void onResponse(ObjectResult<Balance> result) {
                        ProgressDialogHelper.dismiss();
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            // List.remove(Object) drops the first element equal to the card read
                            // before the request, rather than going by index.
                            bankCards.remove(bankCard);
                            bankCardAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showServerError(WxPayBlance.this);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogHelper.dismiss();
                        ToastUtil.showNetworkError(WxPayBlance.this);
                    }
                });
    }

    /**
     * Privacy parameter name sent with "1" or "0" when the eye toggle changes.
     */
    private static final String SHOW_BALANCE_KEY = "showBalance";
    /**
     * Kept in a field so that the dialog's own confirm callback can close it.
     */
    AppNoticeDialog noticeDialog;

    private static final int TYPE_BIND_CARD = 1;
    private static final int TYPE_UNBIND_CARD = 2;

    private void addBankCard() {
        if (!checkWithdrawAllowed()) {
            return;
        }
        // Opens the password dialog only after the gate passes; a correct password then leads to
        // the bind screen.
        payPasswordDialog = PasswordDialogHelper.showPayPasswordDialog(mContext, getString(R.string.add_band_card_account), null, s -> bindCardAfterVerify(s));
    }

    private void bindCardAfterVerify(String password) {
        // passValue 0 carries no meaning here; startBindBankCard ignores the value it gets back.
        verifyPayPassword(password, 0, integer -> startBindBankCard(integer));
    }

    private void startBindBankCard(Integer integer) {
        Intent intent = new Intent(this, BindBankCard.class);
        startActivity(intent);
    }

    /**
     * 未实名认证或未设置支付密码时，显示提示Dialog
     *
     * @return true，表示可以继续操作, false，表示不可以
     */
    private boolean checkWithdrawAllowed() {
        // The pay-password flag is stored per user id. A missing key reads as true, so an unknown
        // state does not block the user.
        boolean hasPasswordSet = PreferenceUtil.getBoolean(this, "isPayPasswordSet" + coreManager.getSelf().getUserId(), true);
        SelectionFrame selectionFrame = new SelectionFrame(this);

        // Certification is checked first, so an uncertified user with no pay password sees only
        // the authentication prompt.
        if (coreManager.getSelf().getRealNameCertified() != 1) {
            selectionFrame.setContent(getString(R.string.prompt_title), getString(R.string.un_auth_tip),
                    getString(R.string.cancel), getString(R.string.go_auth), new SelectionFrame.ActionListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(WxPayBlance.this, AuthenticationActivity.class);
                            startActivity(intent);
                        }
                    });
            selectionFrame.show();
            return false;
        }

        if (!hasPasswordSet) {
            selectionFrame.setContent(getString(R.string.prompt_title), getString(R.string.tip_no_pay_password),
                    getString(R.string.cancel), getString(R.string.sure), new SelectionFrame.ActionListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(mContext, ChangePayPasswordActivity.class);
                            startActivity(intent);
                            // Confirming the no-password prompt opens pay-password setup and also
                            // finishes this screen.
                            finish();
                        }
                    });
            selectionFrame.show();
            return false;
        }

        return true;
    }

    private void loadBalance() {
        Map<String, String> params = new HashMap<>();
        // The token selects whose balance is returned.
        params.put("access_token", coreManager.getSelfStatus().accessToken);

        HttpUtils.request().url(coreManager.getConfig().balanceUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<Balance>(Balance.class) {
                    @Override
                    public void onResponse(ObjectResult<Balance> result) {
                        if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                            Balance balance = result.getData();
                            // Stored on the in-memory user, so opening the eye later shows this
                            // value without a new request.
                            coreManager.getSelf().setBalance(balance.getBalance());
                            // While the eye is closed the text stays "******"; the new value is
                            // written only when it is open.
                            if (eyeToggle.isChecked()) {
                                balanceText.setText(balanceFormat.format(balance.getBalance()));
                            }
                        } else {
                            ToastUtil.showServerError(WxPayBlance.this);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetworkError(WxPayBlance.this);
                    }
                });

        // The card request is sent right after the balance request is sent, not after its reply,
        // so the two run independently.
        loadBankCards();
    }

    /**
     * Delivered on the main thread. A "Withdraw_Success" tag reloads the balance and the cards;
     * other tags are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventNotify(EventNotifyByTag event) {
        if (TextUtils.equals(event.tag, "Withdraw_Success")) {
            // 提现成功，更新余额信息
            loadBalance();
        }
    }

    /**
     * Sends the pay password, encrypted with the user id, to the server. On success it closes the
     * dialog and hands passValue unchanged to the callback: the card index for unbind, 0 for add.
     */
    public void verifyPayPassword(String password,
                                  int passValue,
                                  PasswordDialogHelper.PasswordCallback<Integer> callback) {
        ProgressDialogHelper.show(this);
        HttpUtils.request().url(coreManager.getConfig().checkPayPasswordUrl)
                .param("access_token", coreManager.getSelfStatus().accessToken)
                .param("payPassword", PasswordEncryptor.encrypt(coreManager.getSelf().getUserId(), password))
                .build()
                .execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        ProgressDialogHelper.dismiss();
                        payPasswordDialog.dismissLoading();
                        // A wrong password keeps the dialog open with an error so the user can
                        // retry; only a network error closes it.
                        if (Result.checkSuccess(WxPayBlance.this, result)) {
                            payPasswordDialog.dismiss();
                            // pass verification
                            callback.apply(passValue);
                        } else {
                            payPasswordDialog.showError(getString(R.string.error_pay_password));
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        AppLogger.log("修改支付密码接口调用失败，", e);
                        ProgressDialogHelper.dismiss();
                        // Shows the exception message if it is non-empty; otherwise shows the
                        // generic network text.
                        String errorMsg = e.getMessage();
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = getString(R.string.net_exception);
                        }
                        ToastUtil.showToast(WxPayBlance.this, errorMsg);
                        payPasswordDialog.dismiss();
                    }
                });
    }

    /* 加载银行卡的逻辑
     **/
    public void loadBankCards() {

        // The card list request is sent without extra parameters.
        HttpUtils.request().url(coreManager.getConfig().bankCardListUrl)
                .build()
                .execute(new ListCallback<BankCard>(BankCard.class) {

                    @Override
                    public void onResponse(ArrayResult<BankCard> result) {
                        if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                            // Clears the list in place instead of replacing it, because the
                            // adapter holds this same instance; removeAll with itself as argument
                            // empties it.
                            if (bankCards.size() > 0) {
                                bankCards.removeAll(bankCards);
                            }
                            bankCards.addAll(result.getData());
                            bankCardAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showServerError(WxPayBlance.this);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetworkError(WxPayBlance.this);
                    }
                });
    }

    /**
     * Shows each card and then one trailing add-card row. For example, two cards give a count of
     * 3: rows 0 and 1 show cards and row 2 shows the add button. An empty list gives only the add
     * row.
     */
    private class BankCardAdapter extends BaseAdapter {

        private List<BankCard> cards;
        private Context context;
        private OnBankCardActionListener listener;

        public BankCardAdapter(Context context, List<BankCard> cards, OnBankCardActionListener listener) {
            this.cards = cards;
            this.context = context;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // +1 because of text add item "Add Card"
            return cards.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            return cards.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // Rows are recycled, so each branch below sets the visibility of both the card
                // block and the add button, resetting whatever the previous row left.
                view = LayoutInflater.from(context).inflate(R.layout.a_item_bank_card, viewGroup, false);
            }

            // bankCards and cards are the same list instance, so this test separates the card rows
            // from the final add row.
            if (i < bankCards.size()) {
                ImageView icon = (ImageView) ViewFinder.find(view, R.id.im_bank_logo);
                TextView bank_name = (TextView) ViewFinder.find(view, R.id.tv_bank_name);
                TextView bank_num = (TextView) ViewFinder.find(view, R.id.tv_bank_card);

                BankLogoLoader.load(icon, cards.get(i).getBankCode());
                // A new listener is set on every bind, so a recycled view always carries its
                // current position; tapping it starts the unbind flow.
                ViewFinder.find(view, R.id.m_bank_card_ll).setOnClickListener(new CardClickListener(i));
                bank_name.setText(cards.get(i).getBankName());
                bank_num.setText(cards.get(i).getDesBankCardNum());
                ViewFinder.find(view, R.id.m_bank_card_ll).setVisibility(View.VISIBLE);
                ViewFinder.find(view, R.id.bind_card).setVisibility(View.GONE);
            } else {
                ViewFinder.find(view, R.id.m_bank_card_ll).setVisibility(View.GONE);
                ViewFinder.find(view, R.id.bind_card).setVisibility(View.VISIBLE);
                ViewFinder.find(view, R.id.bind_card).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAddCardClick();
                    }
                });
            }

            return view;
        }

        /**
         * Holds the position from bind time and passes it to onUnbindCardClick when the listener
         * is set.
         */
        private class CardClickListener implements View.OnClickListener {
            private int position;

            public CardClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onUnbindCardClick(position);
                }
            }
        }
    }

    /**
     * Callbacks from the card adapter to the activity: one for tapping a bound card and one for
     * the add row.
     */
    public interface OnBankCardActionListener {
        void onUnbindCardClick(int position);

        void onAddCardClick();
    }

    /**
     * Reads the locally saved privacy settings. showBalance 1 shows the formatted cached balance;
     * any other value masks it.
     */
    private void restoreBalanceVisibility() {
        PrivacySetting privacySetting = LoginSettingsHelper.getSettings(this);
        if (privacySetting.getShowBalance() == 1) {
            eyeToggle.setChecked(true);
            balanceText.setText(balanceFormat.format(coreManager.getSelf().getBalance()));
        } else {
            eyeToggle.setChecked(false);
            balanceText.setText("******");
        }

    }

    /**
     * Sends the changed flag with the token and user id. It saves locally only on success, so a
     * failed request leaves the stored setting as it was even though the toggle has already moved.
     */
    private void updateShowBalanceSetting(String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", coreManager.getSelf().getUserId());

        params.put(key, value);

        HttpUtils.request().url(coreManager.getConfig().privacySettingUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        if (Result.checkSuccess(mContext, result)) {
                            PrivacySetting privacySetting = LoginSettingsHelper.getSettings(mContext);
                            // Integer.valueOf turns "1" or "0" back into 1 or 0, which matches the
                            // check in restoreBalanceVisibility.
                            privacySetting.setShowBalance(Integer.valueOf(value));
                            LoginSettingsHelper.saveSettings(mContext, privacySetting);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetworkError(mContext);
                    }
                });
    }

    private void showNoticeDialog() {
        // appNoticeShown is app-wide and is set only on confirm, so a dialog that is not confirmed
        // appears again on the next resume while a notice is configured.
        if (!MyApplication.appNoticeShown && !TextUtils.isEmpty(coreManager.getConfig().appNotice)) {
            // The notice text comes from the current config. Each resume that passes the check
            // builds a new dialog and replaces the field.
            noticeDialog = new AppNoticeDialog(this, coreManager.getConfig().appNotice, new NoticeDialogListener() {
                @Override
                public void onConfirm() {
                    // The null check guards the field the callback reads; confirming marks the
                    // notice as seen for the whole app before closing it.
                    if (noticeDialog != null) {
                        MyApplication.appNoticeShown = true;
                        noticeDialog.dismiss();
                    }
                }

                @Override
                public void onCancel() {
                }
            });
            noticeDialog.show();
        }
    }
}
