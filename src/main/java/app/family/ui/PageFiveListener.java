package app.family.ui;

import android.view.View;

/**
 * Clicking moves the host's pager to page index 5.
 */
public class PageFiveListener implements View.OnClickListener
    {
        public final ProductListFragment host;

        public PageFiveListener(ProductListFragment host)
        {
            this.host = host;
        }

        @Override
        public void onClick(View v)
        {
            host.viewPager.setCurrentItem(5);
        }
    }
