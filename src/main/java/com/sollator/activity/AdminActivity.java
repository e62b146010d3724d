/*
 * Builds the parent's home from the local database and swaps fragments into one container
 * according to the integer currentScreen. loadFamily rebuilds the child list and drawer rows from
 * the linked devices. restoreMainView and selectChild pick what the container shows, and
 * showScreen maps each screen number to a fragment, another activity or a mail intent. Drawer
 * picks take effect only after the drawer closes, through the drawerSelectionChanged flag. While
 * the activity is resumed, a local broadcast receiver reloads the family on sync events and
 * redraws the home view when no child tabs are open.
 */
package com.sollator.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sollator.family.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data.Child;
import app.data.model.DeviceRecord;
import app.database.LocalDatabase;
import app.family.ui.ChildAdminFragment;
import app.family.ui.NoChildLinkedFragment;
import app.family.ui.ProductListFragment;
import app.family.ui.WayPointListFragment;
import app.picker.InAppBillingDialog;
import app.image.BitmapCache;
import app.list.ChildVerticalAdapter;
import app.list.DrawerItem;
import app.list.IconSource;
import app.list.NavigationDrawerAdapter;
import app.location.AppPreferences;
import app.notifications.NotificationsFragment;
import app.schedule.ui.ScheduleEditListener;
import app.schedule.ui.SchedulesListFragment;
import app.ui.AdminClickListener;
import app.ui.BaseActivity;

/**
 * The parent's home: the children (a child's device in ChildAdminFragment's tabs), and a drawer
 * with the account, the children and the parent's screens. The drawer rows set currentScreen:
 * 1 home, 2 a child, 3 places, 4 block schedules, 5 notifications, 6 premium, 7 account settings,
 * 8 privacy, 9 support.
 */
public class AdminActivity extends BaseActivity implements ChildAdminFragment.OnAppListListener,
        ChildVerticalAdapter.ChildVerticalViewHolder.ItemClickListener, BitmapCache,
        WayPointListFragment.WayPointListListener, ScheduleEditListener, InAppBillingDialog.InAppBillingListener {

    /** A child of the family, as the child list shows it. */
    public static class ChildEntry {
        /**
         * The child list section. loadFamily always uses 2, the value that getSectionOffset and
         * restoreMainView search for.
         */
        public final int section;
        /**
         * The member id of the child, compared with DeviceRecord.memberId to skip duplicates.
         */
        public final long childId;

        public ChildEntry(int section, long childId) {
            this.section = section;
            this.childId = childId;
        }
    }

    public static class ChildEntries {
        /**
         * Rebuilt from scratch by each loadFamily call; restoreMainView takes the first section-2
         * entry as the home child.
         */
        public final List<ChildEntry> items = new ArrayList<>();
    }

    /**
     * Given to NavigationDrawerAdapter in loadFamily, with a back reference to this activity.
     */
    public static class DrawerNavigationListener implements NavigationDrawerAdapter.NavigationViewHolder.NavigationListener {
        public final AdminActivity adminActivity;

        public DrawerNavigationListener(AdminActivity adminActivity) {
            this.adminActivity = adminActivity;
        }
    }

    public DrawerLayout drawerLayout;
    public RecyclerView drawerList;
    public NavigationDrawerAdapter drawerAdapter;
    public int selectedDrawerPosition = -1;
    /**
     * Read by showScreen and by the sync receiver. onCreate presets 5 when the activity is
     * launched for notifications, and restoreMainView resets it to 1.
     */
    public int currentScreen = 1;
    /**
     * Copied back into currentScreen after screens 7 and 8 start SubAdminActivity, because the
     * container keeps showing the earlier fragment.
     */
    public int previousScreen = 1;
    /**
     * The child that showScreen reopens for screen 2; selectChild sets it only when it finds a
     * device for that child.
     */
    public long selectedMemberId;
    /**
     * onDrawerClosed calls showScreen only while this is true, and clears it first, so a plain
     * open and close of the drawer changes nothing.
     */
    public boolean drawerSelectionChanged;
    public View primaryPanel;
    public View secondaryPanel;
    public TabLayout tabLayout;
    public TextView titleView;
    public final ChildEntries itemAdapter = new ChildEntries();
    /**
     * Backing map for the BitmapCache methods. Entries leave only through clear, so images stay
     * cached for as long as the activity lives.
     */
    public final Map<String, Bitmap> bitmaps = new HashMap<>();

    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads first, so restoreMainView sees the updated child list.
            loadFamily();
            // Only the home screen without child tabs is redrawn, for example after a first device
            // links while NoChildLinkedFragment shows; open child tabs and other screens are left
            // as they are.
            if (currentScreen == 1 && getSupportFragmentManager().findFragmentByTag("ChildAdminFragment") == null) {
                restoreMainView();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
        // toolbar is inherited from BaseActivity and must be assigned before setSupportActionBar
        // uses it.
        toolbar = (Toolbar) findViewById(R.id.admin_toolbar_tb);
        setSupportActionBar(toolbar);
        setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener(new AdminClickListener(this));
        titleView = (TextView) findViewById(R.id.admin_toolbar_title_tv);
        tabLayout = (TabLayout) findViewById(R.id.admin_toolbar_child_tab_tl);
        primaryPanel = findViewById(R.id.admin_children_rv);
        secondaryPanel = findViewById(R.id.admin_container_fl);
        drawerLayout = (DrawerLayout) findViewById(R.id.admin_drawer_layout);
        drawerList = (RecyclerView) findViewById(R.id.admin_drawer_rv);
        drawerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ((RecyclerView) primaryPanel).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Drawer picks take effect only once the drawer has fully closed.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                if (drawerSelectionChanged) {
                    drawerSelectionChanged = false;
                    showScreen();
                }
            }
        });
        // Must run before restoreMainView, which reads the child entries this call fills.
        loadFamily();
        // When launched with extra_display_view set to notifications_view, the activity opens on
        // screen 5 instead of the home view.
        if ("notifications_view".equals(getIntent().getStringExtra("extra_display_view"))) {
            currentScreen = 5;
            showScreen();
        } else {
            restoreMainView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver listens only between onResume and onPause, so it never redraws a paused
        // screen. All three sync actions trigger the same reload.
        IntentFilter filter = new IntentFilter("initial_sync_done");
        filter.addAction("member_synchronized");
        filter.addAction("device_synchronized");
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, filter);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        super.onPause();
    }

    /** The children with a linked device, the child list and the drawer rows. */
    public final void loadFamily() {
        List<IconSource> icons = new ArrayList<>();
        List<DrawerItem> rows = new ArrayList<>();
        // Cleared first so that a second call doesn't duplicate entries; contains then sees only
        // children added in this pass.
        itemAdapter.items.clear();
        rows.add(new DrawerItem(getString(R.string.app_name), AppPreferences.getAccountEmail(this), R.drawable.ic_logo_black, 0, 0, true, false, -1, 0));
        for (DeviceRecord device : LocalDatabase.getMemberDevices(this)) {
            // A child with several linked devices appears once. For example, devices 4 and 9 of
            // member 7 give one entry for 7, built from device 4, the first in database order.
            if (contains(device.memberId)) {
                continue;
            }
            Child child = LocalDatabase.getMemberByDeviceId(device.id, this);
            itemAdapter.items.add(new ChildEntry(2, child.id));
            // With no stored image, the icon falls back to the default member drawable and keeps
            // the child's name and id.
            icons.add(child.image != null ? new IconSource(child.name, child.image, child.id)
                    : new IconSource(child.name, R.drawable.ic_default_member, child.id));
            DrawerItem row = new DrawerItem(child.name, null, child.image, 0, false, false, child.id, 2);
            row.iconRes = R.drawable.ic_default_member;
            rows.add(row);
        }
        rows.add(new DrawerItem(null, null, 0, 0, 0, false, true, -1, 0));
        // Each fixed row's last argument is its screen number, 3 through 9, matching the branches
        // of showScreen; child rows use 2 and the header uses 0.
        rows.add(new DrawerItem(getString(R.string.places), null, R.drawable.ic_tab_location, 0, 0, false, false, -1, 3));
        rows.add(new DrawerItem(getString(R.string.time_settings), null, R.drawable.sleep, 0, 0, false, false, -1, 4));
        rows.add(new DrawerItem(getString(R.string.notifications), null, R.drawable.ic_profile, 0, 0, false, false, -1, 5));
        rows.add(new DrawerItem(getString(R.string.premium), null, R.drawable.ic_unlocked, 0, 0, false, false, -1, 6));
        rows.add(new DrawerItem(getString(R.string.edit_settings), null, R.drawable.ic_default_member, 0, 0, false, false, -1, 7));
        rows.add(new DrawerItem(getString(R.string.privacy), null, R.drawable.ic_lock, 0, 0, false, false, -1, 8));
        rows.add(new DrawerItem(getString(R.string.support), null, R.drawable.ic_add_photo, 0, 0, false, false, -1, 9));
        // Each call creates fresh adapters that replace the old ones, so the lists always match
        // this pass; child clicks come back to this activity.
        ChildVerticalAdapter children = new ChildVerticalAdapter(this, icons);
        children.clickListener = this;
        ((RecyclerView) primaryPanel).setAdapter(children);
        drawerAdapter = new NavigationDrawerAdapter(this, rows, new DrawerNavigationListener(this));
        drawerList.setAdapter(drawerAdapter);
    }

    /**
     * A linear scan, so loading n devices costs up to n squared comparisons.
     */
    private boolean contains(long childId) {
        for (ChildEntry entry : itemAdapter.items) {
            if (entry.childId == childId) {
                return true;
            }
        }
        return false;
    }

    /** The position of the first item of a section of the child list. */
    public int getSectionOffset(int section) {
        // Returns the first index whose section matches, or 0 when none does, which is also the
        // answer when index 0 matches. With every entry in section 2 it always returns 0.
        for (int i = 0; i < itemAdapter.items.size(); i++) {
            if (itemAdapter.items.get(i).section == section) {
                return i;
            }
        }
        return 0;
    }

    /** Shows the first linked device of the child in the child's tabs. */
    public void selectChild(long childId, boolean fromList) {
        // Scans devices in database order and opens the first one that belongs to childId. When
        // none matches, nothing changes, including currentScreen and the title.
        for (DeviceRecord device : LocalDatabase.getMemberDevices(this)) {
            if (device.memberId == childId) {
                currentScreen = 2;
                selectedMemberId = childId;
                titleView.setText(LocalDatabase.getMemberByDeviceId(device.id, this).name);
                ChildAdminFragment fragment = new ChildAdminFragment();
                Bundle args = new Bundle();
                args.putLong("extra_device_id", device.id);
                fragment.setArguments(args);
                show(fragment, "ChildAdminFragment", true);
                return;
            }
        }
    }

    /** The home screen: the first child's tabs, or the add-child screen when none is linked. */
    public void restoreMainView() {
        primaryPanel.setVisibility(View.VISIBLE);
        secondaryPanel.setVisibility(View.VISIBLE);
        currentScreen = 1;
        if (!itemAdapter.items.isEmpty()) {
            // selectChild sets currentScreen to 2, so it is put back to 1 afterwards, and the sync
            // receiver and showScreen still treat this as the home view.
            selectChild(itemAdapter.items.get(getSectionOffset(2)).childId, false);
            currentScreen = 1;
        } else {
            titleView.setText(R.string.app_name);
            // With no linked child, the add-child screen shows without the child tabs.
            show(new NoChildLinkedFragment(), "NoChildLinkedFragment", false);
        }
    }

    private void show(androidx.fragment.app.Fragment fragment, String tag, boolean childTabs) {
        // The tab strip is shown only for a child's tabs and hidden for every other screen.
        tabLayout.setVisibility(childTabs ? View.VISIBLE : View.GONE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever the container holds. With no back stack entry, Back won't
        // return to the previous screen.
        transaction.replace(R.id.admin_container_fl, fragment, tag);
        // commit runs asynchronously, so findFragmentByTag may not see the new tag until the
        // transaction executes.
        transaction.commit();
    }

    /** Shows the screen the drawer selected. */
    public final void showScreen() {
        if (currentScreen == 1) {
            restoreMainView();
        } else if (currentScreen == 2) {
            selectChild(selectedMemberId, true);
        } else if (currentScreen == 3) {
            titleView.setText(R.string.places);
            show(new WayPointListFragment(), "WayPointListFragment", false);
        } else if (currentScreen == 4) {
            titleView.setText(R.string.time_settings);
            show(new SchedulesListFragment(), "SchedulesListFragment", false);
        } else if (currentScreen == 5) {
            titleView.setText(R.string.notifications);
            show(new NotificationsFragment(), NotificationsFragment.TAG, false);
        } else if (currentScreen == 6) {
            titleView.setText(R.string.premium);
            show(new ProductListFragment(), "ProductListFragment", false);
        } else if (currentScreen == 7 || currentScreen == 8) {
            // Screen 7 sends fragment_id 6 and screen 8 sends 7, so account settings opens
            // SubAdminActivity on its fragment 6.
            startActivity(new Intent(this, SubAdminActivity.class).putExtra("fragment_id", currentScreen == 7 ? 6 : 7));
            currentScreen = previousScreen;
        } else if (currentScreen == 9) {
            // Sends a mailto intent addressed to the support_email string; currentScreen stays 9
            // and the container keeps its fragment.
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email))));
        }
    }

    /** The toolbar's menu button opens the drawer. */
    public void onButtonClicked() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onButtonClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPremiumRequired() {
    }

    /** A premium popup's Buy opens the store. */
    @Override
    public void onInAppBillingConfirmed() {
        // Switches straight to the premium screen and shows it, without going through the drawer.
        currentScreen = 6;
        showScreen();
    }

    @Override
    public Bitmap get(String key) {
        return bitmaps.get(key);
    }

    @Override
    public void put(String key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }

    @Override
    public void clear() {
        bitmaps.clear();
    }

    @Override
    public void onAddPlaceRequested() {
        // SubAdminActivity fragment id 2 is the add-place screen that this callback requests.
        startActivity(new Intent(this, SubAdminActivity.class).putExtra("fragment_id", 2));
    }

    @Override
    public void onRefreshRequested() {
    }

    @Override
    public void onWaypointListEmpty() {
    }

    @Override
    public void onScheduleSelected(Long scheduleId) {
        // scheduleId is a Long, so Java picks the Serializable overload of putExtra; the id
        // travels as a Serializable and may be null.
        startActivity(new Intent(this, SubAdminActivity.class).putExtra("fragment_id", 10).putExtra("schedule_id", scheduleId));
    }

    @Override
    public void onManualCreate() {
        startActivity(new Intent(this, SubAdminActivity.class).putExtra("fragment_id", 9));
    }

    @Override
    public void onEditCancelled() {
    }
}
