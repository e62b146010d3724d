/*
 * Adapts a purchases-query response for PurchaseCallback. Each response and its purchase list are
 * wrapped together in one SubscriptionPurchaseQuery.SubscriptionQueryResult and passed to
 * onPurchaseUpdate, with no filtering or check of the response code here.
 */
package callbacks;

import com.android.billingclient.api.Purchase;
import com.sollator.inappbilling.SubscriptionPurchaseQuery;

import java.util.List;

import app.billing.PurchaseCallback;
import payments.BillingResponse;

/**
 * Hands the owned subscriptions on.
 */
public class QueryListener implements android.support.v4.media.a_2.PurchasesResponseListener {
    public final PurchaseCallback callback;

    public QueryListener(PurchaseCallback callback, int mode) {
        this.callback = callback;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResponse response, List<Purchase> purchases) {
        callback.onPurchaseUpdate(new SubscriptionPurchaseQuery.SubscriptionQueryResult(response, purchases));
    }
}
