// Stand-in for Play Billing's QueryPurchasesParams (shrunk name playbilling.QueryParams): the
// type of the owned purchases asked for.
package playbilling;

/**
 * Carries the requested purchase type, set through the builder's public field rather than Play
 * Billing's setProductType.
 */
public class QueryParams {
    public final String productType;

    QueryParams(Builder builder) {
        this.productType = builder.productType;
    }

    public static class Builder {
        public String productType;

        public QueryParams build() {
            return new QueryParams(this);
        }
    }
}
