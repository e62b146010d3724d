/*
 * Runs the emergency screen on a linked child device. It hosts an EmergencyFragment in the
 * container and wires up the permissions and unlink buttons. It also receives callbacks from
 * background tasks, the link-status listener and the sync listener. Each resume checks the
 * session, and if the device is linked it asks SynchronizerService to download metadata. Dialogs
 * are kept in fields so the lifecycle methods can dismiss them before the window goes away.
 */
package com.sollator.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.gms.common.api.ResolvableApiException;

import com.sollator.family.R;
import com.sollator.fragment.EmergencyFragment;
import com.sollator.service.SynchronizerService;
import com.sollator.ui.ChildCallback;
import com.sollator.ui.ConfirmDialog;
import com.sollator.ui.MessageDialog;

import java.util.Objects;

import common.core.api.sync.SyncListener;
import common.core.tasks.ChildListener;
import common.core.tasks.LinkStatusListener;
import common.core.tasks.RemoteCallTask;
import common.core.tasks.SessionUtils;
import common.core.tasks.UnlinkTask;

public class ChildActivity extends BaseLockerActivity implements ChildListener, ChildCallback, LinkStatusListener, SyncListener {

    /**
     * Shared by showError and showLocationDisabled for one-off messages; onStop dismisses it.
     */
    private MessageDialog alertDialog;

    private MessageDialog dialog;

    /**
     * Dismissed in onPause whenever it is showing.
     */
    ConfirmDialog pauseDialog;

    /**
     * Non-cancelable logout spinner from showLogoutProgress; showError and onDestroy dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Cancelable spinner from showWaitProgress; hideWaitProgress and onDestroy dismiss it.
     */
    private ProgressDialog waitDialog;

    private EmergencyFragment emergencyFragment;
    private UnlinkTask unlinkTask;
    /**
     * Picks the branch in handleUnlinkRequest: UNLINK runs the unlink task, and any other value,
     * including null, opens setup.
     */
    LinkState linkState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_emergency_button);

        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            intentExtras.getBoolean("extra_unlocked", false);
        }

        TextView permissionsButton = findViewById(R.id.emergency_permissions_b);
        permissionsButton.setOnClickListener(new PermissionsButtonListener(this));

        ImageView logo = findViewById(R.id.emergency_logo_iv);
        logo.setImageResource(R.drawable.ic_logo_black);

        Button disconnectButton = findViewById(R.id.emergency_unlink_button_b);

        disconnectButton.setOnClickListener(new UnlinkButtonListener(this));

        // Kept in a field so onActivityResult can call refreshState on the same instance that was
        // added below.
        this.emergencyFragment = new EmergencyFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.locker_container_fl, emergencyFragment, "EmergencyFragmentTag");
        ft.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Looks up the container with the framework fragment manager and forwards permission
        // results only when the fragment found there is an EmergencyFragment.
        android.app.Fragment fragment = getFragmentManager().findFragmentById(R.id.locker_container_fl);
        if (fragment instanceof EmergencyFragment) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The fragment refreshes only when request 1 finished successfully.
        if(requestCode == 1 && resultCode == RESULT_OK) {
            emergencyFragment.refreshState();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only alertDialog is closed on stop; the progress dialogs stay until onDestroy.
        if(alertDialog != null) alertDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no session the activity goes straight to logout and no sync starts. With a session
        // but no link, nothing is done.
        if(!SessionUtils.hasSession(this)) onLoggedOut();
        else if (SessionUtils.isLinked(this)){
            Intent serviceIntent = new Intent(this, SynchronizerService.class);
            serviceIntent.setAction("download_metadata");
            // Tags the request with a source value that the service receives alongside the
            // download_metadata action.
            serviceIntent.putExtra("extra_sync_source", "3");
            SynchronizerService.start(this, serviceIntent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(pauseDialog != null && pauseDialog.isShowing()) {
            pauseDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Each dialog is dismissed and its field cleared before super.onDestroy, so none stays
        // attached to the destroyed activity's window.
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if(waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
        super.onDestroy();
    }


    @Override
    public void handleUnlinkRequest() {

        if (this.linkState == LinkState.UNLINK){
            // The task gets this activity as its listener, so its results come back through the
            // ChildListener callbacks here.
            unlinkTask = new UnlinkTask(this, true);
            unlinkTask.setListener(this);
            unlinkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            Intent intent = new Intent(this, SetupMemberActivity.class);
            // The flag lets SetupMemberActivity tell that it was opened from this screen.
            intent.putExtra("started_from_child_activity", true);
            startActivity(intent);
        }
    }

    @Override
    public void showError(String message) {
        if(progressDialog != null) progressDialog.dismiss();
        // A null message is treated as a lost session and routes to onLoggedOut instead of showing
        // a dialog.
        if(message == null) onLoggedOut();
        else {
            // Closes any earlier alert so only one error dialog is open at a time.
            if(alertDialog != null) alertDialog.dismiss();
            alertDialog = new MessageDialog(this, message);
            alertDialog.setPositiveButton(R.string.ok);
            alertDialog.show();
        }
    }

    @Override
    public void showLocationDisabled(ResolvableApiException status) {
        alertDialog = new MessageDialog(this, R.string.warning_location_not_enabled_dialog_description);
        // Both listeners get the dialog so they can close it; the enable listener also gets the
        // ResolvableApiException it needs to ask for location to be turned on.
        alertDialog.setPositiveButton(R.string.enable, new EnableLocationListener(this, Objects.requireNonNull(alertDialog), status));
        alertDialog.setNegativeButton(R.string.warning_location_not_enabled_dialog_ok, new LocationWarningOkListener(this, Objects.requireNonNull(alertDialog)));
        alertDialog.show();
    }

    @Override
    public void onNoOp() {}

    @Override
    public void showLogoutProgress() {
        // Skips creating a dialog while the activity is finishing, because that window is about to
        // be torn down.
        if(!isFinishing()) {
            progressDialog = new ProgressDialog(this);

            //disable canceling
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);

            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getResources().getString(R.string.login_out));
            progressDialog.show();
        }
    }

    @Override
    public void showWaitProgress() {
        if(!isFinishing()) {
            waitDialog = new ProgressDialog(this);
            waitDialog.setCanceledOnTouchOutside(false);
            // Unlike the logout dialog, the back button can cancel this one, but a touch outside
            // cannot.
            waitDialog.setCancelable(true);
            waitDialog.setIndeterminate(true);
            waitDialog.setMessage(getResources().getString(R.string.please_wait));
            waitDialog.show();
        }
    }

    @Override
    public void hideWaitProgress() {
        if(!isFinishing()) {
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
        }
    }

    @Override
    public void showUnlinkFailed() {
        // A local variable that shadows the field, so onDestroy does not dismiss this dialog.
        MessageDialog dialog = new MessageDialog(this, R.string.unlink_dialog_failed_description);
        dialog.setPositiveButton(R.string.ok);
        dialog.show();
    }

    @Override
    public void startRemoteCall(String phoneNumber) {
        // Uses the thread pool executor so the call does not wait behind other AsyncTasks on the
        // default serial executor.
        new RemoteCallTask(this, phoneNumber).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
