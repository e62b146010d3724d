/*
 * Creates a child through the ApiClient singleton as a BackgroundTask callback. doInBackground
 * fills one Result: the created Child on success, or the ApiException's message resolved against
 * the stored context on failure, so it does not throw on an ApiException. onPostExecute then
 * routes that Result to exactly one Listener method, chosen only by whether child is set.
 */
package app.family.tasks;

import android.content.Context;

import app.data.Child;
import app.location.BackgroundTask;
import database.ApiClient;
import database.ApiException;

/**
 * Creates a child with a name and an optional PNG photo on the backend.
 */
public class CreateChildTask implements BackgroundTask.Callback<CreateChildTask.Result> {

    public static class Result {
        public Child child;
        public String message;
    }

    public interface Listener {
        void onChildCreated(Result result);

        void onCreateChildFailed(Result result);
    }

    public final Context context;
    public final Listener listener;
    public final String name;
    public final byte[] photo;

    public CreateChildTask(Context context, Listener listener, String name, byte[] photo) {
        // Only the application context is kept, so a task still running after its screen closes
        // holds no reference to that screen's context.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.name = name;
        this.photo = photo;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public Result doInBackground() {
        Result result = new Result();
        try {
            result.child = ApiClient.getInstance(context).createMember(name, photo);
        } catch (ApiException e) {
            result.message = e.getMessage(context);
        }
        return result;
    }

    @Override
    public void onPostExecute(Result result) {
        // A null child is treated as failure even without an exception, in which case message is
        // also null.
        if (result.child != null) {
            listener.onChildCreated(result);
        } else {
            listener.onCreateChildFailed(result);
        }
    }
}
