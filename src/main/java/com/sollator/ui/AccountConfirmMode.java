/*
 * Each constant decides which of the dialog's two fields stay visible.
 */
package com.sollator.ui;

/**
 * Which of the account's credentials the user must confirm.
 */
public enum AccountConfirmMode {
    EMAIL_AND_PASSWORD,
    EMAIL_ONLY,
    PASSWORD_ONLY
}
