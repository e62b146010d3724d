/*
 * Unchecked exception for a failed start, with an enum of causes: not set up, unknown, foreground
 * notification not set, or revoked.
 */
package com.galdalia.external.localvpn;

public class StartFailedException extends IllegalStateException {

    public enum Cause {
        NOT_SET_UP,
        UNKNOWN,
        FOREGROUND_NOTIFICATION_NOT_SET,
        REVOKED;

        Cause() {
        }
    }

    public StartFailedException() {
        Cause cause = Cause.UNKNOWN;
    }

}
