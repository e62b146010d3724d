/*
 * Runs the account deletion through BackgroundTask once the confirmation dialog hands over an
 * email and password. doInBackground posts both to /account/delete via ApiClient and returns null
 * on success or an error text on failure. onPostExecute branches on that value: on success it
 * sends action_logout to SynchronizerService, and otherwise it shows the text in a MessageDialog
 * with an OK button.
 */
package com.sollator.activity;

import android.content.Intent;

import com.sollator.family.R;
import com.sollator.service.SynchronizerService;
import com.sollator.ui.MessageDialog;
import com.sollator.ui.AccountConfirmDialog;

import org.json.JSONException;
import org.json.JSONObject;

import app.location.BackgroundTask;
import database.ApiClient;
import database.ApiException;

/**
 * Deletes the family account on the backend with the confirmed credentials, then logs out; a
 * refusal shows the server's message.
 */
public class AccountDeleteListener implements AccountConfirmDialog.ConfirmListener {
    public final SubAdminActivity activity;

    public AccountDeleteListener(SubAdminActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirmed(final String email, final String password) {
        new BackgroundTask().execute(new BackgroundTask.Callback<String>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public String doInBackground() {
                try {
                    ApiClient.getInstance(activity).call("POST", "/account/delete",
                            new JSONObject().put("email", email).put("password", password));
                    // A null return is the only success signal that onPostExecute checks.
                    return null;
                } catch (ApiException e) {
                    // ApiException builds its message with the activity as context, so the
                    // server's refusal text is what the dialog shows.
                    return e.getMessage(activity);
                } catch (JSONException e) {
                    return e.getMessage();
                }
            }

            @Override
            public void onPostExecute(String error) {
                if (error == null) {
                    // Logout is handed to the service rather than done by finishing this screen.
                    Intent logout = new Intent(activity, SynchronizerService.class).setAction("action_logout");
                    SynchronizerService.startServiceSafely(activity, logout);
                } else {
                    MessageDialog dialog = new MessageDialog(activity, error);
                    dialog.setPositiveButton(R.string.ok);
                    dialog.show();
                }
            }
        });
    }
}
