package support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollator.activity.AdminActivity;
import com.sollator.family.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.data.Child;
import app.database.DatabaseHelper;
import app.location.AppPreferences;
import backend.BackendServer;
import core.common.lifecycle.startup.StartupManager;
import database.ApiClient;

/** What the tests do as the app's host: the backend stand-in, the device id, waiting for tasks. */
public final class TestApp {

    /** Starts the backend stand-in on 127.0.0.1 and points the app at it. */
    public static BackendServer startBackend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The database helper and the startup are kept for the process; each test has a new application and files.
        DatabaseHelper.instance = null;
        StartupManager.instance = null;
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

    /** A child of the signed-in parent with a linked phone; returns the backend's device row. */
    public static JSONObject linkChild(String name, String identifier) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Child child = ApiClient.getInstance(app).createMember(name, null);
        return ApiClient.getInstance(app).call("POST", "/devices/link", new JSONObject().put("memberId", child.id)
                .put("identifier", identifier).put("model", "Pixel"));
    }

    /** Rows that the child's device with this identifier sends (POST /data). */
    public static void sendAsChild(String identifier, String kind, JSONObject... items) throws Exception {
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).call("POST", "/data", new JSONObject().put("kind", kind)
                .put("identifier", identifier).put("items", new JSONArray(Arrays.asList(items))));
    }

    /** Runs the main looper until the condition holds (background tasks post back to it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the parent's drawer and picks the row with the given name, as a parent taps it. */
    public static void openDrawerRow(AdminActivity admin, int name) {
        admin.onButtonClicked();
        assertTrue(admin.drawerLayout.isDrawerOpen(0));
        RecyclerView drawer = admin.drawerList;
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView row = drawer.getChildAt(i).findViewById(R.id.item_navigation_drawer_name_tv);
            if (row != null && row.getText().toString().equals(admin.getString(name))) {
                drawer.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }
}
