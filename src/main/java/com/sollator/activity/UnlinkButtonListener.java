/*
 * Marks the request as an unlink on ChildActivity, then calls handleUnlinkRequest, the same method
 * PermissionsButtonListener calls after setting LINK.
 */
package com.sollator.activity;

import android.view.View;

/**
 * Asks the child's home to unlink this device.
 */
public class UnlinkButtonListener implements View.OnClickListener {
    public final ChildActivity activity;

    public UnlinkButtonListener(ChildActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.linkState = LinkState.UNLINK;
        activity.handleUnlinkRequest();
    }
}
