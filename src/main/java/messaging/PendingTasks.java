/*
 * Holds tasks that produce strings, keyed by string, together with the executor they run on. The
 * map starts empty.
 */
package messaging;

import java.util.Map;
import java.util.concurrent.Executor;

import collection.SimpleMap;
import tasks.Task;

public class PendingTasks {
        public final Map<String, Task<String>> pendingTasks;
        public final Executor executor;

        public PendingTasks(Executor executor) {
            this.pendingTasks = new SimpleMap<>();
            this.executor = executor;
        }
    }
