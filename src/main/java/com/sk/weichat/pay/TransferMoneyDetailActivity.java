/*
 * Shows the state of one transfer to either its sender or its receiver, and lets the receiver
 * claim it. onCreate parses a Transfer from a JSON extra, decides whether the current user is the
 * sender by comparing user ids, and for a sender looks up the receiver's display name. bindData
 * picks the icon, texts and button from the transfer's status, and it runs again after a
 * successful claim. A claim sends the transfer id either to the plain endpoint or, when a trade
 * number exists, to the Yeepay endpoint. Results go back to the chat through EventTransfer
 * messages keyed by messageId.
 */
package com.sk.weichat.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.R;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.Transfer;
import com.sk.weichat.bean.TransferReceive;
import com.sk.weichat.bean.event.EventTransfer;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.helper.ProgressDialogHelper;
import com.sk.weichat.helper.WalletHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.me.redpacket.WxPayBlance;
import com.sk.weichat.ui.tool.ViewStyler;
import com.sk.weichat.ui.yeepay.YeepayWallet;
import com.sk.weichat.util.ServerTimeUtil;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import okhttp3.Call;

/**
 * 转账详情页面
 * 转账方和收转账方能看到
 */
public class TransferMoneyDetailActivity extends BaseActivity {
    /**
     * The intent extra holding the transfer as a JSON string.
     */
    public static final String TRANSFER_DETAIL_EXTRA = "transfer_detail";
    /**
     * These are the types of the EventTransfer messages posted from this screen: RECEIVE comes
     * from the action text after the waiting period, and RECEIVED follows a successful claim.
     */
    public static final int MSG_TYPE_RECEIVE = 10001;
    public static final int MSG_TYPE_RECEIVED = 10002;

    private ImageView statusIcon;
    private TextView tip1Text, tip2Text, tip3Text, moneyText;
    private Button sureButton;
    private TextView time1Text, time2Text;

    /**
     * 消息ID，用于交易后更新消息状态
     */
    private String messageId;
    private Transfer transfer;
    private boolean isSender;
    private String receiverName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_money_detail);
        messageId = getIntent().getStringExtra("messageId");
        transfer = JSON.parseObject(getIntent().getStringExtra(TRANSFER_DETAIL_EXTRA), Transfer.class);
        // If parsing yields null, onCreate returns with only the layout set, and no data or
        // listeners are bound.
        if (transfer == null) {
            return;
        }
        // The current user is the sender when the transfer's user id equals their own id.
        isSender = TextUtils.equals(transfer.getUserId(), coreManager.getSelf().getUserId());
        if (isSender) {
            Friend friend = FriendDao.getInstance().getFriend(coreManager.getSelf()
                    .getUserId(), transfer.getToUserId());
            // The friend's remark name is used when it is set, and the nickname otherwise.
            receiverName = TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName();
        }
        initTitleBar();
        initViews();
        bindData();
        bindListeners();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(TransferMoneyDetailActivity.this::onBackClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void initViews() {
        statusIcon = findViewById(R.id.ts_status_iv);
        moneyText = findViewById(R.id.ts_money);
        tip1Text = findViewById(R.id.ts_tip1_tv);
        tip2Text = findViewById(R.id.ts_tip2_tv);
        tip3Text = findViewById(R.id.ts_tip3_tv);
        time1Text = findViewById(R.id.ts_time1_tv);
        sureButton = findViewById(R.id.ts_sure_btn);
        ViewStyler.applyStyle(this, sureButton);
        time2Text = findViewById(R.id.ts_time2_tv);
    }

    private void bindData() {
        // Hiding the button first matters because bindData runs again after a claim; only the
        // receiver of a status 1 transfer sees the button.
        sureButton.setVisibility(View.GONE);
        moneyText.setText(String.valueOf(transfer.getMoney()));
        // Times from the transfer are in seconds and are multiplied by 1000 before formatting.
        time1Text.setText(getString(R.string.transfer_time, ServerTimeUtil.formatDateTime(transfer.getCreateTime() * 1000L)));
        // 转账状态 1 等待收款 2 已收款 3退款
        if (transfer.getStatus() == 1) {
            statusIcon.setImageResource(R.drawable.ic_ts_status2);
            if(isSender){
                tip1Text.setText(getString(R.string.transfer_wait_receive1, receiverName));
                tip2Text.setText(getString(R.string.transfer_receive_status1));
                tip3Text.setText(getString(R.string.transfer_receive_click_status1));
            }else{
                sureButton.setVisibility(View.VISIBLE);
                tip1Text.setText(getString(R.string.transfer_push_receive1));
                tip2Text.setText(getString(R.string.transfer_push_receive2));
            }
            // 待领取
        } else if (transfer.getStatus() == 2) {
            // 已领取
            statusIcon.setImageResource(R.drawable.ic_ts_status1);
            if (isSender) {
                tip1Text.setText(getString(R.string.transfer_wait_receive2, receiverName));
                tip2Text.setText(getString(R.string.transfer_receive_status2));
                tip3Text.setVisibility(View.GONE);
            } else {
                tip1Text.setText(getString(R.string.transfer_push_receive3));
                tip2Text.setVisibility(View.GONE);
                tip3Text.setText(getString(R.string.transfer_receive_click_status2));
            }
            // The receipt time is shown only for status 2, which onReceived sets locally after a
            // claim.
            time2Text.setText(getString(R.string.transfer_receive_time, ServerTimeUtil.formatDateTime(transfer.getReceiptTime() * 1000L)));
        } else {
            // 退款
            statusIcon.setImageResource(R.drawable.ic_ts_status3);
            tip1Text.setText(getString(R.string.transfer_wait_receive3));
            if (isSender) {
                tip2Text.setText(getString(R.string.transfer_receive_status3));
                tip3Text.setText(getString(R.string.transfer_receive_click_status2));
            }
            time2Text.setText(getString(R.string.transfer_out_time, ServerTimeUtil.formatDateTime(transfer.getOutTime() * 1000L)));
        }
    }

    private void bindListeners() {
        // The third tip text doubles as the action link for this screen.
        tip3Text.setOnClickListener(TransferMoneyDetailActivity.this::onActionClick);
        sureButton.setOnClickListener(TransferMoneyDetailActivity.this::onSureClick);
    }

    private void onActionClick(View v) {
        if (transfer.getStatus() == 1) {
            // 转账创建10分钟内只提示剩余时间
            if (transfer.getCreateTime() + 600 > ServerTimeUtil.now() / 1000) {
                // For example, with createTime 1000 and server time 1300 seconds, 1600 > 1300
                // holds, and (1600 - 1300) / 60 = 5 minutes are shown.
                int minute = (int) (transfer.getCreateTime() + 600 - ServerTimeUtil.now() / 1000) / 60;
                ToastUtil.showToast(mContext, getString(R.string.transfer_receive_time_left, minute), 1600L);
                return;
            }
            // Once 600 seconds have passed, a RECEIVE message carrying this messageId is posted
            // and the screen closes.
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setType(MSG_TYPE_RECEIVE);
            chatMessage.setPacketId(messageId);
            EventBus.getDefault().post(new EventTransfer(chatMessage));
            finish();
            return;
        }
        // For any status other than 1, an empty trade number opens the balance page and a
        // non-empty one opens the Yeepay wallet.
        if (TextUtils.isEmpty(transfer.getTradeNo())) {
            startActivity(new Intent(mContext, WxPayBlance.class));
        } else {
            // 易宝支付订单
            YeepayWallet.start(mContext);
        }
    }

    /**
     * 点击按钮领取转账
     */
    private void onSureClick(View v) {
        ProgressDialogHelper.show(mContext);
        // The request starts 300 ms after the progress dialog is shown.
        sureButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestReceive(transfer);
            }
        }, 300);
    }

    private void requestReceive(Transfer transfer) {
        // 领取转账
        HashMap<String, String> params = new HashMap<>();
        // The method parameter shadows the field, but both refer to the same transfer here.
        params.put("id", transfer.getId());
        String url;
        // The trade number selects the endpoint. The Yeepay path first checks that the wallet is
        // ready and closes the progress dialog when it is not.
        if (TextUtils.isEmpty(transfer.getTradeNo())) {
            url = coreManager.getConfig().transferReceiveUrl;
        } else {
            // 易宝接口，先判断钱包是否可用
            if (!WalletHelper.checkWalletReady(mContext)) {
                ProgressDialogHelper.dismiss();
                return;
            }
            url = coreManager.getConfig().yeepayTransferReceiveUrl;
        }
        HttpUtils.request().url(url).params(params).build().execute(new BaseCallback<TransferReceive>(TransferReceive.class) {
            @Override
            public void onResponse(ObjectResult<TransferReceive> result) {
                ProgressDialogHelper.dismiss();
                // A claim counts as successful only with a success code and non-null data;
                // otherwise the server's message is shown.
                if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                    onReceived(result.getData());
                } else {
                    Toast.makeText(TransferMoneyDetailActivity.this,
                            result.getResultMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ProgressDialogHelper.dismiss();
                ToastUtil.showNetworkError(mContext);
            }
        });
    }

    private void onReceived(TransferReceive result) {
        // The local copy is marked as received with the server's time and redrawn, which hides the
        // button, and a RECEIVED message with messageId is then posted.
        transfer.setStatus(2);
        transfer.setReceiptTime(result.getTime());
        bindData();
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(MSG_TYPE_RECEIVED);
        chatMessage.setPacketId(messageId);
        EventBus.getDefault().post(new EventTransfer(chatMessage));
    }
}
