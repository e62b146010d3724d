/*
 * Implementers get one call with no arguments, and nothing is returned.
 */
package common.core.api.sync;

/**
 * Told when a sync had nothing to do.
 */
public interface SyncListener {
    void onNoOp();
}
