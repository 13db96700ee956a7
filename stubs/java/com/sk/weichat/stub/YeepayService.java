/*
 * Stand-in for the Yeepay payment service behind WalletHelper (not available here): each
 * payment started through it ends unpaid, as if the user left its pages. Only a test's own call
 * (payNext) makes the next one report paid.
 */
package com.sk.weichat.stub;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class YeepayService {
    private static final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    private static boolean payNext;

    public interface Callback {
        void onResult(String orderId, boolean paid);
    }

    /** Starts a payment and answers at once with its new order id and whether it was paid. */
    public static synchronized void pay(Callback callback) {
        String orderId = UUID.randomUUID().toString().replace("-", "");
        boolean paid = payNext;
        payNext = false;
        if (paid) {
            paidOrders.add(orderId);
        }
        callback.onResult(orderId, paid);
    }

    public static boolean isPaid(String orderId) {
        return paidOrders.contains(orderId);
    }

    /** For tests: the next payment is paid. */
    public static synchronized void payNext() {
        payNext = true;
    }
}
