/*
 * Fifth of the seven dot listeners ProductListFragment places under its pager; with the default
 * offer list, index 4 is the WAYPOINT page.
 */
package app.family.ui;

import android.view.View;

/**
 * Clicking moves the host's pager to page index 4.
 */
public class FifthPageClick implements View.OnClickListener
    {
        public final ProductListFragment host;

        public FifthPageClick(ProductListFragment host)
        {
            this.host = host;
        }

        @Override
        public void onClick(View v)
        {
            host.viewPager.setCurrentItem(4);
        }
    }
