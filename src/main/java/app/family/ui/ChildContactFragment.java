/*
 * Shows a child device's contacts, or an upgrade note or a contact-permission warning instead.
 * onCreate reads the device id from the arguments. loadDeviceInfo reads the device, its member and
 * its contact setting from LocalDatabase into childName, isSupervised and contactsDisabled.
 * updateViews then turns those flags and the contacts list into view visibility. onCreateView runs
 * both once directly, and ContactsLoadCallback repeats them through BackgroundTask whenever
 * onResume or a sync broadcast starts contactsTask.
 */
package app.family.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollator.family.R;

import app.data.DeviceConfigurationRecord;
import app.database.LocalDatabase;
import app.image.BitmapCache;
import app.list.ContactItem;
import app.list.ContactListAdapter;
import app.location.AppUtils;
import app.location.BackgroundTask;
import app.data.model.DeviceRecord;

import java.util.ArrayList;
import java.util.List;

public class ChildContactFragment extends BaseFragment {

    public String childName;
    public boolean isSupervised = false;
    public boolean contactsDisabled = false;
    /**
     * The same list instance is handed to ContactListAdapter in onCreate. updateViews chooses
     * between the list and the no-contacts text from its size alone.
     */
    public List<ContactItem> contacts = new ArrayList<>();

    public TextView infoText;
    public RecyclerView contactList;
    public ContactListAdapter contactAdapter;
    public BackgroundTask contactsTask;
    public TextView warningText;
    public LinearLayout warningLayout;
    public BackgroundTask contactsUnblockTask;
    /**
     * Saved in onAttach and used by the adapter in onCreate, by loadDeviceInfo, and by receiver
     * registration in onResume and onPause.
     */
    public Context context;

    /**
     * Stays null when no arguments were set. When arguments exist but lack the key, Bundle.getLong
     * returns 0.
     */
    public Long deviceId = null;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            deviceId = args.getLong("extra_device_id");
        }

        // Built in onCreate, before any view exists, and attached to the RecyclerView later in
        // onCreateView. The host activity must be a BitmapCache or this cast throws
        // ClassCastException.
        contactAdapter = new ContactListAdapter(context, (BitmapCache) getActivity(), contacts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent, nothing is inflated and the view fields below are not assigned.
        if (container == null) {
            return null;
        }


        View root = inflater.inflate(R.layout.fragment_child_contact, container, false);

        contactList = (RecyclerView) root.findViewById(R.id.child_contact_list);
        infoText = (TextView) root.findViewById(R.id.child_contact_info_tv);
        warningLayout = (LinearLayout) root.findViewById(R.id.child_contact_warning_ll);
        warningText = (TextView) root.findViewById(R.id.child_contact_warning_tv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        contactList.setLayoutManager(layoutManager);
        contactList.setAdapter(contactAdapter);

        // loadDeviceInfo runs before updateViews so the flags are set before the first visibility
        // decision. Here it runs on the calling thread.
        loadDeviceInfo();

        updateViews();

        return root;
    }


    /**
     * When the device is missing, every field keeps its earlier value. isSupervised is rewritten
     * on each found device, but contactsDisabled is written only on the non-Android, unsupervised
     * branch.
     */
    public final void loadDeviceInfo() {

        DeviceRecord device = LocalDatabase.getDevice(getContext(), deviceId);

        if (device != null) {
            childName = LocalDatabase.getMemberByDeviceId(deviceId, context).name;
            // Android devices compare the app version against 1.74.1, all others against 1.9.0.
            // For example, "1.70.0" on Android sets isSupervised.
            if (device.userAgentPlatform.equalsIgnoreCase("android")) {
                isSupervised = AppUtils.isVersionBelow(device.userAgentVersion, "1.74.1");
            } else {
                isSupervised = AppUtils.isVersionBelow(device.userAgentVersion, "1.9.0");
                // The permission setting is read only for non-Android devices at 1.9.0 or above.
                // contactsDisabled becomes true only for the exact value "Disabled".
                if (!isSupervised) {
                    DeviceConfigurationRecord optionRecord = LocalDatabase.getDeviceConfiguration(context, deviceId, "ContactPermission");
                    contactsDisabled = optionRecord != null && optionRecord.value.equals("Disabled");
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // The receiver is registered here on each onResume and unregistered in onPause.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(syncReceiver, new IntentFilter() {
                    {
                        addAction("call_logs_synchronized");
                        addAction("device_synchronized");
                        addAction("device_configuration_synchronized");
                    }
                });

        // A new load starts when none exists or the previous task's state is 1; any other running
        // load is left to finish.
        if (contactsTask == null || contactsTask.state == 1) {
            contactsTask = new BackgroundTask();
            contactsTask.execute(new ContactsLoadCallback());
        }
        // A live unblock task is cancelled before a fresh one starts.
        if (contactsUnblockTask != null && contactsUnblockTask.state != 1) {
            contactsUnblockTask.cancel();
        }
        contactsUnblockTask = new BackgroundTask();
        contactsUnblockTask.execute(null);

    }


    /**
     * A non-static inner class, so both steps read and write the enclosing fragment's fields
     * directly: doInBackground refreshes the flags and onPostExecute redraws from them.
     */
    public class ContactsLoadCallback implements BackgroundTask.Callback {

        @Override
        public void onPreExecute() {

        }

        @Override
        public Object doInBackground() {
            loadDeviceInfo();

            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            updateViews();
        }

    }


    /**
     * call_logs_synchronized only restarts the unblock task, and the two device actions reload
     * device info and views. No other action reaches this receiver, since the filter lists only
     * these three.
     */
    public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("call_logs_synchronized")) {
                // A live unblock task is cancelled before a fresh one starts.
                if (contactsUnblockTask != null && contactsUnblockTask.state != 1) {
                    contactsUnblockTask.cancel();
                }
                contactsUnblockTask = new BackgroundTask();
                contactsUnblockTask.execute(null);

            } else if (intent.getAction().equals("device_synchronized") || intent.getAction().equals("device_configuration_synchronized")) {
                // Kept in contactsTask, so onDestroy cancels it.
                contactsTask = new BackgroundTask();
                contactsTask.execute(new ContactsLoadCallback());
            }
        }
    };


    @Override
    public void onDestroy() {
        // Both tracked tasks are cancelled before super.onDestroy.
        if (contactsUnblockTask != null) {
            contactsUnblockTask.cancel();
        }
        if (contactsTask != null) {
            contactsTask.cancel();
        }
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(syncReceiver);
    }

    @Override
    public String getScreenName() {
        return "ChildContactFragment";
    }


    /**
     * A supervised device shows only the upgrade text and never touches warningLayout, so the
     * warning keeps its earlier visibility. Otherwise the warning follows contactsDisabled, and
     * the list or no-contacts text follows contacts. Example: unsupervised, disabled, 0 contacts
     * gives the warning plus the no-contacts text.
     */
    public final void updateViews() {
        if (isSupervised) {
            infoText.setVisibility(View.VISIBLE);
            contactList.setVisibility(View.GONE);
            infoText.setText(R.string.upgrade_supervised_to_view_contacts);
        } else {

            if (contactsDisabled) {
                warningLayout.setVisibility(View.VISIBLE);
                // childName is the single format argument for the contacts_warning string; it is
                // still null if no device was ever found.
                warningText.setText(String.format(getResources().getString(R.string.contacts_warning), childName));


            } else {
                warningLayout.setVisibility(View.GONE);
            }

            if (contacts.size() > 0) {
                infoText.setVisibility(View.GONE);
                contactList.setVisibility(View.VISIBLE);
            } else {
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(R.string.no_contacts_available);
                contactList.setVisibility(View.GONE);
            }
        }

    }

}
