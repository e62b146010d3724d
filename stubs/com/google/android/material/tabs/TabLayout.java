// Stand-in for Material's TabLayout (not served by Maven Central): a row of icon tabs, one per page
// of the ViewPager it is set up with; selecting a tab tells the listeners and moves the pager, and
// a page change selects its tab.
package com.google.android.material.tabs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {
    private final List<OnTabSelectedListener> selectedListeners = new ArrayList<>();
    private final List<Tab> tabs = new ArrayList<>();
    private int selected = -1;
    private ViewPager viewPager;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setupWithViewPager(final ViewPager pager) {
        viewPager = pager;
        removeAllViews();
        tabs.clear();
        selected = -1;
        // Tabs are counted once here and carry no page title; Material also repopulates when the
        // adapter changes and shows titles.
        int count = pager.adapter == null ? 0 : pager.adapter.getCount();
        for (int i = 0; i < count; i++) {
            final Tab tab = new Tab(new ImageView(getContext()), i);
            tab.view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(tab.position);
                }
            });
            addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);
        }
        // A new page listener is added on every call and the old one stays; Material removes the
        // one it added before.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(pager.getCurrentItem());
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (!selectedListeners.contains(listener)) {
            selectedListeners.add(listener);
        }
    }

    public void removeOnTabSelectedListener(OnTabSelectedListener listener) {
        selectedListeners.remove(listener);
    }

    public int getSelectedTabPosition() {
        return selected;
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public int getTabCount() {
        return tabs.size();
    }

    private void select(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        if (position == selected) {
            for (OnTabSelectedListener listener : new ArrayList<>(selectedListeners)) {
                listener.onTabReselected(tabs.get(position));
            }
            return;
        }
        int previous = selected;
        selected = position;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).view.setSelected(i == position);
        }
        // Each listener gets unselected then selected before the next listener runs; Material
        // tells every listener unselected first, then every listener selected.
        for (OnTabSelectedListener listener : new ArrayList<>(selectedListeners)) {
            if (previous >= 0) {
                listener.onTabUnselected(tabs.get(previous));
            }
            listener.onTabSelected(tabs.get(position));
        }
        if (viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
    }

    public static class Tab {
        public Drawable icon;
        public final int position;
        public final ImageView view;

        Tab(ImageView view, int position) {
            this.view = view;
            this.position = position;
            view.setScaleType(ImageView.ScaleType.CENTER);
        }

        public Tab setIcon(int resId) {
            return setIcon(view.getContext().getDrawable(resId));
        }

        public Tab setIcon(Drawable icon) {
            this.icon = icon;
            view.setImageDrawable(icon);
            return this;
        }
    }

    public interface OnTabSelectedListener {
        void onTabUnselected(Tab tab);

        void onTabSelected(Tab tab);

        void onTabReselected(Tab tab);
    }
}
