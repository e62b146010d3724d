/*
 * Carries the outcome of a billing call: a response with an optional exception, or only a success
 * flag.
 */
package app.billing;

import payments.BillingResponse;

public class BillingResult {
    public Exception error;
    public boolean success;
    public BillingResponse response;

    public BillingResult(BillingResponse billingResult, Exception error) {
        this.response = billingResult;
        this.error = error;
        // Success stays false even when error is null.
        this.success = false;
    }

    public BillingResult(boolean success) {
        this.success = success;
        this.response = null;
        this.error = null;
    }
}
