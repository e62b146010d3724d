package app.family.ui;

import android.view.View;

public class GoToPageOneClick implements View.OnClickListener {

    public final WelcomeFragment fragment;

    public GoToPageOneClick(WelcomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Index 0 is the first page.
        fragment.welcomePager.setCurrentItem(0);
    }
}
