/*
 * Runs a backend sync off the main thread through the BackgroundTask callbacks and reports the
 * outcome to an optional listener. doInBackground turns the sync's boolean result into either null
 * or an error message, and onPostExecute sends a non-null string to onFailed and null to
 * onFinished, so null means success throughout.
 */
package app.location;

import android.content.Context;

import com.sollator.family.R;
import com.sollator.service.SynchronizerService;

/**
 * Synchronizes with the backend in the background and tells its listener how it went.
 */
public class BackgroundSyncTask implements BackgroundTask.Callback<String> {

    public interface SyncListener {
        void onFailed(String message);

        void onFinished();
    }

    public final Context context;
    public final boolean force;
    public SyncListener listener;

    public BackgroundSyncTask(Context context, boolean force) {
        this.context = context;
        this.force = force;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public String doInBackground() {
        // Every failed sync maps to the same connection-error text, whatever the cause.
        return SynchronizerService.sync(context) ? null : context.getString(R.string.error_connection);
    }

    @Override
    public void onPostExecute(String error) {
        // The listener is public and may be left unset, in which case the result is dropped.
        if (listener == null) {
            return;
        }
        if (error != null) {
            listener.onFailed(error);
        } else {
            listener.onFinished();
        }
    }
}
