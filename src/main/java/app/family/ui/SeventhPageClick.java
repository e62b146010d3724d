/*
 * Last of the seven pager dot listeners ProductListFragment creates; in the default offer list,
 * index 6 is REMOTE_WIPE.
 */
package app.family.ui;

import android.view.View;

public class SeventhPageClick implements View.OnClickListener
{
    public final ProductListFragment owner;

    public SeventhPageClick(ProductListFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        // Always switches the owner's pager to page index 6.
        owner.viewPager.setCurrentItem(6);
    }
}
