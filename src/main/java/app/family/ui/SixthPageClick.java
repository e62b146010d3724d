/*
 * Sixth of the dot listeners under ProductListFragment's pager; in the default offer list, index 5
 * is the DEVICE panel.
 */
package app.family.ui;

import android.view.View;

/**
 * Clicking moves the host's pager to page index 5.
 */
public class SixthPageClick implements View.OnClickListener
    {
        public final ProductListFragment host;

        public SixthPageClick(ProductListFragment host)
        {
            this.host = host;
        }

        @Override
        public void onClick(View v)
        {
            host.viewPager.setCurrentItem(5);
        }
    }
