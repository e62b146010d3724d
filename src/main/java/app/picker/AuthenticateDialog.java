/*
 * Shows a password prompt whose confirm button stays disabled until the field holds text, then
 * hands the entered text to a listener and closes. Both constructors take the host (a fragment or
 * an activity) as the listener and store the title, description and button text. onCreate inflates
 * the layout, binds those values, and wires the confirm button, text watcher, cancel button and
 * optional forgot-password link. updateConfirmState reads views that exist only after onCreate, so
 * it must not run before then.
 */
package app.picker;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sollator.family.R;

public class AuthenticateDialog extends Dialog {
    public String buttonText;
    public Button confirmButton;
    public String description;
    /**
     * Set from the host in the constructor; a host that is not an AuthenticateListener makes
     * construction throw ClassCastException.
     */
    public AuthenticateListener listener;
    public EditText passwordField;
    /**
     * When false, the forgot-password text is hidden entirely; when true, links inside it become
     * tappable.
     */
    public boolean showForgotPassword;
    public String title;

    public interface AuthenticateListener {
        void onPasswordSubmitted(String str);
    }

    public AuthenticateDialog(Fragment titleId, int titleId2, int descriptionId, int btnTextId, boolean showForgotPassword2) {
        // The dialog's context comes from the fragment's getContext(), and the fragment itself
        // becomes the listener.
        super(titleId.getContext());
        titleId.getActivity();
        // The cast throws ClassCastException right here if the fragment does not implement
        // AuthenticateListener.
        this.listener = (AuthenticateListener) titleId;
        // A resource id of 0 leaves the matching field null, so that string is never resolved; the
        // same holds for the description and button ids below.
        if (titleId2 != 0) {
            this.title = getContext().getResources().getString(titleId2);
        }
        if (descriptionId != 0) {
            this.description = getContext().getResources().getString(descriptionId);
        }
        if (btnTextId != 0) {
            this.buttonText = getContext().getResources().getString(btnTextId);
        }
        this.showForgotPassword = showForgotPassword2;
        try {
            this.listener = (AuthenticateListener) titleId;
        } catch (ClassCastException e) {
            throw new ClassCastException(titleId + " must implement OnSollatorAuthenticationDialogListener");
        }
    }

    /**
     * Takes already-resolved strings instead of resource ids and uses the activity as the
     * listener.
     */
    public AuthenticateDialog(Activity android2, String title2, String description2, String btnText, boolean showForgotPassword2) {
        super(android2);
        this.listener = (AuthenticateListener) android2;
        this.title = title2;
        this.description = description2;
        this.buttonText = btnText;
        this.showForgotPassword = showForgotPassword2;
        try {
            this.listener = (AuthenticateListener) android2;
        } catch (ClassCastException e) {
            throw new ClassCastException(android2 + " must implement OnSollatorAuthenticationDialogListener");
        }
    }

    public final void updateConfirmState() {
        // Empty text disables the button and dims it to half opacity; any character, even a space,
        // re-enables it at full opacity. Both passwordField and confirmButton must already be
        // assigned by onCreate.
        if (this.passwordField.getText().toString().compareTo("") == 0) {
            this.confirmButton.setEnabled(false);
            this.confirmButton.setAlpha(0.5f);
            return;
        }
        this.confirmButton.setEnabled(true);
        this.confirmButton.setAlpha(1.0f);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_authenticate);
        ((TextView) findViewById(R.id.sollator_dialog_authenticate_title_tv)).setText(this.title);
        ((TextView) findViewById(R.id.sollator_dialog_authentocation_desc_tv)).setText(this.description);
        this.passwordField = (EditText) findViewById(R.id.sollator_dialog_authenticate_password_et);
        this.confirmButton = (Button) findViewById(R.id.dialog_sollator_autenthicate_confirm_b);
        this.confirmButton.setText(this.buttonText);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AuthenticateDialog.this.listener != null && AuthenticateDialog.this.passwordField != null) {
                    String result = AuthenticateDialog.this.passwordField.getText().toString();
                    // An empty field should not reach here because the button is disabled, but if
                    // it does, the button state is refreshed instead of submitting.
                    if (!result.isEmpty()) {
                        // The listener runs before dismiss, so it is called while the dialog is
                        // still showing.
                        AuthenticateDialog.this.listener.onPasswordSubmitted(result);
                        AuthenticateDialog.this.dismiss();
                        return;
                    }
                    AuthenticateDialog.this.updateConfirmState();
                }
            }
        });
        // Sets the starting state: the field begins empty, so the button begins disabled.
        updateConfirmState();
        this.passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-checks on every edit so the button follows the field as the user types or
                // clears it.
                AuthenticateDialog.this.updateConfirmState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ((Button) findViewById(R.id.dialog_sollator_autenthicate_cancel_b)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthenticateDialog.this.dismiss();
            }
        });
        TextView forgotPasswordTv = (TextView) findViewById(R.id.sollator_dialog_forgot_password_tv);
        if (this.showForgotPassword) {
            // LinkMovementMethod makes link spans in this text respond to taps.
            forgotPasswordTv.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            forgotPasswordTv.setVisibility(View.GONE);
        }
    }
}
