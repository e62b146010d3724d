/*
 * Carries one step of a BackgroundTask run. Step 0, posted on the main looper, sets the task's
 * state to 3, calls onPreExecute and submits step 1 to the task's executor unless it is shut down.
 * Any other step runs doInBackground on the worker and posts the result back through the handler
 * as a ResultRunnable, passing 3.
 */
package app.location;

import java.util.concurrent.RejectedExecutionException;

import tasks.ResultRunnable;

public final class TaskRunner implements Runnable {

    public final BackgroundTask task;
    public final int step;
    public final BackgroundTask.Callback callback;

    public TaskRunner(BackgroundTask task, BackgroundTask.Callback callback, int step) {
        this.step = step;
        this.task = task;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (step) {
            case 0:
                task.state = 3;
                callback.onPreExecute();
                if (task.executor.isShutdown() || task.executor.isTerminated()) {
                    task.state = 1;
                    return;
                }
                try {
                    task.executor.execute(new TaskRunner(task, callback, 1));
                } catch (RejectedExecutionException e) {
                    e.printStackTrace();
                }
                break;
            default: {
                final Object result = callback.doInBackground();
                task.handler.post(new ResultRunnable(task, callback, result, 3));
            }
            break;
        }
    }
}
