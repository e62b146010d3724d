// Stand-in for Material's TabLayout (not served by Maven Central): a row of icon tabs, one per page
// of the ViewPager it is set up with; selecting a tab tells the listeners (field O) and moves the
// pager, and a page change selects its tab. Shrunk names: g_2 Tab (a icon, d position, a(int) and
// b(Drawable) setIcon), d_2 OnTabSelectedListener (a unselected, b selected, c reselected), h(int)
// getTabAt.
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
    /** The selected-tab listeners. */
    public final List<d_2> O = new ArrayList<>();
    private final List<g_2> tabs = new ArrayList<>();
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
        int count = pager.adapter == null ? 0 : pager.adapter.c();
        for (int i = 0; i < count; i++) {
            final g_2 tab = new g_2(new ImageView(getContext()), i);
            tab.view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(tab.d);
                }
            });
            addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);
        }
        pager.b(new ViewPager.l_2() {
            @Override
            public void c(int position) {
                select(position);
            }
        });
        select(pager.getCurrentItem());
    }

    public int getSelectedTabPosition() {
        return selected;
    }

    /** getTabAt */
    public g_2 h(int index) {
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
            for (d_2 listener : new ArrayList<>(O)) {
                listener.c(tabs.get(position));
            }
            return;
        }
        int previous = selected;
        selected = position;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).view.setSelected(i == position);
        }
        for (d_2 listener : new ArrayList<>(O)) {
            if (previous >= 0) {
                listener.a(tabs.get(previous));
            }
            listener.b(tabs.get(position));
        }
        if (viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
    }

    /** Tab */
    public static class g_2 {
        /** icon */
        public Drawable a;
        /** position */
        public final int d;
        public final ImageView view;

        g_2(ImageView view, int position) {
            this.view = view;
            this.d = position;
            view.setScaleType(ImageView.ScaleType.CENTER);
        }

        /** setIcon(resource) */
        public g_2 a(int resId) {
            return b(view.getContext().getDrawable(resId));
        }

        /** setIcon(drawable) */
        public g_2 b(Drawable icon) {
            a = icon;
            view.setImageDrawable(icon);
            return this;
        }
    }

    /** OnTabSelectedListener */
    public interface d_2 {
        /** onTabUnselected */
        void a(g_2 tab);

        /** onTabSelected */
        void b(g_2 tab);

        /** onTabReselected */
        void c(g_2 tab);
    }
}
