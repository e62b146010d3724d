/*
 * Shows a titleless dialog with an e-mail field and a password field, hiding whichever one the
 * AccountConfirmMode leaves out. On the button it hands both texts to the ConfirmListener and
 * closes. A hidden field's text is still passed along.
 */
package com.sollator.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.sollator.family.R;

/**
 * Asks for the account's e-mail and/or password before the account is deleted.
 */
public class AccountConfirmDialog extends Dialog implements DialogListener {

    public interface ConfirmListener {
        void onConfirmed(String email, String password);
    }

    public final AccountConfirmMode mode;
    public final ConfirmListener listener;

    public AccountConfirmDialog(Activity activity, AccountConfirmMode mode, ConfirmListener listener) {
        super(activity);
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_account_confirm);
        final EditText email = (EditText) findViewById(R.id.account_confirm_email_et);
        final EditText password = (EditText) findViewById(R.id.account_confirm_password_et);
        // EMAIL_AND_PASSWORD is the only mode that shows both fields.
        email.setVisibility(mode == AccountConfirmMode.PASSWORD_ONLY ? View.GONE : View.VISIBLE);
        password.setVisibility(mode == AccountConfirmMode.EMAIL_ONLY ? View.GONE : View.VISIBLE);
        findViewById(R.id.account_confirm_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is checked here: empty text is passed on as it is, and the dialog closes
                // right after the listener returns.
                listener.onConfirmed(email.getText().toString(), password.getText().toString());
                dismiss();
            }
        });
    }
}
