/*
 * Shows a single-button information dialog with a title, a description and a button label, all
 * resolved from string resources in the constructor. onCreate applies them to the views, and a
 * press on the button notifies the hosting Activity and then closes the dialog.
 */
package app.picker;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sollator.family.R;
import com.sollator.ui.customView.ButtonLinkTextView;

public class InfoDialog extends Dialog {

    public String title;
    public String description;
    public String buttonText;

    public boolean buttonAllCaps;

    public InfoDialogListener listener;

    public InfoDialog(Activity activity, int title, int description, int buttonText,
                      boolean buttonAllCaps) {

        super(activity);

        // A zero id leaves the field null; onCreate still passes it to setText, which shows empty
        // text rather than hiding the view.
        if (title != 0) {
            this.title = getContext().getResources().getString(title);
        }
        if (description != 0) {
            this.description = getContext().getResources().getString(description);
        }
        if (buttonText != 0) {
            this.buttonText = getContext().getResources().getString(buttonText);
        }

        this.buttonAllCaps = buttonAllCaps;

        // The activity must implement InfoDialogListener, or construction throws a
        // ClassCastException naming the activity.
        try {
            this.listener = (InfoDialogListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnInfoDialogListener");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_info);

        TextView titleTV = (TextView) findViewById(R.id.dialog_sollator_info_title_tv);
        titleTV.setText(title);

        TextView descriptionTV = (TextView) findViewById(R.id.dialog_sollator_info_description_tv);
        ButtonLinkTextView descriptionButtonLT = (ButtonLinkTextView) findViewById(R.id.dialog_sollator_info_description_bt_tv);

        descriptionTV.setText(description);

        Button buttonLB = (Button) findViewById(R.id.dialog_sollator_info_b);
        buttonLB.setText(buttonText);
        // Applies the constructor's flag, overriding any caps setting from the layout.
        buttonLB.setAllCaps(buttonAllCaps);

        buttonLB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is notified first, then the dialog is dismissed.
                if (listener != null) {
                    listener.onInfoConfirmed();
                }
                dismiss();
            }
        });
    }

    public interface InfoDialogListener {

        public void onInfoConfirmed();

    }

}
