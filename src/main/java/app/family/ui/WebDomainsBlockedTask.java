package app.family.ui;

import app.device.SyncManager;
import app.location.BackgroundTask;
import app.util.ListSerializer;

/**
 * Pushes the fragment's blocked domain list to the device as the "WebDomainsBlocked" setting.
 */
public class WebDomainsBlockedTask implements BackgroundTask.Callback<Object> {

    public final WebBlockFragment fragment;

    public WebDomainsBlockedTask(WebBlockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object doInBackground() {
        // blockedDomains is read on the background thread, so the list sent is the one present
        // when the task runs.
        String domains = ListSerializer.serialize(fragment.blockedDomains);
        SyncManager.updateDeviceSetting(fragment.getContext(), fragment.deviceId, "WebDomainsBlocked", domains, false);
        return null;
    }

    /**
     * The pre and post steps are empty, and the result is always null.
     */
    @Override
    public void onPreExecute() {

    }

    @Override
    public void onPostExecute(Object o) {

    }

}
