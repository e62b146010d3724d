/*
 * Lazily creates one shared DeviceStore under the class lock and keeps the application context, so
 * an activity passed in isn't retained; later getInstance calls ignore their argument.
 * findApplication forwards the id to LocalDatabase.getApplicationById.
 */
package app.store;

import android.content.Context;

import app.data.ApplicationRecord;
import app.database.LocalDatabase;

/**
 * The child devices' apps as the cards look them up.
 */
public class DeviceStore {
    private static DeviceStore instance;
    public final Context context;

    private DeviceStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceStore getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceStore(context);
        }
        return instance;
    }

    public ApplicationRecord findApplication(long applicationId) {
        return LocalDatabase.getApplicationById(context, applicationId);
    }
}
