// Stand-in for Play Billing's BillingResult (shrunk name payments.BillingResponse): the store's
// answer code, 0 OK, 1 cancelled by the user, 3 billing unavailable.
package payments;

public class BillingResponse {
    public final int responseCode;

    public BillingResponse(int responseCode) {
        this.responseCode = responseCode;
    }
}
