/*
 * Contract for fetching purchases through a listener supplied beforehand.
 */
package app.billing;

public interface PurchaseQuery {
    void queryPurchases(PurchaseCallback callback);

    void setListener(android.support.v4.media.a_2 listener);
}
