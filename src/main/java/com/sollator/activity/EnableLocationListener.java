/*
 * A click handler for a location warning's button: it closes the dialog first, then asks the given
 * resolvable error to start its fix on behalf of the activity.
 */
package com.sollator.activity;

import android.app.Activity;
import android.content.IntentSender;
import android.view.View;

import com.google.android.gms.common.api.ResolvableApiException;

import app.picker.BaseWarningDialog;

/**
 * Closes the location warning and opens the screen that turns location on (request code 1).
 */
public class EnableLocationListener implements View.OnClickListener {
    public final Activity activity;
    public final BaseWarningDialog dialog;
    public final ResolvableApiException status;

    public EnableLocationListener(Activity activity, BaseWarningDialog dialog, ResolvableApiException status) {
        this.activity = activity;
        this.dialog = dialog;
        this.status = status;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        try {
            // The outcome returns to the activity's onActivityResult with request code 1; if the
            // intent cannot be sent, only the stack trace is printed and the dialog stays closed.
            status.startResolutionForResult(activity, 1);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }
}
