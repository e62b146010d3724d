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

import app.data.SyncFlags;
import app.database.LocalDatabase;
import app.location.AppPreferences;
import app.location.AppUtils;
import app.picker.BaseWarningDialog;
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
        AppPreferences.setAccessToken(app, ApiClient.getInstance(app).createAccount("Smiths", "ana@example.com", "secret1", null));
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

    private List<JSONObject> serverSchedules() {
        return backend.account("ana@example.com").rows("blockSchedules");
    }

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
    public void theBedTimePresetIsSavedAndListed() throws Exception {
        SubAdminActivity screen = open(new Intent(app, SubAdminActivity.class).putExtra("fragment_id", 9));
        RecyclerView presets = screen.findViewById(R.id.fragment_add_schedule_rv);
        presets.getChildAt(1).findViewById(R.id.schedules_list_predefined_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bed time", ((EditText) screen.findViewById(R.id.edit_schedule_name_et)).getText().toString());
        screen.findViewById(R.id.edit_schedule_save_b).performClick();
        TestApp.waitFor(() -> LocalDatabase.getBlockSchedules(app).size() == 1);
        assertEquals("Bed time", serverSchedules().get(0).getString("name"));
        assertEquals("Every day from 9:00 pm to 7:00 am", listedDescription());
    }

    @Test
    public void editingDaysUpdatesTheListAndLeavingAsksFirst() throws Exception {
        SyncFlags created = ApiClient.getInstance(app).createBlockSchedule(app, "Homework", 16 * 3600000L, 18 * 3600000L,
                true, true, true, true, true, true, true);
        LocalDatabase.insertBlockSchedule(app, created);
        SubAdminActivity screen = open(new Intent(app, SubAdminActivity.class).putExtra("fragment_id", 10).putExtra("schedule_id", created.id));
        ((CheckBox) screen.findViewById(R.id.edit_schedule_saturday_cb)).setChecked(false);
        ((CheckBox) screen.findViewById(R.id.edit_schedule_sunday_cb)).setChecked(false);
        EditBlockScheduleFragment editor = (EditBlockScheduleFragment) screen.getSupportFragmentManager().findFragmentByTag("EditBlockScheduleFragmentTag");
        assertTrue(editor.hasUnsavedChanges());
        screen.findViewById(R.id.edit_schedule_save_b).performClick();
        TestApp.waitFor(screen::isFinishing);
        assertFalse(serverSchedules().get(0).getBoolean("saturday"));
        assertEquals("Weekdays from 4:00 pm to 6:00 pm", listedDescription());

        SubAdminActivity blockApp = open(new Intent(app, SubAdminActivity.class).putExtra("fragment_id", 11).putExtra("device_id", 5L));
        blockApp.showEditSchedule(created.id);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) blockApp.findViewById(R.id.edit_schedule_name_et)).setText("Study");
        blockApp.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BaseWarningDialog);
    }
}
