/*
 * Binder callback stub handed to the restrictions service; it only holds the
 * UnusedAppRestrictionsConnection that created it.
 */
package compat.context;

import restrictions.IUnusedAppRestrictionsBackportCallback;

public class ConnectionCallback extends IUnusedAppRestrictionsBackportCallback.Stub {

    public final UnusedAppRestrictionsConnection connection;

    public ConnectionCallback(UnusedAppRestrictionsConnection connection) {
        this.connection = connection;
    }
}
