/*
 * Stand-in for the Sandpay cashier SDK's order of a WeChat mini-program payment (no registry
 * serves the SDK): the fields the app reads to open the mini program.
 */
package com.pay.paytypelibrary;

import java.io.Serializable;

public class OrderInfo implements Serializable {
    private String wxAppId;
    private String ghOriId;
    private String pathUrl;
    private String tokenId;
    private String miniProgramType;

    public String getWxAppId() {
        return wxAppId;
    }

    public String getGhOriId() {
        return ghOriId;
    }

    public String getPathUrl() {
        return pathUrl;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getMiniProgramType() {
        return miniProgramType;
    }
}
