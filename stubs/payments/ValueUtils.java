// Stand-in for Play Billing's QueryProductDetailsParams (shrunk name payments.ValueUtils): the
// products whose store details are asked for.
package payments;

import java.util.ArrayList;
import java.util.List;

public class ValueUtils {
    public final List<Item> productList;

    public ValueUtils(Builder builder) {
        this.productList = builder.productList;
    }

    public static class Builder {
        List<Item> productList = new ArrayList<>();

        public Builder setProductList(List<Item> productList) {
            this.productList = productList;
            return this;
        }
    }

    public static class Item {
        public final String productId;
        public final String productType;

        Item(Builder builder) {
            this.productId = builder.productId;
            this.productType = builder.productType;
        }

        public static class Builder {
            public String productId;
            public String productType;

            /**
             * No null checks; Play Billing's Product builder throws when the id or type is
             * missing.
             */
            public Item build() {
                return new Item(this);
            }
        }
    }
}
