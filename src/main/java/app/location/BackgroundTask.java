/*
 * Runs a callback in three stages: execute posts a TaskRunner to the main looper, which calls
 * onPreExecute there and passes doInBackground to the single worker thread.
 */
package app.location;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundTask {

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int state = 2;

    public boolean cancel() {
        // After shutdownNow the executor rejects new work, so a later TaskRunner step 0 sees it
        // shut down and stops before submitting anything.
        executor.shutdownNow();
        if (executor.isShutdown()) {
            state = 1;
            return true;
        } else {
            return false;
        }
    }

    public <R> void execute(final Callback<R> callback) {
        state = 4;
        handler.post(new TaskRunner(this, callback, 0));
    }

    public interface Callback<R> {

        void onPreExecute();

        R doInBackground();

        void onPostExecute(R result);
    }
}
