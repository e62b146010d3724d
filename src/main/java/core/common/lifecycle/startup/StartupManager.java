package core.common.lifecycle.startup;

import android.content.Context;

/**
 * Runs the app's startup once per process, from CustomApplication.
 */
public class StartupManager {
    private static StartupManager instance;
    public final Context context;
    public boolean started;

    public StartupManager(Context context) {
        this.context = context;
    }

    public static synchronized StartupManager getInstance(Context context) {
        if (instance == null) {
            instance = new StartupManager(context.getApplicationContext());
        }
        return instance;
    }

    public void start() {
        started = true;
    }
}
