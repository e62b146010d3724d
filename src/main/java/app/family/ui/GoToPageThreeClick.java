package app.family.ui;

import android.view.View;

public class GoToPageThreeClick implements View.OnClickListener {

    public final WelcomeFragment fragment;

    public GoToPageThreeClick(WelcomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Pager indices start at zero, so 2 is the third page.
        fragment.welcomePager.setCurrentItem(2);
    }
}
