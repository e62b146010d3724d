/*
 * A pair of callbacks, called at the start and at the end of a sync.
 */
package app.common.core.sync;

/**
 * Told when a sync starts and ends.
 */
public interface SyncListener {
    void onSyncStarted();

    void onSyncFinished();
}
