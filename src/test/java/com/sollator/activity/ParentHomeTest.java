/*
 * Checks the parent's admin home against a fresh test backend, with the parent signed in, the
 * account email stored and app state reset. With two linked children synced into the local
 * database, the test exercises the child list, the per-child tabs, the pager across a background
 * round trip and the side drawer. With no children, the screen asks the parent to add one. idle()
 * runs posted main-looper work after each UI step, so fragment transactions have happened before
 * the asserts.
 */
package com.sollator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sollator.family.R;
import com.sollator.service.SynchronizerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.family.ui.ChildAdminFragment;
import app.family.ui.DeviceRulesFragment;
import app.family.ui.NoChildLinkedFragment;
import app.location.AppPreferences;
import app.location.AppUtils;
import app.notifications.NotificationsFragment;
import app.schedule.ui.SchedulesListFragment;
import backend.BackendServer;
import support.TestApp;

@RunWith(RobolectricTestRunner.class)
public class ParentHomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void signedInParent() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signInParent();
        AppPreferences.setAccountEmail(app, "ana@example.com");
        AppUtils.resetState(app);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ChildAdminFragment childTabs(AdminActivity admin) {
        // Reads the framework fragment manager's container, which holds the child tabs while a
        // child is chosen and other screens after a drawer pick.
        return (ChildAdminFragment) admin.getFragmentManager().findFragmentById(R.id.admin_container_fl);
    }

    @Test
    public void parentHomeShowsEachChildsTabsAndTheDrawerSwitchesScreens() throws Exception {
        long ana = TestApp.linkChild("Ana", "ana-phone").getLong("id");
        long bo = TestApp.linkChild("Bo", "bo-phone").getLong("id");
        // The sync copies the two backend links into the local database that the admin home reads.
        assertTrue(SynchronizerService.sync(app));

        org.robolectric.android.controller.ActivityController<AdminActivity> home = Robolectric.buildActivity(AdminActivity.class).setup();
        AdminActivity admin = home.get();
        idle();
        RecyclerView children = (RecyclerView) admin.primaryPanel;
        // There is one row per linked child, and the first, Ana, is selected on open.
        assertEquals(2, children.getChildCount());
        assertEquals(ana, childTabs(admin).deviceId);
        TabLayout tabs = admin.findViewById(R.id.admin_toolbar_child_tab_tl);
        assertEquals(3, tabs.getTabCount());

        ((ViewGroup) children.getChildAt(1)).findViewById(R.id.child_vertical_item_textview).performClick();
        idle();
        // After the click on the second row's name, the tabs belong to Bo and the toolbar shows
        // that name.
        assertEquals(bo, childTabs(admin).deviceId);
        assertEquals("Bo", ((TextView) admin.findViewById(R.id.admin_toolbar_title_tv)).getText().toString());

        tabs = admin.findViewById(R.id.admin_toolbar_child_tab_tl);
        // Back from the background, the pager still tells the tabs of a change once.
        androidx.viewpager.widget.ViewPager pager = admin.findViewById(R.id.pager);
        // Comparing the listener count before and after pause, stop, restart, start and resume
        // catches a listener added again on each return.
        int pageListeners = pager.listeners.size();
        home.pause().stop().restart().start().resume();
        idle();
        assertEquals(pageListeners, pager.listeners.size());
        // The third tab (index 2) selects the pager page held by DeviceRulesFragment.
        tabs.getTabAt(2).view.performClick();
        idle();
        assertTrue(childTabs(admin).pagerAdapter.fragments.get(2) instanceof DeviceRulesFragment);
        // The Location page, shown again, runs its map transaction on its new child manager.
        tabs.getTabAt(0).view.performClick();
        idle();
        assertTrue(admin.findViewById(R.id.child_location_hn) != null);

        TestApp.openDrawerRow(admin, R.string.time_settings);
        assertTrue(admin.getFragmentManager().findFragmentById(R.id.admin_container_fl) instanceof SchedulesListFragment);
        TestApp.openDrawerRow(admin, R.string.notifications);
        assertTrue(admin.getFragmentManager().findFragmentById(R.id.admin_container_fl) instanceof NotificationsFragment);
        // Drawer screens hide the child tabs.
        assertEquals(View.GONE, tabs.getVisibility());
    }

    @Test
    public void parentWithoutChildrenIsAskedToAddOne() {
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
        idle();
        assertTrue(admin.getFragmentManager().findFragmentById(R.id.admin_container_fl) instanceof NoChildLinkedFragment);
        assertEquals("ana@example.com", ((TextView) admin.findViewById(R.id.no_child_linked_tv)).getText().toString());
        // Without children, the fragment shows the signed-in email, and its button hands off to
        // SubAdminActivity.
        admin.findViewById(R.id.no_child_linked__add_child_bt).performClick();
        Intent addChild = shadowOf(admin).getNextStartedActivity();
        assertEquals(SubAdminActivity.class.getName(), addChild.getComponent().getClassName());
        assertEquals(14, addChild.getIntExtra("fragment_id", 0));
    }
}
