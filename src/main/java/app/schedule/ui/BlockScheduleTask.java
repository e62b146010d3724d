package app.schedule.ui;

import android.app.ProgressDialog;
import android.content.Context;

import com.sollator.family.R;

import java.lang.ref.WeakReference;

import app.data.BlockScheduleRecord;
import database.ApiClient;
import database.ApiException;
import app.database.LocalDatabase;
import app.location.BackgroundTask.Callback;

/**
 * Background task implementation to connect API service and process schedule.
 *
 */
public class BlockScheduleTask implements Callback {

    // Progress callback for block schedule background task view to utilize events
    public interface OnBlockScheduleProcessedListener {
        /**
         * itemId is the new id only after a successful create (mode 1). Updates and fetches report
         * null.
         */
        void onScheduleSaved(Long itemId);
        void onBlockScheduleFailed(int resultCode);
    }

    // Task state
    public WeakReference<Context> contextRef;
    /**
     * Weak references keep the task from holding the screen alive. If either one is cleared, the
     * work or the callbacks are skipped.
     */
    public WeakReference<OnBlockScheduleProcessedListener> listenerRef;
    public BlockScheduleRecord request;
    /**
     * Mode 1 creates, mode 2 updates request.id, and mode 3 fetches request.id. Any other mode
     * makes no call and reports success with a null id.
     */
    public int mode;

    public ProgressDialog progressDialog;
    /**
     * Set only by a create that returned a schedule.
     */
    public Long result = null;

    /**
     * Public constructor method to create task.
     *
     * @param context     Context object
     * @param syncRequest Schedule object
     * @param processListener Progress listener
     */
    public BlockScheduleTask(Context context, BlockScheduleRecord syncRequest, OnBlockScheduleProcessedListener processListener, int networkMode) {
        // Save context and request for later
        contextRef = new WeakReference<>(context);
        request = syncRequest;
        mode = networkMode;
        // Assign listener to local
        try {
            listenerRef = new WeakReference<>(processListener);
        } catch (ClassCastException cce) {
            throw new ClassCastException("Must implement OnBlockScheduleProcessedListener");
        }
    }

    @Override
    public void onPreExecute() {
        // Create and prepare a progress dialog
        if (contextRef.get() != null) {
            // Get context
            Context context = contextRef.get();
            // Create progress dialog
            progressDialog = new ProgressDialog(context);
            // Disable its cancel
            progressDialog.setCanceledOnTouchOutside(false);
            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            // Change its behaviour
            progressDialog.setIndeterminate(true);
            // Change its message
            progressDialog.setMessage(context.getString(R.string.please_wait));
            // Show fixed progress dialog
            progressDialog.show();
        }
    }

    @Override
    public Object doInBackground() {
        // Send schedule request to the server
        ApiException exception = null;
        // Only ApiException becomes a result; any other exception propagates out of
        // doInBackground.
        try {
            // Retrieve context
            Context context = contextRef.get();
            // Check it
            if (context != null) {
                // Create client instance
                ApiClient client = ApiClient.getInstance(context);
                // Check mode and complete operation
                if (mode == 1) {
                    // Run API call
                    BlockScheduleRecord schedule = client.createBlockSchedule(contextRef.get(),
                            request.name,
                            request.fromTime,
                            request.toTime,
                            request.monday,
                            request.tuesday,
                            request.wednesday,
                            request.thursday,
                            request.friday,
                            request.saturday,
                            request.sunday
                            );
                    // Save item if returned
                    if (schedule != null) {
                        // Insert to local
                        LocalDatabase.insertBlockSchedule(contextRef.get(), schedule);
                        // Copy id for later
                        result = schedule.id;
                    }
                }
                // Update schedule by request
                else if (mode == 2) {
                    // Run API call
                    BlockScheduleRecord schedule = client.updateBlockSchedule(contextRef.get(),
                            request.id,
                            request.name,
                            request.fromTime,
                            request.toTime,
                            request.monday,
                            request.tuesday,
                            request.wednesday,
                            request.thursday,
                            request.friday,
                            request.saturday,
                            request.sunday
                    );
                    // Save item if returned
                    if (schedule != null) {
                        // Update to local
                        LocalDatabase.updateBlockSchedule(contextRef.get(), schedule);
                    }
                } else if (mode == 3) {
                    // Fetches the server copy and overwrites the local row. A null response leaves
                    // local data unchanged.
                    BlockScheduleRecord schedule = client.getBlockSchedule(contextRef.get(), request.id);
                    if (schedule != null) {
                        // Save it to database
                        LocalDatabase.updateBlockSchedule(contextRef.get(), schedule);
                    }
                }
            }
        } catch (ApiException e) {
            // The exception is returned rather than thrown, so onPostExecute can report it.
            exception = e;
        }
        // Return exception if it occurred
        return exception;
    }

    @Override
    public void onPostExecute(Object o) {
        // o is null on success or holds the caught ApiException.
        ApiException exception = (ApiException) o;
        // Dismiss progress dialog if exists
        if (progressDialog != null) {
            // The dialog is dismissed even when the listener or context is gone.
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Check the listener and view if they are still available
        if (listenerRef.get() != null &&
                contextRef.get() != null) {
            // Report failure exception
            if (exception != null) {
                // The callbacks run only while both the listener and the context are still
                // referenced; otherwise the outcome is dropped.
                listenerRef.get().onBlockScheduleFailed(exception.errorCode);
            }
            // Notify success
            else {
                // result is null unless mode 1 created a schedule.
                listenerRef.get().onScheduleSaved(result);
            }
        }
    }
}
