/*
 * Records a schedule switch change made by the user in the BlockListFragment behind the adapter
 * callback, keeping the adapter row, the changed-id list and the enabled-id list in step.
 */
package app.list;

import android.widget.CompoundButton;

import com.sollator.fragment.block.BlockListFragment;

public class ItemCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final ScheduleChoiceAdapter adapter;
    public final int position;

    public ItemCheckedListener(ScheduleChoiceAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed filters out changes made in code, such as setChecked while binding, so only
        // user taps are recorded.
        if (buttonView.isPressed()) {
            adapter.items.get(position).checked = isChecked;

            final ScheduleChoiceAdapter.ScheduleCallback callback = adapter.callback;
            final int index = position;
                    BlockListFragment activity = (BlockListFragment) callback;
                    String id = String.valueOf(activity.schedules.get(index).id);
                    // Both lists hold each id at most once; an id stays in changedScheduleIds even
                    // if the switch is flipped back.
                    if (!activity.changedScheduleIds.contains(id))
                        activity.changedScheduleIds.add(id);

                    if (isChecked && !activity.enabledScheduleIds.contains(id)) {
                        activity.enabledScheduleIds.add(id);
                    } else if (!isChecked && activity.enabledScheduleIds.contains(id)) {
                        activity.enabledScheduleIds.remove(id);
                    }
        }
    }

}
