/*
 * Finishes a BackgroundTask by delivering the held result to the callback and setting the task's
 * state to 1.
 */
package tasks;

import app.location.BackgroundTask;

/**
 * The last step of a BackgroundTask, posted to the main thread: unless the task was cancelled,
 * it hands the result to onPostExecute; then the task is done (state 1).
 */
public final class ResultRunnable implements Runnable {

    public final BackgroundTask task;
    public final BackgroundTask.Callback callback;
    public final Object result;
    public final int step;

    public ResultRunnable(BackgroundTask task, BackgroundTask.Callback callback, Object result, int step) {
        this.task = task;
        this.callback = callback;
        this.result = result;
        this.step = step;
    }

    @Override
    public void run() {
        // The result is delivered only while the state is not yet 1, so a second run, or a task
        // already at 1, delivers nothing.
        if (task.state != 1) {
            callback.onPostExecute(result);
        }
        task.state = 1;
    }
}
