/*
 * Binds to a service in a separate installed package and reads JSON arrays from it. bindService
 * picks the package, starts the bind, then blocks on a FutureTask that the ServiceConnection
 * callbacks run, and finally checks that a service object was set. queryJsonArray always binds
 * first, then makes the remote call. The bound flag, service, connectTask and extensionPackage are
 * shared between the caller's thread and the connection callbacks.
 */
package app.extension;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;

import remote.ExtensionService;
import task.BindTask;
import app.location.AppPreferences;
import app.location.AppUtils;

public class ExtensionClient {
    public final Context context;
    /**
     * True after a connect and false after a disconnect; bindService skips binding while it is
     * true.
     */
    public boolean bound;
    /**
     * Set on each connect; a disconnect does not clear it.
     */
    public ExtensionService service;
    /**
     * A new task is made for each bind attempt. A FutureTask runs only once, so only the first
     * callback after a bind releases the waiting thread.
     */
    public FutureTask<Object> connectTask;
    public String extensionPackage = null;

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ExtensionService connected;
            if (service == null) {
                connected = null;
            } else {
                // A binder in the same process returns its local object; otherwise a proxy wraps
                // the binder for cross-process calls.
                IInterface local = service.queryLocalInterface("com.galdalia.security.extension.IExtensionService");
                connected = local instanceof ExtensionService
                        ? (ExtensionService) local
                        : new ExtensionService.ExtensionServiceStub.Proxy(service);
            }
            ExtensionClient.this.service = connected;
            ExtensionClient.this.bound = true;
            // This depends on bindService assigning connectTask before it requests the bind.
            ExtensionClient.this.connectTask.run();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            ExtensionClient.this.bound = false;
            ExtensionClient.this.connectTask.run();
        }
    };

    public ExtensionClient(Context context) {
        this.context = context;
    }

    /**
     * Tries the remembered package, then the configured list in order, then a fixed default; the
     * first installed one is stored. Example: remembered one uninstalled, list [a, b] with only b
     * installed, gives extensionPackage = b and true.
     */
    public final boolean resolveExtensionPackage(Context context) {
        boolean exists = false;
        if (extensionPackage != null) {
            exists = AppUtils.isPackageInstalled(context, extensionPackage);
        }
        if (!exists) {
            ArrayList<String> packages = AppPreferences.getConfig(context).packages;
            if (packages != null) {
                for (String packageName : packages) {
                    if (AppUtils.isPackageInstalled(context, packageName)) {
                        this.extensionPackage = packageName;
                        exists = true;
                        break;
                    }
                }
            }
        }
        if (!exists) {
            String packageName = "com.galdalia.security.extension";
            exists = AppUtils.isPackageInstalled(context, packageName);
            if (exists) {
                this.extensionPackage = packageName;
            }
        }
        return exists;
    }

    public JSONArray queryJsonArray(long hash) throws CallLogRemoteException, CallLogBindException {
        bindService(context);

        JSONArray results = null;
        try {
            // A null return covers three cases: no data, JSON that fails to parse, or a remote
            // failure; each error is only printed.
            String json = service.queryJson(hash);
            if (json != null) {
                try {
                    results = new JSONArray(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Synchronized so concurrent callers cannot start two binds or replace connectTask while
     * another caller waits on it.
     */
    public final synchronized void bindService(Context context) throws CallLogRemoteException, CallLogBindException {
        if (!bound) {
            if (!resolveExtensionPackage(context)) {
                // With no installed package this throws before any bind is tried.
                throw new CallLogRemoteException();
            }
            // get() returns the dummy result once a connection callback has run BindTask.TASK.
            connectTask = new FutureTask<>(BindTask.TASK, new Object());
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(extensionPackage, "com.galdalia.security.extension.ExtensionService"));
            // A refused bind runs no callback, so there is nothing to wait for.
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                try {
                    // Blocks until a connection callback runs the task.
                    connectTask.get();
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // For example, a refused first bind leaves service null and ends here.
        if (service == null) {
            throw new CallLogBindException();
        }
    }

    public boolean isExtensionAvailable() {
        // Only checks what is installed; it does not bind.
        return resolveExtensionPackage(context);
    }

}
