/*
 * Lets a parent remotely wipe a child's device after confirming. onCreate reads the device id from
 * the fragment's arguments. onCreateView then looks up the matching child, keeps the status label
 * and wires the wipe button to a confirmation dialog whose positive button gets a
 * ConfirmWipeListener. WipeTask is the BackgroundTask callback for the network side: it posts to
 * the backend's wipe route for the fragment's deviceId and reports the outcome in the status
 * label. WipeTask writes to statusText, so it depends on onCreateView having run first.
 */
package app.family.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollator.family.R;

import app.data.Child;
import app.database.LocalDatabase;
import app.location.BackgroundTask;
import app.picker.BaseWarningDialog;
import database.ApiClient;
import database.ApiException;

/**
 * Wipes a child device remotely, after the parent confirms.
 */
public class WipeChildDialog extends BaseFragment {
    /**
     * Read from the "extra_device_id" argument. It stays 0 when the fragment has no arguments, and
     * it is the number placed in the wipe request path.
     */
    public long deviceId;
    public Child child;
    /**
     * Assigned in onCreateView. WipeTask writes progress and results here, so a task must not
     * start before the view exists.
     */
    public TextView statusText;
    public BaseWarningDialog dialog;

    /** Asks the backend to wipe the device of the child. */
    public class WipeTask implements BackgroundTask.Callback<Boolean> {
        public final boolean wipe;
        public final Child target;

        public WipeTask(boolean wipe, Child target) {
            this.wipe = wipe;
            this.target = target;
        }

        @Override
        public void onPreExecute() {
            // Runs before the request, so the label shows the wait text while the call is pending.
            statusText.setText(R.string.please_wait);
        }

        @Override
        public Boolean doInBackground() {
            // The request path uses the outer fragment's deviceId and carries no body. Only
            // ApiException is turned into false; other exceptions are not caught here.
            try {
                ApiClient.getInstance(getContext()).call("POST", "/devices/" + deviceId + "/wipe", null);
                return true;
            } catch (ApiException e) {
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean sent) {
            // true shows wipe_requested and false shows error_connection, replacing the wait text
            // from onPreExecute.
            statusText.setText(sent ? R.string.wipe_requested : R.string.error_connection);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceId = getArguments().getLong("extra_device_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wipe_device, container, false);
        child = LocalDatabase.getMemberByDeviceId(deviceId, getContext());
        statusText = (TextView) view.findViewById(R.id.wipe_device_status_tv);
        view.findViewById(R.id.wipe_device_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new dialog and overwrites the field, so the field only holds
                // the most recent dialog.
                dialog = new BaseWarningDialog(WipeChildDialog.this, R.string.wipe_device_confirm);
                dialog.setPositiveButton(R.string.wipe_device, new ConfirmWipeListener(WipeChildDialog.this, dialog));
                dialog.setNegativeText(R.string.cancel);
                dialog.show();
            }
        });
        return view;
    }

    @Override
    public String getScreenName() {
        return "WipeDeviceFragment";
    }
}
