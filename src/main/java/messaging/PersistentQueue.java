/*
 * Keeps a queue of strings that is stored in SharedPreferences as one separator-joined string
 * under a single key. load rebuilds the in-memory deque from that stored string.
 */
package messaging;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class PersistentQueue {
    public final SharedPreferences preferences;
    public final String key;
    public final String separator;
    public final ArrayDeque<String> items;
    public final Executor executor;
    public PersistentQueue(SharedPreferences preferences, String key, String separator, Executor executor) {
        this.items = new ArrayDeque<>();
        this.preferences = preferences;
        this.key = key;
        this.separator = separator;
        this.executor = executor;
    }

    public static PersistentQueue load(SharedPreferences preferences, String key, String separator, Executor executor) {
        PersistentQueue queue = new PersistentQueue(preferences, key, separator, executor);
        // The deque is filled while holding its own monitor, the same object used as a lock for
        // its contents.
        synchronized (queue.items) {
            queue.items.clear();
            String stored = queue.preferences.getString(queue.key, "");
            // A stored string without the separator yields an empty queue. For example, with
            // separator "," the string "a" gives no items, while "a,b," gives a and b.
            if (!TextUtils.isEmpty(stored) && stored.contains(queue.separator)) {
                // split takes the separator as a regular expression, and the -1 limit keeps
                // trailing empty strings. The loop below drops those empty strings.
                String[] parts = stored.split(queue.separator, -1);
                if (parts.length == 0) {
                    Log.e("FirebaseMessaging", "Corrupted queue. Please check the queue contents and item separator provided");
                }

                for (String item : parts) {
                    if (!TextUtils.isEmpty(item)) {
                        queue.items.add(item);
                    }
                }
            }
        }

        return queue;
    }
}
