/*
 * Stand-in for the app's server, its wallet calls: the balance, bank cards, the balance privacy
 * setting, recharge limits and recharge orders (cashier and UnionPay), and withdrawals with
 * their fee. The config's wallet switches (channels, withdraw limits and fee) are set here.
 */
package com.sk.weichat.stub;

import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.stub.Accounts.Account;
import com.sk.weichat.stub.StubServer.Failure;
import com.sk.weichat.stub.StubServer.Request;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WalletApi {
    public static final int CODE_NO_SUCH_CARD = 105001;
    public static final int CODE_AMOUNT_OUT_OF_LIMITS = 105002;
    public static final int CODE_BALANCE_NOT_ENOUGH = 105003;
    public static final int CODE_CHANNEL_CLOSED = 105004;

    /** Recharge channels: the type a recharge order names, and its limits. */
    public enum Channel {
        UNION_PAY("1", "UnionPay", 1, 10000, 15000),
        WE_CHAT("2", "WeChat", 1, 5000, 8000),
        ALI_PAY("3", "AliPay", 1, 5000, 8000);

        final String type;
        final String name;
        final double min;
        final double max;
        final double dayMax;

        Channel(String type, String name, double min, double max, double dayMax) {
            this.type = type;
            this.name = name;
            this.min = min;
            this.max = max;
            this.dayMax = dayMax;
        }

        static Channel of(String type) {
            for (Channel channel : values()) {
                if (channel.type.equals(type)) {
                    return channel;
                }
            }
            throw new Failure(StubServer.CODE_PARAM_MISSING, "Unknown recharge type " + type);
        }
    }

    /** A bound bank card; the server keeps its number, the app sees its last four digits. */
    public static class Card {
        public final String id;
        public final String bankName;
        public final String bankCode;
        public final String cardNo;

        Card(String id, String bankName, String bankCode, String cardNo) {
            this.id = id;
            this.bankName = bankName;
            this.bankCode = bankCode;
            this.cardNo = cardNo;
        }

        JSONObject toJson() {
            JSONObject json = new JSONObject(new LinkedHashMap<>());
            json.put("id", id);
            json.put("bankName", bankName);
            json.put("bankCode", bankCode);
            json.put("bankCardLastFourNum", cardNo.substring(cardNo.length() - 4));
            return json;
        }
    }

    /** A recharge order, unpaid until the payment service tells the server otherwise. */
    public static class Order {
        public final String id;
        public final String userId;
        public final Channel channel;
        public final double amount;
        public boolean paid;
        LocalDate paidOn;

        Order(String id, String userId, Channel channel, double amount) {
            this.id = id;
            this.userId = userId;
            this.channel = channel;
            this.amount = amount;
        }
    }

    private final StubServer server;
    private final Map<String, List<Card>> cards = new HashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    private int nextId = 1;

    WalletApi(StubServer server) {
        this.server = server;
        JSONObject config = server.config;
        config.put("openPayChannel", true);
        config.put("isOpenWithdraw", 1);
        for (String on : new String[]{"aliPayState", "weChatPayState", "unionPayState", "isOpenWxPay", "isOpenAliPay",
                "isOpenBankPay", "enableBankWithdraw", "enableAlipayWithdraw", "enableWechatWithdraw"}) {
            config.put(on, 1);
        }
        config.put("minWithdrawAmount", 10);
        config.put("maxWithdrawAmount", 20000);
        config.put("withdrawFeeRate", "0.01");
        config.put("withdrawFeeLimit", "2");

        server.route("user/balance", "balanceUrl", request -> balance(request.account()));
        server.route("bankcard/list", "bankCardListUrl", this::listCards);
        server.route("bankcard/unbind", "unbindBankCardUrl", this::unbindCard);
        server.route("user/settings/update", "privacySettingUrl", this::updateSettings);
        server.route("pay/recharge/limit", "rechargeLimitUrl", request -> limits(request.account()));
        server.route("pay/cashier", "cashierPayUrl", this::cashierOrder);
        server.route("pay/unionpay/order", "unionPayOrderUrl", this::unionPayOrder);
        server.route("pay/withdraw", "withdrawUrl", this::withdraw);
    }

    /** Binds a card to the account (the bank's binding is not part of the stand-in). */
    public synchronized Card addCard(Account account, String bankName, String bankCode, String cardNo) {
        Card card = new Card(String.valueOf(nextId++), bankName, bankCode, cardNo);
        cardsOf(account).add(card);
        return card;
    }

    public synchronized List<Card> cardsOf(Account account) {
        return cards.computeIfAbsent(account.userId, id -> new ArrayList<>());
    }

    /** The payment service's word that the order was paid: the money reaches the balance. */
    public void orderPaid(String orderId) {
        synchronized (server) {
            Order order = orders.get(orderId);
            if (!order.paid) {
                order.paid = true;
                order.paidOn = LocalDate.now();
                server.accounts.byId(order.userId).balance += order.amount;
            }
        }
    }

    private static JSONObject balance(Account account) {
        JSONObject json = new JSONObject();
        json.put("balance", account.balance);
        return json;
    }

    private Object listCards(Request request) {
        List<JSONObject> list = new ArrayList<>();
        for (Card card : cardsOf(request.account())) {
            list.add(card.toJson());
        }
        return list;
    }

    private Object unbindCard(Request request) {
        String cardId = request.require("cardId");
        if (!cardsOf(request.account()).removeIf(card -> card.id.equals(cardId))) {
            throw new Failure(CODE_NO_SUCH_CARD, "No such bank card");
        }
        return null;
    }

    private Object updateSettings(Request request) {
        request.account().settings.put("showBalance", Integer.parseInt(request.require("showBalance")));
        return null;
    }

    /** What the account has recharged through the channel today. */
    private double paidToday(Account account, Channel channel) {
        double paid = 0;
        for (Order order : orders.values()) {
            if (order.paid && order.userId.equals(account.userId) && order.channel == channel
                    && LocalDate.now().equals(order.paidOn)) {
                paid += order.amount;
            }
        }
        return paid;
    }

    private JSONObject limits(Account account) {
        JSONObject json = new JSONObject();
        for (Channel channel : Channel.values()) {
            json.put("min" + channel.name + "RechargeAmount", channel.min);
            json.put("max" + channel.name + "RechargeAmount", channel.max);
            json.put("dayMax" + channel.name + "RechargeAmount", channel.dayMax);
            String today = Character.toLowerCase(channel.name.charAt(0)) + channel.name.substring(1) + "TodayMoney";
            json.put(today, channel.dayMax - paidToday(account, channel));
        }
        return json;
    }

    /** A new unpaid order, within the channel's limits. */
    private Order newOrder(Request request, Channel channel) {
        Account account = request.account();
        double amount = Double.parseDouble(request.require("totalAmount"));
        if (amount < channel.min || amount > channel.max || amount > channel.dayMax - paidToday(account, channel)) {
            throw new Failure(CODE_AMOUNT_OUT_OF_LIMITS, "The amount is out of the channel's limits");
        }
        Order order = new Order("R" + nextId++, account.userId, channel, amount);
        orders.put(order.id, order);
        return order;
    }

    private Object cashierOrder(Request request) {
        Channel channel = Channel.of(request.require("type"));
        if (channel == Channel.UNION_PAY) {
            throw new Failure(CODE_CHANNEL_CLOSED, "The cashier takes WeChat or Alipay");
        }
        Order order = newOrder(request, channel);
        JSONObject json = new JSONObject(new LinkedHashMap<>());
        json.put("orderId", order.id);
        json.put("totalAmount", order.amount);
        json.put("type", channel.type);
        return json;
    }

    private Object unionPayOrder(Request request) {
        JSONObject json = new JSONObject();
        json.put("tn", newOrder(request, Channel.of(request.require("type"))).id);
        return json;
    }

    private void checkOpen(String channelSwitch) {
        if (server.config.getIntValue(channelSwitch) != 1) {
            throw new Failure(CODE_CHANNEL_CLOSED, "This withdraw channel is closed");
        }
    }

    /**
     * A withdrawal to a bound card (bankId) or to the Alipay account the user authorised
     * (alipayAuthCode), signed with the pay password over the amount and that card id or auth
     * code. The amount leaves the balance; the fee (the rate of the amount) and the service fee
     * (the config's withdrawFeeLimit, as the pay-password dialog shows it) are taken from it.
     */
    private Object withdraw(Request request) {
        String amountText = request.require("amount");
        String bankId = request.param("bankId");
        String target = bankId != null ? bankId : request.require("alipayAuthCode");
        Account account = server.pay.checkSigned(request, amountText + target);
        JSONObject json = new JSONObject(new LinkedHashMap<>());
        if (bankId != null) {
            checkOpen("enableBankWithdraw");
            Card card = cardsOf(account).stream().filter(c -> c.id.equals(bankId)).findFirst()
                    .orElseThrow(() -> new Failure(CODE_NO_SUCH_CARD, "No such bank card"));
            json.putAll(card.toJson());
        } else {
            checkOpen("enableAlipayWithdraw");
            json.put("bankName", "Alipay");
            json.put("bankCardLastFourNum", "");
        }
        double amount = Double.parseDouble(amountText);
        JSONObject config = server.config;
        if (amount < config.getDoubleValue("minWithdrawAmount") || amount > config.getDoubleValue("maxWithdrawAmount")) {
            throw new Failure(CODE_AMOUNT_OUT_OF_LIMITS, "The amount is out of the withdraw limits");
        }
        if (amount > account.balance) {
            throw new Failure(CODE_BALANCE_NOT_ENOUGH, "Your balance is not enough");
        }
        double fee = Math.round(amount * config.getDoubleValue("withdrawFeeRate") * 100) / 100.0;
        double serviceFee = config.getDoubleValue("withdrawFeeLimit");
        account.balance = Math.round((account.balance - amount) * 100) / 100.0;
        json.put("tradeNo", "W" + nextId++);
        json.put("amount", amountText);
        json.put("fee", String.format("%.2f", fee));
        json.put("serviceFee", String.format("%.2f", serviceFee));
        json.put("arrival", String.format("%.2f", amount - fee - serviceFee));
        json.put("balance", account.balance);
        return json;
    }
}
