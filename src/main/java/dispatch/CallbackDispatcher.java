package dispatch;

import com.android.billingclient.api.Purchase;

import java.util.List;

import app.billing.PurchaseCallback;
import app.billing.PurchaseQueryImpl;
import app.data.Product;
import payments.BillingResponse;
import payments.ProductDetails;
import playbilling.QueryParams;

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
        if (response.responseCode != 0) {
            callback.onPurchaseUpdate(new PurchaseQueryImpl.PurchaseQueryResult(response, details, null, records));
            return;
        }
        QueryParams.Builder builder = new QueryParams.Builder();
        builder.productType = "subs";
        query.listener.z(builder.build(), new android.support.v4.media.a_2.PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResponse purchasesResponse, List<Purchase> purchases) {
                callback.onPurchaseUpdate(new PurchaseQueryImpl.PurchaseQueryResult(purchasesResponse, details, purchases, records));
            }
        });
    }
}
