/*
 * UnlinkTask drives these callbacks: showLogoutProgress before its request, then showError(null)
 * or showUnlinkFailed after it.
 */
package common.core.tasks;

/**
 * Progress and outcome of unlinking the device; showError(null) means the session is gone.
 */
public interface LinkStatusListener {
    void showLogoutProgress();

    void showUnlinkFailed();

    void showError(String message);
}
