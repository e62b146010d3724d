package app.schedule.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sollator.family.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.data.BlockScheduleRecord;
import app.family.ui.ScreenTrackingFragment;
import app.list.ScheduleListAdapter;
import app.list.ScheduleListAdapter.ScheduleActionListener;
import app.list.ScheduleListAdapter.ScheduleItem;
import app.database.LocalDatabase;
import app.location.BackgroundTask;
import app.location.BackgroundTask.Callback;
import app.location.TimeUtils;

/**
 * Fragment to display current block schedules as list.
 * Enables users to open schedules for editing and to create new ones.
 */
public class SchedulesListFragment extends ScreenTrackingFragment implements ScheduleActionListener, BlockScheduleTask.OnBlockScheduleProcessedListener {

    public static final int NO_REQUEST = 0x00;

    // Communication channels
    public ScheduleEditListener listener;
    public ScheduleListAdapter adapter;
    /**
     * Holds the last load started by onResume or onScheduleSaved. onResume starts a new load only
     * when this is null or its state is 1.
     */
    public BackgroundTask syncTask;
    public List<ScheduleItem> schedules;

    // Broadcast receiver to listen schedule sync broadcasts
    public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        // Runs only between onResume and onPause, while registered. Each matching broadcast starts
        // a fresh load that is not stored in syncTask.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Check for confirmation action
            if (intent.getAction() != null
                    && intent.getAction().equals("block_schedule_synchronized")) {
                // Start loader task
                new BackgroundTask().execute(new LoadSchedulesTask(adapter,
                        SchedulesListFragment.this));
            }
        }
    };
    // Views
    public RecyclerView            scheduleList;
    public TextView                emptyText;
    public FloatingActionButton    addButton;

    // Override onAttach method to communicate with the host activity
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement ScheduleEditListener. Otherwise attaching fails
            // with a ClassCastException that names the context.
            listener = (ScheduleEditListener) context;
        } catch (ClassCastException cce) {
            throw new ClassCastException(context.toString() + " must implement IOnEditScheduleListener");
        }
    }

    // Create and initialize fragment views
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate root view on creation
        View root = inflater.inflate(R.layout.fragment_schedule_list, container, false);

        // Initialize views
        scheduleList = (RecyclerView) root.findViewById(R.id.fragment_schedule_list_rv);
        // Shown in place of the list when no schedules are loaded.
        emptyText = (TextView) root.findViewById(R.id.fragment_schedule_list_no_content_tv);
        addButton = (FloatingActionButton) root.findViewById(R.id.fragment_schedule_list_flb);

        // Initialize adapter storage
        schedules = new ArrayList<>();

        // Create and configure adapter
        adapter = new ScheduleListAdapter(getContext(), schedules, this);
        // Create a linear layout manager for recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Create an item decoration for recycler view
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(),
                getResources().getColor(R.color.listDivider),
                getResources().getDimension(R.dimen.divider));
        // Assign components to list
        scheduleList.setLayoutManager(layoutManager);
        scheduleList.setAdapter(adapter);
        scheduleList.addItemDecoration(itemDecoration);

        // Register add button listener
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button goes straight to manual creation through the host.
                listener.onManualCreate();
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        // Load items when there is no task yet or the previous task is in state 1
        if (syncTask == null || syncTask.state == 1) {
            // Create and start task to load current schedules
            syncTask = new BackgroundTask();
            // The load starts before super.onResume and before the receiver is registered.
            syncTask.execute(new LoadSchedulesTask(adapter, this));
        }
        super.onResume();
        // Start listening local broadcasts
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
        // This action must match the string checked in syncReceiver and the one used by the
        // sender.
        IntentFilter filter = new IntentFilter("block_schedule_synchronized");
        // Registered here and unregistered in onPause, so broadcasts sent while paused do not
        // refresh the list.
        broadcastManager.registerReceiver(syncReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop local receiver from listening broadcasts
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(syncReceiver);
    }

    @Override
    public void onDestroy() {
        // Cancel loading task
        super.onDestroy();
        // Cancels only the task held in syncTask.
        if (syncTask != null) syncTask.cancel();
    }

    @Override
    public String getScreenName() {
        return "SchedulesListFragment";
    }

    /**
     * No predefined rows are built here; every row is type 1, so this does nothing.
     */
    @Override
    public void onPredefinedClick(int index) {}

    // Handle edit button click action listener
    @Override
    public void onEditClick(int index) {
        // Pass task to the host activity
        listener.onScheduleSelected(adapter.items.get(index).itemId);
    }

    @Override
    public void onScheduleSaved(Long id) {
        // Start loading again to display added block schedule
        syncTask = new BackgroundTask();
        // Reloads from the local database, which the save task wrote to before calling back.
        syncTask.execute(new LoadSchedulesTask(adapter, this));
    }

    /**
     * Failures cause no change on this screen.
     */
    @Override
    public void onBlockScheduleFailed(int resultCode) {}

    /**
     * Callback class to load items in background thread and fill schedule adapter
     */
    public static class LoadSchedulesTask implements Callback {

        // Save adapter and fragment as weak reference
        public WeakReference<ScheduleListAdapter> adapterRef;
        /**
         * Weak references let the fragment and adapter be collected while a load is still pending.
         */
        public WeakReference<SchedulesListFragment> fragmentRef;
        // Callback variables
        public List<BlockScheduleRecord> loadedEntries;
        public List<ScheduleItem> scheduleItems;

        // Create task with weak references to adapter and fragment
        public LoadSchedulesTask(ScheduleListAdapter adapter, SchedulesListFragment performer) {
            adapterRef = new WeakReference<>(adapter);
            fragmentRef = new WeakReference<>(performer);
        }

        // Retrieve stored entries from database in background thread
        @Override
        public Object doInBackground() {
            // Load stored block schedules
            if (fragmentRef.get() != null)
                loadedEntries = LocalDatabase.getBlockSchedules(fragmentRef.get().getContext());

            // No result is returned; loadedEntries carries the data to onPostExecute.
            return null;
        }

        @Override
        public void onPreExecute() {}

        // Assign retrieved items to the adapter on post execute
        @Override
        public void onPostExecute(Object o) {
            // o is always null here.
            Void result = (Void) o;

            // Create and populate items if adapter exists
            if (adapterRef.get() != null && fragmentRef.get() != null) {
                // Create items for adapter as copy
                scheduleItems = new ArrayList<>();
                // Add items to final set
                for (BlockScheduleRecord entry : loadedEntries) {
                    // Create a description for item
                    String description = TimeUtils.describeSchedule(fragmentRef.get().getContext(), entry);
                    // Add new schedule item to adapter
                    scheduleItems.add(new ScheduleItem(entry.id, entry.name, description, 1, null));
                }
                // Sort items by title
                Collections.sort(scheduleItems, new ScheduleComparator());

                // Clear and assign items to fragment
                SchedulesListFragment target = fragmentRef.get();
                // The fragment's list is replaced first, then the adapter items are refilled from
                // it.
                target.schedules.clear();
                target.schedules.addAll(scheduleItems);
                // Assign items to the fragment's adapter
                target.adapter.items.clear();
                target.adapter.items.addAll(target.schedules);
                target.adapter.notifyDataSetChanged();
                adapterRef.get().notifyDataSetChanged();

                // Update UI
                SchedulesListFragment fragment = fragmentRef.get();
                // Manage UI objects according to current state
                if (fragment.schedules.size() == 0) {
                    // Show not found message
                    fragment.emptyText.setVisibility(View.VISIBLE);
                    // Show empty list message
                    fragment.emptyText.setText(R.string.no_schedules);
                    // Hide list
                    fragment.scheduleList.setVisibility(View.GONE);
                } else {
                    // Hide not found message
                    fragment.emptyText.setVisibility(View.GONE);
                    // Display list
                    fragment.scheduleList.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // Comparator to sort schedules by title
    public static class ScheduleComparator implements Comparator<ScheduleItem> {

        @Override
        public int compare(ScheduleItem schedule1, ScheduleItem schedule2) {
            // The comparison is case-sensitive by character code, so "Zoo" sorts before "apple". A
            // null title on either side throws.
            return schedule1.title.compareTo(schedule2.title);
        }
    }
}
