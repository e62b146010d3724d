package com.sollator.inappbilling;

import com.android.billingclient.api.Purchase;

import java.util.List;

import app.billing.BillingResult;
import app.billing.PurchaseCallback;
import app.billing.PurchaseQuery;
import callbacks.QueryListener;
import payments.BillingResponse;
import playbilling.QueryParams;

/**
 * Queries subscription purchases only. setListener must run first, because the stored client is
 * used without a null check.
 */
public class SubscriptionPurchaseQuery implements PurchaseQuery {
    public android.support.v4.media.a_2 billingClient;

    @Override
    public void setListener(android.support.v4.media.a_2 billingClient) {
        this.billingClient = billingClient;
    }

    @Override
    public void queryPurchases(PurchaseCallback callback) {
        android.support.v4.media.a_2 client = billingClient;
        QueryParams.Builder builder = new QueryParams.Builder();
        // Only subscriptions are requested here; other product types are not returned by this
        // query.
        builder.productType = "subs";
        QueryParams queryParams = builder.build();

        client.z(queryParams, new QueryListener(callback, 19));
    }

    /**
     * Carries the whole purchase list; the base result gets a null second argument.
     */
    public static class SubscriptionQueryResult extends BillingResult {
        public List<Purchase> purchases;

        public SubscriptionQueryResult(BillingResponse billingResponse, List<Purchase> purchases) {
            super(billingResponse, null);
            this.purchases = purchases;
        }
    }
}
