package app.family.ui;

import android.app.Activity;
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

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sollator.activity.SubAdminActivity;

import java.util.ArrayList;
import java.util.List;

import app.analytics.Analytics;
import app.data.WaypointRecord;
import app.database.LocalDatabase;
import app.list.Waypoint;
import app.list.WaypointListAdapter;
import app.location.AppPreferences;
import app.picker.InAppBillingDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Shows the list of saved waypoints on a screen
 */
public class WayPointListFragment extends ScreenTrackingFragment {
    // waypoints shown in the list
    public List<Waypoint> waypoints;
    public WaypointListAdapter adapter;
    public Context context;

    public ListView waypointList;
    public TextView emptyView;
    public boolean displayedFromSetup;

    public WayPointListListener listener;
    public static final int DEFAULT_TYPE = 0;
    public boolean emptyNotified = false;
    public InAppBillingDialog premiumDialog;

    /**
     * Loads the waypoints and returns a list of them. Also makes changes to UI
     * based on whether or not we have any items in list
     *
     * @return List of waypoints
     */
    public final List<Waypoint> loadWaypoints() {
        // Always a new list and never null; it stays empty when the database holds no waypoints.
        List<Waypoint> list = new ArrayList<Waypoint>();
        // get all waypoints from the database
        List<WaypointRecord> records = LocalDatabase.getWaypoints(getActivity());

        int size = records.size();
        // An empty result shows the empty view instead of the list. The listener hears about it at
        // most once per fragment instance, because emptyNotified is not reset here.
        if (size == 0) {
            emptyView.setVisibility(View.VISIBLE);
            waypointList.setVisibility(View.GONE);
            // listener is null when the attached context is not an Activity, so it is checked
            // here.
            if (listener != null && !emptyNotified) {
                emptyNotified = true;
                listener.onWaypointListEmpty();
            }
        } else {
            emptyView.setVisibility(View.GONE);
            waypointList.setVisibility(View.VISIBLE);
            // The record id becomes the last Waypoint argument; the other fields are copied one to
            // one.
            for (int i = 0; i < records.size(); i++) {
                WaypointRecord rec = records.get(i);
                LatLng latLng = new LatLng(rec.latitude, rec.longitude);
                list.add(new Waypoint(rec.name, rec.address, latLng, rec.id));
            }
        }
        return list;
    }

    /**
     * Receives a notification when sync is done and refreshes the list
     */
    public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action registered in onResume is handled.
            if (intent.getAction().equals("waypoint_synchronized")) {
                // Refilled in place rather than reassigned, because the adapter was given this
                // same list object in onCreate.
                waypoints.clear();
                waypoints.addAll(loadWaypoints());
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Stores the context and reads the fragment arguments
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // save context for later reference
        this.context = context;
        // Without arguments, displayedFromSetup keeps its default of false.
        Bundle args = getArguments();
        if (args != null) {
            displayedFromSetup = args.getBoolean("extra_displayed_from_setup");
        }

        // A non-Activity context leaves activity null. Casting null never throws, so listener ends
        // up null instead of failing here.
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        // we expect the given context to implement the OnWaypointListListener interface
        // if it doesn't, cast will throw an exception
        try {
            listener = (WayPointListListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement OnWaypointListListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // The adapter is built here with the context saved in onAttach, so onAttach must have run
        // first.
        waypoints = new ArrayList<Waypoint>();
        adapter = new WaypointListAdapter(context, 0, waypoints);
    }

    /**
     * Inflates the layout and wires up the list and the add button
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater
                .inflate(com.sollator.family.R.layout.fragment_waypoint_list, container, false);
        // get all UI elements
        waypointList = (ListView) view.findViewById(com.sollator.family.R.id.waypoint_list);
        // attach the adapter to the list
        waypointList.setAdapter(adapter);
        // go to the waypoint when an item is clicked
        waypointList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                // get the selected location from adapter
                Waypoint selected = (Waypoint) WayPointListFragment.this.adapter.getItem(position);
                // Sent as waypoint_database_id; fragment_id 2 is the same value the add button
                // sends, which omits this id.
                long order = selected.order;
                Intent i = new Intent(context, SubAdminActivity.class);
                Bundle args = new Bundle();
                args.putInt("fragment_id", 2);
                args.putLong("waypoint_database_id", order);
                i.putExtras(args);
                startActivityForResult(i,0);
            }
        });

        // shown when there are no waypoints
        emptyView = (TextView) view.findViewById(com.sollator.family.R.id.waypoint_list_no_waypoints);

        FloatingActionButton flb = (FloatingActionButton) view.findViewById(com.sollator.family.R.id.waypoint_list_flb);
        flb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.trackEvent("Add place");
                int maxOrder = AppPreferences.getPlan(context).maxWaypoints;
                // Adding is allowed only below the limit. For example, with maxWaypoints 3 and 3
                // waypoints listed, this branch is skipped.
                if (waypoints.size() < maxOrder) {
                    // if launching from setup, call listener directly
                    if (displayedFromSetup) {
                            // The setup path relies on listener being non-null here.
                            listener.onAddPlaceRequested();
                    } else {
                        // if launching from another screen, start a new activity
                        Intent intent = new Intent(context, SubAdminActivity.class);
                        final Bundle args = new Bundle();
                        args.putInt("fragment_id", 2);
                        intent.putExtras(args);
                        startActivityForResult(intent, 0);
                    }
                } else if (!displayedFromSetup && AppPreferences.getPlan(context).canUpgrade) {
                    premiumDialog = new InAppBillingDialog(WayPointListFragment.this, com.sollator.family.R.string.premium, com.sollator.family.R.string.waypoint_limit_popup);
                    premiumDialog.show();
                }
            }
        });

        return view;
    }

    /**
     * Dismisses the premium dialog, if any.
     */
    @Override
    public void onDestroy() {
        // Any open premium dialog is dismissed so it does not outlive this callback.
        super.onDestroy();
        if (premiumDialog != null) {
            premiumDialog.dismiss();
        }
    }

    /**
     * Unregisters our receiver when stopped
     */
    @Override
    public void onPause() {
        // unregister from broadcasts
        LocalBroadcastManager.getInstance(context).unregisterReceiver(syncReceiver);
        // The receiver registration from onResume is undone before super.onPause runs.
        super.onPause();
    }

    /**
     * Registers the sync receiver and refreshes the list
     */
    @Override
    public void onResume() {
        super.onResume();
        if (displayedFromSetup) {
            // In setup, the container is asked to refresh each time onResume runs.
            listener.onRefreshRequested();
        }
        // register receiver to be notified when sync happens
        LocalBroadcastManager.getInstance(context).registerReceiver(syncReceiver,
                new IntentFilter("waypoint_synchronized"));

        // refresh the waypoint list upon return to the list screen
        waypoints.clear();
        // The list is reloaded on every onResume call, so changes made in SubAdminActivity appear
        // on return.
        waypoints.addAll(loadWaypoints());
        adapter.notifyDataSetChanged();
    }

    /**
     * Defines hooks to interact with the the fragment's container activity
     */
    public interface WayPointListListener {

        void onAddPlaceRequested();

        void onRefreshRequested();

        void onWaypointListEmpty();
    }

    /**
     * Returns the screen name
     */
    @Override
    public String getScreenName() {
        return "WayPointListFragment";
    }

}
