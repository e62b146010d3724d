/*
 * Runs store purchase queries one at a time on a worker thread and sends purchase-flow outcomes
 * back to the main thread. run gives the query the billing client, then launches it on the worker
 * wrapped in a PurchaseUpdateListener that carries the caller's listener. When the client reports
 * updated purchases, onPurchasesUpdated takes the listener held in pendingUpdateListener, clears
 * it, and posts the response and the first purchase to the main thread. The two static checks each
 * judge a single purchase.
 */
package com.sollator.inappbilling;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.billing.BillingResult;
import app.billing.PurchaseQuery;
import callbacks.PurchaseResultRunnable;
import payments.BillingResponse;

/**
 * Runs the store queries and purchases on the billing client, off the main thread, and brings
 * each result back to the main thread. A purchase flow's outcome goes to the listener of the query
 * that launched it.
 */
public class InAppBillingHelper implements android.support.v4.media.a_2.PurchasesUpdatedListener {

    public interface PurchaseListener {
        void onBillingResult(BillingResult result);
    }

    /**
     * Results are posted through this handler so that listeners always run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final android.support.v4.media.a_2 billingClient = new android.support.v4.media.a_2(this);
    public PurchaseUpdateListener pendingUpdateListener;
    /**
     * A single thread, so queries run one at a time in the order they were submitted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public void run(final PurchaseQuery query, final PurchaseListener listener) {
        query.setListener(billingClient);
        worker.execute(() -> query.queryPurchases(new PurchaseUpdateListener(this, listener)));
    }

    @Override
    public void onPurchasesUpdated(BillingResponse response, List<Purchase> purchases) {
        // The listener is read and cleared before it is used, so one update reaches at most one
        // listener. An update that arrives with nothing pending is dropped.
        PurchaseUpdateListener pending = pendingUpdateListener;
        pendingUpdateListener = null;
        if (pending != null) {
            // Only the first purchase is reported. A null or empty list gives a null purchase in
            // the result.
            Purchase purchase = purchases == null || purchases.isEmpty() ? null : purchases.get(0);
            handler.post(new PurchaseResultRunnable(pending.callback, new PurchaseQueryHelper.PurchaseQueryResult(response, purchase), 0));
        }
    }

    /** A purchase that the store completed: it has a token and names its products. */
    public static boolean verifyPurchase(Context context, Purchase purchase) {
        // A null purchase, an empty token, or a null or empty product list all give false.
        return purchase != null && !TextUtils.isEmpty(purchase.getPurchaseToken())
                && purchase.getProducts() != null && !purchase.getProducts().isEmpty();
    }

    /**
     * Whether the subscription still renews, so its plan can be switched; a cancelled one stays
     * until its period ends.
     */
    public static boolean isSubscribed(Context context, Purchase purchase) {
        // Gives false for a null purchase.
        return purchase != null && purchase.isAutoRenewing();
    }
}
