package app.family.ui;

import android.net.Uri;
import android.view.View;

import app.location.AppUtils;

/**
 * Opens the cancel-premium help page through a view intent started from getContext().
 */
public class CancelPremiumFaqClick implements View.OnClickListener {

    public final ProductListFragment fragment;

    public CancelPremiumFaqClick(ProductListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The address is a fixed literal; changing the help page means editing it here.
        Uri uri = Uri.parse("https://familyapp.example/faq/cancel-premium");
        fragment.getContext().startActivity(AppUtils.createViewIntent(uri));
    }
}
