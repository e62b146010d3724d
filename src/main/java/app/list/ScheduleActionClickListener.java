/*
 * Forwards a click on a schedule row to the adapter's listener as onPredefinedClick, with the row
 * position fixed when this listener was made.
 */
package app.list;

import android.view.View;

public class ScheduleActionClickListener implements View.OnClickListener {
    public final ScheduleListAdapter adapter;
    public final int position;

    public ScheduleActionClickListener(ScheduleListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onPredefinedClick(position);
    }
}
