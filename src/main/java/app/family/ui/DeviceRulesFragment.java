/*
 * Hosts the child device rule screens behind a row of tabs. A tab click marks its row through
 * highlightTab and swaps the matching child fragment into the content frame through showTab.
 * selectedTab records the last tab shown, and onViewCreated uses it to restore both the content
 * and the row selection. Every child fragment receives the deviceId read in onCreate. The apps tab
 * is gated by the stored plan, and an upgrade dialog kept in upgradeDialog is dismissed in
 * onDestroy.
 */
package app.family.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sollator.activity.AdminActivity;
import com.sollator.family.R;

import app.location.AppPreferences;
import app.picker.InAppBillingDialog;

public class DeviceRulesFragment extends BaseFragment {
    /**
     * Copied into each child fragment's arguments under extra_device_id. Bundle.getLong yields 0
     * if the key is absent.
     */
    public long deviceId;
    // tabs: 1 apps, 2 lock, 3 web, 4 wipe, 5 contacts
    public int selectedTab;

    public LinearLayout appRow;
    public LinearLayout lockRow;
    public LinearLayout webRow;
    public LinearLayout wipeRow;
    public LinearLayout contactsRow;

    public TextView appsLabel;
    public TextView lockLabel;
    public TextView webLabel;
    public TextView wipeLabel;
    public TextView contactLabel;
    public ImageView contactIcon;

    /**
     * Assigned only when an apps-tab click reaches the premium branch, and kept so onDestroy can
     * dismiss it.
     */
    public InAppBillingDialog upgradeDialog;

    /**
     * deviceId stays 0 and the first tab is 1 until onCreate reads the arguments.
     */
    public DeviceRulesFragment() {
        AdminActivity activity = (AdminActivity) getActivity();
        deviceId = 0L;
        selectedTab = 1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // invalidateOptionsMenu() is called only when the host is an AdminActivity.
        if (context instanceof AdminActivity) {
            ((AdminActivity) context).invalidateOptionsMenu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackScreen = false;

        Bundle args = getArguments();
        if (args != null) {
            deviceId = args.getLong("extra_device_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_child_device_rules, container, false);

        appRow = (LinearLayout) root.findViewById(R.id.child_device_rules_application_ll);
        lockRow = (LinearLayout) root.findViewById(R.id.child_device_rules_lock_device_ll);
        webRow = (LinearLayout) root.findViewById(R.id.child_device_rules_webuse_ll);
        wipeRow = (LinearLayout) root.findViewById(R.id.child_device_rules_wipe_ll);
        contactsRow = (LinearLayout) root.findViewById(R.id.child_device_rules_contacts_ll);

        appsLabel = (TextView) root.findViewById(R.id.child_device_rules_apps_label_tv);
        lockLabel = (TextView) root.findViewById(R.id.child_device_rules_lock_label_tv);
        webLabel = (TextView) root.findViewById(R.id.child_device_rules_web_label_tv);
        wipeLabel = (TextView) root.findViewById(R.id.child_device_rules_wipe_label_tv);
        contactLabel = (TextView) root.findViewById(R.id.child_device_rules_contact_label_tv);

        ImageView appsIcon = (ImageView) root.findViewById(R.id.child_device_rules_apps_iv);
        ImageView lockIcon = (ImageView) root.findViewById(R.id.child_device_rules_lock_iv);
        ImageView webIcon = (ImageView) root.findViewById(R.id.child_device_rules_web_iv);
        ImageView wipeIcon = (ImageView) root.findViewById(R.id.child_device_rules_wipe_iv);
        contactIcon = (ImageView) root.findViewById(R.id.child_device_rules_contact_iv);

        // All five labels share the bottom_tab_color colour state list. Selecting a row also
        // selects its child views, which lets that list react to the tab highlight.
        appsLabel.setTextColor(getResources().getColorStateList(R.color.bottom_tab_color));
        lockLabel.setTextColor(getResources().getColorStateList(R.color.bottom_tab_color));
        webLabel.setTextColor(getResources().getColorStateList(R.color.bottom_tab_color));
        wipeLabel.setTextColor(getResources().getColorStateList(R.color.bottom_tab_color));
        contactLabel.setTextColor(getResources().getColorStateList(R.color.bottom_tab_color));

        appRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three outcomes. A plan limit above 0 opens the apps tab. Failing that,
                // a premium plan shows the upgrade dialog. Otherwise the click does nothing.
                // Example: limit 0 and premium false leave the rows, the content and selectedTab
                // unchanged.
                if (AppPreferences.getPlan(getContext()).limit > 0) {
                    highlightTab(DeviceRulesFragment.this, 1);
                    showTab(1);
                } else if (AppPreferences.getPlan(getContext()).premium) {

                    // Each qualifying click makes a new dialog and overwrites the field, so
                    // onDestroy reaches only the most recent one.
                    upgradeDialog = new InAppBillingDialog(DeviceRulesFragment.this,
                            R.string.premium,
                            R.string.app_use_history_limit_no_day_popup);
                    upgradeDialog.show();
                }
            }
        });

        lockRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightTab(DeviceRulesFragment.this, 2);
                showTab(2);

            }
        });

        webRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightTab(DeviceRulesFragment.this, 3);
                showTab(3);
            }
        });

        wipeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightTab(DeviceRulesFragment.this, 4);
                showTab(4);

            }
        });

        // The contacts row, label and icon are hidden, so tab 5 is reached only through
        // selectedTab or a direct showTab(5) call.
        contactsRow.setVisibility(View.GONE);
        contactLabel.setVisibility(View.GONE);
        contactIcon.setVisibility(View.GONE);


        return root;

    }

    @Override
    public void onDestroy() {

        // A dialog still showing is dismissed before super.onDestroy.
        Dialog dialog = upgradeDialog;
        if (dialog != null) {
            dialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Runs after onCreateView, so the rows exist here. showTab restores the content, and only the
     * row for selectedTab is marked, since a freshly inflated view has none selected.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        showTab(selectedTab);

        if (selectedTab == 1) {
            appRow.setSelected(true);
        } else if (selectedTab == 2) {
            lockRow.setSelected(true);
        } else if (selectedTab == 3) {
            webRow.setSelected(true);
        } else if (selectedTab == 4) {
            wipeRow.setSelected(true);
        } else if (selectedTab == 5) {
            contactsRow.setSelected(true);
        }
    }

    /**
     * Each branch reuses a fragment already registered under its tag, or builds one with deviceId
     * in its arguments. It then replaces the content frame and adds the transaction to the back
     * stack. selectedTab is set even for a tabId outside 1 to 5, which commits nothing.
     */
    public final void showTab(int tabId) {
        FragmentManager fragmentManager = getSupportChildFragmentManager();
        if (tabId == 1) {

            AppUsageFragment appUsageFragment = (AppUsageFragment) fragmentManager.findFragmentByTag("ApplicationListFragmentTag");
            if (appUsageFragment == null) {
                appUsageFragment = new AppUsageFragment();
                Bundle args = new Bundle();
                args.putLong("extra_device_id", deviceId);
                appUsageFragment.setArguments(args);
            }

            FragmentTransaction t = fragmentManager.beginTransaction();
            t.replace(R.id.child_device_rules_content_fl, appUsageFragment, "ApplicationListFragmentTag");
            // Back-stack names differ from the fragment tags in some branches; tabs 3 and 5 share
            // the name ChildWebActivityFragmentTag.
            t.addToBackStack("ChildAppUseFragmentTag");
            t.commit();
        } else if (tabId == 2) {
            LockDeviceFragment lockDeviceFragment = (LockDeviceFragment) fragmentManager.findFragmentByTag("LockDeviceFragment");
            if (lockDeviceFragment == null) {
                lockDeviceFragment = new LockDeviceFragment();
                Bundle args = new Bundle();
                args.putLong("extra_device_id", deviceId);
                lockDeviceFragment.setArguments(args);
            }

            FragmentTransaction t = fragmentManager.beginTransaction();
            t.replace(R.id.child_device_rules_content_fl, lockDeviceFragment, "LockDeviceFragment");
            t.addToBackStack("LockDeviceFragment");
            t.commit();
        } else if (tabId == 3) {
            WebBlockFragment webBlockFragment = (WebBlockFragment) fragmentManager.findFragmentByTag("WebBlockFragment");
            if (webBlockFragment == null) {
                webBlockFragment = new WebBlockFragment();
                Bundle args = new Bundle();
                args.putLong("extra_device_id", deviceId);
                webBlockFragment.setArguments(args);
            }

            FragmentTransaction t = fragmentManager.beginTransaction();
            t.replace(R.id.child_device_rules_content_fl, webBlockFragment, "WebBlockFragment");
            t.addToBackStack("ChildWebActivityFragmentTag");
            t.commit();
        } else if (tabId == 4) {
            // The wipe tab puts WipeChildDialog into the content frame like the other tabs, under
            // the tag WipeDeviceFragment.
            WipeChildDialog wipeDeviceFragment = (WipeChildDialog) fragmentManager.findFragmentByTag("WipeDeviceFragment");
            if (wipeDeviceFragment == null) {
                wipeDeviceFragment = new WipeChildDialog();
                Bundle args = new Bundle();
                args.putLong("extra_device_id", deviceId);
                wipeDeviceFragment.setArguments(args);
            }

            FragmentTransaction t = fragmentManager.beginTransaction();
            t.replace(R.id.child_device_rules_content_fl, wipeDeviceFragment, "WipeDeviceFragment");
            t.addToBackStack("WipeDeviceFragment");
            t.commit();
        } else if (tabId == 5) {
            ChildContactFragment childContactFragment = (ChildContactFragment) fragmentManager.findFragmentByTag("ChildContactFragmentTag");
            if (childContactFragment == null) {
                childContactFragment = new ChildContactFragment();
                Bundle args = new Bundle();
                args.putLong("extra_device_id", deviceId);
                childContactFragment.setArguments(args);
            }

            FragmentTransaction t = fragmentManager.beginTransaction();
            t.replace(R.id.child_device_rules_content_fl, childContactFragment, "ChildContactFragmentTag");
            t.addToBackStack("ChildWebActivityFragmentTag");
            t.commit();
        }
        selectedTab = tabId;
    }

    /**
     * Static, so the fragment is passed in. For 1 to 5 exactly one of the five rows ends selected,
     * and any other value changes nothing.
     */
    public static void highlightTab(DeviceRulesFragment fragment, int activeTab) {
        switch (activeTab) {
            case 1: {
                fragment.appRow.setSelected(true);
                fragment.lockRow.setSelected(false);
                fragment.webRow.setSelected(false);
                fragment.wipeRow.setSelected(false);
                fragment.contactsRow.setSelected(false);
                break;
            }

            case 2: {
                fragment.appRow.setSelected(false);
                fragment.lockRow.setSelected(true);
                fragment.webRow.setSelected(false);
                fragment.wipeRow.setSelected(false);
                fragment.contactsRow.setSelected(false);
                break;
            }

            case 3: {
                fragment.appRow.setSelected(false);
                fragment.lockRow.setSelected(false);
                fragment.webRow.setSelected(true);
                fragment.wipeRow.setSelected(false);
                fragment.contactsRow.setSelected(false);
                break;
            }

            case 4: {
                fragment.appRow.setSelected(false);
                fragment.lockRow.setSelected(false);
                fragment.webRow.setSelected(false);
                fragment.wipeRow.setSelected(true);
                fragment.contactsRow.setSelected(false);
                break;
            }

            case 5: {
                fragment.appRow.setSelected(false);
                fragment.lockRow.setSelected(false);
                fragment.webRow.setSelected(false);
                fragment.wipeRow.setSelected(false);
                fragment.contactsRow.setSelected(true);
                break;
            }
        }
    }

    @Override
    public String getScreenName() {
        return "ChildDeviceRulesFragment";
    }

}
