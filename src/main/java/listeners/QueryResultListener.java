/*
 * Receives the owned-purchases reply. On success it picks a purchase to replace, tells the
 * callback a flow is starting, and launches the flow through the helper's client and activity. A
 * failed query or a failed launch reaches the callback as a result carrying that response.
 */
package listeners;

import com.android.billingclient.api.Purchase;
import com.sollator.inappbilling.PurchaseQueryHelper;

import java.util.List;

import app.billing.PurchaseCallback;
import payments.BillingResponse;

/**
 * With the owned subscriptions known, opens the store's purchase flow for the chosen product, in
 * place of an owned subscription to another one.
 */
public class QueryResultListener implements android.support.v4.media.a_2.PurchasesResponseListener {
    public final PurchaseQueryHelper helper;
    public final PurchaseCallback callback;

    public QueryResultListener(PurchaseQueryHelper helper, PurchaseCallback callback, int mode) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResponse response, List<Purchase> purchases) {
        if (response.responseCode != 0) {
            callback.onPurchaseUpdate(new PurchaseQueryHelper.PurchaseQueryResult(response, null));
            return;
        }
        // Stays null when every owned purchase includes the chosen product, or none exist; the
        // flow then buys without replacing anything. With several purchases lacking it, the last
        // one in the list wins.
        String replacedToken = null;
        for (Purchase purchase : purchases) {
            if (!purchase.getProducts().contains(helper.listener.productId)) {
                replacedToken = purchase.getPurchaseToken();
            }
        }
        // The flow reports its purchase later, through the helper's purchases listener, so the
        // callback waits for it before the flow starts.
        callback.onPurchaseUpdate(new PurchaseQueryHelper.PurchaseQueryResult(true));
        BillingResponse launched = helper.billingClient.launchBillingFlow(helper.activity, helper.listener, replacedToken);
        // Only a failed launch is reported here, after the earlier waiting result.
        if (launched.responseCode != 0) {
            callback.onPurchaseUpdate(new PurchaseQueryHelper.PurchaseQueryResult(launched, null));
        }
    }
}
