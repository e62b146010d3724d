/*
 * Index 0 of ProductListFragment's default offer list is the RESUME panel, which this listener
 * returns the pager to.
 */
package app.family.ui;

import android.view.View;

/**
 * Shows the premium features' first page.
 */
public class MoreInfoClickListener implements View.OnClickListener {
    public final ProductListFragment fragment;

    public MoreInfoClickListener(ProductListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.viewPager.setCurrentItem(0);
    }
}
