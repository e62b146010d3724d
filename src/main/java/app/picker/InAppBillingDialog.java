/*
 * Shows one of two dialogs, depending on which constructor built it. The Fragment constructor
 * gives a purchase prompt with a title, a description and a buy button that reports confirmation
 * to the fragment. The Activity constructor gives a fixed device-limit notice whose only button
 * dismisses it. The deviceLimitReached flag set by the constructor tells onCreate which layout to
 * inflate.
 */
package app.picker;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sollator.family.R;

public class InAppBillingDialog extends Dialog {

    public String title;
    public String description;

    /**
     * Only the Fragment constructor sets this; the device-limit case leaves it null and never
     * reads it.
     */
    public InAppBillingListener listener;

    public boolean deviceLimitReached = false;

    public InAppBillingDialog(Fragment fragment, int title, int description) {
        super(fragment.getContext());
        this.title = getContext().getResources().getString(title);
        this.description = getContext().getResources().getString(description);

        // The fragment must implement InAppBillingListener; otherwise construction fails with a
        // ClassCastException whose message names the fragment.
        try {
            this.listener = (InAppBillingListener) fragment;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString()
                    + " must implement OnInAppBillingListener");
        }
    }

    public InAppBillingDialog(Activity activity) {
        super(activity);
        // title and description stay null here; the device-limit layout supplies its own text.
        deviceLimitReached = true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //add special view for the device limit
        if (deviceLimitReached) {
            setContentView(R.layout.dialog_in_app_billing_device_limit);
            TextView textView = findViewById(R.id.dialog_in_app_billing_description_tv);
            // LinkMovementMethod makes links inside the layout's description text clickable.
            textView.setMovementMethod(LinkMovementMethod.getInstance());


            Button render_button = (Button) findViewById(R.id.dialog_sollator_in_app_billing_b);
            render_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        } else {
            setContentView(R.layout.dialog_in_app_billing);
            TextView titleTV = (TextView) findViewById(R.id.dialog_in_app_billing_title_tv);
            titleTV.setText(title);
            TextView descriptionTV = findViewById(R.id.dialog_in_app_billing_description_tv);
            descriptionTV.setText(description);

            Button buy_button = (Button) findViewById(R.id.dialog_sollator_in_app_billing_b);
            buy_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss(), so it is called while the dialog is
                    // still showing; the null check only matters if the public field is cleared
                    // later.
                    if (listener != null) {
                        listener.onInAppBillingConfirmed();
                    }
                    dismiss();
                }
            });

        }
    }

    public interface InAppBillingListener {

        public void onInAppBillingConfirmed();

    }

}
