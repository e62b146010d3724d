// Stand-in for Play Billing's ProductDetails (shrunk name payments.ProductDetails): a
// subscription's offers and their pricing phases, as the store describes them.
package payments;

import java.util.ArrayList;
import java.util.List;

public class ProductDetails {
    public String productId;
    /**
     * Empty list by default; Play Billing gives null for products that are not subscriptions.
     */
    public List<SubscriptionOffer> subscriptionOfferDetails = new ArrayList<>();

    public static class SubscriptionOffer {
        public String offerId;
        public final PricingPhases pricingPhases = new PricingPhases();
    }

    public static class PricingPhases {
        public final List<PricingPhase> pricingPhaseList = new ArrayList<>();
    }

    public static class PricingPhase {
        public long priceAmountMicros;
        /** 1 repeats without end, 2 a set number of cycles. */
        public int recurrenceMode;
        public int billingCycleCount;
        /** ISO-8601, such as P1M. */
        public String billingPeriod;
        public String priceCurrencyCode;
        public String formattedPrice;
    }
}
