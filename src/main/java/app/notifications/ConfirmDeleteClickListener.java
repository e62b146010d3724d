/*
 * Handles the positive button of the clear dialog by dismissing that dialog and then running
 * DeleteUnpinnedTask for the fragment on a new BackgroundTask.
 */
package app.notifications;

import android.view.View;

import app.location.BackgroundTask;
import app.picker.BaseWarningDialog;

public
class ConfirmDeleteClickListener
extends BaseWarningDialog.DefaultDismissListener{

  public final
  NotificationsFragment fragment;

  private final
  BaseWarningDialog dialog;

  public
  ConfirmDeleteClickListener(NotificationsFragment fragment, BaseWarningDialog dialog){

    // DefaultDismissListener is an inner class of BaseWarningDialog, so its enclosing instance is
    // bound to the given dialog.
    dialog.super();
    this.fragment = fragment;
    this.dialog = dialog;
  }

  @Override
  public
  void onClick(View v){

    dialog.dismiss();
    new BackgroundTask().execute(new DeleteUnpinnedTask(fragment));
  }
}
