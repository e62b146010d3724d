package app.family.ui;

import android.view.View;

public class ScrollDownOnClick2 implements View.OnClickListener {

    public final PlanFormFragment fragment;

    public ScrollDownOnClick2(PlanFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Scrolls 300 ms later rather than at once; unlike ScrollDownOnClick, no button layout
        // follows.
        fragment.scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                fragment.scrollView.scrollTo(0, fragment.scrollView.getBottom());
            }
        }, 300);
    }

}
