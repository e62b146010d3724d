// Stand-in for the Play Billing client (shrunk name android.support.v4.media.a). Billing is a
// store service that is not rebuilt: this client answers unpaid. The store's product details and
// the owned purchases are only those a test's own call puts in (none by default; with no product
// details the store answers 3, billing unavailable), and a purchase flow ends without a purchase
// (1, cancelled) unless a test's own call set nextPurchase.
package android.support.v4.media;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import payments.BillingResponse;
import payments.ProductDetails;
import payments.ValueUtils;
import playbilling.QueryParams;

public class a_2 {
    public interface ProductDetailsResponseListener {
        void onProductDetailsResponse(BillingResponse response, List<ProductDetails> details);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(BillingResponse response, List<Purchase> purchases);
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(BillingResponse response, List<Purchase> purchases);
    }

    /** The store's product details. */
    public static final List<ProductDetails> storeDetails = new ArrayList<>();
    /** The purchases the store account owns. */
    public static final List<Purchase> ownedPurchases = new ArrayList<>();
    /** What the next purchase flow buys; null ends it without a purchase. */
    public static Purchase nextPurchase;

    private final PurchasesUpdatedListener listener;

    public a_2(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** queryProductDetailsAsync */
    public void y(ValueUtils params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (ValueUtils.Item item : params.productList) {
            for (ProductDetails details : storeDetails) {
                if (details.productId.equals(item.productId)) {
                    found.add(details);
                }
            }
        }
        responseListener.onProductDetailsResponse(new BillingResponse(storeDetails.isEmpty() ? 3 : 0), found);
    }

    /** queryPurchasesAsync */
    public void z(QueryParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(new BillingResponse(0), new ArrayList<>(ownedPurchases));
    }

    /**
     * launchBillingFlow: the store's purchase screen for one product, replacing the owned purchase
     * with oldPurchaseToken (or none). Its outcome reaches the PurchasesUpdatedListener.
     */
    public BillingResponse launchBillingFlow(Activity activity, ProductDetails product, String oldPurchaseToken) {
        final Purchase bought = nextPurchase;
        nextPurchase = null;
        if (bought != null) {
            ownedPurchases.removeIf(owned -> owned.getPurchaseToken().equals(oldPurchaseToken));
            ownedPurchases.add(bought);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(
                new BillingResponse(bought == null ? 1 : 0), bought == null ? null : Collections.singletonList(bought)));
        return new BillingResponse(0);
    }
}
