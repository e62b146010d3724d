/*
 * Builds its view in code: a ScrollView holding one TextView with the privacy text, so long text
 * scrolls.
 */
package com.sollator.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollator.family.R;

import app.family.ui.BaseFragment;

/**
 * The privacy terms (SubAdminActivity screen 7).
 */
public class PrivacyFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        TextView text = new TextView(inflater.getContext());
        // Converts 16 dp to pixels using the display density, truncating toward zero. For example,
        // density 2.0 gives 32 px and 1.5 gives 24 px on each side.
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.privacy_text);
        scroll.addView(text);
        return scroll;
    }

    @Override
    public String getScreenName() {
        return "PrivacyFragment";
    }
}
