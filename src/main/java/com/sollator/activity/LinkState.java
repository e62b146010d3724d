/*
 * ChildActivity's buttons set this just before they call handleUnlinkRequest.
 */
package com.sollator.activity;

/**
 * Whether the child's device is to be linked again or unlinked.
 */
public enum LinkState {
    LINK,
    UNLINK
}
