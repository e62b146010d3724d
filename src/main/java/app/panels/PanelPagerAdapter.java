/*
 * Supplies the onboarding pages to a pager, building a new PanelFragment for each position and
 * passing its panel type in the arguments. Position 0 maps to type 1, position 1 to type 2 and
 * position 2 to type 3. getCount fixes the pager at three pages, and every page title is empty.
 */
package app.panels;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class PanelPagerAdapter extends FragmentStatePagerAdapter {
    public PanelPagerAdapter(FragmentManager fragmentManager) {
        // A flag of 1 is FragmentStatePagerAdapter's resume-only-current-fragment behavior, so
        // only the visible page is resumed.
        super(fragmentManager, 1);
    }

    @Override
    public Fragment getItem(int i) {
        if (i == 0) {
            PanelFragment fragment = new PanelFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("extra_panel_type", 1);
            fragment.setArguments(bundle);
            return fragment;
        } else if (i == 1) {
            PanelFragment fragment = new PanelFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("extra_panel_type", 2);
            fragment.setArguments(bundle);
            return fragment;
        } else if (i == 2) {
            PanelFragment fragment = new PanelFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("extra_panel_type", 3);
            fragment.setArguments(bundle);
            return fragment;
        } else {
            // Positions outside 0 to 2 fall back to the first panel's type, although getCount
            // keeps the pager within that range.
            PanelFragment fragment = new PanelFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("extra_panel_type", 1);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return "";
    }

    @Override
    public int getCount() {
        return 3;
    }
}
