/*
 * Lists the applications the local database holds for one device, each with its blocked and
 * scheduled flags. load rebuilds two parallel lists, the row models for ApplicationListAdapter and
 * the record ids, and runs in onResume and whenever a sync broadcast arrives while the screen is
 * resumed. A row tap opens SubAdminActivity with that row's application id and the device id.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollator.activity.SubAdminActivity;
import com.sollator.family.R;

import java.util.ArrayList;
import java.util.List;

import app.data.ApplicationRecord;
import app.database.LocalDatabase;
import app.list.ApplicationInfo2;
import app.list.ApplicationListAdapter;
import app.location.AppUtils;

/**
 * The apps installed on a child device with their lock state; a tap opens the app's block screen.
 */
public class AppUsageFragment extends BaseFragment {
    public long deviceId;
    public final List<ApplicationInfo2> items = new ArrayList<>();
    /**
     * Index-aligned with items: position i in the list maps to applicationIds.get(i), so both are
     * cleared and appended together in load.
     */
    public final List<Long> applicationIds = new ArrayList<>();
    public ApplicationListAdapter adapter;
    public TextView emptyText;

    /**
     * Reacts to either action registered in onResume by rereading everything from the local
     * database, not by applying a diff.
     */
    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceId = getArguments().getLong("extra_device_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_usage, container, false);
        ListView list = (ListView) view.findViewById(R.id.app_usage_list);
        emptyText = (TextView) view.findViewById(R.id.app_usage_empty_tv);
        adapter = new ApplicationListAdapter(getContext(), 0, items);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                Intent intent = new Intent(getContext(), SubAdminActivity.class);
                intent.putExtra("fragment_id", 11);
                // The clicked position indexes applicationIds directly, which relies on the
                // adapter keeping items in their list order.
                intent.putExtra("application_id", applicationIds.get(position));
                intent.putExtra("device_id", deviceId);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("application_synchronized");
        filter.addAction("device_configuration_synchronized");
        // Registered only between onResume and onPause; the load() that follows picks up any sync
        // missed while paused.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(syncReceiver, filter);
        load();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(syncReceiver);
        super.onPause();
    }

    public final void load() {
        items.clear();
        applicationIds.clear();
        for (ApplicationRecord app : LocalDatabase.getApplicationsByDevice(deviceId, getContext())) {
            // A null or empty blockedRange means no schedule, so scheduled is false; anything else
            // marks the row scheduled.
            boolean scheduled = app.blockedRange != null && !app.blockedRange.isEmpty();
            // A missing image gives a null icon and a missing version an empty string; app.blocked
            // supplies the lock flag.
            items.add(new ApplicationInfo2(app.info.image == null ? null : AppUtils.decodeDrawable(getContext(), app.info.image), 0,
                    app.info.name, app.info.version == null ? "" : app.info.version, app.info.appIdentifier, false, app.blocked, scheduled));
            applicationIds.add(app.id);
        }
        adapter.notifyDataSetChanged();
        // The empty message shows only when no application was loaded, e.g. a device with zero
        // records.
        emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getScreenName() {
        return "ApplicationListFragment";
    }
}
