/*
 * Builds a warning dialog whose title, message, button labels and click handlers are stored in
 * fields by the constructors and setters, then applied to views in onCreate. Setters called before
 * onCreate only store values, because positiveButton and negativeButton are still null at that
 * point. Setters called after onCreate also update the live views. negativeButtonHidden is cleared
 * only by the two negative setters, and onCreate reads it to decide whether the negative button is
 * shown and, in the standard layout, whether the single-button or double-button row is used.
 * specialButtons picks an alternate layout and skips the custom typeface.
 */
package app.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sollator.family.R;

import app.location.AppUtils;

/**
 * Adds some basic warning-like functionality.
 *
 */
public class BaseWarningDialog extends Dialog {

    public String title;
    public CharSequence message = null;
    public String positiveText = null;
    /**
     * Both listeners start as a dismiss-only handler, so a button shown without an explicit
     * listener still closes the dialog; onCreate attaches whatever these fields hold when they are
     * non-null.
     */
    public View.OnClickListener positiveListener = new DefaultDismissListener();
    public String negativeText = null;
    public View.OnClickListener negativeListener = new DefaultDismissListener();
    /**
     * Must be set before onCreate runs; it selects the layout, which positive button view is
     * looked up, and whether the typeface is applied.
     */
    public boolean specialButtons = false;
    /**
     * Null until onCreate looks them up; every setter checks this to decide between updating the
     * view at once and only storing the values for onCreate.
     */
    public TextView positiveButton;
    public TextView negativeButton;

    /**
     * Starts true, so by default only a positive button is offered; it must be cleared before
     * onCreate for the standard layout to use the two-button row.
     */
    public boolean negativeButtonHidden = true;
    /**
     * Declared as an inner class so onClick calls dismiss() on the enclosing dialog instance.
     */
    public class DismissClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
        }

    }

    /**
     * Adds no behaviour; it is only the initial value of both listener fields.
     */
    public class DefaultDismissListener extends DismissClickListener {

    }

    public BaseWarningDialog(Activity activity) {
        super(activity);
    }

    public BaseWarningDialog(Fragment fragment) {
        super(fragment.getContext());
    }

    public BaseWarningDialog (Activity activity, String message) {
        super(activity);
        this.message = message;
    }
    
    public BaseWarningDialog(Fragment fragment, String message) {
        super(fragment.getContext());
        this.message = message;
    }

    /**
     * A zero resource id leaves message null, which makes onCreate hide the description view.
     */
    public BaseWarningDialog(Activity activity, int message) {
        super(activity);
        if (message != 0) {
            this.message = getContext().getResources().getString(message);
        }
    }

    public BaseWarningDialog(Fragment fragment, int resId) {
        super(fragment.getContext());
        if (resId != 0) {
            this.message = getContext().getResources().getString(resId);
        }
    }

    /**
     * Loads resId as either the title or the message, never both; the other field stays null and
     * its view is hidden in onCreate.
     */
    public BaseWarningDialog(Fragment fragment, int resId, boolean isTitle) {
        super(fragment.getContext());
        if (isTitle) {
            this.title = getContext().getResources().getString(resId);
        }
        else {
            this.message = getContext().getResources().getString(resId);
        }
    }

    /**
     * Creates instance of dialog. Sets the title text if isTitle equals to true
     * and the message if resMessageId is not 0.
     */
    public BaseWarningDialog(Fragment fragment, int resId, int resMessageId,
                             boolean isTitle) {
        super(fragment.getContext());
        // When isTitle is false, resId is not read and the title stays null, so only the message
        // can appear.
        if (isTitle) {
            this.title = getContext().getResources().getString(resId);
        }
        if (resMessageId != 0) {
            this.message = getContext().getResources().getString(resMessageId);
        }
    }
    
    /**
     * Creates instance of dialog. Set the message with entered title as title and 
     * use the given flag to create special buttons layout.
     */
    public BaseWarningDialog(Fragment fragment, String title, String message,
            boolean specialButtons) {
        super(fragment.getContext());
        this.title = title;
        this.message = message;
        this.specialButtons = specialButtons;
    }

    /**
     * Creates instance of dialog without a title, with the given message,
     * and uses the given flag to create special buttons layout.
     */
    public BaseWarningDialog(Activity activity, String resTitle, String message,
            boolean specialButtons) {
        super(activity);
        // isTitle is a local fixed to false, so resTitle is never stored and title is always null
        // here; onCreate then hides the title row.
        boolean isTitle = false;
        this.title = (isTitle ? resTitle : null);
        this.message = message;
        this.specialButtons = specialButtons;
    }

    /**
     * Sets the text for the negative option.
     * At least a listener will be added if the negative button is drawn.
     */
    public void setNegativeText(int text) {
        // Marks the negative option as wanted even before the view exists, so onCreate keeps it
        // visible and, in the standard layout, switches to the two-button row.
        negativeButtonHidden = false;
        String label = getContext().getResources().getString(text);
        // After onCreate the view exists and the label is shown immediately; before it, the label
        // is only stored for onCreate to apply.
        if (negativeButton != null) {
            negativeButton.setVisibility(View.VISIBLE);
            this.negativeText = label;
            this.negativeButton.setText(this.negativeText);
        }
        else {
            this.negativeText = label;
        }

    }

    /**
     * Sets the text and click handler for the negative option and adds it to
     * the dialog.
     */
    public void setNegativeButton(int text, View.OnClickListener listener) {
        // Same split as setNegativeText, but the given listener replaces the default dismiss
        // handler, so a listener that should close the dialog must call dismiss() itself.
        negativeButtonHidden = false;
        String label = getContext().getResources().getString(text);
        if (this.negativeButton != null) {
            this.negativeButton.setVisibility(View.VISIBLE);
            this.negativeText = label;
            this.negativeButton.setText(this.negativeText);
            this.negativeListener = listener;
            this.negativeButton.setOnClickListener(this.negativeListener);
        }
        else {
            this.negativeText = label;
            this.negativeListener = listener;
        }
    }

    /**
     * Unlike the negative setters this does not touch negativeButtonHidden; the positive button is
     * part of both layouts anyway.
     */
    public void setPositiveText(int text) {
        String label = getContext().getResources().getString(text);
        if (this.positiveButton != null) {
            this.positiveButton.setVisibility(View.VISIBLE);
            this.positiveText = label;
            this.positiveButton.setText(this.positiveText);
        }
        else {
            this.positiveText = label;
        }
    }

    public void setPositiveButton(int text, View.OnClickListener listener) {
        String label = getContext().getResources().getString(text);
        // After onCreate this updates whichever positive view onCreate picked, which depends on
        // the row chosen at that time.
        if (this.positiveButton != null) {
            this.positiveButton.setVisibility(View.VISIBLE);
            this.positiveText = label;
            this.positiveButton.setText(this.positiveText);
            this.positiveListener = listener;
            this.positiveButton.setOnClickListener(this.positiveListener);
        }
        else {
            this.positiveText = label;
            this.positiveListener = listener;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (specialButtons) {
            setContentView(R.layout.dialog_warning_special_buttons);
        }
        else {
            setContentView(R.layout.dialog_warning);
        }

        // Both rows and the negative button are looked up in either layout; in the special layout
        // below only the negative button is hidden and the rows are left as inflated.
        LinearLayout doubleButtonsLL = (LinearLayout) findViewById(R.id.dialog_sollator_double_button_ll);
        LinearLayout singleButtonLL = (LinearLayout) findViewById(R.id.dialog_sollator_single_button_ll);
        negativeButton = (TextView) findViewById(R.id.dialog_sollator_negative_b);


        if (specialButtons) {
            // In the special layout the positive view is always dialog_sollator_positive_b,
            // whatever negativeButtonHidden holds.
            if (negativeButtonHidden)
                negativeButton.setVisibility(View.GONE);
            positiveButton = (TextView) findViewById(R.id.dialog_sollator_positive_b);
        }
        else {
            // Standard layout without a negative option: the single-button row is shown and its
            // own positive view is used, so positiveText and positiveListener are applied to that
            // view.
            if (negativeButtonHidden) {
                negativeButton.setVisibility(View.GONE);
                doubleButtonsLL.setVisibility(View.GONE);
                singleButtonLL.setVisibility(View.VISIBLE);
                positiveButton = (TextView) findViewById(R.id.dialog_sollator_single_positive_b);
            }
            else {
                doubleButtonsLL.setVisibility(View.VISIBLE);
                singleButtonLL.setVisibility(View.GONE);
                positiveButton = (TextView) findViewById(R.id.dialog_sollator_positive_b);
            }
        }


        // Values stored by constructors or by setter calls made before onCreate are applied now
        // that the views exist; a non-null text also forces the view visible.
        if (this.positiveText != null) {
            this.positiveButton.setText(this.positiveText);
            this.positiveButton.setVisibility(View.VISIBLE);
        }
        if (this.positiveListener != null) {
            this.positiveButton.setOnClickListener(this.positiveListener);
        }

        if (this.negativeText != null) {
            this.negativeButton.setText(this.negativeText);
            this.negativeButton.setVisibility(View.VISIBLE);
        }
        // negativeListener is non-null by default, so the negative view always gets a click
        // handler, even when it is hidden.
        if (this.negativeListener != null) {
            this.negativeButton.setOnClickListener(this.negativeListener);
        }

        if (!specialButtons) {
            // The typeface is loaded from assets, using the path returned by AppUtils.getFontPath,
            // on each onCreate and is applied to both buttons only in the standard layout.
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), AppUtils.getFontPath(getContext(), "AvenirLTStd-Heavy"));
            positiveButton.setTypeface(font);
            negativeButton.setTypeface(font);
        }

        TextView titleTV = (TextView) findViewById(R.id.dialog_sollator_title_tv);
        LinearLayout titleLL = (LinearLayout) findViewById(R.id.dialog_warning_title_ll);
        // A null title hides the whole title row, not just the text view.
        if (this.title != null) {
            titleTV.setText(title);
        }
        else {
            titleLL.setVisibility(View.GONE);
        }

        TextView descLT = (TextView) findViewById(R.id.dialog_sollator_description_tv);
        // A null message hides the description view entirely instead of showing empty text.
        if (message != null) {
            descLT.setText(message);
        }
        else {
            descLT.setVisibility(View.GONE);
        }

    }
}
