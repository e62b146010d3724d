package app.family.ui;

import android.view.View;

/**
 * Click handler that scrolls the create-child form to its end and then lays out the create button.
 */
public class ScrollDownOnClick implements View.OnClickListener {

    public final CreateChildFragment fragment;

    public ScrollDownOnClick(CreateChildFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Runs 300 ms later rather than at once, so the scroll uses the layout as it stands then;
        // the button layout runs after the scroll.
        fragment.scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                fragment.scrollView.scrollTo(0, fragment.scrollView.getBottom());
                CreateChildFragment.layoutCreateButton(fragment);
            }
        }, 300);
    }

}
