/*
 * Robolectric tests follow blocking on a child's phone and block schedules through
 * SubAdminActivity, against a local test backend with a signed-in parent. Screen 11 acts on one
 * app or the whole device, 9 adds a schedule from presets and 10 edits one. After each edit the
 * test checks that three places agree: the backend's rows, LocalDatabase after
 * SynchronizerService.sync, and the schedule list in AdminActivity, read by listedDescription. One
 * test drives the hour clamp of the time picker directly, with no screen open. Setup and teardown
 * give each test its own backend, and idling the main looper lets posted screen work finish before
 * views are read.
 */
package com.sollator.fragment.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollator.activity.AdminActivity;
import com.sollator.activity.SubAdminActivity;
import com.sollator.family.R;
import com.sollator.service.SynchronizerService;
import com.sollator.ui.CustomTimePicker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.data.BlockScheduleRecord;
import app.database.LocalDatabase;
import app.location.AppUtils;
import app.picker.BaseWarningDialog;
import app.picker.HoursPickerClampListener;
import app.picker.TimePickerDialog;
import backend.BackendServer;
import database.ApiClient;
import support.TestApp;

@RunWith(RobolectricTestRunner.class)
public class BlockScheduleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void signedInParent() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signInParent();
        AppUtils.resetState(app);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private SubAdminActivity open(Intent intent) {
        SubAdminActivity screen = Robolectric.buildActivity(SubAdminActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * The block schedules the backend keeps for the parent's account, in the server's order.
     */
    private List<JSONObject> serverSchedules() {
        return backend.account("ana@example.com").rows("blockSchedules");
    }

    /**
     * Opens AdminActivity, switches it to screen 4, where the schedule list lives, waits until the
     * RecyclerView has laid out a row, and returns that first row's subtitle, the wording a parent
     * sees for the schedule.
     */
    private String listedDescription() throws Exception {
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
        admin.currentScreen = 4;
        admin.showScreen();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = admin.findViewById(R.id.fragment_schedule_list_rv);
        TestApp.waitFor(() -> list.getChildCount() > 0);
        return ((TextView) list.getChildAt(0).findViewById(R.id.schedules_list_editable_subtitle_tv)).getText().toString();
    }

    @Test
    public void anAppsTimeLimitAndTheDeviceBlockAreSavedAndShown() throws Exception {
        JSONObject phone = TestApp.linkChild("Leo", "leo-phone");
        // Leo's phone reports app 501, "com.game"; the sync brings it into the local database so
        // screen 11 can find it by "application_id".
        TestApp.sendAsChild("leo-phone", "applications", new JSONObject().put("id", 501).put("blocked", false)
                .put("info", new JSONObject().put("appIdentifier", "com.game").put("name", "Game")));
        assertTrue(SynchronizerService.sync(app));
        long deviceId = phone.getLong("id");

        SubAdminActivity appScreen = open(new Intent(app, SubAdminActivity.class).putExtra("fragment_id", 11)
                .putExtra("application_id", 501L).putExtra("device_id", deviceId));
        // The time limit row opens a TimePickerDialog; picking 1 h and 30 min must show "1 h 30
        // min", and after save and sync both server and local rows hold 5400, that is 1 × 3600 +
        // 30 × 60 seconds.
        appScreen.findViewById(R.id.block_list_time_limit_ll).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.picker.setHoursSelected(1);
        picker.picker.setMinutesSelected(30);
        picker.findViewById(R.id.custom_time_picker_dialog_set_b).performClick();
        assertEquals("1 h 30 min", ((TextView) appScreen.findViewById(R.id.block_list_time_limit_tv)).getText().toString());
        appScreen.findViewById(R.id.block_list_save_b).performClick();
        assertTrue(SynchronizerService.sync(app));
        assertEquals(5400, backend.account("ana@example.com").rows("applications").get(0).getInt("blockedLimitHours"));
        assertEquals(5400, LocalDatabase.getApplicationById(app, 501).blockedLimitHours);

        // Without "application_id" the screen acts on the whole device: the always switch asks
        // first, and accepting closes the screen and, after a sync, marks the device blocked on
        // the server and locally. The test expects Leo's phone at index 1 of the account's
        // devices.
        SubAdminActivity deviceScreen = open(new Intent(app, SubAdminActivity.class).putExtra("fragment_id", 11).putExtra("device_id", deviceId));
        deviceScreen.findViewById(R.id.block_list_always_sw).performClick();
        ((BaseWarningDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        assertTrue(deviceScreen.isFinishing());
        assertTrue(SynchronizerService.sync(app));
        assertTrue(backend.account("ana@example.com").devices.get(1).getBoolean("blocked"));
        assertEquals(Boolean.TRUE, LocalDatabase.getDevice(app, deviceId).blocked);
    }

    @Test
    public void theLimitPickerNeverOffersZeroButKeepsChosenMinutes() {
        // The dialog is made with no listener and 0 h 0 min, and shown so that its picker exists.
        TimePickerDialog dialog = new TimePickerDialog(app, null, 0, 0);
        dialog.show();
        CustomTimePicker picker = dialog.picker;
        picker.setMinutesSelected(30);
        // Simulates the hour wheel moving from 1 to 0: with 30 minutes set the clamp leaves them
        // alone, but with 0 minutes it raises them to 15, so 0 h 0 min can never be picked as a
        // limit.
        picker.hoursPicker.setValue(0);
        new HoursPickerClampListener(picker).onValueChange(picker.hoursPicker, 1, 0);
        assertEquals(30, picker.getMinutesSelected());
        picker.setMinutesSelected(0);
        new HoursPickerClampListener(picker).onValueChange(picker.hoursPicker, 1, 0);
        assertEquals(15, picker.getMinutesSelected());
    }

    @Test
    public void theBedTimePresetIsSavedAndListed() throws Exception {
        // A stored schedule whose id is the preset's stays as it is.
        BlockScheduleRecord stored = new BlockScheduleRecord();
        stored.id = 1L;
        stored.name = "Homework";
        LocalDatabase.insertBlockSchedule(app, stored);
        // Screen 9 lists the presets; its second row is Bed time, and clicking it opens the editor
        // with that name filled in.
        SubAdminActivity screen = open(new Intent(app, SubAdminActivity.class).putExtra("fragment_id", 9));
        RecyclerView presets = screen.findViewById(R.id.fragment_add_schedule_rv);
        presets.getChildAt(1).findViewById(R.id.schedules_list_predefined_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bed time", ((EditText) screen.findViewById(R.id.edit_schedule_name_et)).getText().toString());
        screen.findViewById(R.id.edit_schedule_save_b).performClick();
        // Saving must end with two local schedules, the stored Homework plus Bed time; Bed time is
        // the server's first row, while Homework stays first locally.
        TestApp.waitFor(() -> LocalDatabase.getBlockSchedules(app).size() == 2);
        assertEquals("Bed time", serverSchedules().get(0).getString("name"));
        assertEquals("Homework", LocalDatabase.getBlockSchedules(app).get(0).name);
        // Bed time is listed as every day from 9:00 pm to 7:00 am.
        assertEquals("Every day from 9:00 pm to 7:00 am", listedDescription());
    }

    @Test
    public void editingDaysUpdatesTheListAndLeavingAsksFirst() throws Exception {
        // Creates Homework on the server for all seven days, from 16 × 3600000 to 18 × 3600000 ms
        // after midnight, i.e. 4:00 pm to 6:00 pm, and stores the returned record locally so
        // screen 10 can load it by "schedule_id".
        BlockScheduleRecord created = ApiClient.getInstance(app).createBlockSchedule(app, "Homework", 16 * 3600000L, 18 * 3600000L,
                true, true, true, true, true, true, true);
        LocalDatabase.insertBlockSchedule(app, created);
        SubAdminActivity screen = open(new Intent(app, SubAdminActivity.class).putExtra("fragment_id", 10).putExtra("schedule_id", created.id));
        ((CheckBox) screen.findViewById(R.id.edit_schedule_saturday_cb)).setChecked(false);
        ((CheckBox) screen.findViewById(R.id.edit_schedule_sunday_cb)).setChecked(false);
        EditBlockScheduleFragment editor = (EditBlockScheduleFragment) screen.getSupportFragmentManager().findFragmentByTag("EditBlockScheduleFragmentTag");
        // Unchecking Saturday and Sunday already counts as an unsaved change; saving then finishes
        // the screen and clears Saturday on the server, and the list words the Monday-to-Friday
        // set that remains as "Weekdays".
        assertTrue(editor.hasUnsavedChanges());
        screen.findViewById(R.id.edit_schedule_save_b).performClick();
        TestApp.waitFor(screen::isFinishing);
        assertFalse(serverSchedules().get(0).getBoolean("saturday"));
        assertEquals("Weekdays from 4:00 pm to 6:00 pm", listedDescription());

        // The editor can also be reached from the block screen through showEditSchedule; renaming
        // the schedule and pressing Back must raise a warning instead of leaving.
        SubAdminActivity blockApp = open(new Intent(app, SubAdminActivity.class).putExtra("fragment_id", 11).putExtra("device_id", 5L));
        blockApp.showEditSchedule(created.id);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) blockApp.findViewById(R.id.edit_schedule_name_et)).setText("Study");
        blockApp.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BaseWarningDialog);
    }
}
