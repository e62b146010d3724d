/*
 * Turns billing callbacks into work on the owning ProductListFragment, with the integer chosen at
 * construction deciding which job a callback does. Kind 0 takes a finished purchase: it verifies
 * it, stores its token, time, first product id and order id in AppPreferences, and starts
 * SynchronizerService with an action that sends the purchase. Every other kind takes a product
 * query result and rebuilds the fragment's product cards, radio selectors, trial and price texts,
 * subscribe button and offer panels from it. Both jobs write straight into the fragment's public
 * fields, so the fragment's views and lists must exist before a result arrives.
 */
package app.family.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.android.billingclient.api.Purchase;
import com.sollator.family.R;
import com.sollator.inappbilling.InAppBillingHelper;
import com.sollator.inappbilling.PurchaseQueryHelper;
import com.sollator.service.SynchronizerService;

import app.billing.BillingResult;
import app.billing.PurchaseQueryImpl;
import payments.BillingResponse;
import payments.ProductDetails;
import util.BitFlags;
import app.data.Product;
import app.location.AppPreferences;
import app.location.AppUtils;
import androidx.core.widget.CompoundButtonCompat;

import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one job, set by kind at construction; 0 is the purchase path and any other
 * value is the product list path.
 */
public final class BillingResultHandler implements InAppBillingHelper.PurchaseListener {

    /**
     * Номер case, в который надо зайти, чтобы выполнить реализацию нужного анонимного класса.
     */
    public final int kind;

    /**
     * Фрагмент, в котором создан и вызван этот анонимный класс.
     */
    public final ProductListFragment owner;

    /**
     * Nothing is checked here; a null owner only fails later, when a callback reads its fields.
     */
    public BillingResultHandler(ProductListFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Runs once for each billing result; both branches return on their own, so nothing after the
     * switch runs.
     */
    @Override
    public final void onBillingResult(BillingResult purchaseQueryResult) {
        switch (this.kind) {
            case 0: {
                ProductListFragment ownerPLF = owner;
                // The response can be null, so the success test checks for null before it reads
                // the code.
                BillingResponse response = purchaseQueryResult.response;
                // Код ответа: 0 - успех, 1 - отмена пользователем
                if (response != null && response.responseCode == 0) {
                    // Kind 0 expects a PurchaseQueryHelper.PurchaseQueryResult. Any other subtype
                    // throws ClassCastException here.
                    PurchaseQueryHelper.PurchaseQueryResult result =
                            (PurchaseQueryHelper.PurchaseQueryResult) purchaseQueryResult;
                    // This inner switch re-reads the code that the outer test has just required to
                    // be 0.
                    switch (result.response.responseCode) {
                        case 0:
                            // When verification fails, nothing is saved, no service starts and no
                            // error state is shown, so the screen stays as it is.
                            if (InAppBillingHelper.verifyPurchase
                                    (ownerPLF.requireAppContext(), result.purchase)) {
                                Context purchaseContext = ownerPLF.requireAppContext();
                                String purchaseToken = result.purchase.getPurchaseToken();
                                long purchaseTime = result.purchase.getPurchaseTime();
                                // Only the first product id of the purchase is stored, even when
                                // the purchase lists several.
                                String purchasedProductId = result.purchase.getProducts().get(0);
                                String orderId = result.purchase.getOrderId();
                                // An empty order id is saved as null, so later readers see one
                                // value for "no order id" instead of two.
                                AppPreferences.savePurchase(purchaseContext,
                                        purchaseToken,
                                        purchaseTime,
                                        purchasedProductId,
                                        TextUtils.isEmpty(orderId) ? null : orderId);
                                // The action string is the only thing that tells the service what
                                // to do with this intent, so it must match what the service
                                // expects.
                                Intent sendPurchaseIntent = new Intent(ownerPLF.requireAppContext(),
                                        SynchronizerService.class);
                                sendPurchaseIntent.setAction("action_send_purchase");
                                SynchronizerService.startServiceSafely(ownerPLF.requireAppContext(),
                                        sendPurchaseIntent);
                            }
                            break;
                        case 1:
                            break;
                        default:
                            ownerPLF.showErrorState();
                            break;
                    }
                }
                else if (ownerPLF.isFragmentAdded() && purchaseQueryResult.response.responseCode != 1) {
                    ownerPLF.showErrorState();
                }
                return;
            }
            // Every kind except 0 lands here and treats the result as a PurchaseQueryImpl result
            // once it has succeeded.
            default: {
                ProductListFragment ownerPLF = owner;

                BillingResponse response = purchaseQueryResult.response;
                if (response != null && response.responseCode == 0) {
                    PurchaseQueryImpl.PurchaseQueryResult result =
                            (PurchaseQueryImpl.PurchaseQueryResult) purchaseQueryResult;
                    // Views, radio buttons and the four summary flags are cleared first, so values
                    // from an earlier query cannot survive into this one; every loop pass below
                    // only raises them again.
                    ownerPLF.productsContainer.removeAllViews();
                    ownerPLF.selectorsContainer.removeAllViews();
                    ownerPLF.radioButtons.clear();
                    ownerPLF.isSubscribed = false;
                    ownerPLF.hasPurchaseState = false;
                    ownerPLF.hasFreeTrial = false;
                    ownerPLF.maxSavingsPercent = 0;

                    // Null until the first product with details is seen, then the smallest trial
                    // length in days. A product with no trial adds 0, so trials of 7 and 14 days
                    // give 7, and adding a product without a trial drops it to 0.
                    Integer minTrialPeriod = null;

                    // Becomes true once some radio button has been checked, which stops the last
                    // item from being checked as a fallback.
                    boolean found = false;

                    // Follows the order of the product records, not of the store details, so the
                    // cards appear in record order; k also counts records that are skipped below.
                    for (int k = 0; k < result.products.size(); k++) {
                        Product rProductRecord = result.products.get(k);
                        String rProductId = rProductRecord.id;
                        ProductDetails skuDetails = null;
                        // Ids are compared without regard to case, and the first matching details
                        // entry wins.
                        for (ProductDetails details : result.skuDetails) {
                            if (details.productId.equalsIgnoreCase(rProductId)) {
                                skuDetails = details;
                                break;
                            }
                        }

                        // A record with no matching details gets no card, no selector and no radio
                        // button, and it leaves the trial minimum unchanged.
                        if (skuDetails == null) {
                            continue;
                        }

                        // Бесплатная фаза пробного предложения "freetrial"
                        ProductDetails.PricingPhase freeTrialPricingPhase = null;
                        List<ProductDetails.SubscriptionOffer> subscriptionOfferDetails = skuDetails.subscriptionOfferDetails;
                        if (subscriptionOfferDetails != null) {
                            // Takes the first zero-priced phase of the first offer named
                            // "freetrial"; the labelled break leaves both loops as soon as one is
                            // found.
                            freeTrialSearch:
                            for (ProductDetails.SubscriptionOffer subscriptionOffer : subscriptionOfferDetails) {
                                if (subscriptionOffer.offerId != null && subscriptionOffer.offerId.equals("freetrial")) {
                                    for (ProductDetails.PricingPhase phase : subscriptionOffer.pricingPhases.pricingPhaseList) {
                                        if (phase.priceAmountMicros == 0L) {
                                            freeTrialPricingPhase = phase;
                                            break freeTrialSearch;
                                        }
                                    }
                                }
                            }
                        }

                        int trialPeriod;
                        if (freeTrialPricingPhase != null) {
                            // Период в формате ISO-8601 (например, P7D), переводится в дни
                            String freeTrialPeriod = freeTrialPricingPhase.billingPeriod;
                            // Period.parse turns weeks into days, so "P2W" gives 14 days. Years
                            // and months are rounded to 365 and 30 days, so "P1M" gives 30 and
                            // "P1Y" gives 365.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Period parsedPeriod = Period.parse(freeTrialPeriod);
                                trialPeriod = parsedPeriod.getYears() * 365
                                        + parsedPeriod.getMonths() * 30
                                        + parsedPeriod.getDays();
                            }
                            else {
                                // Hand parser for older API levels. Digits build up in period
                                // until a unit letter stores them. For "P1W3D", 'P' is skipped,
                                // "1" becomes 1 week at 'W', and "3" becomes 3 days at 'D', giving
                                // 7 + 3 = 10 days.
                                int years = 0;
                                int months = 0;
                                int weeks = 0;
                                int days = 0;
                                String period = "";
                                for (int i = 0; i < freeTrialPeriod.length(); i++) {
                                    char ch = freeTrialPeriod.charAt(i);
                                    switch (ch) {
                                        case 'D':
                                            // Each unit letter must follow at least one digit,
                                            // because Integer.valueOf on an empty string throws
                                            // NumberFormatException, and nothing here catches it.
                                            days = Integer.valueOf(period);
                                            period = "";
                                            break;
                                        case 'M':
                                            months = Integer.valueOf(period);
                                            period = "";
                                            break;
                                        case 'P':
                                            break;
                                        case 'W':
                                            weeks = Integer.valueOf(period);
                                            period = "";
                                            break;
                                        case 'Y':
                                            years = Integer.valueOf(period);
                                            period = "";
                                            break;
                                        default:
                                            period += ch;
                                    }
                                }
                                // Uses the same 365- and 30-day rounding as the Period path, so
                                // both API ranges give the same day count for the same string.
                                trialPeriod = years * 365 + months * 30 + weeks * 7 + days;
                            }
                        } else {
                            trialPeriod = 0;
                        }
                        // A strict less-than keeps the first of several equal values, though with
                        // integers the result is the same either way.
                        if (minTrialPeriod == null || trialPeriod < minTrialPeriod) {
                            minTrialPeriod = trialPeriod;
                        }

                        // Inflated with no parent, so it has no layout params until it is added to
                        // a container further down.
                        LinearLayout product =
                                (LinearLayout) View.inflate
                                        (ownerPLF.requireAppContext(), R.layout.product_item_description, null);
                        TextView productTitle = product.findViewById(R.id.product_item_title_tv);
                        TextView productDescription =
                                product.findViewById(R.id.in_app_billing_trial_period_explanation_tv);
                        TextView productOriginalPrice =
                                product.findViewById(R.id.product_item_original_price_tv);
                        LinearLayout selector =
                                (LinearLayout) View.inflate
                                        (ownerPLF.requireAppContext(), R.layout.product_item_selector, null);
                        RadioButton selectorRadioButton = selector.findViewById(R.id.product_item_tb);
                        {
                            // The title is a JSON object that maps language codes to text.
                            // {"en":"Monthly","de":"Monatlich"} shows "Monatlich" on a German
                            // device and "Monthly" on any language it does not list. A null title,
                            // text that is not JSON, or a missing "en" key leaves the title empty.
                            String title = "";
                            String description = (rProductRecord.title);
                            if (description != null) {
                                try {
                                    JSONObject jsonTitle = new JSONObject(description);
                                    String locale = Locale.getDefault().getLanguage();
                                    title = jsonTitle.has(locale) ? jsonTitle.getString(locale) : jsonTitle.getString("en");
                                } catch (JSONException ignored) {
                                }
                            }
                            productTitle.setText(title);
                        }

                        // This check is case-sensitive, unlike the details lookup above, so a
                        // purchase must list the record id with exactly the same case.
                        boolean isPurchased = false;
                        for (Purchase purchase : result.purchases) {
                            if (purchase.getProducts().contains(rProductRecord.id)) {
                                isPurchased = true;
                                break;
                            }
                        }

                        if (isPurchased) {
                            String productId = rProductRecord.id;

                            // Repeats the same search to get the matching purchase object itself,
                            // which is never null here because isPurchased was true.
                            Purchase sdPurchase = null;
                            for (Purchase purchase : result.purchases) {
                                if (purchase.getProducts().contains(productId)) {
                                    sdPurchase = purchase;
                                    break;
                                }
                            }
                            // Overwritten for every purchased product, so when several are
                            // purchased, the last one in record order decides isSubscribed.
                            ownerPLF.isSubscribed = InAppBillingHelper.isSubscribed(ownerPLF.requireAppContext(), sdPurchase);
                            ownerPLF.hasPurchaseState = true;
                        }

                        // A purchased product that isSubscribed reports as false gets the
                        // "subscribed" text and a hidden radio button, and it never receives a
                        // click listener or price texts.
                        if (isPurchased && !ownerPLF.isSubscribed) {
                            productDescription.setText(ownerPLF.requireResources().getString(R.string.subscribed));

                            selectorRadioButton.setVisibility(View.INVISIBLE);
                        }
                        else {
                            // Базовая цена: бесконечно повторяющаяся фаза
                            ProductDetails.PricingPhase basePricingPhase = null;
                            // The first matching phase across all offers wins. The search ignores
                            // offer ids, so it can also match a phase inside the "freetrial"
                            // offer.
                            List<ProductDetails.SubscriptionOffer> basic = skuDetails.subscriptionOfferDetails;
                            if (basic != null) {
                                basePriceSearch:
                                for (ProductDetails.SubscriptionOffer offer : basic) {
                                    for (ProductDetails.PricingPhase phase : offer.pricingPhases.pricingPhaseList) {
                                        if (phase.priceAmountMicros != 0L && phase.recurrenceMode == 1 && phase.billingCycleCount == 0) {
                                            basePricingPhase = phase;
                                            break basePriceSearch;
                                        }
                                    }
                                }
                            }

                            // Специальная цена: платная фаза на один период
                            ProductDetails.PricingPhase secondPrice = null;
                            // The same offer list is walked again, this time for a paid phase with
                            // recurrence mode 2 that runs for exactly one cycle.
                            basic = skuDetails.subscriptionOfferDetails;
                            if (basic != null) {
                                secondPriceSearch:
                                for (ProductDetails.SubscriptionOffer offer : basic) {
                                    for (ProductDetails.PricingPhase phase : offer.pricingPhases.pricingPhaseList) {
                                        if (phase.priceAmountMicros != 0L && phase.recurrenceMode == 2 && phase.billingCycleCount == 1) {
                                            secondPrice = phase;
                                            break secondPriceSearch;
                                        }
                                    }
                                }
                            }

                            double discount = 0.0;
                            if (secondPrice != null) {
                                // hasFreeTrial is set when a special price is found, not when a
                                // "freetrial" phase is found, so the banner and panel below follow
                                // special prices.
                                ownerPLF.hasFreeTrial = true;

                                // A product with a special price must also have a base phase,
                                // because the base price is read here without a null check.
                                double secondPriceMicros = secondPrice.priceAmountMicros * 100L;
                                double basePriceMicros = basePricingPhase.priceAmountMicros;
                                // Gives the saving as a percent, rounded up. With a base of
                                // 9,990,000 micros and a special price of 4,990,000, 499,000,000 /
                                // 9,990,000 ≈ 49.95, and 100 − 49.95 = 50.05 rounds up to 51.
                                int discountPercent = (int) Math.ceil(100.0 - secondPriceMicros / basePriceMicros);

                                // Keeps the largest saving across all products and marks the offer
                                // list for redrawing whenever that maximum grows.
                                if (discountPercent > ownerPLF.maxSavingsPercent) {
                                    ownerPLF.maxSavingsPercent = discountPercent;
                                    ownerPLF.needsRefresh = true;
                                }

                                // Holds the special price in whole currency units, not a rate;
                                // 4,990,000 micros becomes 4.99.
                                discount = (double) secondPrice.priceAmountMicros / 1E06;
                            }

                            String originalPriceText;
                            String descriptionText;
                            // Bit 1 of the record flags selects the yearly price strings; all
                            // other records use the monthly string.
                            if (BitFlags.has(rProductRecord.flags, 1)) {
                                if (secondPrice != null) {
                                    ownerPLF.hasFreeTrial = true;
                                    String standardPrice =
                                            ownerPLF.formatPrice((double) basePricingPhase.priceAmountMicros / 1E06,
                                                    basePricingPhase.priceCurrencyCode);
                                    String discountedMonthlyPrice = ownerPLF.formatPrice(discount, basePricingPhase.priceCurrencyCode);
                                    // All whitespace is removed from the formatted prices, so
                                    // "4,99 €" is shown as "4,99€". The store's formattedPrice
                                    // strings in the other branches keep their spaces.
                                    originalPriceText = String.format(ownerPLF.requireResources().getString(R.string.in_app_billing_price_after), standardPrice.replaceAll("\\s+", ""));
                                    descriptionText = String.format(ownerPLF.requireResources().getString(R.string.in_app_billing_price_yearly), discountedMonthlyPrice.replaceAll("\\s+", ""));
                                } else {
                                    // With no special price there is no description, and
                                    // setText(null) below clears that text view.
                                    originalPriceText = String.format(ownerPLF.requireResources().getString(R.string.in_app_billing_price_yearly_no_offer), basePricingPhase.formattedPrice);
                                    descriptionText = null;
                                }
                            } else {
                                if (secondPrice != null) {
                                    ownerPLF.hasFreeTrial = true;

                                    descriptionText = String.format(ownerPLF.requireResources().getString(R.string.in_app_billing_price_monthly), secondPrice.formattedPrice);
                                    // The same monthly template serves both texts, once with the
                                    // special price and once with the base price.
                                    originalPriceText = String.format(ownerPLF.requireResources().getString(R.string.in_app_billing_price_monthly), basePricingPhase.formattedPrice);
                                } else {
                                    originalPriceText = String.format(ownerPLF.requireResources().getString(R.string.in_app_billing_price_monthly), basePricingPhase.formattedPrice);
                                    descriptionText = null;
                                }
                            }
                            productDescription.setText(descriptionText);
                            productOriginalPrice.setText(originalPriceText);

                            // One shared listener is set on the card, the selector row and the
                            // radio button, so tapping any of them selects this product in the
                            // same way.
                            PurchaseRadioClick purchaseRadioClick = new PurchaseRadioClick(ownerPLF,
                                selectorRadioButton, result, skuDetails);
                            product.setOnClickListener(purchaseRadioClick);
                            selector.setOnClickListener(purchaseRadioClick);
                            selectorRadioButton.setOnClickListener(purchaseRadioClick);
                        }

                        // The radio tint is colorPrimary when unchecked and colorAccent when
                        // checked; the first listed state is the one for unchecked.
                        CompoundButtonCompat.setButtonTintList(selectorRadioButton, new ColorStateList(
                                new int[][] {
                                        new int[] {-android.R.attr.state_checked},
                                        new int[] {android.R.attr.state_checked}
                                },
                                new int[] { ResourcesCompat.getColor
                                        (ownerPLF.requireResources(), R.color.colorPrimary, null),
                                        ResourcesCompat.getColor
                                                (ownerPLF.requireResources(), R.color.colorAccent, null)}
                        ));

                        // && binds tighter than ||. A product is checked when preselection is
                        // allowed and set, or when k is the last index of the details list and
                        // nothing is checked yet. If several products are preselected, each is
                        // checked and the last one becomes selectedProduct.
                        if (!rProductRecord.preselectDisabled && rProductRecord.preselected
                                || k == result.skuDetails.size() - 1 && !found) {
                            selectorRadioButton.setChecked(true);

                            // Продукты других покупок собираются, но дальше не используются
                            List<Purchase> purchases = result.purchases;
                            ArrayList<String> otherPurchasedProductIds = new ArrayList<>();
                            for (Purchase purchase : purchases) {
                                List<String> productIds = purchase.getProducts();
                                if (!productIds.contains(skuDetails.productId)) {
                                    otherPurchasedProductIds.addAll(purchase.getProducts());
                                }
                            }

                            // selectedProduct holds the details of the most recently checked item,
                            // which the fragment's other code can read.
                            ownerPLF.selectedProduct = skuDetails;
                            found = true;
                        }

                        // The radio button is recorded before the attach check, so radioButtons
                        // still grows while the fragment is detached, even though no views are
                        // added.
                        ownerPLF.radioButtons.add(selectorRadioButton);
                        // A divider is built on every pass but only added between cards, so the
                        // last one built is thrown away.
                        LinearLayout divider = new LinearLayout(ownerPLF.requireAppContext());
                        divider.setOrientation(LinearLayout.HORIZONTAL);
                        divider.setBackgroundResource(R.color.greyText);
                        // When the fragment is detached, the loop still updates the flags, trial
                        // minimum and selection but adds no views.
                        if (!ownerPLF.isFragmentAdded()) continue;

                        ownerPLF.productsContainer.addView(product);
                        // addView has just given the card default params from its parent; the cast
                        // works only if productsContainer is a LinearLayout.
                        LinearLayout.LayoutParams productLayoutParams =
                                (LinearLayout.LayoutParams) product.getLayoutParams();
                        // A width of 0 with equal weights splits the row evenly; with 3 details
                        // entries, each card gets a weight of 1/3 ≈ 0.333.
                        productLayoutParams.width = 0;
                        productLayoutParams.weight = 1.0f / result.skuDetails.size();
                        product.setLayoutParams(productLayoutParams);

                        ownerPLF.selectorsContainer.addView(selector);
                        LinearLayout.LayoutParams selectorLayoutParams =
                                (LinearLayout.LayoutParams) selector.getLayoutParams();
                        selectorLayoutParams.weight = 1.0f / result.skuDetails.size();
                        // Every selector gets 4 dp margins on all four sides, converted to pixels
                        // for the current screen density.
                        int margin = AppUtils.dpToPx(ownerPLF.requireResources(), 4);
                        selectorLayoutParams.setMargins(margin, margin, margin, margin);
                        selector.setLayoutParams(selectorLayoutParams);

                        // The divider goes after every card except the one at the last details
                        // index, so the row never ends with a divider.
                        if (k < result.skuDetails.size() - 1) {
                            ownerPLF.productsContainer.addView(divider);
                            LinearLayout.LayoutParams dividerLayoutParams =
                                    (LinearLayout.LayoutParams) divider.getLayoutParams();
                            // The divider is a 1 px line, 32 dp tall and drawn at the bottom. Its
                            // 2 dp margins are set both as left/right and as start/end, so they
                            // also apply in right-to-left layouts.
                            dividerLayoutParams.width = 1;
                            dividerLayoutParams.height = AppUtils.dpToPx(ownerPLF.requireResources(), 32);
                            margin = AppUtils.dpToPx(ownerPLF.requireResources(), 2);
                            dividerLayoutParams.leftMargin = margin;
                            dividerLayoutParams.rightMargin = margin;
                            dividerLayoutParams.setMarginStart(margin);
                            dividerLayoutParams.setMarginEnd(margin);
                            dividerLayoutParams.gravity = Gravity.BOTTOM;
                            divider.setLayoutParams(dividerLayoutParams);
                        }
                    }

                    String text = ownerPLF.getStringRes(R.string.more_info);
                    Context context = ownerPLF.requireAppContext();
                    // The more-info text is coloured with the accent colour and underlined across
                    // its whole length, so it looks like a link.
                    SpannableString stringSpan =
                            new SpannableString(ownerPLF.getStringRes(R.string.more_info));
                    int textLength = text.length();
                    stringSpan.setSpan(new ForegroundColorSpan(
                                    ContextCompat.getColor(context, R.color.colorAccent)
                            ),
                            0, textLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    stringSpan.setSpan(new UnderlineSpan(), 0, textLength, 0);
                    stringSpan.setSpan(new ForegroundColorSpan
                                    (ContextCompat.getColor(context, R.color.colorAccent)
                                    ), 0, textLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The trial wording appears only when every shown product has a trial; a null
                    // minimum, meaning no product matched its details, falls back to the plain
                    // subscribe text.
                    if (minTrialPeriod != null && minTrialPeriod != 0) {
                        ownerPLF.subscribeButton.setText(
                                ownerPLF.getFormattedStringRes(R.string.try_it_free_x_days, minTrialPeriod));
                        ownerPLF.subscribeSubtitle.setText(
                                ownerPLF.getFormattedStringRes(R.string.free_trial_explanation,
                                        String.valueOf(minTrialPeriod)));
                    } else {
                        ownerPLF.subscribeButton.setText(ownerPLF.getStringRes(R.string.subscribe));
                        ownerPLF.subscribeSubtitle.setText(ownerPLF.getStringRes(R.string.subscribe_subtitle));
                    }

                    ownerPLF.moreInfoView.setText(stringSpan);
                    // A new click listener is set on every successful query and replaces any
                    // earlier one.
                    ownerPLF.moreInfoView.setOnClickListener(new MoreInfoClickListener(ownerPLF));
                    // The special-price panel is added at the front of offerTypes when it is
                    // missing and removed when no product has a special price. Each change marks
                    // the adapter for a refresh, so repeated queries never add the panel twice.
                    if (ownerPLF.hasFreeTrial) {
                        if (!ownerPLF.offerTypes.contains(InAppBillingDetailFragment.PanelType.SPECIAL_PRICE)) {
                            ownerPLF.offerTypes.add(0, InAppBillingDetailFragment.PanelType.SPECIAL_PRICE);
                            ownerPLF.needsRefresh = true;
                        }

                        ownerPLF.freeTrialBanner.setVisibility(View.VISIBLE);
                    } else {
                        if (ownerPLF.offerTypes.contains(InAppBillingDetailFragment.PanelType.SPECIAL_PRICE)) {
                            ownerPLF.offerTypes.remove(InAppBillingDetailFragment.PanelType.SPECIAL_PRICE);
                            ownerPLF.needsRefresh = true;
                        }

                        ownerPLF.freeTrialBanner.setVisibility(View.GONE);
                    }

                    // The adapter gets the fragment's own list and is told to redraw. Resetting
                    // the flag afterwards means the next query redraws only if something changes
                    // again.
                    if (ownerPLF.needsRefresh) {
                        ProductListFragment.OfferAdapter offerAdapter = ownerPLF.offerAdapter;
                        offerAdapter.offers = ownerPLF.offerTypes;
                        offerAdapter.notifyDataSetChanged();
                        ownerPLF.needsRefresh = false;
                    }
                }
                else {
                    // Only runs while the fragment is attached. A result with an error object
                    // shows the loading state, a cancel (code 1) changes nothing, and any other
                    // failure shows the error state.
                    if (ownerPLF.isFragmentAdded()) {
                        if (purchaseQueryResult.error != null) {
                            ownerPLF.showLoadingState();
                        } else if (purchaseQueryResult.response.responseCode != 1) {
                            ownerPLF.showErrorState();
                        }
                    }
                }

                // This runs after success and failure alike: the progress bar is hidden and any
                // open dialog is dismissed.
                ownerPLF.progressBar.setVisibility(View.GONE);

                // Read into a local first, because the fragment's dialog field may be null when no
                // dialog was opened.
                ProgressDialog progressDialog = ownerPLF.progressDialog;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                return;
            }
        }
    }
}
