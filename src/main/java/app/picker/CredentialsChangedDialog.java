/*
 * Tells the user that account credentials changed, showing a message chosen by changeType along
 * with the stored account email. The OK button runs the listener passed in; the dialog never
 * dismisses itself, so closing is left to that listener.
 */
package app.picker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sollator.family.R;

import app.location.AppPreferences;
import app.location.AppUtils;

public class CredentialsChangedDialog extends Dialog {
    public View.OnClickListener listener;
    /**
     * Values 1, 2 and 3 each pick a different new_credentials description and fill in the email;
     * any other value leaves both views as the layout defines them.
     */
    public int changeType;

    public CredentialsChangedDialog(Context context, int changeType2, View.OnClickListener onClickListener) {
        super(context);
        this.listener = onClickListener;
        this.changeType = changeType2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_credentials_changed);
        // AppUtils.getFontPath resolves the font file path, and the font is loaded from the app's
        // assets.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), AppUtils.getFontPath(getContext(), "AvenirLTStd-Heavy"));
        Button okButton = (Button) findViewById(R.id.dialog_credentials_changed_b);
        okButton.setTypeface(tf);
        okButton.setOnClickListener(this.listener);
        TextView title = (TextView) findViewById(R.id.dialog_credentials_changed_title_tv);
        TextView description = (TextView) findViewById(R.id.dialog_credentials_changed_description_tv);
        TextView email = (TextView) findViewById(R.id.dialog_credentials_changed_email_tv);
        // Read once when the dialog is created, so a later change to the stored email is not shown
        // until the dialog is recreated.
        String emailText = AppPreferences.getAccountEmail(getContext());
        title.setText(getContext().getResources().getString(R.string.new_credentials_title));
        int i = this.changeType;
        if (i == 1) {
            description.setText(getContext().getResources().getString(R.string.new_credentials_email_and_password_description));
            email.setText(emailText);
        } else if (i == 2) {
            description.setText(getContext().getResources().getString(R.string.new_credentials_email_description));
            email.setText(emailText);
        } else if (i == 3) {
            description.setText(getContext().getResources().getString(R.string.new_credentials_password_description));
            email.setText(emailText);
        }
    }
}
