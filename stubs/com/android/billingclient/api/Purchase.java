// Stand-in for Play Billing's Purchase: a purchase the store account owns.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String purchaseToken;
    private final long purchaseTime;
    private final List<String> products;
    private final String orderId;
    private final boolean autoRenewing;

    /**
     * This constructor takes the fields themselves; Play Billing's Purchase is built from the
     * purchase JSON and its signature.
     */
    public Purchase(String purchaseToken, long purchaseTime, List<String> products, String orderId, boolean autoRenewing) {
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.products = products;
        this.orderId = orderId;
        this.autoRenewing = autoRenewing;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getOrderId() {
        return orderId;
    }

    /** Whether the subscription renews at the end of its period (it is not cancelled). */
    public boolean isAutoRenewing() {
        return autoRenewing;
    }
}
