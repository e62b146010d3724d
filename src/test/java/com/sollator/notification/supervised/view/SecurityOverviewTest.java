/*
 * One Robolectric test checks the security overview shown on a supervised child device. setUp
 * links this device to Leo, posts three notifications for it to the backend and syncs them down.
 * The test reads SupervisedNotificationActivity's list through rows, which pairs each adapter
 * item's title with its severity. It checks the sections, swipes the app card away, opens the
 * Wi-Fi card as a one-type list on the same activity, and clears that list from the options menu.
 * tearDown stops the server set up for each test.
 */
package com.sollator.notification.supervised.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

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

import java.util.ArrayList;
import java.util.List;

import app.data.Child;
import app.device.DeviceEnrollment;
import app.location.AppPreferences;
import app.location.AppUtils;
import app.picker.BaseWarningDialog;
import app.picker.SwipeDeleteCallback;
import backend.BackendServer;
import database.ApiClient;
import notification.BaseNotificationAdapter;
import supervised.notifications.SupervisedNotificationsFragment;
import support.TestApp;

@RunWith(RobolectricTestRunner.class)
public class SecurityOverviewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    /** This device, linked to Leo, raised two Wi-Fi changes and an app install. */
    @Before
    public void supervisedDeviceWithThreats() throws Exception {
        backend = TestApp.startBackend();
        // The device id is stored, the parent signs in, Leo is created and this device linked to
        // him; the account's first backend device then gives the identifier the notifications are
        // posted for.
        AppUtils.storeHashedDeviceId(app, null);
        TestApp.signInParent();
        Child leo = ApiClient.getInstance(app).createMember("Leo", null);
        DeviceEnrollment.linkDevice(app, leo, null);
        AppPreferences.setDeviceLinked(app, true);
        String identifier = backend.account("ana@example.com").devices.get(0).getString("deviceIdentifier");
        // The three items lie one second apart before now, the two Wi-Fi ones first, with medium,
        // high and low severity.
        long now = System.currentTimeMillis();
        JSONArray items = new JSONArray()
                .put(new JSONObject().put("id", 81).put("type", "Wifi").put("category", "Security:Configuration").put("severity", "medium")
                        .put("eventTime", now - 3000).put("info", new JSONObject().put("internalInfo", "Disabled")))
                .put(new JSONObject().put("id", 82).put("type", "Wifi").put("category", "Security:Configuration").put("severity", "high")
                        .put("eventTime", now - 2000).put("info", new JSONObject().put("internalInfo", "Enabled")))
                .put(new JSONObject().put("id", 83).put("type", "AppInstalled").put("category", "Security:Apps").put("severity", "low")
                        .put("eventTime", now - 1000).put("info", new JSONObject().put("internalInfo", "INSTALLED")));
        // Posted under kind "notifications" for this device's identifier; the sync that follows
        // stores them locally for the screen.
        ApiClient.getInstance(app).call("POST", "/data", new JSONObject().put("kind", "notifications").put("identifier", identifier).put("items", items));
        assertTrue(SynchronizerService.sync(app));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Reads from the fragment tagged "usage_alerts" when the activity has usage alerts, else from
     * the one tagged "security", and renders each listed item as its title plus " (severity)" when
     * one is set; headers and empty-section rows carry none.
     */
    private static List<String> rows(SupervisedNotificationActivity activity) {
        RecyclerView list = activity.findViewById(R.id.fragment_supervised_notification_rv);
        BaseNotificationAdapter presenter = (BaseNotificationAdapter) ((SupervisedNotificationsFragment)
                activity.getSupportFragmentManager().findFragmentByTag(activity.hasUsageAlerts() ? "usage_alerts" : "security")).adapterPresenter;
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(presenter.items.get(i).styledTitle + (presenter.items.get(i).severity == null ? "" : " (" + presenter.items.get(i).severity + ")"));
        }
        return rows;
    }

    @Test
    public void sectionsShowTheirThreatsOrNoThreatAndAOneTypeListClears() throws Exception {
        ActivityController<SupervisedNotificationActivity> controller = Robolectric.buildActivity(SupervisedNotificationActivity.class).setup();
        SupervisedNotificationActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.fragment_supervised_notification_rv);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Five sections each show a header and then either their card or a no-threat row; the two
        // Wi-Fi items share one "Wi-Fi changed" card marked high, the severity of item 82.
        assertEquals("[Networks, No threat detected, Apps, New app installed (low), Configurations, Wi-Fi changed (high), "
                + "Device, No threat detected, Usage, No alerts detected]", rows(activity).toString());

        // A header cannot be swiped; the app card can, and its section is then clear.
        SupervisedNotificationsFragment security = (SupervisedNotificationsFragment) activity.getSupportFragmentManager().findFragmentByTag("security");
        SwipeDeleteCallback swipe = new SwipeDeleteCallback(activity, security);
        // Position 2 is the Apps header and allows no swipe direction; position 3 is its card,
        // which swipes toward START only.
        assertEquals(0, swipe.getSwipeDirs(list, list.findViewHolderForAdapterPosition(2)));
        assertEquals(ItemTouchHelper.START, swipe.getSwipeDirs(list, list.findViewHolderForAdapterPosition(3)));
        // onSwiped is called directly because the callback is not attached to an ItemTouchHelper
        // here; the Apps section then falls back to its no-threat row.
        swipe.onSwiped(list.findViewHolderForAdapterPosition(3), ItemTouchHelper.START);
        TestApp.waitFor(() -> rows(activity).get(3).equals("No threat detected"));
        assertEquals("No threat detected", rows(activity).get(3));

        // The two Wi-Fi changes are one card; tapping it opens their list on this screen.
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        // The click starts an activity with "type" set to Wifi; newIntent hands that intent to the
        // same activity, which rebuilds its list in place.
        Intent oneType = shadowOf(app).getNextStartedActivity();
        assertEquals("Wifi", oneType.getStringExtra("type"));
        controller.newIntent(oneType);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView typeList = activity.findViewById(R.id.fragment_supervised_notification_rv);
        TestApp.waitFor(() -> typeList.getAdapter().getItemCount() == 3);

        // The menu is rebuilt and the looper idled so the delete item's visibility and action view
        // match the one-type list.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem clear = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_fragment_notification_delete);
        TestApp.waitFor(() -> clear.isVisible() && clear.getActionView() != null);
        // Clearing asks first; after the positive button the list keeps one row and the
        // no-notifications text shows.
        clear.getActionView().performClick();
        ((BaseWarningDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        TestApp.waitFor(() -> typeList.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_supervised_notification_no_notifications_tv).getVisibility());
    }
}
