package com.sollator.fragment.block;

import app.family.ui.BaseFragment;

/**
 * Creates or edits a block schedule (schedule_id) (SubAdminActivity screen 10).
 */
public class EditBlockScheduleFragment extends BaseFragment {

    public boolean hasUnsavedChanges() {
        return false;
    }

    @Override
    public String getScreenName() {
        return "EditBlockScheduleFragment";
    }
}
