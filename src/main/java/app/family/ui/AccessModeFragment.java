/*
 * Collects an e-mail and password and runs one of two flows chosen by accessMode. Sign-up hands
 * both values to CreateAccountActivity, and a successful return is reported through
 * onSetupSelected. Sign-in runs ApiClient.signIn on a BackgroundTask behind a blocking progress
 * dialog, saves the token and e-mail in AppPreferences, then calls onSignIn or shows the error.
 * onDestroy cancels the task and closes the last warning dialog.
 */
package app.family.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sollator.activity.CreateAccountActivity;
import com.sollator.family.R;

import app.analytics.Analytics;
import app.location.AppPreferences;
import app.location.BackgroundTask;
import app.picker.BaseWarningDialog;
import database.ApiClient;
import database.ApiException;

/**
 * Sign in (extra_access_mode 0) or sign up (1) with an e-mail and a password. Signing in stores
 * the session and tells the host; signing up goes on to CreateAccountActivity, whose created
 * account is reported to the host as a chosen setup.
 */
public class AccessModeFragment extends BaseFragment {
    public static final String TAG = "AccessModeFragment";

    public interface OnAccessListener {
        void onSetupSelected();

        void onSignIn();
    }

    public OnAccessListener listener;
    public int accessMode;
    public EditText emailInput;
    public EditText passwordInput;
    public BackgroundTask signInTask;
    public ProgressDialog progressDialog;
    public BaseWarningDialog dialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // The host activity must implement OnAccessListener, otherwise this cast throws
            // ClassCastException; a non-Activity context leaves listener unset.
            listener = (OnAccessListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is absent, so a missing extra means sign-in mode.
            accessMode = getArguments().getInt("extra_access_mode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_access_mode, container, false);
        ((TextView) view.findViewById(R.id.access_mode_title_tv)).setText(accessMode == 1 ? R.string.sign_up : R.string.sign_in);
        emailInput = (EditText) view.findViewById(R.id.access_mode_email_et);
        passwordInput = (EditText) view.findViewById(R.id.access_mode_password_et);
        Button submit = (Button) view.findViewById(R.id.access_mode_submit_b);
        submit.setText(accessMode == 1 ? R.string.sign_up : R.string.sign_in);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return view;
    }

    public final void submit() {
        // The e-mail is trimmed, so one made only of spaces counts as empty; the password is used
        // exactly as typed.
        final String email = emailInput.getText().toString().trim();
        final String password = passwordInput.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            showMessage(getString(R.string.error_email_password_required));
            return;
        }
        if (accessMode == 1) {
            Analytics.logEvent("Access Sign Up Selected");
            Intent intent = new Intent(getContext(), CreateAccountActivity.class);
            intent.putExtra("extra_email", email);
            intent.putExtra("extra_password", password);
            startActivityForResult(intent, 1);
            return;
        }
        // A new sign-in starts only when no task has been made yet or the previous task's state is
        // 1; any other state drops the tap.
        if (signInTask != null && signInTask.state != 1) {
            return;
        }
        // Indeterminate and not cancelable, so the user cannot close it; only onPostExecute
        // dismisses it.
        progressDialog = ProgressDialog.show(getContext(), null, getString(R.string.please_wait), true, false);
        // The application context is taken on the UI thread before the task starts, so the
        // background step does not call getContext() later.
        final Context context = getContext().getApplicationContext();
        signInTask = new BackgroundTask();
        signInTask.execute(new BackgroundTask.Callback<String>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public String doInBackground() {
                try {
                    // The token is stored only if signIn returns without throwing, and the e-mail
                    // only after it; null is the success signal for onPostExecute.
                    AppPreferences.setAccessToken(context, ApiClient.getInstance(context).signIn(email, password));
                    AppPreferences.setAccountEmail(context, email);
                    return null;
                } catch (ApiException e) {
                    return e.getMessage(context);
                }
            }

            @Override
            public void onPostExecute(String error) {
                // Dismissed before the isAdded check so the dialog closes even when the fragment
                // has left its activity; past that check the host and views are not touched.
                progressDialog.dismiss();
                if (!isAdded()) {
                    return;
                }
                if (error != null) {
                    showMessage(error);
                } else {
                    listener.onSignIn();
                }
            }
        });
    }

    private void showMessage(String message) {
        // Each message replaces the field, so onDestroy dismisses only the most recent dialog.
        dialog = new BaseWarningDialog(this, message);
        dialog.setPositiveText(R.string.ok);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK reports to the host; any other result code leaves
        // this screen unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            listener.onSetupSelected();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (signInTask != null) {
            signInTask.cancel();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public String getScreenName() {
        return "AccessModeFragment";
    }
}
