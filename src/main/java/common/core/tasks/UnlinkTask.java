/*
 * onPreExecute shows progress, doInBackground posts the device identifier to /devices/unlink, and
 * onPostExecute reports the outcome. Set the listener before execute, or the progress call is
 * missed. With no listener the task runs silently.
 */
package common.core.tasks;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.DeviceEnrollment;
import app.location.AppPreferences;
import database.ApiClient;
import database.ApiException;

/**
 * Unlinks this device on the backend and ends the session; the listener then logs out
 * (showError(null)) or shows that unlinking failed.
 */
public class UnlinkTask extends AsyncTask<Void, Void, Boolean> {
    public final Context context;
    public final boolean logout;
    public LinkStatusListener listener;

    public UnlinkTask(Context context, boolean logout) {
        // Keeps the application context, so the task does not hold an activity while the request
        // runs.
        this.context = context.getApplicationContext();
        this.logout = logout;
    }

    public void setListener(LinkStatusListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.showLogoutProgress();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            ApiClient.getInstance(context).call("POST", "/devices/unlink",
                    new JSONObject().put("identifier", AppPreferences.getNewDeviceIdentifier(context)));
        } catch (ApiException | JSONException e) {
            // A refused or unreachable request returns false and leaves preferences untouched,
            // even when logout is set.
            return false;
        }
        // Preferences are cleared only after the backend accepted the unlink, and only when logout
        // was requested.
        if (logout) {
            DeviceEnrollment.clearPreferences(context);
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean unlinked) {
        // A listener set to null before the task ends receives nothing.
        if (listener == null) {
            return;
        }
        if (unlinked) {
            listener.showError(null);
        } else {
            listener.showUnlinkFailed();
        }
    }
}
