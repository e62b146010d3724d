package com.sollator.fragment;

import app.family.ui.BaseFragment;

/**
 * A child device's settings (SubAdminActivity screen 8).
 */
public class ChildSettingsFragment extends BaseFragment {
    @Override
    public String getScreenName() {
        return "ChildSettingsFragment";
    }
}
