/*
 * Drives the parent's admin screen under Robolectric against an in-process backend, checking the
 * child-device rules reached from the tab at index 2: the app list, the device lock, scheduled
 * locks, web blocking and wipe. Setup gives a signed-in premium parent one child with a linked
 * device and keeps that device's backend record, whose id the tests match against intent extras.
 * Each test seeds backend data, then calls openRules, which syncs, builds a fresh AdminActivity,
 * selects the tab and taps one rule row, draining the main looper after every step so the UI has
 * settled before assertions. Every opened screen is recorded so tearDown can destroy it before the
 * backend stops.
 */
package app.family.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sollator.activity.AdminActivity;
import com.sollator.activity.SubAdminActivity;
import com.sollator.family.R;
import com.sollator.service.SynchronizerService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.data.Child;
import app.location.AppPreferences;
import app.location.AppUtils;
import app.device.DeviceEnrollment;
import app.picker.BaseWarningDialog;
import backend.BackendServer;
import database.ApiClient;
import support.TestApp;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTabTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    /**
     * Backend record of the linked device; its id is the value the rule screens must pass on as
     * device_id.
     */
    private JSONObject device;
    /**
     * Every controller openRules creates, so tearDown can destroy them all, including the second
     * screen a test opens after changing backend state.
     */
    private final List<ActivityController<AdminActivity>> opened = new ArrayList<>();

    @Before
    public void premiumParentWithLeosDevice() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signInParent();
        backend.account("ana@example.com").premium = true;
        AppUtils.resetState(app);
        Child leo = ApiClient.getInstance(app).createMember("Leo", null);
        // Leo's phone links itself through the app, which then runs here as the parent's again.
        AppUtils.storeHashedDeviceId(app, "leo-phone");
        DeviceEnrollment.linkDevice(app, leo, "Pixel");
        AppPreferences.setRunningMode(app, 2);
        // Read only after linking, once the account's device list holds the record at index 1.
        device = backend.account("ana@example.com").devices.get(1);
    }

    @After
    public void tearDown() {
        // The parent leaves each screen, which cancels its loads, so none lands in the next test.
        for (ActivityController<AdminActivity> screen : opened) {
            // The lifecycle is walked down in order, pause then stop then destroy, as the
            // framework would on leaving.
            screen.pause().stop().destroy();
        }
        // The backend stops last, once no screen is left running against it.
        backend.stop();
    }

    private static void idle() {
        // Runs every task already queued on the main looper without advancing the clock, so posted
        // UI work and callbacks finish before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AdminActivity openRules(int row) throws Exception {
        // Syncing first brings the backend's seeded rows into local storage before the activity
        // reads them; a failed sync fails the test here rather than as an empty screen later.
        assertTrue(SynchronizerService.sync(app));
        ActivityController<AdminActivity> screen = Robolectric.buildActivity(AdminActivity.class).setup();
        opened.add(screen);
        AdminActivity admin = screen.get();
        idle();
        ((TabLayout) admin.findViewById(R.id.admin_toolbar_child_tab_tl)).getTabAt(2).view.performClick();
        idle();
        // row is a layout id on the rules screen; its click opens that rule's detail.
        admin.findViewById(row).performClick();
        idle();
        return admin;
    }

    @Test
    public void appsListShowsLockStateAndOpensTheAppsBlockScreen() throws Exception {
        TestApp.sendAsChild(AppPreferences.getNewDeviceIdentifier(app), "applications",
                new JSONObject().put("id", 501).put("blocked", true).put("info", new JSONObject().put("appIdentifier", "com.game").put("name", "Game")),
                new JSONObject().put("id", 502).put("blocked", false).put("info", new JSONObject().put("appIdentifier", "com.chat").put("name", "Chat")));
        AdminActivity admin = openRules(R.id.child_device_rules_application_ll);
        ListView list = admin.findViewById(R.id.app_usage_list);
        assertEquals(2, list.getAdapter().getCount());
        // Each row shows the app's name, with its icon and lock inside the row.
        View row = list.getChildAt(0);
        // Layout checks: the name got a nonzero width and the lock's right edge stays within the
        // row, so neither is pushed out.
        assertTrue(((TextView) row.findViewById(R.id.application_list_item_name)).getWidth() > 0);
        assertTrue(row.findViewById(R.id.application_list_item_lock).getRight() <= row.getWidth());
        // Clicks adapter position 1; the started intent's extras tell which app screen opens.
        shadowOf(list).performItemClick(1);
        Intent block = shadowOf(admin).getNextStartedActivity();
        assertEquals(SubAdminActivity.class.getName(), block.getComponent().getClassName());
        // The expected fragment_id is the same one the lock screen's block button sends below.
        assertEquals(11, block.getIntExtra("fragment_id", 0));
        long chat = block.getLongExtra("application_id", 0);
        // Either seeded app id is accepted, so the check does not depend on the order the list
        // sorts the apps in.
        assertTrue(chat == 501 || chat == 502);
        assertEquals(device.getLong("id"), block.getLongExtra("device_id", 0));
    }

    @Test
    public void lockStateShowsTheParentsOrTheSchedulesLock() throws Exception {
        AdminActivity admin = openRules(R.id.child_device_rules_lock_device_ll);
        assertEquals(app.getString(R.string.device_unlocked), ((TextView) admin.findViewById(R.id.fragment_lock_device_desc_tv)).getText().toString());
        // Blocks the device through the API directly; the screen already open is not refreshed, so
        // a second screen is opened, which syncs again.
        ApiClient.getInstance(app).call("PUT", "/devices/" + device.getLong("id") + "/block", new JSONObject().put("blocked", true));
        admin = openRules(R.id.child_device_rules_lock_device_ll);
        assertEquals(app.getString(R.string.device_locked), ((TextView) admin.findViewById(R.id.fragment_lock_device_desc_tv)).getText().toString());
        admin.findViewById(R.id.fragment_lock_device_block_bt).performClick();
        // The block button starts its screen for a result, unlike the app list, so the intent is
        // read from the for-result queue.
        Intent block = shadowOf(admin).getNextStartedActivityForResult().intent;
        assertEquals(11, block.getIntExtra("fragment_id", 0));
        assertEquals(device.getLong("id"), block.getLongExtra("device_id", 0));
    }

    @Test
    public void scheduleLockShowsTheSchedulesNames() throws Exception {
        // A schedule from 0 to 86399000 ms, that is 00:00:00 to 23:59:59, on all seven days, so it
        // covers whatever moment the test runs at.
        JSONObject bedTime = ApiClient.getInstance(app).call("POST", "/blockSchedules", new JSONObject().put("name", "Bed time")
                .put("fromTime", 0).put("toTime", 86399000).put("monday", true).put("tuesday", true).put("wednesday", true)
                .put("thursday", true).put("friday", true).put("saturday", true).put("sunday", true));
        // blockedData is a JSON array serialized to a string, holding the schedule id as a string,
        // e.g. [{"blockScheduleId":"7"}] for id 7.
        device.put("blockedData", new JSONArray().put(new JSONObject().put("blockScheduleId", String.valueOf(bedTime.getLong("id")))).toString());
        AdminActivity admin = openRules(R.id.child_device_rules_lock_device_ll);
        assertEquals(app.getString(R.string.device_locked_schedule), ((TextView) admin.findViewById(R.id.fragment_lock_device_desc_tv)).getText().toString());
        // The second info line names the active schedule.
        assertTrue(((TextView) admin.findViewById(R.id.fragment_lock_device_info_2_tv)).getText().toString().contains("Bed time"));
    }

    @Test
    public void webBlockingReachesTheBackendAndRefusesAnInvalidDomain() throws Exception {
        // A blocked category this app has no name for is left out of the list.
        TestApp.sendAsChild(AppPreferences.getNewDeviceIdentifier(app), "deviceConfigurations", new JSONObject().put("id", 901)
                .put("key", "WebCategoriesBlocked").put("value", "[\"gambling\",\"retired\"]").put("lastModificationTime", "2026-12-01T10:00:00Z"));
        AdminActivity admin = openRules(R.id.child_device_rules_webuse_ll);
        RecyclerView rows = admin.findViewById(R.id.fragment_block_web_rv);
        // The web rules list fills asynchronously, so the test waits for its first row before
        // touching it.
        TestApp.waitFor(() -> rows.getChildCount() > 0);
        CompoundButton blockAll = rows.getChildAt(0).findViewById(R.id.block_web_adapter_enable_wb_item_sw);
        // The switch is put in the pressed state before the click, as a real tap leaves it.
        blockAll.setPressed(true);
        blockAll.performClick();
        idle();
        EditText domain = rows.findViewById(R.id.block_web_adapter_edit_text_item_et);
        // An entry with spaces must be refused with a warning dialog and not added.
        domain.setText("not a domain");
        rows.findViewById(R.id.block_web_adapter_edit_text_item_bt).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BaseWarningDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // The field is looked up afresh, so the text goes into whichever view the list holds now.
        domain = rows.findViewById(R.id.block_web_adapter_edit_text_item_et);
        domain.setText("games.example");
        rows.findViewById(R.id.block_web_adapter_edit_text_item_bt).performClick();
        idle();
        // Scans the visible rows for the category labelled Games; its switch sits in the same row.
        CompoundButton games = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.block_web_adapter_simple_switch_item_desc_tv);
            if (text != null && text.getText().toString().equals("Games")) {
                games = rows.getChildAt(i).findViewById(R.id.block_web_adapter_simple_switch_item_switch);
            }
        }
        games.setPressed(true);
        games.performClick();
        // Advances the main looper clock by 300 ms so tasks the toggle posted with a short delay
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        TestApp.waitFor(() -> false);
        // Syncing pushes the locally saved settings up, so the backend rows show what the screen
        // stored.
        assertTrue(SynchronizerService.sync(app));
        // Collects the backend's configuration rows by key; for a repeated key the last row wins.
        java.util.Map<String, String> held = new java.util.HashMap<>();
        for (JSONObject row : backend.account("ana@example.com").rows("deviceConfigurations")) {
            held.put(row.getString("key"), row.getString("value"));
        }
        assertEquals("Enabled", held.get("BlockWeb"));
        // Only the valid domain is stored, since the refused entry never reached the list.
        assertEquals("[\"games.example\"]", held.get("WebDomainsBlocked"));
        // The stored value is the failure message; only the presence of games is checked.
        assertTrue(held.get("WebCategoriesBlocked"), held.get("WebCategoriesBlocked").contains("\"games\""));
    }

    @Test
    public void wipeIsSentForTheDevice() throws Exception {
        AdminActivity admin = openRules(R.id.child_device_rules_wipe_ll);
        admin.findViewById(R.id.wipe_device_b).performClick();
        ((BaseWarningDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        // The wipe request completes asynchronously, so the test waits until the device record
        // gains wipeTime.
        TestApp.waitFor(() -> device.has("wipeTime"));
        assertTrue(device.has("wipeTime"));
    }
}
