package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.database.DatabaseHelper;
import app.location.AppPreferences;
import backend.BackendServer;
import database.ApiClient;

/** What the tests do as the app's host: the backend stand-in, the device id, waiting for tasks. */
public final class TestApp {

    /** Starts the backend stand-in on 127.0.0.1 and points the app at it. */
    public static BackendServer startBackend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The database helper is kept for the process; each test has a new application and files.
        DatabaseHelper.instance = null;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a7e21b04d68");
        BackendServer backend = new BackendServer();
        ApiClient.setEndpoint(app, backend.url());
        return backend;
    }

    /** Signs Ana, the Smiths' parent, up and in, as the app keeps its access token. */
    public static void signInParent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.setAccessToken(app, ApiClient.getInstance(app).createAccount("Smiths", "ana@example.com", "secret1", null));
    }

    /** Runs the main looper until the condition holds (background tasks post back to it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
