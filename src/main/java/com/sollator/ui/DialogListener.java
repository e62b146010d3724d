package com.sollator.ui;

/**
 * A dialog that reports its dismissal to the screen that showed it.
 */
public interface DialogListener {
}
