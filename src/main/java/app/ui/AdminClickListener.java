/*
 * Forwards every click on the view it is attached to straight to AdminActivity.onButtonClicked,
 * and keeps no state of its own.
 */
package app.ui;

import android.view.View;

import com.sollator.activity.AdminActivity;

public class AdminClickListener implements android.view.View.OnClickListener {
    public final AdminActivity activity;

    public AdminClickListener(AdminActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AdminActivity member = this.activity;
        member.onButtonClicked();
    }
}
