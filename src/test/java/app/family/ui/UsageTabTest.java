/*
 * Checks the usage tab at index 1 of the parent's admin screen: per-app totals with expandable use
 * lists, the web activity list with its favicon cache, and the call log. Setup starts the
 * in-process backend, signs in a premium parent and links one child device identified as
 * leo-phone; each test then posts rows as that device, syncs them down and opens a fresh
 * AdminActivity. The today helper builds timestamps at fixed local times of the current day, so
 * the seeded rows fall on the current day whenever the test runs. Idling the main looper after
 * each click lets posted UI work finish before the views are read.
 */
package app.family.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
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

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.ZoneId;

import app.database.LocalDatabase;
import app.location.AppPreferences;
import app.location.AppUtils;
import backend.BackendServer;
import support.TestApp;

@RunWith(RobolectricTestRunner.class)
public class UsageTabTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    /** An ISO time today at the local hour and minute. */
    private static String today(int hour, int minute) {
        // Takes the local date at the given hour and minute in the system zone and prints the
        // matching instant in UTC, e.g. 09:00 in a zone one hour ahead of UTC gives a time of
        // 08:00:00Z.
        return LocalDate.now().atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toString();
    }

    @Before
    public void premiumParentWithLeosDevice() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signInParent();
        backend.account("ana@example.com").premium = true;
        AppUtils.resetState(app);
        // The device identifier linked here is the one sendAsChild uses below.
        TestApp.linkChild("Leo", "leo-phone");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private AdminActivity openUsageTab() throws Exception {
        // Sync before building the screen so the seeded rows are already local when it loads.
        assertTrue(SynchronizerService.sync(app));
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((TabLayout) admin.findViewById(R.id.admin_toolbar_child_tab_tl)).getTabAt(1).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return admin;
    }

    @Test
    public void appUseShowsEachAppsTotalAndExpandsItsUses() throws Exception {
        TestApp.sendAsChild("leo-phone", "applications",
                new JSONObject().put("id", 501).put("blocked", false).put("info", new JSONObject().put("appIdentifier", "com.game").put("name", "Game")),
                new JSONObject().put("id", 502).put("blocked", false).put("info", new JSONObject().put("appIdentifier", "com.chat").put("name", "Chat")));
        // Game has two uses, of 20 and 10 minutes, and Chat one of 5 minutes.
        TestApp.sendAsChild("leo-phone", "applicationUses",
                new JSONObject().put("applicationId", 501).put("fromDate", today(9, 0)).put("thruDate", today(9, 20)),
                new JSONObject().put("applicationId", 501).put("fromDate", today(10, 0)).put("thruDate", today(10, 10)),
                new JSONObject().put("applicationId", 502).put("fromDate", today(11, 0)).put("thruDate", today(11, 5)));
        AdminActivity admin = openUsageTab();
        ListView list = admin.findViewById(R.id.child_app_use_list);
        // One row per app, not per use: three uses become two rows.
        assertEquals(2, list.getAdapter().getCount());
        // Rows are built straight from the adapter with no convertView, so the check does not
        // depend on which children the ListView laid out.
        View game = list.getAdapter().getView(0, null, list);
        assertEquals("Game", ((TextView) game.findViewById(R.id.app_use_list_item_app_name)).getText().toString());
        // Game's total is the sum of its uses: 1200 s from 9:00 to 9:20 plus 600 s from 10:00 to
        // 10:10 gives 1800 s, formatted by the same helper the screen uses.
        assertEquals(AppUtils.formatDuration(app, 1800, false), ((TextView) game.findViewById(R.id.app_use_list_item_total_time)).getText().toString());

        // Clicking Game's row expands it; its uses are filled in afterwards, hence the wait for
        // two detail children.
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        TestApp.waitFor(() -> ((android.view.ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.app_use_list_item_use_detail_ll)).getChildCount() == 2);
        View expandedGame = list.getAdapter().getView(0, null, list);
        assertEquals(2, ((android.view.ViewGroup) expandedGame.findViewById(R.id.app_use_list_item_use_detail_ll)).getChildCount());
        // Chat's row, recycled from Game's on a scroll, shows none of Game's uses.
        View chat = list.getAdapter().getView(1, expandedGame, list);
        // The expanded view was passed in as convertView, so the adapter must clear the detail
        // container it reuses.
        assertEquals(0, ((android.view.ViewGroup) chat.findViewById(R.id.app_use_list_item_use_detail_ll)).getChildCount());

        // The left button moves the shown period; every seeded use is from today, so the list
        // hides and the empty notice appears.
        admin.findViewById(R.id.child_call_log_left_b).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, admin.findViewById(R.id.child_app_use_no_app_use).getVisibility());
    }

    @Test
    public void webActivityShowsTheVisitsAndCachesTheFavicon() throws Exception {
        // A real 16x16 PNG is served as the favicon so it can be decoded.
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        backend.files.put("/files/news.ico", png.toByteArray());
        String favicon = backend.url() + "/files/news.ico";
        // The second visit points at a path the backend holds no file for, so only the first
        // favicon can be fetched.
        TestApp.sendAsChild("leo-phone", "webActivities",
                new JSONObject().put("applicationId", 0).put("url", "https://news.example/a").put("title", "News")
                        .put("domain", "news.example").put("faviconUrl", favicon).put("blocked", false).put("creationTime", today(9, 30)),
                new JSONObject().put("applicationId", 0).put("url", "https://bet.example/").put("title", "Bets")
                        .put("domain", "bet.example").put("faviconUrl", backend.url() + "/files/none.ico").put("blocked", true).put("creationTime", today(10, 0)));
        AdminActivity admin = openUsageTab();
        admin.findViewById(R.id.child_phone_usage_webuse_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = admin.findViewById(R.id.child_web_activity_list);
        assertEquals(2, list.getAdapter().getCount());
        // Rows are newest first: the 10:00 blocked visit precedes the 9:30 one.
        View blocked = list.getAdapter().getView(0, null, list);
        assertEquals("bet.example", ((TextView) blocked.findViewById(R.id.web_activity_list_item_domain)).getText().toString());
        // The lock icon shows only for the blocked visit.
        assertEquals(View.VISIBLE, blocked.findViewById(R.id.web_activity_list_item_lock).getVisibility());
        View news = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, news.findViewById(R.id.web_activity_list_item_lock).getVisibility());
        // The favicon download runs in the background; the test waits until the cache holds it
        // under its domain.
        TestApp.waitFor(() -> LocalDatabase.faviconExistsInCache(app, "news.example"));

        shadowOf(list).performItemClick(1);
        // Tapping a visit hands its URL to a browser through ACTION_VIEW.
        Intent browser = shadowOf(admin).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/a", browser.getDataString());

        // Switching to the app list and back rebuilds the web list; the count below shows the
        // favicon was still fetched only once.
        admin.findViewById(R.id.child_phone_usage_application_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        admin.findViewById(R.id.child_phone_usage_webuse_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestApp.waitFor(() -> false);
        // fetches counts requests per path on the backend; exactly one means the second showing
        // used the cache.
        assertEquals(Integer.valueOf(1), backend.fetches.get("/files/news.ico"));
    }

    @Test
    public void callLogShowsTheDaysCallsWhenThePlanHasCalls() throws Exception {
        // Two calls: an outgoing one at 12:15 lasting 125 s, and an incoming one at 11:00 from the
        // number -1.
        TestApp.sendAsChild("leo-phone", "callLogs", new JSONObject().put("number", "+34600999888").put("type", "OUTCALL")
                .put("startedTime", today(12, 15)).put("duration", 125).put("technology", "GSM"),
                new JSONObject().put("number", "-1").put("type", "INCALL").put("startedTime", today(11, 0)).put("duration", 30).put("technology", "GSM"));
        assertTrue(SynchronizerService.sync(app));
        // The plan is set after the sync and the tab opened by hand rather than through
        // openUsageTab, which would sync again after the plan was set.
        AppPreferences.setPlan(app, new JSONObject().put("callLogLimit", 7).put("appUseLimit", 0).put("webHistoryLimit", 7));
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((TabLayout) admin.findViewById(R.id.admin_toolbar_child_tab_tl)).getTabAt(1).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = admin.findViewById(R.id.child_call_log_list);
        // Newest first: the 12:15 call is at position 0 and the 11:00 call at position 1.
        assertEquals(2, list.getAdapter().getCount());
        // A hidden caller with no contact shows as unknown.
        View hidden = list.getAdapter().getView(1, null, list);
        assertEquals(app.getString(R.string.unknown_number), ((TextView) hidden.findViewById(R.id.call_log_list_item_number_tv)).getText().toString());
        View call = list.getAdapter().getView(0, null, list);
        assertEquals("+34600999888", ((TextView) call.findViewById(R.id.call_log_list_item_number_tv)).getText().toString());
        assertEquals(app.getString(R.string.out_call), ((TextView) call.findViewById(R.id.call_log_list_item_type_tv)).getText().toString());
        // 125 s is formatted by the same helper the screen uses, so the text matches without
        // hard-coding a format.
        assertEquals(AppUtils.formatDuration(app, 125, false), ((TextView) call.findViewById(R.id.call_log_list_item_duration_tv)).getText().toString());
    }
}
