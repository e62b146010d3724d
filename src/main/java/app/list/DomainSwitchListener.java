/*
 * Handles the switches on category and domain rows: on a user press it schedules a runnable about
 * 200 milliseconds later that acts on the hosting WebBlockFragment, passing the row's text as the
 * category or domain name.
 */
package app.list;

import android.os.Handler;
import android.widget.CompoundButton;

import app.family.ui.WebBlockFragment;
import app.family.ui.BlockCategoryRunnable;
import app.family.ui.UnblockCategoryRunnable;
import app.family.ui.DomainSwitchRunnable;

public class DomainSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final BlockWebAdapter adapter;

    public final BlockWebAdapter.BlockWebViewHolder holder;

    public DomainSwitchListener(BlockWebAdapter adapter, BlockWebAdapter.BlockWebViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignores setChecked calls made while rows are bound, which leave the switch unpressed.
        if (holder.switchView.isPressed()) {

            if (holder.viewType == 3) {
                // A Handler made this way posts to the calling thread's looper, here the UI thread
                // that delivered the event.
                final Handler handler = new Handler();
                if (isChecked) {
                    handler.postDelayed(new BlockCategoryRunnable((WebBlockFragment) adapter.callback, holder.descText.getText().toString()), 200);
                } else {
                    handler.postDelayed(new UnblockCategoryRunnable((WebBlockFragment) adapter.callback, holder.descText.getText().toString()), 200);
                }
            } else if (holder.viewType == 2) {
                final Handler handler = new Handler();
                handler.postDelayed(new DomainSwitchRunnable((WebBlockFragment) adapter.callback, holder.descText.getText().toString()), 200);
            }
        }
    }
}
