package app.schedule.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollator.family.R;

import java.util.ArrayList;
import java.util.List;

import app.family.ui.ScreenTrackingFragment;
import app.list.ScheduleListAdapter;
import app.list.ScheduleListAdapter.ScheduleActionListener;
import app.list.ScheduleListAdapter.ScheduleItem;

/**
 * Fragment to display list of predefined choices for managing block schedules
 * Enables users to create a block schedule with predefined options
 *
 */
public class AddScheduleFragment extends ScreenTrackingFragment implements ScheduleActionListener {

    public static final int NO_REQUEST = 0x00;

    // Host of the fragment
    public ScheduleEditListener listener;
    // Views
    public RecyclerView            recyclerView;
    // Local variables
    public ScheduleListAdapter adapter;
    public List<ScheduleItem> scheduleItems;

    // Override onAttach method to communicate with the host activity
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ScheduleEditListener. Otherwise attaching fails with a
        // ClassCastException that names the context.
        try {
            listener = (ScheduleEditListener) context;
        } catch (ClassCastException cce) {
            throw new ClassCastException(context.toString() + " must implement IOnEditScheduleListener");
        }
    }

    // Create and initialize views
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout resource
        View root = inflater.inflate(R.layout.fragment_add_schedule, container, false);
        // Get recycler view for the fragment
        recyclerView = (RecyclerView) root.findViewById(R.id.fragment_add_schedule_rv);

        // Create initial predefined set of options to display
        scheduleItems = new ArrayList<>();
        // 0. Add a description as first option
        scheduleItems.add(new ScheduleItem(null, getResources().
                getString(R.string.add_schedule_description), null, 2, null));
        // 1. Add predefined items
        scheduleItems.add(new ScheduleItem(1L, getResources().getString(R.string.bed_time), null, 3, R.drawable.sleep));
        // Rows carry type codes: the description row is type 2 with a null id, predefined rows are
        // type 3 with ids 1 to 3, and the manual row is type 4 with id 4.
        scheduleItems.add(new ScheduleItem(2L, getResources().getString(R.string.dinner_time), null, 3, R.drawable.eat));
        scheduleItems.add(new ScheduleItem(3L, getResources().getString(R.string.college), null, 3, R.drawable.study));
        // 2. Add create manually option to the end of the list
        scheduleItems.add(new ScheduleItem(4L, getResources().getString(R.string.create_schedule_manually), null, 4, null));

        // Create and configure adapter
        adapter = new ScheduleListAdapter(getContext(), scheduleItems, this);
        // Create a linear layout manager for recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Create an item decoration for recycler view
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(),
                getResources().getColor(R.color.listDivider),
                getResources().getDimension(R.dimen.divider));
        // Compile recycler view
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets this fragment as its action listener. Clicks come back as indexes into
        // scheduleItems.
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(itemDecoration);

        return root;
    }

    @Override
    public String getScreenName() {
        // Fixed name reported for screen tracking.
        return "AddScheduleFragment";
    }

    // Handle edit button click action listener
    @Override
    public void onEditClick(int index) {
        // The index is a position in scheduleItems, the same list the adapter shows.
        Long id = scheduleItems.get(index).itemId;
        if (id != null) listener.onScheduleSelected(id);
    }

    @Override
    public void onPredefinedClick(int index) {
        // Only the manual entry row (type 4) reacts to a predefined click; all other rows are
        // ignored.
        if (scheduleItems.get(index).type == 4) listener.onManualCreate();
    }
}
