/*
 * Changes the owner WebBlockFragment's lists on the calling thread first, so the row moves at
 * once, and then starts a BackgroundTask that updates blockedCategoryKeys and sends the full
 * remaining key list through SyncManager. Display names live in the category lists, keys in
 * blockedCategoryKeys, and nameToKeyMap joins them.
 */
package app.family.ui;

import java.util.ArrayList;
import java.util.Collections;

import app.device.SyncManager;
import app.location.BackgroundTask;
import app.util.ListSerializer;

/**
 * Moves a category back to the allowed list on screen, then sends the blocked keys without it as
 * the WebCategoriesBlocked device setting.
 */
public class UnblockCategoryRunnable implements Runnable {
    public final WebBlockFragment owner;
    public final String category;

    public UnblockCategoryRunnable(WebBlockFragment owner, String category) {
        this.owner = owner;
        this.category = category;
    }

    @Override
    public void run() {
        owner.blockedCategories.remove(category);
        // The contains check keeps a category from appearing twice, and sorting keeps allowed
        // categories in natural string order.
        if (!owner.allowedCategories.contains(category)) {
            owner.allowedCategories.add(category);
        }
        Collections.sort(owner.allowedCategories);
        owner.buildItemList();
        owner.adapter.rows = owner.items;
        owner.adapter.notifyDataSetChanged();
        new BackgroundTask().execute(new BackgroundTask.Callback<Object>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() {
                // Every update sends the whole remaining key set copied into a list, not just the
                // removed key.
                owner.blockedCategoryKeys.remove(owner.nameToKeyMap.get(category));
                SyncManager.updateDeviceSetting(owner.getContext(), owner.deviceId, "WebCategoriesBlocked",
                        ListSerializer.serialize(new ArrayList<>(owner.blockedCategoryKeys)), false);
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
            }
        });
    }
}
