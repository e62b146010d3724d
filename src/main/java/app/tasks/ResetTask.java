/*
 * Either links the device with a given Child configuration or, when the configuration is null,
 * resets the app state. doInBackground does the work and returns any ApiException as its result.
 * onPostExecute takes that result and tells the listener: onAlternative after linking, onNothing
 * after a reset, or onError when the call failed. Context and listener are held as weak
 * references, and callbacks fire only while both are still reachable.
 */
package app.tasks;

import android.content.Context;

import database.ApiException;

import app.pinning.PinningMonitor;

import app.location.AppUtils;

import app.device.DeviceEnrollment;

import app.crash.CrashReporter;

import app.location.AppPreferences;
import app.location.BackgroundTask;

import app.data.Child;

import java.lang.ref.WeakReference;

public class ResetTask implements BackgroundTask.Callback {
    public Child config = null;
    public WeakReference<Context> contextRef;
    public WeakReference<Listener> callbackRef;

    public interface Listener {
        void onAlternative();
        void onError(ApiException apiException);
        void onNothing();
    }

    public ResetTask(Context context, Child config, Listener listener) {
        this.config = config;
        contextRef = new WeakReference<>(context);
        callbackRef = new WeakReference<>(listener);
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public Object doInBackground() {
        ApiException error = null;
        // If the context is already gone, no work is done and null is returned. onPostExecute then
        // finds no context either and calls nothing.
        Context context = contextRef.get();
        try {
            if (context != null) {
                if (config != null) {
                    //setup device
                    DeviceEnrollment.linkDevice(context, config, null);

                    //initialize after successful device config
                    CrashReporter.initialize(context);
                    // Reached only when linkDevice returns normally, because an ApiException skips
                    // every later setup step.
                    AppPreferences.setDeviceLinked(context, true);

                    PinningMonitor.getInstance(context).active = true;

                    //setup notification preferences
                    DeviceEnrollment.setupNotificationChannels(context);
                } else {
                    AppUtils.resetState(context);
                }
            }
        } catch (ApiException e) {
            // The exception is returned rather than thrown so that onPostExecute can hand it to
            // the listener.
            error = e;
        }
        return error;
    }

    @Override
    public void onPostExecute(Object data) {
        // The cast holds because doInBackground returns either null or an ApiException.
        ApiException error = (ApiException) data;
        Context context = contextRef.get();
        Listener listener = callbackRef.get();
        if (context != null && listener != null) {
            if (error == null) {
                if (config != null) {
                    listener.onAlternative();
                } else {
                    listener.onNothing();
                }
            } else {
                listener.onError(error);
            }
        }
    }
}
