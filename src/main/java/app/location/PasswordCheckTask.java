/*
 * Verifies a password against the backend off the main thread and brackets the call with progress
 * callbacks on the listener. onPreExecute shows progress, doInBackground asks ApiClient and treats
 * an ApiException as a rejection, and onPostExecute hides progress before it reports acceptance or
 * rejection.
 */
package app.location;

import android.content.Context;

import database.ApiClient;
import database.ApiException;

/**
 * Checks the family account's password on the backend, showing progress meanwhile.
 */
public class PasswordCheckTask implements BackgroundTask.Callback<Boolean> {

    public interface PasswordCheckListener {
        void showProgress();

        void hideProgress();

        void onPasswordAccepted();

        void onPasswordRejected();
    }

    public final PasswordCheckListener listener;
    public final String password;
    public final Context context;

    public PasswordCheckTask(PasswordCheckListener listener, String password) {
        this.listener = listener;
        this.password = password;
        // The listener must itself be a Context, or this cast throws ClassCastException; only its
        // application context is kept for the API call.
        this.context = ((Context) listener).getApplicationContext();
    }

    @Override
    public void onPreExecute() {
        listener.showProgress();
    }

    @Override
    public Boolean doInBackground() {
        try {
            return ApiClient.getInstance(context).checkPassword(password);
        } catch (ApiException e) {
            // A failed request is reported to the listener exactly like a wrong password.
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean accepted) {
        listener.hideProgress();
        if (accepted) {
            listener.onPasswordAccepted();
        } else {
            listener.onPasswordRejected();
        }
    }
}
