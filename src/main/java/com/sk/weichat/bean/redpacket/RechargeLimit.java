package com.sk.weichat.bean.redpacket;

/**
 * The recharge limits of each channel (rechargeLimitUrl): the least and the most one recharge may
 * be, the most a day, and what is left of today's most (TodayMoney).
 */
public class RechargeLimit {
    private Double minAliPayRechargeAmount;
    private Double maxAliPayRechargeAmount;
    private Double dayMaxAliPayRechargeAmount;
    private Double aliPayTodayMoney;
    private Double minWeChatRechargeAmount;
    private Double maxWeChatRechargeAmount;
    private Double dayMaxWeChatRechargeAmount;
    private Double weChatTodayMoney;
    private Double minUnionPayRechargeAmount;
    private Double maxUnionPayRechargeAmount;
    private Double dayMaxUnionPayRechargeAmount;
    private Double unionPayTodayMoney;

    public Double getMinAliPayRechargeAmount() {
        return minAliPayRechargeAmount;
    }

    public void setMinAliPayRechargeAmount(Double minAliPayRechargeAmount) {
        this.minAliPayRechargeAmount = minAliPayRechargeAmount;
    }

    public Double getMaxAliPayRechargeAmount() {
        return maxAliPayRechargeAmount;
    }

    public void setMaxAliPayRechargeAmount(Double maxAliPayRechargeAmount) {
        this.maxAliPayRechargeAmount = maxAliPayRechargeAmount;
    }

    public Double getDayMaxAliPayRechargeAmount() {
        return dayMaxAliPayRechargeAmount;
    }

    public void setDayMaxAliPayRechargeAmount(Double dayMaxAliPayRechargeAmount) {
        this.dayMaxAliPayRechargeAmount = dayMaxAliPayRechargeAmount;
    }

    public Double getAliPayTodayMoney() {
        return aliPayTodayMoney;
    }

    public void setAliPayTodayMoney(Double aliPayTodayMoney) {
        this.aliPayTodayMoney = aliPayTodayMoney;
    }

    public Double getMinWeChatRechargeAmount() {
        return minWeChatRechargeAmount;
    }

    public void setMinWeChatRechargeAmount(Double minWeChatRechargeAmount) {
        this.minWeChatRechargeAmount = minWeChatRechargeAmount;
    }

    public Double getMaxWeChatRechargeAmount() {
        return maxWeChatRechargeAmount;
    }

    public void setMaxWeChatRechargeAmount(Double maxWeChatRechargeAmount) {
        this.maxWeChatRechargeAmount = maxWeChatRechargeAmount;
    }

    public Double getDayMaxWeChatRechargeAmount() {
        return dayMaxWeChatRechargeAmount;
    }

    public void setDayMaxWeChatRechargeAmount(Double dayMaxWeChatRechargeAmount) {
        this.dayMaxWeChatRechargeAmount = dayMaxWeChatRechargeAmount;
    }

    public Double getWeChatTodayMoney() {
        return weChatTodayMoney;
    }

    public void setWeChatTodayMoney(Double weChatTodayMoney) {
        this.weChatTodayMoney = weChatTodayMoney;
    }

    public Double getMinUnionPayRechargeAmount() {
        return minUnionPayRechargeAmount;
    }

    public void setMinUnionPayRechargeAmount(Double minUnionPayRechargeAmount) {
        this.minUnionPayRechargeAmount = minUnionPayRechargeAmount;
    }

    public Double getMaxUnionPayRechargeAmount() {
        return maxUnionPayRechargeAmount;
    }

    public void setMaxUnionPayRechargeAmount(Double maxUnionPayRechargeAmount) {
        this.maxUnionPayRechargeAmount = maxUnionPayRechargeAmount;
    }

    public Double getDayMaxUnionPayRechargeAmount() {
        return dayMaxUnionPayRechargeAmount;
    }

    public void setDayMaxUnionPayRechargeAmount(Double dayMaxUnionPayRechargeAmount) {
        this.dayMaxUnionPayRechargeAmount = dayMaxUnionPayRechargeAmount;
    }

    public Double getUnionPayTodayMoney() {
        return unionPayTodayMoney;
    }

    public void setUnionPayTodayMoney(Double unionPayTodayMoney) {
        this.unionPayTodayMoney = unionPayTodayMoney;
    }
}
