package com.sollator.fragment;

import app.family.ui.BaseFragment;

/**
 * One place (SubAdminActivity screen 3).
 */
public class WaypointDetailFragment extends BaseFragment {
    @Override
    public String getScreenName() {
        return "WaypointDetailFragment";
    }
}
