/*
 * Focus listener for the domain entry field of the web-block list.
 */
package app.list;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SearchFocusListener implements View.OnFocusChangeListener {

    public final BlockWebAdapter adapter;

    public SearchFocusListener(BlockWebAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Hide the soft keyboard once the domain input loses focus
        if (!hasFocus) {
            InputMethodManager mgr = (InputMethodManager) adapter.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The token comes from adapter.domainInput, which the edit row's holder sets, and flag
            // 2 is HIDE_NOT_ALWAYS.
            mgr.hideSoftInputFromWindow(adapter.domainInput.getApplicationWindowToken(), 2);
        }
    }
}
