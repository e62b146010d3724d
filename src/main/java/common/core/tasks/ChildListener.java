/*
 * A screen implements these two argument-less callbacks to toggle its waiting indicator.
 */
package common.core.tasks;

/**
 * Shows and hides the wait while the child's screen works.
 */
public interface ChildListener {
    void showWaitProgress();

    void hideWaitProgress();
}
