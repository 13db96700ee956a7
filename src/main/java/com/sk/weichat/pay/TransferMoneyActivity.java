/*
 * Collects an amount and an optional remark for one recipient, runs the payment, and then
 * announces the created transfer as a chat message. The amount field is filtered as the user
 * types. The send click validates and formats the amount, and a pay-type chooser then routes
 * either to a password dialog that leads to a signed server request, or to a Yeepay flow whose
 * outcome arrives later through subscribed EventBus events. Both routes end in onTransferCreated,
 * which builds the message once, makes sure a friend record exists, and finishes the activity. The
 * amount and remark fields are shared state that every later step reads, so onSendClick must set
 * amount before a pay type is chosen.
 */
package com.sk.weichat.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sk.weichat.R;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.Transfer;
import com.sk.weichat.bean.event.EventTransfer;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.helper.PasswordDialogHelper;
import com.sk.weichat.helper.PayTypeHelper;
import com.sk.weichat.helper.ProgressDialogHelper;
import com.sk.weichat.helper.WalletHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.SessionState;
import com.sk.weichat.ui.me.accountsecurity.ChangePayPasswordActivity;
import com.sk.weichat.ui.me.redpacket.WxPayBlance;
import com.sk.weichat.ui.tool.ViewStyler;
import com.sk.weichat.ui.yeepay.YeepayTransferResultEvent;
import com.sk.weichat.ui.yeepay.YeepayTransferSuccessEvent;
import com.sk.weichat.util.AmountInputHelper;
import com.sk.weichat.util.money.AmountFormatter;
import com.sk.weichat.util.PreferenceUtil;
import com.sk.weichat.util.ServerTimeUtil;
import com.sk.weichat.util.StatusBarUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.LoadingDialog;
import com.sk.weichat.view.SelectionFrame;
import com.sk.weichat.view.VerifyDialog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

/**
 * 转账页面
 * 输入金额和描述
 */
public class TransferMoneyActivity extends BaseActivity {
    private ImageView avatarView;
    private TextView nameText;
    private Button sendButton;
    private EditText amountEdit;
    private TextView descText, editDescText;
    private TextView amountLabel;
    private LoadingDialog loadingDialog;
    /**
     * account is only filled by launchWithAccount; whether it is empty decides how
     * onTransferCreated delivers the message.
     */
    private String userId, nickName, account;

    /**
     * amount is the formatted value stored by onSendClick, and remark is set by the description
     * dialog; remark stays null until that dialog is confirmed.
     */
    private String amount, remark;
    /**
     * Several callers can reach onTransferCreated for one transfer: the server response and both
     * Yeepay event handlers.
     */
    private boolean transferSent = false; // 预防重复创建

    /**
     * No account extra is passed, so a created transfer is handed on as an EventTransfer rather
     * than sent from this screen.
     */
    public static void launch(Context ctx, String userId, String nickName) {
        Intent intent = new Intent(ctx, TransferMoneyActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("nickName", nickName);
        ctx.startActivity(intent);
    }

    /**
     * With an account extra, onTransferCreated saves and sends the chat message itself instead of
     * posting an event.
     */
    public static void launchWithAccount(Context ctx, String userId, String nickName, String account) {
        Intent intent = new Intent(ctx, TransferMoneyActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("nickName", nickName);
        intent.putExtra("account", account);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transfer_money);

        // The extras are read before the init calls because initViews uses nickName and userId for
        // the avatar and the name label.
        userId = getIntent().getStringExtra("userId");
        nickName = getIntent().getStringExtra("nickName");
        account = getIntent().getStringExtra("account");

        initTitleBar();
        initViews();
        initListeners();
        initAmountInput();
        // This runs after the views are built and may finish the activity at once, before the user
        // can type anything.
        checkPayPasswordSet();

        StatusBarUtil.init(this);
    }

    /**
     * 检查是否已设置支付密码，未设置则跳转设置页面
     */
    private void checkPayPasswordSet() {
        // The flag is stored per user id and defaults to true, so a missing key counts as a set
        // password; only an explicit false redirects to the password setup page.
        if (!PreferenceUtil.getBoolean(this,
                "isPayPasswordSet" + coreManager.getSelf().getUserId(), true)) {
            ToastUtil.showToast(this, R.string.tip_no_pay_password);
            startActivity(new Intent(this, ChangePayPasswordActivity.class));
            finish();
        }
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(TransferMoneyActivity.this::onBackClick);
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.transfer_money));
    }

    private void onBackClick(View view) {
        finish();
    }

    private void initViews() {
        avatarView = findViewById(R.id.tm_iv);
        nameText = findViewById(R.id.tm_tv);
        AvatarHelper.getInstance().displayAvatar(nickName, userId, avatarView, true);
        nameText.setText(nickName);
        sendButton = findViewById(R.id.transfer_btn);
        // The send button starts half transparent, and afterTextChanged raises it to full opacity
        // once any text exists; only the alpha changes, and clicks are still handled.
        sendButton.setAlpha(0.5f);
        amountLabel = findViewById(R.id.transfer_je_tv);
        amountLabel.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        descText = findViewById(R.id.transfer_desc_tv);
        editDescText = findViewById(R.id.transfer_edit_desc_tv);
        amountEdit = findViewById(R.id.et_transfer);
        AmountInputHelper.attach(amountEdit);
    }

    private void initListeners() {
        editDescText.setOnClickListener(TransferMoneyActivity.this::showDescDialog);
        ViewStyler.applyStyle(this, sendButton);
        sendButton.setOnClickListener(TransferMoneyActivity.this::onSendClick);
    }

    private void showDescDialog(View v) {
        VerifyDialog verifyDialog = new VerifyDialog(mContext);
        // The dialog is prefilled with the current remark and limited to 10 characters.
        verifyDialog.setContent(getString(R.string.transfer_money_desc), getString(R.string.transfer_desc_max_length_10),
                remark, 10, new VerifyDialog.OnVerifyListener() {
                    @Override
                    public void onConfirm(String text) {
                        remark = text;
                        // An empty confirmation clears and hides the remark, and restores the
                        // label of the edit link to its original text.
                        if (TextUtils.isEmpty(remark)) {
                            descText.setText("");
                            descText.setVisibility(View.GONE);
                            editDescText.setText(getString(R.string.transfer_money_desc));
                        } else {
                            descText.setText(text);
                            descText.setVisibility(View.VISIBLE);
                            editDescText.setText(getString(R.string.transfer_modify));
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        verifyDialog.setOkButton(R.string.sure);
        Window window = verifyDialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        verifyDialog.show();
    }

    /**
     * 点击转账
     */
    private void onSendClick(View view) {
        amount = amountEdit.getText().toString().trim();
        // A trimmed amount that is empty or parses to zero or less shows the prompt. For example,
        // "0.00" is rejected, while "12.5" passes, is formatted, and goes on to the pay-type
        // chooser.
        if (TextUtils.isEmpty(amount) || Double.parseDouble(amount) <= 0) {
            Toast.makeText(mContext, getString(R.string.transfer_input_money), Toast.LENGTH_SHORT).show();
        } else {
            // The formatted value is what the password dialog shows, what the signed request
            // sends, and what the chat message carries.
            amount = AmountFormatter.format(amount);
            PayTypeHelper.selectPayType(mContext, TransferMoneyActivity.this::onPayTypeChosen);
        }
    }

    /**
     * 支付方式选择后回调
     */
    private void onPayTypeChosen(PayTypeHelper.PayType payType) {
        // Only the DEFAULT and YEEPAY pay types are acted on.
        switch (payType) {
            case DEFAULT:
                // The password entered in the dialog flows to doTransfer, and from there into
                // submitTransfer together with the stored amount and remark.
                PasswordDialogHelper.showPayPasswordDialog(TransferMoneyActivity.this, getString(R.string.transfer_money_to_someone, nickName), amount, TransferMoneyActivity.this::doTransfer);
                break;
            case YEEPAY:
                // Here the Yeepay flow takes over, and its outcome returns through
                // onPayResultEvent or onYeepayResultEvent.
                WalletHelper.startYeepayTransfer(mContext, coreManager, userId, amount, remark);
                break;
        }
    }

    private void doTransfer(String payPass) {
        submitTransfer(amount, remark, payPass);
    }

    private void initAmountInput() {
        //打开软键盘
        amountEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                amountEdit.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
        amountEdit.setOnFocusChangeListener(TransferMoneyActivity::onAmountFocusChange);
        amountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action hides the keyboard and consumes the event.
                hideKeyboard();//关闭软键盘
                return true;
            }
        });
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The input is cut to two decimals. For example, with "12.345" the dot sits at
                // index 2, so 6 - 1 - 2 = 3 > 2, and the text becomes "12.34" with the cursor at
                // the end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        amountEdit.setText(s);
                        amountEdit.setSelection(s.length());
                    }
                }
                // A leading dot gets a zero in front. For example, ".5" becomes "0.5" and the
                // cursor is placed after the zero.
                if (!TextUtils.isEmpty(s) && s.toString().trim().substring(0, 1).equals(".")) {
                    s = "0" + s;
                    amountEdit.setText(s);
                    amountEdit.setSelection(1);
                }

                // A leading zero followed by anything other than a dot is cut back to "0", so "05"
                // becomes "0". The early return skips nothing further in this callback, but
                // setText fires the watcher again.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        amountEdit.setText(s.subSequence(0, 1));
                        amountEdit.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (s.toString().length() > 0) {
                    sendButton.setAlpha(1.0f);
                } else {
                    sendButton.setAlpha(0.5f);
                }
            }
        });
        amountEdit.setOnClickListener(TransferMoneyActivity::onAmountClick);
    }

    private static void onAmountFocusChange(View v, boolean hasFocus) {
    }

    private static void onAmountClick(View v) {
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is active and a focused view with a
        // window token exists.
        if (imm != null && imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        windowFocused = true;
    }

    private boolean windowFocused = false;

    /**
     * The request is built only for a logged-in user and otherwise returns without feedback. The
     * signing string joins userId, amount and remark, with an empty string for a null remark; for
     * example, "100" + "5.00" + null gives "1005.00". signRequest is handed onSubmitError for
     * failures and sendTransferRequest for continuing.
     */
    public void submitTransfer(String amount, String description, String password) {
        if (!coreManager.isLogin()) {
            return;
        }
        // The progress dialog opened here is dismissed by onSubmitError or by either HTTP
        // callback.
        ProgressDialogHelper.show(mContext);

        Map<String, String> map = new HashMap<String, String>();
        map.put("toUserId", userId);
        map.put("money", amount);
        // remark is left out of the parameters when it is null or empty.
        if (!TextUtils.isEmpty(description)) {
            map.put("remark", description);
        }
        PasswordDialogHelper.signRequest(TransferMoneyActivity.this, password, map, "" + userId + amount + (description == null ? "" : description), TransferMoneyActivity.this::onSubmitError, TransferMoneyActivity.this::sendTransferRequest);
    }

    private void onSubmitError(Throwable e) {
        ProgressDialogHelper.dismiss();
        // The exception message is inserted into the pay-security placeholder text.
        ToastUtil.showToast(this, getString(R.string.tip_pay_secure_place_holder, e.getMessage()));
    }

    private void sendTransferRequest(Map<String, String> params, byte[] key) {
        HttpUtils.request().url(coreManager.getConfig().transferSendUrl).params(params).build().execute(new BaseCallback<Transfer>(Transfer.class) {
            @Override
            public void onResponse(ObjectResult<Transfer> result) {
                ProgressDialogHelper.dismiss();

                // On success, the id of the created transfer is passed on to build the chat
                // message.
                if (Result.checkSuccess(mContext, result)) {
                    String transferId = result.getData().getId();
                    onTransferCreated(transferId);
                } else if (result.getResultCode() == 104001) {
                    SelectionFrame dialog = new SelectionFrame(mContext);
                    dialog.setContent(getString(R.string.title_balance_not_enough),
                            getString(R.string.tip_is_pay),
                            getString(R.string.cancel),
                            getString(R.string.recharge),
                            new SelectionFrame.ActionListener() {
                                @Override
                                public void onConfirm() {
                                    startActivity(new Intent(mContext, WxPayBlance.class));
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                    dialog.show();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // A network error only closes the progress dialog, so the user stays on this
                // screen and can try again.
                ProgressDialogHelper.dismiss();
            }
        });
    }

    private void onTransferCreated(String id) {
        // The check comes before any work, so a repeated call cannot create a second message or
        // touch the friend table again.
        if (transferSent) {
            return;
        }
        transferSent = true;
        ChatMessage chatMessage = new ChatMessage();
        // The message is type 29. It carries the amount as content, the remark in the file path
        // field, and the transfer id as the object id.
        chatMessage.setType(29);
        chatMessage.setFromUserId(coreManager.getSelf().getUserId());
        chatMessage.setFromUserName(coreManager.getSelf().getNickName());
        chatMessage.setToUserId(userId);
        chatMessage.setContent(amount);
        chatMessage.setFilePath(remark);
        chatMessage.setObjectId(id);

        SessionState.refresh();
        Friend friend = FriendDao.getInstance().getFriend(coreManager.getSelf()
                .getUserId(), userId);
        if (friend != null) {
            // An existing friend record with status 23 is changed to status 0.
            if (friend.getStatus() == 23) {
                FriendDao.getInstance().updateFriendStatus(friend.getOwnerId(), friend.getUserId(), 0);
            }
        }

        // 添加好友关系
        if (friend == null) {
            // When no friend record exists, one is created from the recipient's id and nickname.
            FriendDao.getInstance().createFriend(userId, nickName);
        }

        // Without an account, the message is only posted on EventBus for a subscriber to handle.
        // With an account, it is marked decrypted, given a resend count for its type, a
        // 32-character packet id made from a UUID with its dashes removed, and the server time,
        // and is then saved locally before being sent.
        if (TextUtils.isEmpty(account)) {
            EventBus.getDefault().post(new EventTransfer(chatMessage));
        } else {
            chatMessage.setDecrypted(true);
            chatMessage.setReSendCount(ChatMessageDao.getResendCount(chatMessage.getType()));
            chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
            chatMessage.setTimeSend(ServerTimeUtil.now());

            ChatMessageDao.getInstance().saveMessage(coreManager.getSelf().getUserId(), userId, chatMessage);
            coreManager.sendChatMessage(userId, chatMessage);
        }
        // The activity finishes on both delivery paths.
        finish();
    }

    /**
     * A Yeepay success event goes through the same creation path, using the id carried by the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPayResultEvent(YeepayTransferSuccessEvent event) {
        // 支付成功
        onTransferCreated(event.id);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onYeepayResultEvent(YeepayTransferResultEvent event) {
        // The query result callback runs retryYeepayPayment, which creates the message with the
        // event's id.
        WalletHelper.queryTransferResult(mContext, coreManager, event.id, () -> retryYeepayPayment(event));
    }

    private void retryYeepayPayment(YeepayTransferResultEvent event) {
        onTransferCreated(event.id);
    }
}
