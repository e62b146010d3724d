package supervised.notifications;

import android.view.View;

import com.sollator.family.R;

import app.picker.BaseWarningDialog;

/**
 * Only opens a confirmation dialog, and deletion waits for its positive button. The dialog is
 * stored on the fragment so onPause can dismiss it.
 */
public class DeleteClickListener implements View.OnClickListener {

    public final SupervisedNotificationsFragment fragment;

    public DeleteClickListener(SupervisedNotificationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.confirmDialog = new BaseWarningDialog(fragment, R.string.confirm_notification_delete_dialog_description);
        fragment.confirmDialog.setPositiveButton(R.string.yes, new ConfirmDeleteClickListener(fragment, fragment.confirmDialog));

        fragment.confirmDialog.setNegativeText(R.string.no);
        fragment.confirmDialog.show();
    }
}
