package app.family.ui;

import android.view.View;

public class ScrollPagerListener implements View.OnClickListener {

    public final PlanFormFragment fragment;

    public ScrollPagerListener(PlanFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Advances scrollPager one step per click.
        fragment.scrollPager.scrollToNext();
    }

}
