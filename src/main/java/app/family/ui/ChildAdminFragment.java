/*
 * Runs the admin screen for one child device as a ViewPager of location, app usage and rules
 * pages. The pager is bound to a tab layout that lives in the host activity's toolbar.
 * onCreateView loads the device, picks the tabs (iOS devices get no app usage tab), builds the
 * adapter and sets the tab icons. onStart adds a page listener. Each onResume restores currentTab,
 * logs the visible screen and registers a fresh tab listener, which onPause removes. The instance
 * is retained, so its fields outlive each rebuilt view, and some tab choices lead to a premium
 * prompt.
 */
package app.family.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.core.content.ContextCompat;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sollator.activity.AdminActivity;
import com.sollator.family.R;

import java.util.ArrayList;
import java.util.List;

import app.data.AccountPlan;
import app.data.model.DeviceRecord;
import app.database.LocalDatabase;
import app.crash.CrashReporter;
import app.location.AppPreferences;
import app.picker.InAppBillingDialog;
import app.picker.TrackingPagerAdapter;
import encoding.LocalDatabaseHelpers;
import app.analytics.Analytics;
import util.BitFlags;

/**
 * Extends the screen-tracking base but turns off its automatic logging. The host context must
 * implement OnAppListListener, or attaching fails.
 */
public class ChildAdminFragment extends ScreenTrackingFragment {
    public static final int DEFAULT_PAGE = 0;
    /** Identifies the device being managed. Passed to fragments created as children. */
    public long deviceId;
    /**
     * Host callback set in onAttach. It is asked for a premium prompt when the rules tab is chosen
     * in three-tab mode.
     */
    public OnAppListListener listener;
    /** Currently selected tab */
    public int currentTab = 0;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public ChildPagerAdapter pagerAdapter;
    public InAppBillingDialog premiumDialog;
    public TabLayout.OnTabSelectedListener tabSelectionListener;
    /**
     * These flags decide which pages ChildPagerAdapter builds, so they must be set before it is
     * constructed. showAppUsageTab is cleared for iOS devices in onCreateView.
     */
    public boolean showAppUsageTab = true;
    public boolean showRulesTab = true;
    /**
     * Set when the device id has no record in the local database; onResume then leaves this
     * screen.
     */
    public boolean deviceMissing = false;
    /**
     * Drawable ids indexed by tab position, one per tab (three or two). They are used to rebuild
     * the icons on releases before Lollipop.
     */
    public int[] selectedIcons = null;
    public int[] unselectedIcons = null;
    /** The pager's page-change listener, added on the first start after the view is created. */
    public ViewPager.SimpleOnPageChangeListener pageChangeListener = null;

    @Override
    public void onStart() {
        super.onStart();
        // onCreateView resets this field to null, so each newly inflated pager gets one listener
        // even though onStart runs on every start.
        if (pageChangeListener != null) {
            return;
        }
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener(){

            @Override
            public void onPageSelected(int position) {
                // Page swipes also go through onTabChanged, which keeps currentTab in step with
                // the pager.
                onTabChanged(position);
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onInAppBillingConfirmed() {
        super.onInAppBillingConfirmed();
        // After a purchase is confirmed, the pager returns to page 0, the location tab.
        ChildAdminFragment.this.viewPager.setCurrentItem(0);
    }

    /**
     * Decodes the resource and draws it into a new ARGB_8888 bitmap of the same size. When
     * selected, a SRC_ATOP filter recolours only the icon's non-transparent pixels to the selected
     * tab colour; otherwise the copy is drawn untinted.
     */
    public final Drawable createTabIcon(int mainResource, boolean isSelected){
        Integer tintColor = null;
        if(isSelected) {
            tintColor = R.color.colorTopTabSelected;
        }
        Bitmap mainIcon = BitmapFactory.decodeResource(this.getResources(), mainResource);
        Bitmap resultBitmap = Bitmap.createBitmap(mainIcon.getWidth(), mainIcon.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        if(tintColor != null) {
            paint.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), tintColor), PorterDuff.Mode.SRC_ATOP));
        }
        canvas.drawBitmap(mainIcon, 0, 0, paint);
        Drawable icon=new BitmapDrawable(this.getResources(), resultBitmap);
        return icon;
    }

    /**
     * On Lollipop and later, the tab's existing drawable is tinted or cleared in place. Older
     * releases replace it with a bitmap from createTabIcon, taken from the per-position id arrays,
     * so position must be below their length. Tabs with no icon are left alone.
     */
    public final void updateTabIcon(int position, boolean selected){
        TabLayout.Tab tab = this.tabLayout.getTabAt(position);
        Drawable tabIcon = null;
        if(tab != null){
            tabIcon = tab.icon;
        }
        if(tabIcon != null) {
            PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
            if (selected) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    tabIcon = createTabIcon(selectedIcons[position], selected);
                    tab.setIcon(tabIcon);
                } else {
                    tabIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorTopTabSelected), mode);
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    tabIcon = createTabIcon(unselectedIcons[position], selected);
                    tab.setIcon(tabIcon);
                } else {
                    tabIcon.clearColorFilter();
                }
            }
        }
    }

    public void onTabChanged(int position) {
        // Position 2 is the rules page only when all three tabs exist. With two tabs there is no
        // position 2, so this check cannot fire.
        if (listener != null && showAppUsageTab && showRulesTab && position == 2)
            listener.onPremiumRequired();
        currentTab = position;
    }

    @Override
    public void onAttach(Context previous) {
        super.onAttach(previous);
        try {
            // Hosts that do not implement OnAppListListener fail here with a ClassCastException
            // whose message names the host.
            listener = (OnAppListListener) previous;
        } catch (ClassCastException e) {
            throw new ClassCastException(((Activity) previous).toString() + " must implement OnAppListListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retention keeps deviceId, currentTab and the tab flags across configuration changes,
        // while the views are rebuilt in onCreateView.
        setRetainInstance(true);
        // Screen logging is done per tab in onResume and the tab listener, so the base class
        // logging is turned off.
        this.trackScreen = false;

        Bundle args = getArguments();
        if (args != null) {
            // A missing key yields 0. With no arguments, deviceId keeps its current value, which
            // is 0 on a new instance.
            deviceId = args.getLong("extra_device_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_child_admin, container, false);
        DeviceRecord currentDevice = LocalDatabase.getDevice(getContext(), deviceId);
        // A missing device sets deviceMissing, which makes onResume return to the main view, and
        // reports the known device ids for diagnosis.
        if(currentDevice == null) {
            deviceMissing = true;
            String deviceIdentifier = AppPreferences.getNewDeviceIdentifier(this.getContext());
            Long adminDeviceId =  LocalDatabase.getDeviceIdByIdentifier(this.getContext(), deviceIdentifier);
            StringBuilder deviceIds = new StringBuilder("Child deviceId: ");
            deviceIds.append(deviceId);
            deviceIds.append(" Admin deviceId:").append(adminDeviceId);
            deviceIds.append(" deviceIdentifier:").append(deviceIdentifier);
            deviceIds.append(" List of devicesId in local database: ");
            // Rows from the query are appended after whatever prepareList returns, and then the
            // database is closed.
            ArrayList<DeviceRecord> devices = LocalDatabaseHelpers.prepareList(getContext());
            String query = "SELECT * FROM Device d " +
                    "LEFT JOIN Member m ON d.MemberId = m.Id " +
                    "WHERE d.MemberId IS NOT NULL " +
                    "ORDER BY m.Name COLLATE NOCASE ASC";
            Cursor cursor = LocalDatabase.database.rawQuery(query, null);
            while (cursor.moveToNext()) {
                devices.add(LocalDatabase.readDevice(cursor));
            }
            cursor.close();
            LocalDatabase.closeDatabase();
            // Ids are joined with commas and no trailing comma; for example, devices 3, 7 and 9
            // add "3,7,9".
            for(int i = 0; i < devices.size(); i++){
                deviceIds.append(devices.get(i).id);
                if (i + 1 < devices.size()){
                    deviceIds.append(",");
                }
            }
            CrashReporter.logMessage(getContext(), "currentDevice null on ChildAminFragment", deviceIds.toString());
        }
        else if(currentDevice.os.contains("iOS")){
            // The adapter constructor below reads this flag, so it must be cleared first.
            showAppUsageTab = false;
        }
        pagerAdapter = new ChildPagerAdapter(getSupportChildFragmentManager());
        viewPager = (ViewPager) root.findViewById(R.id.pager);
        // Clearing the listener lets the next onStart attach one to this newly inflated pager.
        pageChangeListener = null;
        viewPager.setAdapter(pagerAdapter);

        // The tab layout is looked up outside this fragment's own root view, so its listener has
        // to be removed in onPause.
        tabLayout = (TabLayout) getActivity().findViewById(R.id.admin_toolbar_child_tab_tl);
        // setupWithViewPager creates one tab per adapter page, so the getTabAt indexes below match
        // the page list: three tabs in this branch, two in the else branch.
        tabLayout.setupWithViewPager(viewPager);
        if(showAppUsageTab) {
            tabLayout.getTabAt(0).setIcon(R.drawable.top_tab_location);
            selectedIcons = new int[]{R.drawable.ic_tab_location_selected, R.drawable.ic_tab_deviceuse_selected, R.drawable.ic_tab_device_rules_selected};
            unselectedIcons = new int[]{R.drawable.ic_tab_location, R.drawable.ic_tab_deviceuse, R.drawable.ic_tab_device_rules};
            // All three icons start unhighlighted; onResume then highlights the selected tab.
            updateTabIcon(0, false);

            tabLayout.getTabAt(1).setIcon(R.drawable.top_tab_deviceuse);
            updateTabIcon(1, false);

            tabLayout.getTabAt(2).setIcon(R.drawable.top_tab_rules);
            updateTabIcon(2, false);
        }
        else {
            selectedIcons = new int[]{R.drawable.ic_tab_location_selected, R.drawable.ic_tab_device_rules_selected};
            unselectedIcons = new int[]{R.drawable.ic_tab_location, R.drawable.ic_tab_device_rules};
            tabLayout.getTabAt(0).setIcon(R.drawable.top_tab_location);
            // In two-tab mode, the location icon starts highlighted.
            updateTabIcon(0, true);

            tabLayout.getTabAt(1).setIcon(R.drawable.top_tab_rules);
            updateTabIcon(1, false);

            // A currentTab above 1 would point past the last page, so it is clamped to getCount()
            // - 1; with location and rules pages, 2 becomes 1.
            if(currentTab > 1){
                currentTab = pagerAdapter.getCount() - 1;
            }
        }

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing the premium dialog here keeps it from outliving the fragment.
        if (premiumDialog != null) {
            premiumDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A new listener object is created on every onResume call, so removing it here is what
        // keeps them from piling up on the layout.
        tabLayout.removeOnTabSelectedListener(tabSelectionListener);
    }

    @Override
    public void onResume() {
        // Restores the retained tab before the base onResume. The base logs nothing because
        // trackScreen is false, so the screen is logged below according to the tab.
        viewPager.setCurrentItem(currentTab);
        super.onResume();
        // When onCreateView found no device record, the fragment is popped off the back stack and
        // the host's panels are hidden before its main view is restored. This needs the host to be
        // an AdminActivity.
        if(deviceMissing){
            ((FragmentActivity) getActivity()).getSupportFragmentManager().popBackStack();

            AdminActivity activity = ((AdminActivity)getActivity());
            if(activity.primaryPanel.isShown()) {
                activity.primaryPanel.setVisibility(View.GONE);
            }
            if(activity.secondaryPanel.isShown()) {
                activity.secondaryPanel.setVisibility(View.GONE);
            }

            activity.restoreMainView();
        }

        Activity hostActivity = getActivity();
        if(currentTab == 0 /* tab = location */){
            Analytics.logScreen(hostActivity, "ChildLocationFragment");
        }
        else if(currentTab == 1 /* tab = app activity */ && !showAppUsageTab && !showRulesTab ){
            Analytics.logScreen(hostActivity, "ChildSettingsFragment");
        }
        else if(currentTab == 2 /* tab = rules */){
            Analytics.logScreen(hostActivity, "ChildDeviceRulesFragment");
        }

        // currentTab may differ from the layout's selection. In that case its icon is
        // unhighlighted before the selected tab's icon is highlighted.
        int selectedTab = this.tabLayout.getSelectedTabPosition();
        if (currentTab != selectedTab) {
            updateTabIcon(currentTab, false);
        }
        updateTabIcon(selectedTab, true);
        tabSelectionListener = new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Clearing the filter undoes the tint applied on Lollipop and later. A location
                // page that loses focus also stops its refresh animation.
                Drawable tabIcon = tab.icon;
                tabIcon.clearColorFilter();
                Fragment fragment = pagerAdapter.tabFragments.get(tab.position);
                if(fragment instanceof ChildLocationFragment){
                    ChildLocationFragment childLoc = (ChildLocationFragment)fragment;
                    childLoc.hideRefreshAnimation();
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int selectedTab = ChildAdminFragment.this.tabLayout.getSelectedTabPosition();
                // currentTab still holds the previous tab here, because onTabChanged updates it
                // only at the end, so the old tab's icon is unhighlighted first.
                if (currentTab != selectedTab) {
                    updateTabIcon(currentTab, false);
                }
                updateTabIcon(selectedTab, true);

                // The location page held by the adapter at slot 0 is refreshed on every tab
                // selection, not only when location is chosen.
                ChildLocationFragment childLoc = (ChildLocationFragment) pagerAdapter.fragments.get(0);
                if(childLoc != null) {
                    childLoc.showLiveLocation();
                    childLoc.refreshLocation();
                }

                final int position = tab.position;
                final ChildAdminFragment adminFragment = ChildAdminFragment.this;
                PhoneUsageFragment appUsageFragment;
                adminFragment.viewPager.setCurrentItem(position);
                if(position == 0) { // location
                    Analytics.logScreen(adminFragment.getActivity(), "ChildLocationFragment");
                }
                else if(position == 1) { // main tab
                    // If either optional tab is hidden, the usage handling is skipped and index 1
                    // is logged under the settings name.
                    if(!adminFragment.showAppUsageTab || !adminFragment.showRulesTab) {
                        Analytics.logScreen(adminFragment.getActivity(), "ChildSettingsFragment");
                    } else {
                        // Resets the usage fragment's static counter. Then each history child that
                        // exists (app use, call log, web) is looked up by tag in the usage
                        // fragment's child manager and shown its latest header.
                        PhoneUsageFragment.fragmentCount = 0;
                        appUsageFragment = (PhoneUsageFragment) adminFragment.pagerAdapter.fragments.get(1);
                        if (appUsageFragment != null) {
                            FragmentManager mgr = appUsageFragment.getSupportChildFragmentManager();
                            AppUseHistoryFragment childAppUseFrag = (AppUseHistoryFragment) mgr.findFragmentByTag("ChildAppUseFragmentTag");
                            if (childAppUseFrag != null) {
                                if (childAppUseFrag.historyNavigation != null) {
                                    childAppUseFrag.historyNavigation.showLatestHeader(childAppUseFrag.getContext());
                                }
                            }
                            ChildCallLogFragment childCallLogFrag = (ChildCallLogFragment) mgr.findFragmentByTag("ChildCallLogFragmentTag");
                            if (childCallLogFrag != null) {
                                if (childCallLogFrag.historyNavigation != null) {
                                    childCallLogFrag.historyNavigation.showLatestHeader(childCallLogFrag.getContext());
                                }
                            }
                            ChildWebActivityFragment childWebFrag = (ChildWebActivityFragment) mgr.findFragmentByTag("ChildWebActivityFragmentTag");
                            if (childWebFrag != null) {
                                if (childWebFrag.historyNavigation != null) {
                                    childWebFrag.historyNavigation.showLatestHeader(childWebFrag.getContext());
                                }
                            }
                        }

                        AccountPlan plan = AppPreferences.getAccountPlan(adminFragment.getContext());
                        // A plan with zero days of app use, call log and web history gets the
                        // premium dialog when showLimitPopup is set. Cancelling the dialog sends
                        // the pager back to the location page.
                        if (plan.appUseDays == 0 && plan.callLogDays == 0 && plan.webDays == 0) {
                            if (plan.showLimitPopup) {
                                adminFragment.premiumDialog = new InAppBillingDialog(adminFragment, R.string.premium, R.string.location_history_limit_no_day_popup);
                                adminFragment.premiumDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        adminFragment.viewPager.setCurrentItem(0);
                                    }
                                });
                                adminFragment.premiumDialog.show();
                            }
                        } else {
                            if (appUsageFragment != null){
                                String logType = null;
                                // The usage fragment's selected sub-tab is turned into an ordinal:
                                // 0 is app use, 1 is call log and 2 is web activity. Any other
                                // value logs nothing.
                                int usageTab = BitFlags.ordinal(appUsageFragment.selectedTab);
                                if (usageTab == 0) /* tab = app use */ {
                                    logType = "ChildAppUseFragment";
                                } else if (usageTab == 1) /* tab = call log */ {
                                    logType = "ChildCallLogFragment";
                                }
                                else if (usageTab == 2) /* tab = web activity */ {
                                    logType = "ChildWebActivityFragment";
                                }
                                if (logType != null) {
                                    Analytics.logScreen(adminFragment.getActivity(), logType);
                                }
                            }
                        }
                    }
                }
                else if(position == 2) { // rules
                    Analytics.logScreen(adminFragment.getActivity(), "ChildDeviceRulesFragment");
                }
                // Stores the new position last, after the icon swap above has used the old one.
                adminFragment.onTabChanged(position);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        // register the tab listener only once
        tabLayout.addOnTabSelectedListener(tabSelectionListener);
        // Applies onTabChanged's premium rule again when a resume lands on the rules tab in
        // three-tab mode.
        if (this.tabLayout.getSelectedTabPosition() == 2 && listener != null && showAppUsageTab && showRulesTab && this.tabLayout.getSelectedTabPosition() == 2)
            listener.onPremiumRequired();
    }

    @Override
    public String getScreenName() {
        return "ChildAdminFragment";
    }

    /**
     * Builds its page list once, in the constructor, from deviceId and the tab flags: location
     * always, then app usage and rules when enabled. Each page gets the device id as its argument.
     * With the usage page off, the list is location then rules, so rules sits at index 1.
     */
    public class ChildPagerAdapter extends TrackingPagerAdapter {
        public List<Fragment> tabFragments;

        public ChildPagerAdapter(FragmentManager fm) {

            super(fm);
            tabFragments = new ArrayList<>();
            Bundle args;
            Fragment location = new ChildLocationFragment();
            args = new Bundle();
            args.putLong("extra_device_id", deviceId);
            location.setArguments(args);
            tabFragments.add(location);

            if(showAppUsageTab){
                Fragment appUsage = new PhoneUsageFragment();
                args = new Bundle();
                args.putLong("extra_device_id", deviceId);
                appUsage.setArguments(args);
                tabFragments.add(appUsage);
            }

            if(showRulesTab) {
                Fragment rules = new DeviceRulesFragment();
                args = new Bundle();
                args.putLong("extra_device_id", deviceId);
                rules.setArguments(args);
                tabFragments.add(rules);
            }
        }
        @Override
        public int getCount() {
            return tabFragments.size();
        }
        @Override
        public Fragment getItem(int pos) {
            return tabFragments.get(pos);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as stale on notifyDataSetChanged,
            // so the pages are recreated.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int indicatorIndex) {
            // No titles are given; the tabs show only the icons set in onCreateView.
            return null;
        }
    }

    /**
     * The host context must implement this; onAttach checks it.
     */
    public interface OnAppListListener {
        void onPremiumRequired();
    }
}
