package com.sk.weichat.util.money;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money amounts as the app sends and shows them.
 */
public class AmountFormatter {

    /** A typed amount with two decimals, e.g. "5" gives "5.00" and "0.5" gives "0.50". */
    public static String format(String amount) {
        return new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
