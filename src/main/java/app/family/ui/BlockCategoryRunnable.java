/*
 * Moves one category from the fragment's allowed list to its blocked list and redraws the list
 * right away. Then, on a background task, it adds the category's key to the blocked keys and sends
 * the whole key list to the device setting WebCategoriesBlocked. It reads and writes the owner's
 * fields directly, so it shares that state with the fragment and must run where the fragment's
 * views may be touched.
 */
package app.family.ui;

import app.device.SyncManager;
import app.location.BackgroundTask;

import java.util.Collections;

public class BlockCategoryRunnable implements Runnable
{
    public final WebBlockFragment owner;
    public final String category;

    public BlockCategoryRunnable(WebBlockFragment owner, String category)
    {
        this.owner = owner;
        this.category = category;
    }

    @Override
    public void run()
    {
        owner.blockedCategories.add(category);
        // Only the first matching entry is removed; a category missing from the allowed list
        // leaves that list unchanged.
        int index = owner.allowedCategories.indexOf(category);
        if (index != -1)
        {
            owner.allowedCategories.remove(index);
        }

        // Sorted before buildItemList runs, so that rebuild sees the blocked names in order.
        Collections.sort(owner.blockedCategories);
        owner.buildItemList();

        owner.adapter.rows = owner.items;
        owner.adapter.notifyDataSetChanged();

        new BackgroundTask().execute(new BackgroundTask.Callback<Object>()
        {
            @Override
            public void onPreExecute()
            {

            }

            @Override
            public Object doInBackground()
            {
                long deviceId = owner.deviceId;
                String name = category;
                String key = owner.nameToKeyMap.get(name);

                // A key that is already blocked skips the whole update, so a repeat block sends
                // nothing to the device.
                if (!owner.blockedCategoryKeys.contains(key))
                {
                    owner.blockedCategoryKeys.add(key);

                    if (owner.blockedCategoryKeys.size() > 0)
                    {
                        // Builds an array of quoted keys; for example, keys a and b give
                        // ["a","b"].
                        String categoriesString = "[";
                        for (int i = 0; i < owner.blockedCategoryKeys.size(); i++)
                        {
                            categoriesString += "\"";
                            categoriesString += owner.blockedCategoryKeys.get(i);
                            categoriesString += "\"";
                            if (i + 1 < owner.blockedCategoryKeys.size())
                            {
                                categoriesString += ",";
                            }
                        }
                        categoriesString += "]";

                        SyncManager.updateDeviceSetting(owner.getContext(), deviceId, "WebCategoriesBlocked", categoriesString, false);
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Object result)
            {

            }
        });
    }
}
