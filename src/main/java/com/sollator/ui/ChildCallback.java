/*
 * The host screen implements this, and the emergency screen calls it instead of acting itself.
 */
package com.sollator.ui;

import com.google.android.gms.common.api.ResolvableApiException;

/**
 * What the child's emergency screen asks of its host.
 */
public interface ChildCallback {
    void handleUnlinkRequest();

    void showLocationDisabled(ResolvableApiException status);

    void startRemoteCall(String phoneNumber);
}
