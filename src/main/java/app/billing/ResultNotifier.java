/*
 * Runnable that, when run, delivers a billing response to an InAppBillingHelper.PurchaseListener.
 * This lets the delivery be posted to whichever thread executes it. Whatever the mode, the
 * listener receives a new BillingResult wrapping the stored response with no error, so its success
 * flag is false.
 */
package app.billing;

import com.sollator.inappbilling.InAppBillingHelper;

import payments.BillingResponse;

public final class ResultNotifier implements Runnable {

    public final int mode;
    public final InAppBillingHelper.PurchaseListener callback;
    public final BillingResponse billingResult;

    public ResultNotifier(InAppBillingHelper.PurchaseListener callback, BillingResponse billingResult, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.billingResult = billingResult;
    }

    @Override
    public final void run() {
        // Mode 0 and every other value take the same path.
        switch (this.mode) {
            case 0:
                InAppBillingHelper.PurchaseListener callback = this.callback;
                BillingResponse billingResult = this.billingResult;
                callback.onBillingResult(new BillingResult(billingResult, null));
                break;
            default:
                InAppBillingHelper.PurchaseListener purchaseListener = this.callback;
                BillingResponse billingClientResult = this.billingResult;
                purchaseListener.onBillingResult(new BillingResult(billingClientResult, null));
                break;
        }
    }
}
