/*
 * Changes the admin password as a background-task callback. onPreExecute shows a progress dialog
 * that cannot be dismissed, doInBackground calls the API and returns either null for success or a
 * message for the user, and onPostExecute uses that result to pick its branch. On success it
 * starts the synchronizer service with a logout action; on failure it closes the dialog and shows
 * the message in a warning dialog.
 */
package ui.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.location.BackgroundTask;
import app.picker.BaseWarningDialog;

import com.sollator.family.R;
import com.sollator.service.SynchronizerService;

import database.ApiClient;
import database.ApiException;

public class SyncLoginTask implements BackgroundTask.Callback {

	public final Context context;
	public final String password;
	public final Fragment fragment;
	public ProgressDialog progressDialog;

	public SyncLoginTask (Context context, String password, Fragment fragment) {
		this.context = context;
		this.password = password;
		this.fragment = fragment;
	}

	@Override
	public void onPreExecute () {
		// The dialog ignores back presses and outside touches, so the user cannot close it while
		// the request runs.
		progressDialog = new ProgressDialog (context);
		progressDialog.setCanceledOnTouchOutside (false);
		progressDialog.setCancelable (false);
		progressDialog.setIndeterminate (true);
		progressDialog.setMessage (context.getResources ().getString (R.string.please_wait));
		progressDialog.show ();
    }

    @Override
	public Object doInBackground () {
		String errorMessage = null;
		// A null password produces an error message without calling the API.
		if (password != null) {
			try {
				ApiClient.getInstance (context).updateAdminPassword (context, password);
			} catch (ApiException apie) {
				// Only ApiException is turned into a message here; any other exception is not
				// caught.
				errorMessage = apie.toUserMessage (context);
			}
		} else {
			errorMessage = context.getString (R.string.error_password_required);
		}

		return errorMessage;
	}

	/**
	 * (non-Javadoc)
	 * @see app.location.BackgroundTask.Callback#onPostExecute (java.lang.Object)
	 */
	@Override
	public void onPostExecute (Object _param) {
		// The result must be a String or null, as doInBackground returns.
		String errorMessage = (String) _param;
		if (errorMessage == null) { // success
			Intent intent = new Intent (context, SynchronizerService.class);
			intent.setAction ("action_logout");
			// Logout is requested with the device-delete flag set to false.
			intent.putExtra ("intent_logout_delete_device", false);
			SynchronizerService.startServiceSafely (context, intent);
		} else {
			// The progress dialog is closed before the warning appears, so the two never show
			// together.
			progressDialog.dismiss ();
			BaseWarningDialog baseWarningDialog = new BaseWarningDialog (this.fragment, errorMessage);
            baseWarningDialog.setPositiveText (R.string.ok);
			baseWarningDialog.show ();
		}
	}
}
