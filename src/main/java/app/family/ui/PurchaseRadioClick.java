package app.family.ui;

import android.view.View;
import android.widget.RadioButton;

import payments.ProductDetails;
import app.billing.PurchaseQueryImpl;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Click handler for one product row in a group of radio buttons that the fragment manages by hand.
 */
public class PurchaseRadioClick implements View.OnClickListener {
    public final ProductListFragment fragment;
    public final PurchaseQueryImpl.PurchaseQueryResult result;
    public final RadioButton button;
    public final ProductDetails product;

    public PurchaseRadioClick(ProductListFragment fragment, RadioButton button,
                              PurchaseQueryImpl.PurchaseQueryResult result, ProductDetails product) {
        this.fragment = fragment;
        this.button = button;
        this.result = result;
        this.product = product;
    }

    @Override
    public void onClick(View v) {
        // Every button is unchecked before this one is checked, so exactly one stays checked
        // whatever the previous state was.
        for (RadioButton button : fragment.radioButtons) {
            button.setChecked(false);
        }

        button.setChecked(true);

        // SKUs of owned purchases that do not include the selected product
        List<Purchase> purchases = result.purchases;
        List<String> skusToUpgradeFrom = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (!purchase.getProducts().contains(product.productId)) {
                skusToUpgradeFrom.addAll(purchase.getProducts());
            }
        }

        // The product and purchase result are the ones captured when this listener was built, not
        // a fresh query.
        fragment.selectedProduct = product;
    }

}
