package app.family.ui;

import android.view.View;

public class GoToPageFourClick implements View.OnClickListener {

    public final WelcomeFragment fragment;

    public GoToPageFourClick(WelcomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Pager indices start at zero, so 3 is the fourth page.
        fragment.welcomePager.setCurrentItem(3);
    }
}
