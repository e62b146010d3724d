package app.schedule.ui;

import com.sollator.fragment.block.BlockListFragment;
import android.view.View;

import app.picker.BaseWarningDialog;
import app.picker.BaseWarningDialog.DefaultDismissListener;

/**
 * Listener to be invoked when user presses positive button of dialog.
 */
public class DialogPositiveListener extends DefaultDismissListener {

    // Host screen
    public final BlockListFragment owner;

    public DialogPositiveListener(BlockListFragment activity, BaseWarningDialog dialog) {
        // The qualified super call binds this listener to the given dialog and must come first.
        dialog.super();
        owner = activity;
    }

    /**
     * super.onClick is not called. This confirms on the host and closes the editor.
     */
    @Override
    public void onClick(View visibilityCheckedView) {
        owner.setConfirmed(true);
        owner.close();
    }
}
