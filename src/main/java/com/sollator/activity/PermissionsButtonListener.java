/*
 * A click handler that marks the link as kept, then calls the same handleUnlinkRequest that
 * UnlinkButtonListener uses.
 */
package com.sollator.activity;

import android.view.View;

/**
 * Keeps the link and opens the child setup walkthrough (through the home's link request) to grant
 * the permissions again.
 */
public class PermissionsButtonListener implements View.OnClickListener {
    public final ChildActivity activity;

    public PermissionsButtonListener(ChildActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // linkState is set first because it is the only thing that tells this click apart from
        // UnlinkButtonListener's, which calls the same method.
        activity.linkState = LinkState.LINK;
        activity.handleUnlinkRequest();
    }
}
