/*
 * Builds a subscription product query from the products that ApiClient returns, then hands it to
 * the listener set through setListener. The listener also receives a CallbackDispatcher that holds
 * the records and the caller's callback. setListener must run before queryPurchases, because the
 * listener is used without a null check. An ApiException from the product fetch goes back to the
 * callback as a BillingResult that carries the exception. PurchaseQueryResult bundles a billing
 * response with product details, purchases and the originating product records.
 */
package app.billing;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.sollator.inappbilling.PurchaseUpdateListener;

import app.data.Product;
import database.ApiClient;
import database.ApiException;
import dispatch.CallbackDispatcher;
import payments.BillingResponse;
import payments.ProductDetails;
import payments.ValueUtils;

import java.util.ArrayList;
import java.util.List;

public class PurchaseQueryImpl implements PurchaseQuery {

    public Context context;
    public android.support.v4.media.a_2 listener;

    public PurchaseQueryImpl(Context context) {
        this.context = context;
    }

    @Override
    public void queryPurchases(final PurchaseCallback callback) {
        try {
            final List<Product> records = ApiClient.getInstance(this.context).getPurchaseProducts(this.context);
            ArrayList<ValueUtils.Item> productItems = new ArrayList<>();

            for(Product item : records) {
                ValueUtils.Item.Builder itemBuilder = new ValueUtils.Item.Builder();
                itemBuilder.productId = item.id;
                // Each item gets type "subs", whatever the record holds.
                itemBuilder.productType = "subs";
                productItems.add(itemBuilder.build());
            }

            ValueUtils.Builder builder = new ValueUtils.Builder();
            builder.setProductList(productItems);
            ValueUtils params = new ValueUtils(builder);

            listener.y(params, new CallbackDispatcher(this, records, callback, 6));
        } catch (ApiException e) {
            // The error path casts callback to PurchaseUpdateListener, so callback must also
            // implement that interface. The result has a null response and success false.
            BillingResult result = new BillingResult(null, e);
            ((PurchaseUpdateListener) callback).onPurchaseUpdate(result);
        }
    }

    @Override
    public void setListener(android.support.v4.media.a_2 listener) {
        this.listener = listener;
    }

    public static class PurchaseQueryResult extends BillingResult {
        public List<ProductDetails> skuDetails;
        public List<Purchase> purchases;
        public List<Product> products;

        public PurchaseQueryResult(BillingResponse billingClientResult, List<ProductDetails> productDetails, List<Purchase> purchases, List<Product> records) {
            // Passing null as error still leaves success false, as happens with every
            // BillingResult built from a response.
            super(billingClientResult, null);
            this.skuDetails = productDetails;
            this.purchases = purchases;
            this.products = records;
        }
    }

}
