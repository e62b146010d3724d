package app.family.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class EditorActionSubmit implements TextView.OnEditorActionListener {

    public final PlanFormFragment fragment;

    public EditorActionSubmit(PlanFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView view,
                                  int actionId,
                                  KeyEvent reason) {
        // Only the Done action submits.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            fragment.submit();
        }
        // Returns false even after submitting, so the event counts as not consumed and default
        // handling still runs.
        return false;
    }

}
