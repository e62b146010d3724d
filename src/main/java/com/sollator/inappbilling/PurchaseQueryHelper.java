package com.sollator.inappbilling;

import android.app.Activity;

import com.android.billingclient.api.Purchase;

import app.billing.BillingResult;
import app.billing.PurchaseCallback;
import app.billing.PurchaseQuery;
import listeners.QueryResultListener;
import payments.BillingResponse;
import payments.ProductDetails;
import playbilling.QueryParams;

/**
 * Runs the same subscription query as SubscriptionPurchaseQuery, but the listener also receives
 * this helper, so results can reach the stored activity and listener.
 */
public class PurchaseQueryHelper implements PurchaseQuery {
    public final Activity activity;
    public final ProductDetails listener;
    public android.support.v4.media.a_2 billingClient;

    public PurchaseQueryHelper(
            Activity activity,
            ProductDetails listener,
            int IAB_SUBSCRIPTION_REDIRECT
    ) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void setListener(android.support.v4.media.a_2 billingClient) {
        this.billingClient = billingClient;
    }

    /**
     * A NullPointerException follows if setListener has not supplied a client yet.
     */
    @Override
    public void queryPurchases(PurchaseCallback callback) {
        android.support.v4.media.a_2 client = billingClient;
        QueryParams.Builder builder = new QueryParams.Builder();
        builder.productType = "subs";
        QueryParams queryParams = builder.build();
        client.z(queryParams, new QueryResultListener(this, callback, 9));
    }

    /**
     * Holds at most one purchase, unlike SubscriptionQueryResult, which keeps the whole list.
     */
    public static class PurchaseQueryResult extends BillingResult {
        public Purchase purchase;

        public PurchaseQueryResult(BillingResponse billingResponse, Purchase purchase) {
            super(billingResponse, null);
            this.purchase = purchase;
        }

        /**
         * Builds a result from the flag alone, with no purchase attached.
         */
        public PurchaseQueryResult(boolean success) {
            super(success);
        }
    }
}
