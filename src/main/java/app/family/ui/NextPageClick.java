package app.family.ui;

import android.view.View;

public class NextPageClick implements View.OnClickListener {

    public final ProductListFragment fragment;

    public NextPageClick(ProductListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Has no upper bound check here; ViewPager clamps an item past the last page to the last
        // one.
        fragment.viewPager.setCurrentItem(fragment.viewPager.getCurrentItem() + 1);
    }
}
