/*
 * Background callback that writes the BlockWeb device setting as Enabled for the fragment's device
 * through SyncManager. It mirrors the Disabled task, and its pre and post steps are empty.
 */
package app.family.ui;

import app.device.SyncManager;
import app.location.BackgroundTask;

public class EnableWebBlockTask implements BackgroundTask.Callback<Object>
{
    public final WebBlockFragment fragment;

    public EnableWebBlockTask(WebBlockFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onPreExecute()
    {

    }

    @Override
    public Object doInBackground()
    {
        SyncManager.updateDeviceSetting(fragment.getContext(), fragment.deviceId, "BlockWeb", "Enabled", true);
        return null;
    }

    @Override
    public void onPostExecute(Object result)
    {
    }
}
