package app.family.ui;

import android.view.View;

public class ScrollOnFocusListener implements View.OnFocusChangeListener {

    public final PlanFormFragment fragment;

    public ScrollOnFocusListener(PlanFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(final View v, boolean hasFocus) {
        // Losing focus does nothing. The scroll runs 300 ms later, using the layout as it stands
        // then.
        if (hasFocus) {
            fragment.scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragment.scrollView.scrollTo(0,fragment.scrollView.getBottom());
                }
            }, 300);
        }
    }

}
