/*
 * Lists the callbacks that sub screens invoke on their host activity. These cover going back,
 * confirming account deletion, opening the waypoint editor with a place's values, prompting for
 * location settings and reporting a dismissed dialog.
 */
package com.sollator.fragment;

import com.google.android.gms.common.api.ResolvableApiException;
import com.sollator.ui.DialogListener;

/**
 * What the parent's sub screens ask of their host.
 */
public interface SubAdminListener {
    void goBack();

    void confirmAccountDeletion(boolean hasEmail, boolean hasPassword);

    void showCreateWaypoint(long markerAndGeoFenceId, String markerTitle, String markerSnippet, double latitude, double longitude);

    void showLocationSettingsWarning(ResolvableApiException status);

    void onDialogDismissed(DialogListener dialog);
}
