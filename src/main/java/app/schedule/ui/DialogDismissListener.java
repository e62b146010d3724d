/*
 * Dialog button listener whose only effect is the dismiss handling inherited from the base
 * listener, to which each click is delegated.
 */
package app.schedule.ui;

import com.sollator.fragment.block.BlockListFragment;
import android.view.View;

import app.picker.BaseWarningDialog;
import app.picker.BaseWarningDialog.DefaultDismissListener;

/**
 * Listener that only dismisses the dialog.
 */
public class DialogDismissListener extends DefaultDismissListener {

    public DialogDismissListener(BlockListFragment activity, BaseWarningDialog dialog) {
        // The inner base listener must be bound to its dialog, so the dialog is the enclosing
        // instance.
        dialog.super();
    }

    @Override
    public void onClick(View visibilityCheckedView) {
        // Close dialog
        super.onClick(visibilityCheckedView);
    }
}
