/*
 * Binder connection to the unused-app-restrictions backport service. Once bound, it turns the
 * binder into the service interface and asks the service to apply restrictions, passing a
 * ConnectionCallback tied to this connection. A RemoteException from that request completes
 * resultFuture with 0, so resultFuture must be assigned before binding. Disconnection only clears
 * the service reference.
 */
package compat.context;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import restrictions.UnusedAppRestrictionsService;
import futures.ResultFuture;

public class UnusedAppRestrictionsConnection implements ServiceConnection {
    public ResultFuture<Integer> resultFuture;
    public UnusedAppRestrictionsService service = null;
    public boolean connected = false;
    public final Context context;

    public UnusedAppRestrictionsConnection(Context context) {
        this.context = context;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

        String DESCRIPTOR = "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService";

        UnusedAppRestrictionsService connectedService;
        if (iBinder == null) {
            connectedService = null;
        } else {
            // When the service runs in this process, queryLocalInterface returns the object
            // itself. Otherwise the binder is wrapped in a Proxy that sends the calls across
            // processes.
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            connectedService = localInterface instanceof UnusedAppRestrictionsService ? (UnusedAppRestrictionsService) localInterface : new UnusedAppRestrictionsService.Stub.Proxy(iBinder);
        }
        this.service = connectedService;
        try {
            // The callback holds this connection, giving the service's reply a path back to it.
            connectedService.applyRestrictions(new ConnectionCallback(this));
        } catch (RemoteException e) {
            // This line dereferences resultFuture, so resultFuture must already be set when the
            // connection completes.
            this.resultFuture.set(0);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Only the service reference is cleared; resultFuture is not completed on disconnect.
        this.service = null;
    }
}
