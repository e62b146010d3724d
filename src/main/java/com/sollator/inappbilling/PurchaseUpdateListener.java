package com.sollator.inappbilling;

import android.os.Handler;
import android.util.Log;

import app.billing.BillingResult;
import app.billing.PurchaseCallback;
import callbacks.PurchaseResultRunnable;

/**
 * Sends a purchase update either to the helper for later delivery or straight to the caller.
 */
public class PurchaseUpdateListener implements PurchaseCallback {

    public final InAppBillingHelper helper;
    public final InAppBillingHelper.PurchaseListener callback;

    public PurchaseUpdateListener(
            InAppBillingHelper helper,
            InAppBillingHelper.PurchaseListener callback
    ) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void onPurchaseUpdate(BillingResult result) {
        // A successful update is parked on the helper and replaces any listener already stored
        // there.
        if (result.success) {
            Log.d("InAppBillingHelper", "Pending Billing Client purchase callback");
            helper.pendingUpdateListener = this;
        } else {
            Handler handler = helper.handler;
            InAppBillingHelper.PurchaseListener callback = this.callback;
            // Failures are posted to the helper's handler, so the callback runs on that handler's
            // thread.
            handler.post(new PurchaseResultRunnable(callback, result, 24));
        }
    }
}
