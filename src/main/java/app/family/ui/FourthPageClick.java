package app.family.ui;

import android.view.View;

public class FourthPageClick implements View.OnClickListener {

    public final ProductListFragment fragment;

    public FourthPageClick(ProductListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Pager indices start at zero, so 3 is the fourth page.
        fragment.viewPager.setCurrentItem(3);
    }
}
