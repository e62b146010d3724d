package com.sollator.ui;

import com.google.android.gms.common.api.y;

/**
 * What the child's emergency screen asks of its host.
 */
public interface ChildCallback {
    void handleUnlinkRequest();

    void showLocationDisabled(y status);

    void startRemoteCall(String phoneNumber);
}
