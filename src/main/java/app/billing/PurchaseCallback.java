/*
 * A single-method interface, so a lambda can serve as the callback.
 */
package app.billing;

/**
 * Receives the result of a billing query or purchase.
 */
public interface PurchaseCallback {
    void onPurchaseUpdate(BillingResult result);
}
