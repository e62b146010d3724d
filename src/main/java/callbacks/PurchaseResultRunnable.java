/*
 * Captures a purchase listener and a BillingResult so that delivery can be posted elsewhere. Each
 * run calls onBillingResult with the stored result.
 */
package callbacks;

import com.sollator.inappbilling.InAppBillingHelper;

import app.billing.BillingResult;

/**
 * Delivers a billing result to its listener where it is posted.
 */
public class PurchaseResultRunnable implements Runnable {
    public final InAppBillingHelper.PurchaseListener listener;
    public final BillingResult result;

    public PurchaseResultRunnable(InAppBillingHelper.PurchaseListener listener, BillingResult result, int mode) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void run() {
        listener.onBillingResult(result);
    }
}
