package com.sollator.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the child setup walkthrough to grant the permissions again.
 */
public class PermissionsButtonListener implements View.OnClickListener {
    public final ChildActivity activity;

    public PermissionsButtonListener(ChildActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SetupMemberActivity.class);
        intent.putExtra("started_from_child_activity", true);
        activity.startActivity(intent);
    }
}
