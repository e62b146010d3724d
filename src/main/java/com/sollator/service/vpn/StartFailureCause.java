/*
 * The constants carry no data; only their names and order tell them apart.
 */
package com.sollator.service.vpn;

/**
 * Failure causes for a VPN start: not set up, unknown or revoked.
 */
public enum StartFailureCause {
    NOT_SET_UP, UNKNOWN, REVOKED
}
