package com.sollator.service.vpn;

/**
 * Ordinals serve as handler message codes, so reordering changes them.
 */
public enum ServiceVpn$Command {
    start, reload, stop
}
// Extension of Java Enum Class
// Acts as a switch to determine the action to perform
