/*
 * Draws each payment notification as a RecyclerView row, with a separate layout for each kind of
 * notification. getItemViewType turns the message's type number into a view-type code, and
 * onCreateViewHolder inflates the holder class and layout for that code. onBindViewHolder first
 * decrypts the content once. It then parses the content as JSON, into a bean class or a JSONObject
 * depending on the holder, and fills the row's text views. The message list belongs to the caller,
 * who adds to it and sends the notify calls.
 */
package com.sk.weichat.pay.sk;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.bean.CodePay;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.PayCertificate;
import com.sk.weichat.bean.Transfer;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.redpacket.Recharge;
import com.sk.weichat.bean.redpacket.Withdraw;
import com.sk.weichat.util.SecretKeyUtils;
import com.sk.weichat.util.ServerTimeUtil;
import com.sk.weichat.util.secure.AesUtils;
import com.sk.weichat.util.secure.chat.PacketKeyUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SKPayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the caller's own list, unless the caller passed null; in that case it is a new empty
     * list that nobody else holds.
     */
    private List<ChatMessage> messages;

    //精确两位小数
    private DecimalFormat moneyFormat;

    public SKPayAdapter(List<ChatMessage> messages) {
        this.messages = messages;
        // Pattern "0.00" always prints two decimals, e.g. 3.5 becomes "3.50" and 12 becomes
        // "12.00".
        moneyFormat = new DecimalFormat("0.00");
        if (this.messages == null) {
            this.messages = new ArrayList<>();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Codes come from getItemViewType; any code not matched below, which includes -1, falls
        // through to UnknownHolder.
        if (viewType == 0) {
            return new TransferBackHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_sk_pay_transfer_back, parent, false));
        } else if (viewType == 8) {
            return new RedpacketBackHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_redpacket_back, parent, false));
        } else if (viewType == 1) {
            return new PaymentHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_sk_pay_payment, parent, false));
        } else if (viewType == 2) {
            return new ReceiptHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_sk_pay_receipt, parent, false));
        } else if(viewType == 3) {
            return new PaymentCertificateHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_sk_pay_certificate, parent, false));
        } else if(viewType == 4){ //鎖定使用量
            return new ScanHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_sk_pay_scan_recharge, parent, false));
        } else if(viewType == 5) {
            // Codes 4 and 5 share ScanHolder but inflate different layouts; the bind step tells
            // them apart again by message type 78.
            return new ScanHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_sk_pay_scan_withdraw, parent, false));
        } else if(viewType == 6) {
            return new RechargeHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_pay_recharge, parent, false));
        } else if(viewType == 7) {
            return new WithdrawHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_pay_withdraw, parent, false));
        } else if(viewType == -2) {
            // Code -2 (message type -1) gets a holder with no views, and nothing is bound to it.
            return new NoticeHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_default_notice, parent, false));
        } else {
            return new UnknownHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_sk_pay_unkonw, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatMessage message = messages.get(position);
        // Content not yet decrypted is decrypted in place with a key derived from the packet id,
        // and the message is flagged as decrypted. If decryption throws, the stack trace is
        // printed and the content is parsed below exactly as it was.
        if (!TextUtils.isEmpty(message.getContent()) && !message.isDecrypted()) {
            String key = PacketKeyUtils.getPacketKey(message.getPacketId());
            try {
                message.setContent(AesUtils.decrypt(message.getContent(), SecretKeyUtils.createKey(key)));
                // The decrypted text replaces the content in the shared message object, and this
                // flag stops a later rebind from decrypting it a second time.
                message.setDecrypted(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (holder instanceof TransferBackHolder) {
            //退款通知
            Transfer backTransfer = JSON.parseObject(message.getContent(), Transfer.class);
            TransferBackHolder backHolder = (TransferBackHolder)holder;
            // The notify time comes from the message itself, while the two dates below come from
            // the parsed payload.
            backHolder.notifyTimeTv.setText(ServerTimeUtil.formatDateTime(message.getTimeSend()));
            backHolder.moneyTv.setText("￥" + moneyFormat.format(backTransfer.getMoney()));
            // The friend is looked up by the payload's userId and toUserId; if none is found, the
            // reason view is left as it was.
            Friend friend = FriendDao.getInstance().getFriend(backTransfer.getUserId(), backTransfer.getToUserId());
            if (friend != null) {
                // The remark name is used when it is non-empty; otherwise the nickname is used.
                String name = TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName();
                backHolder.reasonTv.setText(MyApplication.getInstance().getString(R.string.transfer_back_reason_out_time, name));
            }
            //转账超时时间
            backHolder.backTimeTv.setText(ServerTimeUtil.formatDateTime(backTransfer.getOutTime() * 1000L));
            // Payload times are multiplied by 1000 before formatting, e.g. 1,000 becomes
            // 1,000,000; the L suffix makes the product a long.
            backHolder.transferTimeTv.setText(ServerTimeUtil.formatDateTime(backTransfer.getCreateTime() * 1000L));
            // The chat-time row is hidden whenever the formatter returns an empty string.
            setTextOrHide(ServerTimeUtil.formatChatTime(message.getTimeSend()), backHolder.timeTv);
        } else if (holder instanceof RedpacketBackHolder) {
            //红包退款通知
            JSONObject backRp = JSON.parseObject(message.getContent());
            RedpacketBackHolder backHolder = (RedpacketBackHolder)holder;
            // This branch reads a plain JSONObject, not a bean, and formats the "money" field to
            // two decimals.
            backHolder.moneyTv.setText("￥" + moneyFormat.format(backRp.getDouble("money")));
            backHolder.reasonTv.setText(backRp.getString("reason"));
            backHolder.backTimeTv.setText(ServerTimeUtil.formatDateTime(backRp.getLong("time") * 1000L));
            backHolder.sendTimeTv.setText(ServerTimeUtil.formatDateTime(backRp.getLong("sendTime") * 1000L));
            setTextOrHide(ServerTimeUtil.formatChatTime(message.getTimeSend()), backHolder.timeTv);
        } else if (holder instanceof PaymentHolder) {
            //已支付
            CodePay codePay = JSON.parseObject(message.getContent(), CodePay.class);
            PaymentHolder paymentHolder = (PaymentHolder)holder;
            // Here the money value is appended as it is, without moneyFormat, as also happens in
            // the receipt, certificate and scan branches.
            paymentHolder.moneyTv.setText("￥" + codePay.getMoney());
            paymentHolder.timeTv.setText(ServerTimeUtil.formatDateTime(codePay.getCreateTime() * 1000L));
            // Type 1 shows the toUserName and any other type shows the userName; the receipt
            // branch below swaps the two.
            if (codePay.getType() == 1) {
                paymentHolder.userTv.setText(codePay.getToUserName());
            } else {
                paymentHolder.userTv.setText(codePay.getUserName());
            }
        } else if (holder instanceof ReceiptHolder) {
            //已到账
            CodePay codePay = JSON.parseObject(message.getContent(), CodePay.class);
            ReceiptHolder receiptHolder = (ReceiptHolder)holder;
            receiptHolder.moneyTv.setText("￥" + codePay.getMoney());
            receiptHolder.timeTv.setText(ServerTimeUtil.formatDateTime(codePay.getCreateTime() * 1000L));
            // This is the reverse of the payment branch: type 1 shows the payer's userName and any
            // other type shows the toUserName.
            if (codePay.getType() == 1) {
                receiptHolder.userTv.setText(codePay.getUserName());
            } else {
                receiptHolder.userTv.setText(codePay.getToUserName());
            }
        } else if (holder instanceof PaymentCertificateHolder) {
            //付款证明
            PayCertificate certificate = JSON.parseObject(message.getContent(), PayCertificate.class);
            PaymentCertificateHolder certificateHolder = (PaymentCertificateHolder)holder;
            certificateHolder.moneyTv.setText("￥" + certificate.getMoney());
            certificateHolder.userTv.setText(certificate.getName());
        } else if (holder instanceof ScanHolder) {
            // Message type 78 is parsed as a Recharge; every other type reaching ScanHolder, which
            // by the mapping means 79, is parsed as a Withdraw.
            if (message.getType() == 78) {
                //鎖定使用量
                Recharge recharge = JSON.parseObject(message.getContent(), Recharge.class);
                ScanHolder scanHolder = (ScanHolder)holder;
                scanHolder.moneyTv.setText("￥" + recharge.getMoney());
                scanHolder.typeTv.setText(recharge.getType());
                scanHolder.stateTv.setText(recharge.getStatus());
                scanHolder.timeTv.setText(ServerTimeUtil.formatDateTime(recharge.getCreateTime() * 1000L));
            } else {
                //申请提现
                Withdraw withdraw = JSON.parseObject(message.getContent(), Withdraw.class);
                ScanHolder scanHolder = (ScanHolder)holder;
                scanHolder.moneyTv.setText("￥" + withdraw.getMoney());
                // The withdraw account can be absent, and then typeTv keeps its previous text.
                if (withdraw.getWithdrawAccount() != null) {
                    scanHolder.typeTv.setText(withdraw.getWithdrawAccount().getType());
                }
                scanHolder.stateTv.setText(withdraw.getStatus());
                scanHolder.timeTv.setText(ServerTimeUtil.formatDateTime(withdraw.getCreateTime() * 1000L));
            }
        } else if(holder instanceof RechargeHolder){
            //網銀充值通知
            JSONObject recharge = JSON.parseObject(message.getContent());
            RechargeHolder rh = (RechargeHolder)holder;
            // A missing payTime is filled in with the device's current millisecond clock before it
            // is formatted.
            if(recharge.getLong("payTime")==null){
                recharge.put("payTime",System.currentTimeMillis());
            }
            rh.rechargeTimeTv.setText(ServerTimeUtil.formatFullTime(recharge.getLong("payTime")));
            rh.moneyTv.setText("￥" +moneyFormat.format(recharge.getDouble("money")));
            rh.typeTv.setText(recharge.getString("desc"));
            // Only status 1 shows "成功". Any other value, including a missing field (getIntValue
            // returns 0), shows "失败".
            rh.stateTv.setText(recharge.getIntValue("status")==1?"成功":"失败");
            rh.tradeNoTv.setText(recharge.getString("tradeNo"));
            setTextOrHide(ServerTimeUtil.formatChatTime(message.getTimeSend()), rh.timeTv);
        }else if(holder instanceof WithdrawHolder){
            //網銀提現通知
            JSONObject withdraw = JSON.parseObject(message.getContent());
            WithdrawHolder wh = (WithdrawHolder)holder;
            String cardNo = withdraw.getString("cardCode");
            // Keeps the last four characters of the card code, e.g. "ABCD1234" gives "1234".
            String subCardNo = cardNo.substring(cardNo.length() - 4,cardNo.length());
            // Shows the bank name followed by those four characters in parentheses.
            wh.bankTv.setText(withdraw.getString("bankName")+"("+subCardNo+")");
            wh.moneyTv.setText("￥" +moneyFormat.format(withdraw.getDouble("money")));
            wh.feeTv.setText("￥" + moneyFormat.format(withdraw.getDouble("fee")));
            wh.serviceFeeTv.setText("￥" + moneyFormat.format(withdraw.getDouble("serviceFee")));
            wh.withdrawTimeTv.setText(ServerTimeUtil.formatFullTime(withdraw.getLong("withdrawTime")));
            wh.stateTv.setText(withdraw.getString("resultStr"));
            wh.tradeNoTv.setText(withdraw.getString("tradeNo"));
            setTextOrHide(ServerTimeUtil.formatChatTime(message.getTimeSend()), wh.timeTv);
        } else if(!(holder instanceof NoticeHolder)) {
            //未知类型
            UnknownHolder unknownHolder = (UnknownHolder)holder;
            unknownHolder.contentTv.setText(message.getContent());
        }
    }

    /**
     * A null view is ignored. Empty or null content hides the view; otherwise the view is shown
     * and its text is set.
     */
    public void setTextOrHide(String content, TextView textView) {
        if (textView == null) return;
        if (!TextUtils.isEmpty(content)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(content);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    // 消息类型映射为列表项类型
    @Override
    public int getItemViewType(int position) {
        // Maps message type to view-type code: 89→0, 90/92→1, 91/93→2, 97→3, 78→4, 79→5, 98→6,
        // 99→7, 77→8, -1→-2; e.g. type 92 gives 1, a PaymentHolder.
        ChatMessage message = messages.get(position);
        if (message.getType() == 89) {
            return 0;
        } else if (message.getType() == 90 || message.getType() == 92) {
            return 1;
        } else if (message.getType() == 91 || message.getType() == 93) {
            return 2;
        } else if (message.getType() == 97) {
            return 3;
        } else if (message.getType() == 78) {
            return 4;
        } else if (message.getType() == 79) {
            return 5;
        } else if (message.getType() == 98) {
            return 6;
        } else if (message.getType() == 99) {
            return 7;
        } else if (message.getType() == 77) {
            return 8;
        } else if (message.getType() == -1) {
            return -2;
        }
        // No creation branch handles -1, so any unmapped type is shown as an UnknownHolder with
        // its raw content.
        return -1;
    }

    /**
     * 退款通知
     */
    class TransferBackHolder extends RecyclerView.ViewHolder {

        /**
         * Views are found once per inflated row and reused each time the holder is rebound.
         */
        TextView notifyTimeTv, moneyTv, reasonTv, backTimeTv, transferTimeTv, timeTv;

        public TransferBackHolder(View itemView) {
            super(itemView);
            notifyTimeTv = itemView.findViewById(R.id.sk_pay_transfer_notify_time_tv);
            moneyTv = itemView.findViewById(R.id.sk_pay_transfer_money_tv);
            reasonTv = itemView.findViewById(R.id.sk_pay_transfer_reason);
            backTimeTv = itemView.findViewById(R.id.sk_pay_transfer_back_time_tv);
            transferTimeTv = itemView.findViewById(R.id.sk_pay_transfer_transfer_time);
            // The id time_tv is shared by several layouts; each holder that has it uses it for the
            // chat-time row that setTextOrHide fills.
            timeTv = itemView.findViewById(R.id.time_tv);
        }
    }

    /**
     * 红包退款通知
     */
    class RedpacketBackHolder extends RecyclerView.ViewHolder {

        TextView moneyTv, reasonTv, backTimeTv, sendTimeTv, timeTv;

        public RedpacketBackHolder(View itemView) {
            super(itemView);
            moneyTv = itemView.findViewById(R.id.redpacket_back_money_tv);
            reasonTv = itemView.findViewById(R.id.redpacket_back_reason);
            backTimeTv = itemView.findViewById(R.id.redpacket_back_time_tv);
            sendTimeTv = itemView.findViewById(R.id.redpacket_back_send_time);
            timeTv = itemView.findViewById(R.id.time_tv);
        }
    }

    /**
     * 已付款
     */
    class PaymentHolder extends RecyclerView.ViewHolder {

        TextView moneyTv, userTv, timeTv;//付款金额,收款人,付款时间（文案:已付款时间）

        public PaymentHolder(View itemView) {
            super(itemView);
            moneyTv = itemView.findViewById(R.id.sk_pay_payment_money_tv);
            userTv = itemView.findViewById(R.id.sk_pay_payment_receipt_user_tv);
            timeTv = itemView.findViewById(R.id.sk_pay_payment_receipt_time_tv);
        }
    }

    /**
     * 收款
     */
    class ReceiptHolder extends RecyclerView.ViewHolder {

        TextView moneyTv, userTv, timeTv;//收款金额,付款人,收款時間（文案:已到賬時間）

        public ReceiptHolder(View itemView) {
            super(itemView);
            moneyTv = itemView.findViewById(R.id.sk_pay_receipt_money_tv);
            userTv = itemView.findViewById(R.id.sk_pay_receipt_payment_user_tv);
            timeTv = itemView.findViewById(R.id.sk_pay_receipt_payment_time_tv);
        }
    }

    /**
     * 付款证明
     */
    class PaymentCertificateHolder extends RecyclerView.ViewHolder {

        /**
         * The view ids are the same as in PaymentHolder, but they are looked up inside the
         * certificate layout.
         */
        TextView moneyTv, userTv;//付款金額,收款人

        public PaymentCertificateHolder(View itemView) {
            super(itemView);
            moneyTv = itemView.findViewById(R.id.sk_pay_payment_money_tv);
            userTv = itemView.findViewById(R.id.sk_pay_payment_receipt_user_tv);
        }
    }

    /**
     * 扫码
     */
    class ScanHolder extends RecyclerView.ViewHolder {

        TextView moneyTv, typeTv, stateTv, failTv, timeTv;//鎖定使用量/申请提现,充值类型/发起提现账号,状态,原因,时间
        /**
         * typeTv shows the recharge type for type 78 and the withdraw account type for other
         * types.
         */
        LinearLayout failLayout;//失敗原因

        public ScanHolder(View itemView) {
            super(itemView);
            moneyTv = itemView.findViewById(R.id.sk_scan_money_tv);
            typeTv = itemView.findViewById(R.id.sk_scan_type_tv);
            stateTv = itemView.findViewById(R.id.sk_scan_state_tv);
            failLayout = itemView.findViewById(R.id.sk_scan_fail_ll);
            failTv = itemView.findViewById(R.id.sk_scan_fail_tv);
            timeTv = itemView.findViewById(R.id.sk_scan_time_tv);
        }
    }

    /**
     * 網銀充值
     */
    class RechargeHolder extends RecyclerView.ViewHolder {

        TextView typeTv, stateTv, rechargeTimeTv, moneyTv, tradeNoTv, timeTv;//充值類型,充值状态,充值时间,充值金额,单号,通知时间

        public RechargeHolder(View itemView) {
            super(itemView);
            typeTv = itemView.findViewById(R.id.recharge_type_tv);
            stateTv = itemView.findViewById(R.id.recharge_state_tv);
            rechargeTimeTv = itemView.findViewById(R.id.recharge_time_tv);
            moneyTv = itemView.findViewById(R.id.recharge_money_tv);
            // trans_no_tv is the same id that WithdrawHolder uses for the trade number in its own
            // layout.
            tradeNoTv = itemView.findViewById(R.id.trans_no_tv);
            timeTv = itemView.findViewById(R.id.time_tv);
        }
    }

    /**
     * 網銀提現
     */
    class WithdrawHolder extends RecyclerView.ViewHolder {

        /**
         * The fee and service-fee views are each filled from their own field and formatted to two
         * decimals.
         */
        TextView bankTv, stateTv, withdrawTimeTv, moneyTv, feeTv, tradeNoTv, timeTv, serviceFeeTv;//提現銀行卡,提现状态,时间,实付金额,手续费(文案),单号,通知时间,提現服務費（文案）

        public WithdrawHolder(View itemView) {
            super(itemView);
            moneyTv = itemView.findViewById(R.id.withdraw_money_tv);
            feeTv = itemView.findViewById(R.id.withdraw_fee_tv);
            bankTv = itemView.findViewById(R.id.withdraw_bank_tv);
            stateTv = itemView.findViewById(R.id.withdraw_state_tv);
            withdrawTimeTv = itemView.findViewById(R.id.withdraw_time_tv);
            tradeNoTv = itemView.findViewById(R.id.trans_no_tv);
            timeTv = itemView.findViewById(R.id.time_tv);
            serviceFeeTv = itemView.findViewById(R.id.withdraw_service_fee_tv);
        }
    }

    /**
     * 通知
     */
    class NoticeHolder extends RecyclerView.ViewHolder {

        /**
         * This holder keeps no views, and onBindViewHolder leaves it unchanged.
         */
        public NoticeHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * 未知类型
     */
    class UnknownHolder extends RecyclerView.ViewHolder {
        /**
         * Only contentTv is written during binding, and it receives the message content as it
         * stands.
         */
        TextView contentTv, timeTv;
        public UnknownHolder(View itemView) {
            super(itemView);
            contentTv = itemView.findViewById(R.id.chat_content_tv);
            timeTv = itemView.findViewById(R.id.time_tv);
        }
    }
}
