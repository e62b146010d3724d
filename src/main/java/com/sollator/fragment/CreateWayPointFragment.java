package com.sollator.fragment;

import app.family.ui.BaseFragment;

/**
 * Creates or edits a place (SubAdminActivity screen 2).
 */
public class CreateWayPointFragment extends BaseFragment {

    public boolean hasUnsavedChanges() {
        return false;
    }

    public void onImagePicked() {
    }

    public void onLocationSettingsResult() {
    }

    @Override
    public String getScreenName() {
        return "CreateWayPointFragment";
    }
}
