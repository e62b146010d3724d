/*
 * When the name field gains focus, schedules a scroll on the form's scroll view 300 ms later that
 * uses the view's own bottom edge as the y offset; losing focus does nothing, and each new focus
 * posts another delayed scroll.
 */
package app.family.ui;

import android.view.View;

/**
 * Scrolls the create-child form to its end when the name field gains focus.
 */
public class NameFocusListener implements View.OnFocusChangeListener {

    public final CreateChildFragment fragment;

    public NameFocusListener(CreateChildFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            fragment.scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragment.scrollView.scrollTo(0, fragment.scrollView.getBottom());
                }
            }, 300);
        }
    }
}
