/*
 * Exercises the premium store screen against a local backend, filling the static storeDetails list
 * of a_2 with subscription plans built from ProductDetails. Each test opens the store from the
 * drawer and checks the listed plans, the trial and special-price offers, and what subscribing
 * does with and without a purchase. Every test starts on the free plan with no store details, no
 * owned purchases and no pending purchase.
 */
package app.family.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.sollator.activity.AdminActivity;
import com.sollator.family.R;
import com.sollator.service.SynchronizerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.location.AppPreferences;
import backend.BackendServer;
import payments.ProductDetails;
import support.TestApp;

@RunWith(RobolectricTestRunner.class)
public class PremiumStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void parentOnTheFreePlan() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signInParent();
        // These static fields outlive each test, so they are emptied before every one.
        android.support.v4.media.a_2.storeDetails.clear();
        android.support.v4.media.a_2.ownedPurchases.clear();
        android.support.v4.media.a_2.nextPurchase = null;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The store's details for a plan billed every period at one price. */
    private static ProductDetails details(String id, long micros, String period, String price) {
        ProductDetails details = new ProductDetails();
        details.productId = id;
        ProductDetails.SubscriptionOffer offer = new ProductDetails.SubscriptionOffer();
        ProductDetails.PricingPhase phase = new ProductDetails.PricingPhase();
        phase.priceAmountMicros = micros;
        phase.recurrenceMode = 1;
        phase.billingPeriod = period;
        phase.priceCurrencyCode = "EUR";
        phase.formattedPrice = price;
        offer.pricingPhases.pricingPhaseList.add(phase);
        details.subscriptionOfferDetails.add(offer);
        return details;
    }

    /**
     * Opens the admin screen, picks the premium drawer row and waits until the progress bar is
     * gone before returning the store fragment.
     */
    private ProductListFragment openStore() throws Exception {
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
        TestApp.openDrawerRow(admin, R.string.premium);
        ProductListFragment store = (ProductListFragment) admin.getSupportFragmentManager().findFragmentByTag("ProductListFragment");
        TestApp.waitFor(() -> store.progressBar.getVisibility() == View.GONE);
        return store;
    }

    /**
     * Reads every second child, starting with the first, as a product row, joining its title and
     * price and ending each pair with ';'.
     */
    private static String texts(LinearLayout products) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < products.getChildCount(); i += 2) {
            texts.append(((TextView) products.getChildAt(i).findViewById(R.id.product_item_title_tv)).getText()).append(' ')
                    .append(((TextView) products.getChildAt(i).findViewById(R.id.product_item_original_price_tv)).getText()).append(';');
        }
        return texts.toString();
    }

    @Test
    public void withoutStoreDetailsTheStoreShowsItsErrorState() throws Exception {
        ProductListFragment store = openStore();
        // With no store details, the plan list is hidden and the state text shows the unavailable
        // message.
        assertEquals(View.GONE, store.plansView.getVisibility());
        assertEquals(app.getString(R.string.store_unavailable), store.stateView.getText().toString());
    }

    @Test
    public void theStoreListsTheCataloguesPlansWithTheirPrices() throws Exception {
        android.support.v4.media.a_2.storeDetails.add(details("premium_monthly", 4_990_000, "P1M", "€4.99"));
        android.support.v4.media.a_2.storeDetails.add(details("premium_yearly", 39_990_000, "P1Y", "€39.99"));
        ProductListFragment store = openStore();
        // Each plan shows its title and per-period price, in the order the details were added.
        assertEquals("Monthly €4.99 a month;Yearly €39.99 a year;", texts(store.productsContainer));
        // The yearly plan starts selected; tapping the first radio button switches the selection
        // to monthly and unchecks the other.
        assertEquals("premium_yearly", store.selectedProduct.productId);
        store.radioButtons.get(0).performClick();
        assertEquals("premium_monthly", store.selectedProduct.productId);
        assertTrue(store.radioButtons.get(0).isChecked() && !store.radioButtons.get(1).isChecked());
    }

    /** Adds an offer of one phase to the details. */
    private static ProductDetails offer(ProductDetails details, String offerId, long micros, int recurrence, int cycles, String period, String price) {
        ProductDetails.SubscriptionOffer offer = new ProductDetails.SubscriptionOffer();
        ProductDetails.PricingPhase phase = new ProductDetails.PricingPhase();
        offer.offerId = offerId;
        phase.priceAmountMicros = micros;
        phase.recurrenceMode = recurrence;
        phase.billingCycleCount = cycles;
        phase.billingPeriod = period;
        phase.priceCurrencyCode = "EUR";
        phase.formattedPrice = price;
        offer.pricingPhases.pricingPhaseList.add(phase);
        details.subscriptionOfferDetails.add(0, offer);
        return details;
    }

    @Test
    public void freeTrialsGiveTheShortestTrialAndASpecialPriceItsBannerAndPage() throws Exception {
        // Monthly gets a two-week free trial and then a special price, with the special offer
        // ending up first; yearly gets a seven-day trial.
        android.support.v4.media.a_2.storeDetails.add(offer(offer(details("premium_monthly", 4_990_000, "P1M", "€4.99"),
                "freetrial", 0, 2, 1, "P2W", "Free"), "special", 2_490_000, 2, 1, "P1M", "€2.49"));
        android.support.v4.media.a_2.storeDetails.add(offer(details("premium_yearly", 39_990_000, "P1Y", "€39.99"),
                "freetrial", 0, 2, 1, "P7D", "Free"));
        ProductListFragment store = openStore();
        // The button offers the shorter of the two trials, P7D against P2W, so it reads 7 days.
        assertEquals("Try it free for 7 days", store.subscribeButton.getText().toString());
        assertEquals("€2.49 a month", ((TextView) store.productsContainer.getChildAt(0)
                .findViewById(R.id.in_app_billing_trial_period_explanation_tv)).getText().toString());
        assertEquals(51, store.maxSavingsPercent);
        assertEquals(View.VISIBLE, store.freeTrialBanner.getVisibility());
        // The first panel of the offer adapter is the special price.
        assertEquals(InAppBillingDetailFragment.PanelType.SPECIAL_PRICE, store.offerAdapter.offers.get(0));
    }

    @Test
    public void subscribingUnpaidSavesNothingAndAPurchaseIsSavedAndSent() throws Exception {
        android.support.v4.media.a_2.storeDetails.add(details("premium_yearly", 39_990_000, "P1Y", "€39.99"));
        ProductListFragment store = openStore();
        // With no nextPurchase set, the tap must save no purchase and start no send-purchase
        // service.
        store.subscribeButton.performClick();
        TestApp.waitFor(() -> false);
        assertEquals("", AppPreferences.getPurchase(app));
        assertTrue(shadowOf(app).getNextStartedService() == null || !"action_send_purchase".equals(shadowOf(app).getNextStartedService().getAction()));

        // A purchase of the yearly plan is queued for the next subscribe tap.
        android.support.v4.media.a_2.nextPurchase = new Purchase("token-1", 1700000000000L, Collections.singletonList("premium_yearly"), "GPA.1", true);
        store.subscribeButton.performClick();
        TestApp.waitFor(() -> !AppPreferences.getPurchase(app).isEmpty());
        // The saved purchase is JSON that holds the purchase token.
        assertTrue(AppPreferences.getPurchase(app).contains("\"token\":\"token-1\""));
        Intent send = shadowOf(app).getNextStartedService();
        assertEquals("action_send_purchase", send.getAction());
        // Runs the started service by hand so it sends the purchase on to the backend.
        Robolectric.buildService(SynchronizerService.class, send).create().startCommand(0, 1);
        // The backend raises the plan, and the sync brings it back.
        TestApp.waitFor(() -> !AppPreferences.getPlan(app).premiumRequired);
        // The backend stored the purchase under the product id of the plan that was bought.
        assertEquals("premium_yearly", backend.account("ana@example.com").rows("purchases").get(0).getString("productId"));
    }
}
