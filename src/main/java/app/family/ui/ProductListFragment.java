/*
 * Builds the premium store screen: a pager of InAppBillingDetailFragment pages, one per offerTypes
 * entry, with dot, previous and next controls, plus the plan area and subscribe button. On view
 * creation a PurchaseQueryImpl runs through the shared InAppBillingHelper with a
 * BillingResultHandler, and subscribing runs a PurchaseQueryHelper for selectedProduct through the
 * same helper. The public views, flags and wrappers such as formatPrice and showErrorState let
 * other classes in the package read and change this screen's state.
 */
package app.family.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sollator.family.R;
import com.sollator.inappbilling.InAppBillingHelper;
import com.sollator.inappbilling.PurchaseQueryHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import app.billing.PurchaseQueryImpl;
import app.family.ui.InAppBillingDetailFragment.PanelType;
import app.location.AppUtils;
import payments.ProductDetails;

/**
 * The premium store: the catalogue's plans with their store prices (BillingResultHandler fills
 * them in), the premium features' pages, and subscribing to the chosen plan.
 */
public class ProductListFragment extends ScreenTrackingFragment {
    public ViewPager viewPager;
    public OfferAdapter offerAdapter;
    /**
     * List order is the pager order; the page-dot listeners move to fixed indexes 0 to 6, so
     * reordering this list changes what each dot opens.
     */
    public List<PanelType> offerTypes = new ArrayList<>(Arrays.asList(PanelType.RESUME, PanelType.APP_USE,
            PanelType.HISTORY, PanelType.APP_BLOCK, PanelType.WAYPOINT, PanelType.DEVICE, PanelType.REMOTE_WIPE));
    public final List<RadioButton> radioButtons = new ArrayList<>();
    /**
     * Never set in this class; while it is null the subscribe button does nothing.
     */
    public ProductDetails selectedProduct;
    public LinearLayout productsContainer;
    public LinearLayout selectorsContainer;
    public boolean isSubscribed;
    public boolean hasPurchaseState;
    public boolean hasFreeTrial;
    public boolean needsRefresh;
    /**
     * Read in getItem when a page is created, so each page keeps the value current at its
     * creation.
     */
    public int maxSavingsPercent;
    public TextView subscribeButton;
    public TextView subscribeSubtitle;
    public TextView moreInfoView;
    public TextView stateView;
    public View plansView;
    public View freeTrialBanner;
    public View progressBar;
    public ProgressDialog progressDialog;
    public final InAppBillingHelper billingHelper = new InAppBillingHelper();

    @Override
    public String getScreenName() {
        return "ProductListFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_list, container, false);
        viewPager = view.findViewById(R.id.product_list_vp);
        productsContainer = view.findViewById(R.id.product_list_products_ll);
        selectorsContainer = view.findViewById(R.id.product_list_selectors_ll);
        subscribeButton = view.findViewById(R.id.product_list_subscribe_b);
        subscribeSubtitle = view.findViewById(R.id.product_list_subscribe_subtitle_tv);
        moreInfoView = view.findViewById(R.id.product_list_more_info_tv);
        stateView = view.findViewById(R.id.product_list_state_tv);
        plansView = view.findViewById(R.id.product_list_plans_ll);
        freeTrialBanner = view.findViewById(R.id.product_list_special_price_tv);
        progressBar = view.findViewById(R.id.product_list_pb);
        offerAdapter = new OfferAdapter(getSupportChildFragmentManager());
        offerAdapter.offers = offerTypes;
        viewPager.setAdapter(offerAdapter);
        LinearLayout indicators = view.findViewById(R.id.product_list_pages_ll);
        // Seven dots are always built, one per listener in this order, regardless of how many
        // offers the adapter holds.
        View.OnClickListener[] pages = {new FirstPageClick(this), new SecondPageClick(this), new ThirdPageClick(this),
                new FourthPageClick(this), new FifthPageClick(this), new SixthPageClick(this), new SeventhPageClick(this)};
        for (View.OnClickListener page : pages) {
            View dot = new View(getContext());
            dot.setBackgroundResource(R.color.indicator);
            dot.setOnClickListener(page);
            // Each dot is 12 dp square with 6 dp margins on both sides, so neighbouring dots sit
            // 12 dp apart.
            int size = AppUtils.dpToPx(getResources(), 12);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            indicators.addView(dot, params);
        }
        view.findViewById(R.id.product_list_previous_iv).setOnClickListener(new PreviousPageClick(this));
        view.findViewById(R.id.product_list_next_iv).setOnClickListener(new NextPageClick(this));
        view.findViewById(R.id.product_list_cancel_tv).setOnClickListener(new CancelPremiumFaqClick(this));
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedProduct != null) {
                    // Starts a purchase only after a plan is chosen; the 0 given to both
                    // PurchaseQueryHelper and BillingResultHandler here differs from the 1 used
                    // for the catalogue query below.
                    billingHelper.run(new PurchaseQueryHelper(getActivity(), selectedProduct, 0), new BillingResultHandler(ProductListFragment.this, 0));
                }
            }
        });
        // The catalogue query starts every time the view is created, and is given the application
        // context rather than the activity.
        billingHelper.run(new PurchaseQueryImpl(requireAppContext()), new BillingResultHandler(this, 1));
        return view;
    }

    /** The store cannot be reached. */
    public void showErrorState() {
        plansView.setVisibility(View.GONE);
        stateView.setVisibility(View.VISIBLE);
        stateView.setText(R.string.store_unavailable);
    }

    /** The plans could not be loaded yet. */
    public void showLoadingState() {
        plansView.setVisibility(View.GONE);
        stateView.setVisibility(View.VISIBLE);
        stateView.setText(R.string.store_loading);
    }

    public Context requireAppContext() {
        // Valid only while attached: getContext() returns null otherwise and this call throws
        // NullPointerException.
        return getContext().getApplicationContext();
    }

    public Resources requireResources() {
        return getResources();
    }

    /**
     * Wraps isAdded so callers outside the class can skip screen updates once the fragment has
     * detached.
     */
    public boolean isFragmentAdded() {
        return isAdded();
    }

    public String formatPrice(double amount, String currency) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        // Currency.getInstance throws IllegalArgumentException for an unknown ISO 4217 code;
        // formatting follows the default locale, e.g. 9.99 with EUR in a US locale gives €9.99.
        format.setCurrency(Currency.getInstance(currency));
        return format.format(amount);
    }

    public String getStringRes(int id) {
        return getString(id);
    }

    /**
     * Passes args as format arguments to the string resource, as Fragment.getString does.
     */
    public String getFormattedStringRes(int id, Object... args) {
        return getString(id, args);
    }

    /** The premium features' pages, one InAppBillingDetailFragment each. */
    public class OfferAdapter extends FragmentStatePagerAdapter {
        public List<PanelType> offers;

        public OfferAdapter(FragmentManager manager) {
            super(manager, 1);
        }

        @Override
        public Fragment getItem(int position) {
            InAppBillingDetailFragment page = new InAppBillingDetailFragment();
            Bundle args = new Bundle();
            // Each page gets its panel code and the current best-savings percent as arguments,
            // which the state adapter restores when it recreates a page.
            args.putInt("extra_panel_type", offers.get(position).code);
            args.putInt("extra_discount_percentage", maxSavingsPercent);
            page.setArguments(args);
            return page;
        }

        @Override
        public int getCount() {
            return offers.size();
        }
    }
}
