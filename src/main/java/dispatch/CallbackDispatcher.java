/*
 * Receives the product details reply for the catalogue records. On success it starts a
 * SubscriptionPurchaseQuery with the query's listener. When that answers, callback gets the
 * details, purchases and records together in one call. A failed details reply reaches callback at
 * once, with no purchases.
 */
package dispatch;

import com.android.billingclient.api.Purchase;
import com.sollator.inappbilling.SubscriptionPurchaseQuery;

import java.util.List;

import app.billing.BillingResult;
import app.billing.PurchaseCallback;
import app.billing.PurchaseQueryImpl;
import app.data.Product;
import payments.BillingResponse;
import payments.ProductDetails;

/**
 * Takes the store details of the catalogue's products, then asks for the owned subscriptions, and
 * hands all of it on in one result.
 */
public class CallbackDispatcher implements android.support.v4.media.a_2.ProductDetailsResponseListener {
    public final PurchaseQueryImpl query;
    public final List<Product> records;
    public final PurchaseCallback callback;

    public CallbackDispatcher(PurchaseQueryImpl query, List<Product> records, PurchaseCallback callback, int mode) {
        this.query = query;
        this.records = records;
        this.callback = callback;
    }

    @Override
    public void onProductDetailsResponse(BillingResponse response, final List<ProductDetails> details) {
        // Any response code other than 0 stops here, and the details are passed on as they came.
        if (response.responseCode != 0) {
            callback.onPurchaseUpdate(new PurchaseQueryImpl.PurchaseQueryResult(response, details, null, records));
            return;
        }
        SubscriptionPurchaseQuery owned = new SubscriptionPurchaseQuery();
        owned.setListener(query.listener);
        owned.queryPurchases(new PurchaseCallback() {
            @Override
            public void onPurchaseUpdate(BillingResult result) {
                // The cast relies on SubscriptionPurchaseQuery answering with its own result type.
                List<Purchase> purchases = ((SubscriptionPurchaseQuery.SubscriptionQueryResult) result).purchases;
                // The status passed on is the purchase query's, so its failure is reported even
                // though the details arrived.
                callback.onPurchaseUpdate(new PurchaseQueryImpl.PurchaseQueryResult(result.response, details, purchases, records));
            }
        });
    }
}
