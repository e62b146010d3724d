/*
 * Reacts to the master web-block switch. For plans that require premium it opens an upgrade dialog
 * and turns the switch back off. Otherwise it starts a background task that enables or disables
 * blocking, stores the new state in the adapter's blockAll flag and refreshes the list, which then
 * shows every row or only the first.
 */
package app.list;

import android.widget.CompoundButton;

import com.sollator.family.R;

import app.family.ui.WebBlockFragment;
import app.family.ui.EnableWebBlockTask;
import app.family.ui.DisableWebBlockTask;
import app.location.AppPreferences;
import app.location.BackgroundTask;
import app.picker.InAppBillingDialog;

public class BlockAllSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final BlockWebAdapter adapter;

    public final BlockWebAdapter.BlockWebViewHolder holder;

    public BlockAllSwitchListener(BlockWebAdapter adapter, BlockWebAdapter.BlockWebViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only user presses count; setChecked calls made while binding also fire this listener but
        // leave the switch unpressed.
        if (holder.switchView.isPressed()) {
            WebBlockFragment fragment = ((WebBlockFragment) adapter.callback);
            if (AppPreferences.getPlan(fragment.getContext()).premiumRequired) {
                fragment.limitDialog = new InAppBillingDialog(fragment, R.string.premium, R.string.block_web_limit_popup);
                fragment.limitDialog.show();
            } else {
                if (isChecked) {
                    new BackgroundTask().execute(new EnableWebBlockTask(fragment));
                } else {
                    new BackgroundTask().execute(new DisableWebBlockTask(fragment));
                }
            }
            if (AppPreferences.getPlan(adapter.context).premiumRequired) {
                holder.switchView.setChecked(false);
            } else {
                adapter.blockAll = isChecked;
                adapter.notifyDataSetChanged();
            }
        }
    }
}
