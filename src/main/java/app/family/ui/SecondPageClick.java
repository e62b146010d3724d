package app.family.ui;

import android.view.View;

public class SecondPageClick implements View.OnClickListener {

    public final ProductListFragment fragment;

    public SecondPageClick(ProductListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Pager indices start at zero, so 1 is the second page.
        fragment.viewPager.setCurrentItem(1);
    }
}
