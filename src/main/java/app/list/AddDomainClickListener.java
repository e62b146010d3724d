/*
 * Handles the add button on the domain-entry row: it normalizes the typed domain, validates it,
 * and on success appends it to the hosting WebBlockFragment's blocked list, rebuilds and refreshes
 * that list, and saves the change in a background task. Invalid or duplicate input shows a dialog
 * instead and leaves the list unchanged.
 */
package app.list;

import android.view.View;

import com.sollator.family.R;

import app.family.ui.WebBlockFragment;
import app.family.ui.WebDomainsBlockedTask;
import app.location.AppUtils;
import app.location.BackgroundTask;

public class AddDomainClickListener implements View.OnClickListener {

    public final BlockWebAdapter adapter;

    public final BlockWebAdapter.BlockWebViewHolder holder;

    public AddDomainClickListener(BlockWebAdapter adapter, BlockWebAdapter.BlockWebViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        // Lowercases and removes every whitespace run, so " Exa mple.COM " becomes "example.com"
        // before the validation and the duplicate check.
        final String domain = holder.domainEdit.getText().toString().toLowerCase().replaceAll("\\s+", "");
        adapter.domainInput.setText(domain);

        WebBlockFragment fragment = ((WebBlockFragment) adapter.callback);

        if (AppUtils.isValidUrl(domain)) {
            if (!fragment.blockedDomains.contains(domain)) {
                fragment.blockedDomains.add(domain);
                fragment.buildItemList();
                fragment.adapter.notifyDataSetChanged();

                new BackgroundTask().execute(new WebDomainsBlockedTask(fragment));

                fragment.adapter.domainInput.setText("");
                fragment.adapter.domainInput.clearFocus();
            } else {
                fragment.showDialog(fragment.getString(R.string.domain_already_exists));
            }
        } else {
            fragment.showDialog(fragment.getString(R.string.invalid_domain));
        }
    }
}
