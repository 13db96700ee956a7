package com.sk.weichat.bean.redpacket;

/**
 * A UnionPay order (unionPayOrderUrl): the transaction number the UnionPay client pays.
 */
public class SandpayResponse {
    private String tn;

    public String getTn() {
        return tn;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }
}
