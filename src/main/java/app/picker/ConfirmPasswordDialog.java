/*
 * Asks the user to re-enter a password in a dialog and passes the non-empty text to the hosting
 * fragment, which must implement ConfirmPasswordListener. The constructors store optional string
 * resource ids for the title, description and button, then call attach, which binds the listener
 * and sets cancelability. onCreate resolves those ids, falling back to the layout text or a
 * default description, and wires the buttons. The confirm button is enabled only while the field
 * is non-empty, checked once at start and again on every edit.
 */
package app.picker;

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

public class ConfirmPasswordDialog extends Dialog {
    public Button confirmButton;
    /**
     * Null means the default confirm_password_description string is shown instead.
     */
    public Integer descriptionRes = null;
    public ConfirmPasswordListener listener;
    public EditText passwordField;
    /**
     * Null leaves the title from the layout untouched; buttonRes works the same way for the button
     * label.
     */
    public Integer titleRes = null;
    public Integer buttonRes = null;

    public interface ConfirmPasswordListener {
        void onPasswordConfirmed ( String str);
    }

    public ConfirmPasswordDialog ( Fragment fragment , Integer titleResId , Integer descriptionResId , Integer buttonResId , boolean setCancelable ) {
        super ( fragment.getContext() ) ;
        this.titleRes =   titleResId;
        this.descriptionRes =   descriptionResId;
        this.buttonRes =   buttonResId;
        attach ( fragment , setCancelable ) ;
    }

    /**
     * Uses every default and makes the dialog non-cancelable, so the back key and outside taps do
     * not close it and only the buttons do.
     */
    public ConfirmPasswordDialog ( Fragment fragment ) {
        super ( fragment.getContext() ) ;
        attach ( fragment , false ) ;
    }

    /**
     * Throws ClassCastException with a message if the fragment is not a ConfirmPasswordListener;
     * cancelability is set only after the cast succeeds.
     */
    public final void attach ( Fragment fragment, boolean setCancelable) {
        fragment.getActivity();
        try {
            this.listener = (ConfirmPasswordListener) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString() + " must implement OnSollatorConfirmPasswordListener");
        }
        setCancelable(setCancelable);
    }

    public final void updateConfirmState() {
        // Empty text gives a disabled button at half opacity, otherwise an enabled button at full
        // opacity. This runs only after onCreate has found both views.
        if ( this.passwordField.getText( ) .  toString( ) .compareTo( "" ) == 0 ) {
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
        setContentView(R.layout.dialog_confirm_password);
        this.passwordField = (EditText) findViewById(R.id.sollator_dialog_confirm_password_et);
        if (this.titleRes != null) {
            ((TextView) findViewById(R.id.confirm_password_title)).setText(getContext().getResources().getString(this.titleRes.intValue()));
        }
        TextView descriptionTv = (TextView) findViewById(R.id.confirm_password_description_tv);
        if (this.descriptionRes != null) {
            descriptionTv.setText(getContext().getResources().getString(this.descriptionRes.intValue()));
        } else {
            descriptionTv.setText(getContext().getResources().getString(R.string.confirm_password_description));
        }
        this.confirmButton = (Button) findViewById(R.id.dialog_sollator_do_confirm_password_b);
        if (this.buttonRes != null) {
            this.confirmButton.setText(getContext().getResources().getString(this.buttonRes.intValue()));
        }
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConfirmPasswordDialog.this.listener != null) {
                    if (ConfirmPasswordDialog.this.passwordField != null) {
                        String result = ConfirmPasswordDialog.this.passwordField.getText().toString();
                        // Submits only non-empty text, calling the listener before closing;
                        // otherwise it refreshes the button state.
                        if (!result.isEmpty()) {
                            ConfirmPasswordDialog.this.listener.onPasswordConfirmed(result);
                            ConfirmPasswordDialog.this.dismiss();
                            return;
                        }
                        ConfirmPasswordDialog.this.updateConfirmState();
                    }
                }
            }
        });
        // The field starts empty, so this disables the button until typing begins.
        updateConfirmState();
        this.passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on each text change.
                ConfirmPasswordDialog.this.updateConfirmState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ((Button) findViewById(R.id.dialog_sollator_cancel_confirm_password_b)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmPasswordDialog.this.dismiss();
            }
        });
        ((TextView) findViewById(R.id.sollator_dialog_confirm_forgot_password_tv)).setMovementMethod(LinkMovementMethod.getInstance());
    }
}
