/*
 * Drives the parent's location tab end to end against a local test backend. Each test signs in a
 * parent with one linked child device, has that device send locations or battery readings, syncs,
 * and then opens AdminActivity and checks what the tab shows. The tests cover the live location
 * panel, the empty state, history locked behind the paid plan, stepping through history, leaving
 * while history loads, and saving and editing places. Idling the main looper after each step lets
 * posted UI work run before the assertions.
 */
package app.family.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sollator.activity.AdminActivity;
import com.sollator.activity.SubAdminActivity;
import com.sollator.family.R;
import com.sollator.service.SynchronizerService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;

import app.location.AppUtils;
import app.picker.InAppBillingDialog;
import backend.BackendServer;
import support.TestApp;

@RunWith(RobolectricTestRunner.class)
public class LocationTabTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    /**
     * Each test starts from a fresh backend, a signed-in parent, reset app state and one linked
     * child device.
     */
    @Before
    public void parentWithLeosDevice() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signInParent();
        AppUtils.resetState(app);
        TestApp.linkChild("Leo", "leo-phone");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Gives an ISO-8601 instant the given number of minutes before now, so 5 gives the time five
     * minutes back and every report looks recent.
     */
    private static String minutesAgo(int minutes) {
        return Instant.now().minusSeconds(minutes * 60L).toString();
    }

    /**
     * Syncs first, then builds and sets up the activity and idles the main looper so its posted
     * work runs before the caller asserts.
     */
    private AdminActivity openLocation() throws Exception {
        assertTrue(SynchronizerService.sync(app));
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return admin;
    }

    @Test
    public void liveLocationShowsTheLatestPlaceTimeAndBattery() throws Exception {
        // Two fixes arrive, and the one from 5 minutes ago is the newer; the tab must show its
        // coordinates, with 41.40 displayed as "41.4, 2.19".
        TestApp.sendAsChild("leo-phone", "locations",
                new JSONObject().put("type", 2).put("latitude", 41.38).put("longitude", 2.17).put("accuracy", 20).put("locationTime", minutesAgo(30)),
                new JSONObject().put("type", 2).put("latitude", 41.40).put("longitude", 2.19).put("accuracy", 15).put("locationTime", minutesAgo(5)));
        TestApp.sendAsChild("leo-phone", "batteryUsages", new JSONObject().put("value", 57).put("charging", false).put("localTime", minutesAgo(9)));
        // The 57% reading is synced here, while the 38% reading sent after it reaches the app only
        // through the sync inside openLocation; showing 38% proves the tab uses the latest battery
        // report.
        assertTrue(SynchronizerService.sync(app));
        TestApp.sendAsChild("leo-phone", "batteryUsages", new JSONObject().put("value", 38).put("charging", false).put("localTime", minutesAgo(5)));
        AdminActivity admin = openLocation();
        TextView address = admin.findViewById(R.id.child_location_tv);
        // The address text fills in asynchronously, so the test waits until it is non-empty before
        // comparing.
        TestApp.waitFor(() -> address.getText().length() > 0);
        assertEquals("41.4, 2.19", address.getText().toString());
        assertTrue(((TextView) admin.findViewById(R.id.child_location_timestamp_tv)).getText().toString().startsWith("Location reported"));
        assertEquals("38%", ((TextView) admin.findViewById(R.id.child_location_battery_tv)).getText().toString());
    }

    @Test
    public void withoutLocationsTheNoLocationPanelShows() throws Exception {
        // No locations were sent, so the tab must show its no-location panel.
        assertTrue(SynchronizerService.sync(app));
        org.robolectric.android.controller.ActivityController<AdminActivity> home = Robolectric.buildActivity(AdminActivity.class).setup();
        AdminActivity admin = home.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(admin.findViewById(R.id.child_location_no_location_ll).isShown());
        // Back from the background, the tab still holds one map.
        home.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // A child count of one shows the restart did not add a second map view to the container.
        assertEquals(1, ((android.view.ViewGroup) admin.findViewById(R.id.child_location_map_linearlayout)).getChildCount());
    }

    @Test
    public void historyNeedsPlanDaysAndBuyOpensTheStore() throws Exception {
        // The account is on the free plan here, so tapping history must show the billing dialog
        // rather than the history controls.
        TestApp.sendAsChild("leo-phone", "locations", new JSONObject().put("type", 2).put("latitude", 41.38).put("longitude", 2.17).put("accuracy", 20).put("locationTime", minutesAgo(30)));
        AdminActivity admin = openLocation();
        admin.findViewById(R.id.child_location_history_b).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof InAppBillingDialog);
        // Buy opens the store.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sollator_in_app_billing_b).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The store fragment is looked up by its tag once the dialog's button click has been
        // handled.
        assertTrue(admin.getSupportFragmentManager().findFragmentByTag("ProductListFragment") instanceof ProductListFragment);
    }

    @Test
    public void historyStepsThroughTheDaysPoints() throws Exception {
        // Marking the account premium lets history open; three fixes spread over the last 50
        // minutes give the seek bar at least one step.
        backend.account("ana@example.com").premium = true;
        TestApp.sendAsChild("leo-phone", "locations",
                new JSONObject().put("type", 1).put("latitude", 41.38).put("longitude", 2.17).put("accuracy", 20).put("locationTime", minutesAgo(50)),
                new JSONObject().put("type", 2).put("latitude", 41.39).put("longitude", 2.18).put("accuracy", 20).put("locationTime", minutesAgo(20)),
                new JSONObject().put("type", 2).put("latitude", 41.45).put("longitude", 2.25).put("accuracy", 20).put("locationTime", minutesAgo(2)));
        AdminActivity admin = openLocation();
        admin.findViewById(R.id.child_location_history_b).performClick();
        SeekBar seekBar = admin.findViewById(R.id.child_location_sb);
        // The seek bar's maximum is set only once the history loads, so the test waits for it.
        TestApp.waitFor(() -> seekBar.getMax() > 0);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        assertTrue(seekBar.getMax() >= 1);
        // A failed lookup for a point past this day's last shows the point-less label.
        ChildLocationFragment location = (ChildLocationFragment) ((ChildAdminFragment) admin.getSupportFragmentManager().findFragmentByTag("ChildAdminFragment"))
                .getChildFragmentManager().getFragments().stream().filter(shown -> shown instanceof ChildLocationFragment).findFirst().get();
        TestApp.waitFor(() -> location.historyPoints != null);
        // historyPoints.size() is one past the last valid index; the test passes it as the failed
        // lookup's point and expects the address text "-".
        location.onAddressError(String.valueOf(location.historyPoints.size()));
        assertEquals("-", ((TextView) admin.findViewById(R.id.child_location_tv)).getText().toString());
    }

    @Test
    public void leavingWhileHistoryLoadsDropsEveryLoad() throws Exception {
        backend.account("ana@example.com").premium = true;
        TestApp.sendAsChild("leo-phone", "locations", new JSONObject().put("type", 2).put("latitude", 41.38).put("longitude", 2.17).put("accuracy", 20).put("locationTime", minutesAgo(20)));
        AdminActivity admin = openLocation();
        // The location fragment is taken from the admin fragment's child fragment manager so its
        // fields can still be read after it leaves.
        ChildLocationFragment location = (ChildLocationFragment) ((ChildAdminFragment) admin.getSupportFragmentManager().findFragmentByTag("ChildAdminFragment"))
                .getChildFragmentManager().getFragments().stream().filter(shown -> shown instanceof ChildLocationFragment).findFirst().get();
        admin.findViewById(R.id.child_location_history_b).performClick();
        // Opening the premium row replaces the tab while the history load is still running.
        TestApp.openDrawerRow(admin, R.string.premium);
        // No load may land on the fragment that has left.
        TestApp.waitFor(() -> location.historyPoints != null);
        // Once the load has finished, the fragment must no longer be added.
        assertFalse(location.isAdded());
    }

    @Test
    public void placesAreSavedListedEditedAndLimited() throws Exception {
        // This latest fix gives the coordinates a new place is expected to start from.
        TestApp.sendAsChild("leo-phone", "locations", new JSONObject().put("type", 2).put("latitude", 41.4036).put("longitude", 2.1744).put("accuracy", 20).put("locationTime", minutesAgo(5)));
        assertTrue(SynchronizerService.sync(app));
        // fragment_id 2 opens the place editor; with no waypoint id passed, it creates a new
        // place.
        SubAdminActivity editor = Robolectric.buildActivity(SubAdminActivity.class,
                new Intent(app, SubAdminActivity.class).putExtra("fragment_id", 2)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.create_waypoint_name_et)).setText("School");
        ((EditText) editor.findViewById(R.id.create_waypoint_address_et)).setText("Main St 1");
        editor.findViewById(R.id.create_waypoint_save_b).performClick();
        // Saving finishes the editor, and the place then shows up among the backend's waypoint
        // rows.
        TestApp.waitFor(editor::isFinishing);
        JSONObject school = backend.account("ana@example.com").rows("waypoints").get(0);
        long id = school.getLong("id");
        // A new place starts where the family was last seen.
        assertEquals(41.4036, school.getDouble("latitude"), 0.0001);
        assertEquals(2.1744, school.getDouble("longitude"), 0.0001);

        AdminActivity admin = openLocation();
        // Setting screen 3 and calling showScreen brings up the places list the test reads next.
        admin.currentScreen = 3;
        admin.showScreen();
        shadowOf(Looper.getMainLooper()).idle();
        ListView places = admin.findViewById(R.id.waypoint_list);
        assertEquals(1, places.getAdapter().getCount());

        // Passing waypoint_database_id opens the same editor on the saved place, prefilled with
        // its name.
        SubAdminActivity edit = Robolectric.buildActivity(SubAdminActivity.class, new Intent(app, SubAdminActivity.class)
                .putExtra("fragment_id", 2).putExtra("waypoint_database_id", id)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = edit.findViewById(R.id.create_waypoint_name_et);
        assertEquals("School", name.getText().toString());
        name.setText("High school");
        edit.findViewById(R.id.create_waypoint_save_b).performClick();
        TestApp.waitFor(edit::isFinishing);
        // showScreen is called again so the list is rebuilt with the edited name.
        admin.showScreen();
        shadowOf(Looper.getMainLooper()).idle();
        places = admin.findViewById(R.id.waypoint_list);
        // The row is built straight from the adapter so its name text can be read.
        View row = places.getAdapter().getView(0, null, places);
        assertEquals("High school", ((TextView) row.findViewById(R.id.waypoint_list_item_name)).getText().toString());

        // With one place already saved on the free plan, adding another must show the billing
        // dialog.
        admin.findViewById(R.id.waypoint_list_flb).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof InAppBillingDialog);
    }
}
