package supervised.notifications;

import android.view.View;

import app.picker.BaseWarningDialog;
import app.location.BackgroundTask;

public class ConfirmDeleteClickListener extends BaseWarningDialog.DefaultDismissListener {

    public final SupervisedNotificationsFragment fragment;

    public ConfirmDeleteClickListener(SupervisedNotificationsFragment fragment, BaseWarningDialog confirmDialog) {
        // Qualified super call that binds this inner-class listener to the given dialog instance.
        confirmDialog.super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The inherited handler runs first. The task is then stored on the fragment so onPause can
        // cancel it.
        super.onClick(view);

        fragment.deleteAllTask = new BackgroundTask();
        fragment.deleteAllTask.execute(new SupervisedNotificationsFragment.DeleteAllTask(fragment.adapterPresenter, fragment.adapter));
    }
}
