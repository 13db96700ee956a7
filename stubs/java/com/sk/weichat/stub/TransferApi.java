/*
 * Stand-in for the app's server, its transfer calls: sending money to another user (out of the
 * sender's balance into a pending transfer) and receiving it (into the receiver's balance, once),
 * which the receiver is told by a notice from the payment account "10012", encrypted as the app's
 * payment-notice screen reads it.
 */
package com.sk.weichat.stub;

import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.stub.Accounts.Account;
import com.sk.weichat.stub.StubServer.Failure;
import com.sk.weichat.stub.StubServer.Request;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TransferApi {
    public static final int CODE_BALANCE_NOT_ENOUGH = 104001;
    /** The transfer is not waiting to be received (received already, or not yours). */
    public static final int CODE_NOT_RECEIVABLE = 104004;
    public static final int CODE_BAD_AMOUNT = 104005;
    /** The account the payment notices come from. */
    public static final String PAY_NOTICE_ACCOUNT = "10012";
    public static final int NOTICE_RECEIPT = 91;
    static final long OUT_TIME_SECONDS = 24 * 3600;

    private final StubServer server;
    /** By id; public fields as the app's Transfer reads them, times in seconds. */
    private final Map<String, Transfer> transfers = new LinkedHashMap<>();
    private int nextId = 1;

    public static class Transfer {
        public String id;
        public String userId;
        public String toUserId;
        public double money;
        public String remark;
        public long createTime;
        /** 1 waiting, 2 received, 3 refunded. */
        public int status = 1;
        public long receiptTime;
        public long outTime;
        public String tradeNo = "";
    }

    TransferApi(StubServer server) {
        this.server = server;
        server.route("transfer/send", "transferSendUrl", this::send);
        server.route("transfer/receive", "transferReceiveUrl", this::receive);
        // a transfer with a trade number (cloud wallet opened) is received through this one
        server.route("yeepay/transfer/receive", "yeepayTransferReceiveUrl", this::receive);
        // the friend calls' pending-transaction check counts these
        server.friends.pendingTransfers = this::pendingCount;
    }

    private Transfer send(Request request) {
        String toUserId = request.require("toUserId");
        String amount = request.require("money");
        String remark = request.param("remark");
        // signed as the app signs it: receiver, amount and remark
        Account sender = server.pay.checkSigned(request, toUserId + amount + (remark == null ? "" : remark));
        Account receiver = server.accounts.byId(toUserId);
        double money = parseMoney(amount);
        if (receiver == null || receiver == sender) {
            throw new Failure(CODE_NOT_RECEIVABLE, "No such user");
        }
        if (money > sender.balance) {
            throw new Failure(CODE_BALANCE_NOT_ENOUGH, "Balance too low");
        }
        sender.balance = cents(sender.balance - money);
        Transfer transfer = new Transfer();
        transfer.id = String.valueOf(nextId++);
        transfer.userId = sender.userId;
        transfer.toUserId = receiver.userId;
        transfer.money = money;
        transfer.remark = remark;
        transfer.createTime = System.currentTimeMillis() / 1000;
        transfer.outTime = transfer.createTime + OUT_TIME_SECONDS;
        transfers.put(transfer.id, transfer);
        return transfer;
    }

    private JSONObject receive(Request request) {
        Account receiver = request.account();
        Transfer transfer = transfers.get(request.require("id"));
        if (transfer == null || transfer.status != 1 || !transfer.toUserId.equals(receiver.userId)) {
            throw new Failure(CODE_NOT_RECEIVABLE, "This transfer cannot be received");
        }
        transfer.status = 2;
        transfer.receiptTime = System.currentTimeMillis() / 1000;
        receiver.balance = cents(receiver.balance + transfer.money);
        JSONObject receipt = new JSONObject();
        receipt.put("money", String.format(Locale.ROOT, "%.2f", transfer.money));
        receipt.put("createTime", transfer.receiptTime);
        receipt.put("type", 1);
        receipt.put("userName", server.accounts.byId(transfer.userId).nickName);
        receipt.put("toUserName", receiver.nickName);
        notice(receiver.userId, NOTICE_RECEIPT, receipt);
        JSONObject answer = new JSONObject();
        answer.put("time", transfer.receiptTime);
        return answer;
    }

    /** How many transfers the sender has made to the receiver that still wait to be received. */
    public int pendingCount(String fromUserId, String toUserId) {
        int count = 0;
        for (Transfer t : transfers.values()) {
            if (t.status == 1 && t.userId.equals(fromUserId) && t.toUserId.equals(toUserId)) {
                count++;
            }
        }
        return count;
    }

    /** Sends a payment notice of that type to the user; its content encrypted with its packet key. */
    private void notice(String toUserId, int type, JSONObject content) {
        String packetId = UUID.randomUUID().toString().replace("-", "");
        JSONObject message = new JSONObject();
        message.put("type", type);
        message.put("packetId", packetId);
        message.put("fromUserId", PAY_NOTICE_ACCOUNT);
        message.put("toUserId", toUserId);
        message.put("content", encrypt(content.toJSONString(), packetId));
        server.chat.deliver(toUserId, message);
    }

    /**
     * AES-128/CBC/PKCS5, Base64 of IV and cipher text; the key is the MD5 of the packet key, which
     * is the hex MD5 of the packet id.
     */
    public static String encrypt(String text, String packetId) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(Accounts.encode(packetId).getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] all = new byte[16 + body.length];
            System.arraycopy(iv, 0, all, 0, 16);
            System.arraycopy(body, 0, all, 16, body.length);
            return Base64.getEncoder().encodeToString(all);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static double parseMoney(String money) {
        try {
            double value = Double.parseDouble(money);
            if (value > 0 && value == cents(value)) {
                return value;
            }
        } catch (NumberFormatException ignored) {
            // answered below
        }
        throw new Failure(CODE_BAD_AMOUNT, "Invalid amount");
    }

    private static double cents(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
