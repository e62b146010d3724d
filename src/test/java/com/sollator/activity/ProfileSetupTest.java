/*
 * Walks the profile choice and the child-device walkthrough against a fresh backend with the
 * parent signed in. SetupProfileActivity either registers this device as the parent's, ending on
 * the finish screen and then AdminActivity, or links it to an existing or newly named child and
 * moves on to SetupMemberActivity. The walkthrough grants or skips each permission step, loads the
 * backend's configure page in a WebView and reaches the finish screen. On a linked child's phone,
 * that screen's Done button starts MonitorService. relaunchOpens checks that MainActivity later
 * routes to the screen the stored state calls for.
 */
package com.sollator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollator.family.R;
import com.sollator.service.MonitorService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import app.family.ui.SetupDeviceAdjustmentsFragment;
import app.location.AppPreferences;
import app.picker.BaseWarningDialog;
import backend.BackendServer;
import database.ApiClient;
import support.TestApp;

@RunWith(RobolectricTestRunner.class)
public class ProfileSetupTest {
    private BackendServer backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signInParent();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Returns the class name of the activity started next; if nothing was started it throws a
     * NullPointerException, which fails the test.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private void relaunchOpens(Class<?> screen) {
        // Only create() is needed, because the routing start is read right after.
        MainActivity launch = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(screen.getName(), next(launch));
    }

    @Test
    public void parentProfileEndsOnFinishScreenThenAdmin() throws Exception {
        SetupProfileActivity setup = Robolectric.buildActivity(SetupProfileActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        setup.findViewById(R.id.choose_profile_admin_access_b).performClick();
        // Registration is asynchronous, so the test waits for the screen to finish.
        TestApp.waitFor(setup::isFinishing);
        // The finish screen is identified by its action, checked here, and the same intent is used
        // below to build it.
        Intent finish = shadowOf(setup).getNextStartedActivity();
        assertEquals("action_display_finish", finish.getAction());
        // The parent choice leaves running mode 2 and one device row on the backend.
        assertEquals(2, AppPreferences.getRunningMode(app));
        assertEquals(1, backend.account("ana@example.com").devices.size());

        // Built with the finish intent, WelcomeActivity shows the finish screen instead of the
        // start screen.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, finish).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.device_ready), ((TextView) welcome.findViewById(R.id.setup_finish_device_ready_part_1_tv)).getText().toString());
        welcome.findViewById(R.id.setup_finish_b).performClick();
        assertEquals(AdminActivity.class.getName(), next(welcome));
        // The stored state alone routes a later launch straight to AdminActivity.
        relaunchOpens(AdminActivity.class);
    }

    @Test
    public void pickingAChildLinksThisDevice() throws Exception {
        // A real 200×200 PNG, base64-encoded without line wraps, gives the created member an
        // image.
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        JSONObject child = ApiClient.getInstance(app).call("POST", "/members",
                new JSONObject().put("name", "Leo").put("image", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)));

        SetupProfileActivity setup = Robolectric.buildActivity(SetupProfileActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        setup.findViewById(R.id.choose_profile_member_access_b).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = setup.findViewById(R.id.select_child_list);
        // The child list loads from the backend in the background; once it holds the one row, a
        // further idle lays it out before the item click.
        TestApp.waitFor(() -> list.getCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).performItemClick(0);
        TestApp.waitFor(setup::isFinishing);
        assertEquals(SetupMemberActivity.class.getName(), next(setup));
        assertEquals(1, AppPreferences.getRunningMode(app));
        assertTrue(AppPreferences.isDeviceLinked(app));
        // The backend's device row now points at the picked member.
        assertEquals(child.getLong("id"), backend.account("ana@example.com").devices.get(0).getLong("memberId"));

        // With the setup step set to 5, a relaunch opens the child home.
        AppPreferences.setSetupUserStep(app, 5);
        relaunchOpens(ChildActivity.class);
    }

    @Test
    public void creatingAChildNeedsANameThenLinks() throws Exception {
        SetupProfileActivity setup = Robolectric.buildActivity(SetupProfileActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        setup.findViewById(R.id.choose_profile_member_access_b).performClick();
        TestApp.waitFor(() -> setup.findViewById(R.id.create_child_b) != null);
        // An empty name only opens a warning and creates no member on the backend.
        setup.findViewById(R.id.create_child_b).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BaseWarningDialog);
        assertTrue(backend.account("ana@example.com").members.isEmpty());

        ((EditText) setup.findViewById(R.id.create_child_et)).setText("Mia");
        setup.findViewById(R.id.create_child_b).performClick();
        TestApp.waitFor(setup::isFinishing);
        assertEquals(SetupMemberActivity.class.getName(), next(setup));
        assertEquals("Mia", backend.account("ana@example.com").members.get(0).getString("name"));
        // Creating the child also links the device, so exactly one device row exists.
        assertEquals(1, backend.account("ana@example.com").devices.size());
    }

    @Test
    public void childWalkthroughGrantsOrSkipsEachStepThenFinishes() throws Exception {
        // Usage access is set to ignored so the app-usage step is not already satisfied and its
        // dialog appears.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        SetupMemberActivity walk = Robolectric.buildActivity(SetupMemberActivity.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is fed in by hand with code 1 and result 0 (PERMISSION_GRANTED), which moves
        // the walkthrough to the accessibility step.
        walk.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});

        BaseWarningDialog accessibility = (BaseWarningDialog) ShadowDialog.getLatestDialog();
        accessibility.positiveButton.performClick();
        Intent settings = shadowOf(walk).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());
        // The setting is written as if the service had been enabled; with it in place the step
        // reads done even though the settings screen returns RESULT_CANCELED.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, app.getPackageName() + "/.Monitor");
        shadowOf(walk).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.step_done), ((TextView) walk.findViewById(R.id.setup_member_accessibility_tv)).getText().toString());

        BaseWarningDialog usage = (BaseWarningDialog) ShadowDialog.getLatestDialog();
        // Skipping usage access sets appUsageSkipped and moves on to the device-adjustments page.
        usage.negativeButton.performClick();
        assertTrue(walk.appUsageSkipped);
        assertEquals(app.getString(R.string.step_skipped), ((TextView) walk.findViewById(R.id.setup_member_app_usage_tv)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // The page URL is set asynchronously, so the test waits for the WebView to record a load.
        TestApp.waitFor(() -> shadowOf((WebView) walk.findViewById(R.id.fragment_setup_device_adjustments_wb)).getLastLoadedUrl() != null);
        String page = shadowOf((WebView) walk.findViewById(R.id.fragment_setup_device_adjustments_wb)).getLastLoadedUrl();
        // The page comes from the test backend with a brand query.
        assertTrue(page, page.startsWith(backend.url() + "/configure?brand="));
        // The walkthrough stays open until the page step completes.
        assertFalse(walk.isFinishing());
        // A failed image leaves the page; a failed page is blank and loads again on the next resume.
        WebView web = walk.findViewById(R.id.fragment_setup_device_adjustments_wb);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // isForMainFrame returns false, which makes this a subresource error.
        client.onReceivedError(web, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(page + "/logo.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return null; }
        }, null);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        client.onReceivedError(web, -2, "offline", page);
        client.onPageFinished(web, "about:blank");
        // The fragment, found by its tag, keeps pageLoaded false after the blank finish.
        assertFalse(((SetupDeviceAdjustmentsFragment) walk.getFragmentManager().findFragmentByTag("SetupDeviceAdjustmentsFragment")).pageLoaded);

        // Called directly to mark the page step done, which lets Continue finish the walkthrough.
        walk.onPageLoaded();
        walk.findViewById(R.id.setup_member_continue_b).performClick();
        Intent finish = shadowOf(walk).getNextStartedActivity();
        assertEquals("action_display_finish", finish.getAction());
        // Finishing the walkthrough stores setup step 5.
        assertEquals(5, AppPreferences.getSetupUserStep(app));

        // On the linked child's phone, Done starts the monitor.
        AppPreferences.setRunningMode(app, 1);
        AppPreferences.setDeviceLinked(app, true);
        // Earlier started services are cleared so the search below sees only what Done starts.
        shadowOf(app).clearStartedServices();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, finish).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        welcome.findViewById(R.id.setup_finish_b).performClick();
        Intent started;
        // Started services are popped until MonitorService appears; if none does, started ends up
        // null and the assertion throws.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(MonitorService.class.getName()));
        // The monitor is started with the reload_vpn action.
        assertEquals("reload_vpn", started.getAction());
    }
}
