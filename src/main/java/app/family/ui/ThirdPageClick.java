package app.family.ui;

import android.view.View;

public class ThirdPageClick implements View.OnClickListener {

    public final ProductListFragment fragment;

    public ThirdPageClick(ProductListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.viewPager.setCurrentItem(2);
    }
}
