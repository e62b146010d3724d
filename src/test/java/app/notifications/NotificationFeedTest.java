/*
 * Drives the notification feed of the parent's admin screen against the in-process backend. Setup
 * links one child device, creates a waypoint, then posts as that device an installed app, two
 * locations and three notifications spaced one second apart, and syncs them down. openFeed
 * switches a fresh AdminActivity to the feed screen and waits for the adapter to fill; tests then
 * read the adapter's items directly to check titles, bodies, read flags and tap handlers. Deletion
 * and read marking are checked by leaving the screen and opening the feed again.
 */
package app.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.sollator.activity.AdminActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import app.list.NotificationAdapter;
import app.location.AppUtils;
import app.notice.ContentItem;
import app.picker.BaseWarningDialog;
import backend.BackendServer;
import database.ApiClient;
import support.TestApp;

@RunWith(RobolectricTestRunner.class)
public class NotificationFeedTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void leosDeviceRaisedThreeNotifications() throws Exception {
        backend = TestApp.startBackend();
        ApiClient api = ApiClient.getInstance(app);
        TestApp.signInParent();
        AppUtils.resetState(app);
        TestApp.linkChild("Leo", "leo-phone");
        // The waypoint id is kept so a location, and through it a notification, can refer to it.
        long school = api.call("POST", "/waypoints", new JSONObject().put("name", "School").put("address", "Main St 1")
                .put("radius", 100).put("latitude", 41.4).put("longitude", 2.2)).getLong("id");
        long now = System.currentTimeMillis();
        TestApp.sendAsChild("leo-phone", "applications", new JSONObject().put("id", 501).put("blocked", false)
                .put("info", new JSONObject().put("appIdentifier", "com.game").put("name", "Game")));
        // Location 901 lies at the waypoint and names it; notification 72 points at this location.
        TestApp.sendAsChild("leo-phone", "locations", new JSONObject().put("id", 901).put("type", 4).put("latitude", 41.4).put("longitude", 2.2)
                .put("accuracy", 10).put("waypointId", school).put("locationTime", Instant.now().toString()));
        // Location 902 has no waypoint; its coordinates, 41.39 and 2.18, are the ones the first
        // card shows.
        TestApp.sendAsChild("leo-phone", "locations", new JSONObject().put("id", 902).put("type", 5).put("latitude", 41.39).put("longitude", 2.18)
                .put("accuracy", 10).put("locationTime", Instant.now().toString()));
        // eventTime values one second apart fix their order newest first: Wi-Fi, then reached,
        // then installed.
        TestApp.sendAsChild("leo-phone", "notifications",
                new JSONObject().put("id", 71).put("type", "AppInstalled").put("category", "Security:Apps").put("resourceId", 501)
                        .put("eventTime", now - 3000).put("info", new JSONObject().put("internalInfo", "INSTALLED")),
                new JSONObject().put("id", 72).put("type", "reach").put("resourceId", 901).put("eventTime", now - 2000),
                new JSONObject().put("id", 73).put("type", "Wifi").put("category", "Security:Configuration").put("eventTime", now - 1000)
                        .put("info", new JSONObject().put("internalInfo", "Disabled").put("html", "<p>Wi-Fi was turned off</p>")));
        assertTrue(SynchronizerService.sync(app));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static List<String> titles(NotificationAdapter adapter) {
        List<String> titles = new ArrayList<>();
        // String.valueOf turns each styled title into plain text for comparison.
        for (ContentItem item : adapter.items) titles.add(String.valueOf(item.styledTitle));
        return titles;
    }

    private ActivityController<AdminActivity> openFeed() throws Exception {
        ActivityController<AdminActivity> feed = Robolectric.buildActivity(AdminActivity.class).setup();
        // The screen field is set first and showScreen then called, switching the open activity to
        // that screen without tapping through the UI.
        feed.get().currentScreen = 5;
        feed.get().showScreen();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = feed.get().findViewById(R.id.fragment_notification_rv);
        // The feed loads asynchronously; waiting on a non-empty adapter means the synced
        // notifications have been read.
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return feed;
    }

    @Test
    public void cardsShowUnderNewSwipeDeletesAndLeavingMarksRead() throws Exception {
        ActivityController<AdminActivity> feed = openFeed();
        RecyclerView list = feed.get().findViewById(R.id.fragment_notification_rv);
        NotificationAdapter adapter = (NotificationAdapter) list.getAdapter();
        // Titles come from the seeded data: the waypoint's name, the app's name and the location's
        // coordinates with six decimals.
        assertEquals("[Leo sent an emergency alert! Open the map at 41.390000, 2.180000, Wi-Fi changed, Leo reached School, New app installed]",
                titles(adapter).toString());
        // The installed card's body joins the app name with the event, INSTALLED, shown as
        // installed.
        assertEquals("Game: installed", adapter.items.get(3).styledBody.toString());
        assertFalse(adapter.items.get(1).read);

        // A swipe that ends while the list is being refreshed has no position and removes nothing.
        new SwipeToDeleteCallback(app, adapter).onSwiped(adapter.onCreateViewHolder(list, adapter.getItemViewType(2)), ItemTouchHelper.START);
        // The unbound holder is ignored, so all four cards remain.
        assertEquals(4, adapter.items.size());
        // A bound holder at position 2, the reached card, is swiped away.
        new SwipeToDeleteCallback(app, adapter).onSwiped(list.findViewHolderForAdapterPosition(2), ItemTouchHelper.START);
        // Destroying the screen and then idling lets the work done on leaving finish before the
        // feed is opened again.
        feed.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationAdapter reopened = (NotificationAdapter) openFeed().get().<RecyclerView>findViewById(R.id.fragment_notification_rv).getAdapter();
        // The deletion persisted: three cards remain and the installed one moves up to index 2.
        assertEquals(3, reopened.items.size());
        assertEquals("New app installed", titles(reopened).get(2));
        // The card at index 1 was unread at first and is now read, marked when the screen was
        // left.
        assertTrue(reopened.items.get(1).read);
    }

    @Test
    public void clearAsksThenRemovesTheUnpinned() throws Exception {
        AdminActivity admin = openFeed().get();
        // Rebuilding the options menu and idling lets the feed's clear item appear; its action
        // view may be set later, hence the wait.
        admin.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem clear = shadowOf(admin).getOptionsMenu().findItem(R.id.menu_fragment_notification_delete);
        TestApp.waitFor(() -> clear.getActionView() != null);
        clear.getActionView().performClick();
        ((BaseWarningDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        RecyclerView list = admin.findViewById(R.id.fragment_notification_rv);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void tappingCardsOpensTheMapOrTheWebPage() throws Exception {
        AdminActivity admin = openFeed().get();
        NotificationAdapter adapter = (NotificationAdapter) admin.<RecyclerView>findViewById(R.id.fragment_notification_rv).getAdapter();
        // Each item carries its own tap handler, called here directly rather than through a view
        // click.
        adapter.items.get(0).handler.handle();
        // The emergency card opens a geo URI at the location's coordinates.
        assertEquals("geo:41.39,2.18?q=41.39,2.18(Label+Name)", shadowOf(admin).getNextStartedActivity().getDataString());
        adapter.items.get(1).handler.handle();
        Intent web = shadowOf(admin).getNextStartedActivity();
        // The Wi-Fi card opens an in-app page, passing the html from the notification's info.
        assertEquals(13, web.getIntExtra("fragment_id", 0));
        assertEquals("<p>Wi-Fi was turned off</p>", web.getStringExtra("html"));
    }
}
