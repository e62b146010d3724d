package app.family.ui;

import android.view.View;

public class PreviousPageClick implements View.OnClickListener {

    public final ProductListFragment fragment;

    public PreviousPageClick(ProductListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // On the first page this asks for -1, which ViewPager clamps to 0.
        fragment.viewPager.setCurrentItem(fragment.viewPager.getCurrentItem() - 1);
    }
}
