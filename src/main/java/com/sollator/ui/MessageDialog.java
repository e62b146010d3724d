/*
 * Renames BaseWarningDialog's button setters and takes the message either as text or as a string
 * resource id. It adds no behavior of its own.
 */
package com.sollator.ui;

import android.app.Activity;

import app.picker.BaseWarningDialog;

/**
 * The warning dialog under the name the child and sub-admin screens use.
 */
public class MessageDialog extends BaseWarningDialog {

    public MessageDialog(Activity activity, String message) {
        super(activity, message);
    }

    public MessageDialog(Activity activity, int message) {
        super(activity, message);
    }

    public void setPositiveButton(int text) {
        setPositiveText(text);
    }

    public void setCancelButton(int text) {
        setNegativeText(text);
    }
}
