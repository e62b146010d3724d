package com.sollator.fragment.block;

import app.family.ui.BaseFragment;

/**
 * Blocks an app (extra_application_id) or the whole device (extra_device_id): always, for a daily
 * time, or by schedules (SubAdminActivity screen 11).
 */
public class BlockListFragment extends BaseFragment {

    public BlockType getBlockType() {
        return q != null && q.getLong("extra_application_id") != 0 ? BlockType.APPLICATION : BlockType.DEVICE;
    }

    public boolean hasUnsavedChanges() {
        return false;
    }

    @Override
    public String getScreenName() {
        return "BlockListFragment";
    }
}
