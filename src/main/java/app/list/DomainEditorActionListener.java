/*
 * Adds a domain from the entry row when the keyboard's done action or an Enter key-down arrives,
 * with the same validation, duplicate check, list rebuild and background save as the add button.
 */
package app.list;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.sollator.family.R;

import app.family.ui.WebBlockFragment;
import app.family.ui.WebDomainsBlockedTask;
import app.location.AppUtils;
import app.location.BackgroundTask;

public class DomainEditorActionListener implements TextView.OnEditorActionListener {

    public final BlockWebAdapter adapter;

    public final BlockWebAdapter.BlockWebViewHolder holder;

    public DomainEditorActionListener(BlockWebAdapter adapter, BlockWebAdapter.BlockWebViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // && binds before ||, so IME_ACTION_DONE triggers even with a null event, while Enter
        // triggers only on its key-down event, so a key's down and up add the domain once.
        if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN || (actionId == EditorInfo.IME_ACTION_DONE)) {
            // Uses the text as typed: unlike the add button it does not lowercase or strip spaces,
            // so "Example.com" and "example.com" are checked as different strings.
            String domain = holder.domainEdit.getText().toString();

            WebBlockFragment fragment = ((WebBlockFragment) adapter.callback);

            if (AppUtils.isValidUrl(domain)) {
                if (!fragment.blockedDomains.contains(domain)) {
                    fragment.blockedDomains.add(domain);
                    fragment.buildItemList();
                    fragment.adapter.notifyDataSetChanged();

                    fragment.adapter.domainInput.setText("");
                    fragment.adapter.domainInput.clearFocus();

                    // The input is cleared before the save task starts, the reverse of the add
                    // button's order.
                    new BackgroundTask().execute(new WebDomainsBlockedTask(fragment));
                } else {
                    fragment.showDialog(fragment.getString(R.string.domain_already_exists));
                }
            } else {
                fragment.showDialog(fragment.getString(R.string.invalid_domain));
            }
        }
        // Return true if you have consumed the action, else false.
        return false;
    }
}
