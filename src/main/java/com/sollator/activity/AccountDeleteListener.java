package com.sollator.activity;

import android.content.Intent;

import com.sollator.service.SynchronizerService;
import com.sollator.ui.AccountConfirmDialog;

import org.json.JSONException;
import org.json.JSONObject;

import app.location.BackgroundTask;
import database.ApiClient;
import database.ApiException;

/**
 * Deletes the family account on the backend with the confirmed credentials, then logs out.
 */
public class AccountDeleteListener implements AccountConfirmDialog.ConfirmListener {
    public final SubAdminActivity activity;

    public AccountDeleteListener(SubAdminActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirmed(final String email, final String password) {
        new BackgroundTask().execute(new BackgroundTask.Callback<Boolean>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Boolean doInBackground() {
                try {
                    ApiClient.getInstance(activity).call("POST", "/account/delete",
                            new JSONObject().put("email", email).put("password", password));
                    return true;
                } catch (ApiException | JSONException e) {
                    return false;
                }
            }

            @Override
            public void onPostExecute(Boolean deleted) {
                if (deleted) {
                    Intent logout = new Intent(activity, SynchronizerService.class).setAction("action_logout");
                    SynchronizerService.startServiceSafely(activity, logout);
                }
            }
        });
    }
}
