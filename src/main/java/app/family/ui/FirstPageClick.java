package app.family.ui;

import android.view.View;

public class FirstPageClick implements View.OnClickListener {

    public final ProductListFragment fragment;

    public FirstPageClick(ProductListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Jumps straight to index 0 whatever page is showing.
        fragment.viewPager.setCurrentItem(0);
    }
}
