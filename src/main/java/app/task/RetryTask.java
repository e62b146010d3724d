/*
 * Runnable that passes its manager to PendingTaskManager.runWithRetry; the step retried only
 * checks that the manager is non-null, and the NullPointerException this can throw is not caught
 * there.
 */
package app.task;

import java.util.List;
import java.util.Objects;

public class RetryTask implements Runnable {
    public final PendingTaskManager manager;
    public final List<Object> items;

    public RetryTask(PendingTaskManager manager, List<Object> items) {
        this.manager = manager;
        this.items = items;
    }

    @Override
    public void run() {
        PendingTaskManager.runWithRetry(this.manager, new Runnable() {
            @Override
            public void run() {
                Objects.requireNonNull(RetryTask.this.manager);
            }
        });
    }
}
