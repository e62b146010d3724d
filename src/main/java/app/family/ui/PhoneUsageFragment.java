/*
 * Hosts a tabbed view of one child device's usage, swapping an app-use, call-log or web-activity
 * child fragment into a single content frame. The device id arrives in the arguments and is handed
 * to each child fragment this class creates. Plan limits from AppPreferences decide which tab
 * starts selected when the view is created. On each tab tap they also decide whether the tab opens
 * or an upgrade dialog appears. onViewCreated relies on onCreateView having bound the tab views
 * and chosen selectedTab; it then shows that tab and highlights it.
 */
package app.family.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.location.AppPreferences;
import app.picker.InAppBillingDialog;
import com.sollator.family.R;

public class PhoneUsageFragment extends BaseFragment
{
    /**
     * Holds one of APPLICATION_USAGE, CALL_HISTORY or WEB_USAGE. onCreateView may change it, and
     * showTab overwrites it with whatever index it was given.
     */
    public int selectedTab;

    /**
     * Only the most recent upgrade dialog is kept here, and it is what onDestroy dismisses.
     */
    public InAppBillingDialog limitDialog;

    public static int fragmentCount = 0;

    /**
     * Passed unchanged to every child fragment that showTab creates.
     */
    public long deviceId;
    public LinearLayout appUsageTab;
    public LinearLayout callLogTab;
    public LinearLayout webTab;

    public PhoneUsageFragment()
    {
        deviceId = 0;
        // Defaults to APPLICATION_USAGE. onCreateView may switch it when plan limits are zero.
        selectedTab = 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        trackScreen = false;
        Bundle args = getArguments();
        if (args != null)
        {
            // Bundle.getLong returns 0 when the key is absent, so deviceId stays 0 in that case
            // too.
            deviceId = args.getLong("extra_device_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_child_phone_usage, container, false);

        appUsageTab = rootView.findViewById(R.id.child_phone_usage_application_ll);
        callLogTab = rootView.findViewById(R.id.child_phone_usage_calllog_ll);
        webTab = rootView.findViewById(R.id.child_phone_usage_webuse_ll);

        TextView tvApps = rootView.findViewById(R.id.child_phone_usage_apps_tv);
        TextView tvCalls = rootView.findViewById(R.id.child_phone_usage_calls_tv);
        TextView tvWeb = rootView.findViewById(R.id.child_phone_usage_web_tv);
        // A color state list lets each label follow its tab's selected state, which the click
        // handlers and onViewCreated toggle.
        tvApps.setTextColor(getResources().getColorStateList(R.color.bottom_tab_color));
        tvCalls.setTextColor(getResources().getColorStateList(R.color.bottom_tab_color));
        tvWeb.setTextColor(getResources().getColorStateList(R.color.bottom_tab_color));

        ImageView ivApps = rootView.findViewById(R.id.child_phone_usage_apps_iv);
        ImageView ivCalls = rootView.findViewById(R.id.child_phone_usage_calls_iv);
        ImageView ivWeb = rootView.findViewById(R.id.child_phone_usage_web_iv);

        appUsageTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The plan is read again on every tap, so a plan change takes effect without
                // recreating the view.
                int appUseLimit = AppPreferences.getPlan(getContext()).appUseLimit;

                // A positive limit opens the tab. A zero or negative limit shows the upgrade
                // dialog only when an upgrade is available; otherwise the tap does nothing.
                if(appUseLimit > 0)
                {
                    // The other two tabs are cleared first so that exactly one tab ends up
                    // highlighted.
                    PhoneUsageFragment.this.webTab.setSelected(false);
                    PhoneUsageFragment.this.callLogTab.setSelected(false);
                    PhoneUsageFragment.this.appUsageTab.setSelected(true);
                    showTab(APPLICATION_USAGE);
                }
                else if(AppPreferences.getPlan(getContext()).upgradeAvailable)
                {
                    // Each refused tap builds a new dialog and overwrites the field, so onDestroy
                    // dismisses only the last one.
                    limitDialog = new InAppBillingDialog(PhoneUsageFragment.this,
                            R.string.premium, R.string.app_use_history_limit_no_day_popup);
                    limitDialog.show();
                }
            }
        });

        // This class never makes the call log tab visible or gives it a click listener.
        callLogTab.setVisibility(View.GONE);
        webTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same flow as the app tab, but gated by webHistoryLimit.
                int webLimit = AppPreferences.getPlan(getContext()).webHistoryLimit;
                if(webLimit > 0)
                {
                    PhoneUsageFragment.this.webTab.setSelected(true);
                    PhoneUsageFragment.this.callLogTab.setSelected(false);
                    PhoneUsageFragment.this.appUsageTab.setSelected(false);
                    showTab(WEB_USAGE);
                }
                else if(AppPreferences.getPlan(getContext()).upgradeAvailable)
                {
                    limitDialog = new InAppBillingDialog(PhoneUsageFragment.this,
                            R.string.premium, R.string.web_history_limit_no_day_popup);
                    limitDialog.show();
                }
            }
        });

        // Picks the starting tab from the two limits. appLimit 0 with callLimit 0 gives WEB_USAGE;
        // appLimit 0 with callLimit 5 gives CALL_HISTORY; appLimit 3 keeps APPLICATION_USAGE
        // whatever callLimit is. webHistoryLimit is not consulted here.
        int appLimit = AppPreferences.getPlan(getContext()).appUseLimit;
        int callLimit = AppPreferences.getPlan(getContext()).callLogLimit;
        if (appLimit == 0 && callLimit == 0)
        {
            this.selectedTab = WEB_USAGE;
        }
        else if (appLimit == 0)
        {
            this.selectedTab = CALL_HISTORY;
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
       // By this point onCreateView has run, so selectedTab already reflects the plan limits and
       // the tab views are bound.
       showTab(selectedTab);
        // Highlights the starting tab. An index outside the three constants leaves every tab
        // unselected.
        if(selectedTab == APPLICATION_USAGE)
            appUsageTab.setSelected(true);
        else if(selectedTab == CALL_HISTORY)
            callLogTab.setSelected(true);
        else if(selectedTab == WEB_USAGE)
            webTab.setSelected(true);
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Dismisses the last upgrade dialog so that it does not outlive the fragment.
        if(limitDialog != null)
            limitDialog.dismiss();
    }

    /**
     * These values are what selectedTab, onViewCreated and showTab compare against.
     */
    public static final int WEB_USAGE = 3;
    public static final int CALL_HISTORY = 2;
    private static final int APPLICATION_USAGE = 1;
    /**
     * For each known index, reuses the child fragment already registered under its tag, or creates
     * one carrying deviceId, then replaces the content frame with it. Any other index changes
     * nothing on screen but is still stored in selectedTab.
     */
    public final void showTab(int index)
    {
        FragmentManager manager = getSupportChildFragmentManager();
        if(index == APPLICATION_USAGE)
        {
            // Looking up by tag keeps an existing instance and its state instead of creating a
            // duplicate.
            AppUseHistoryFragment fragment = (AppUseHistoryFragment) manager.findFragmentByTag("ChildAppUseFragmentTag");
            if(fragment == null)
            {

                fragment = new AppUseHistoryFragment();
                Bundle args = new Bundle();
                args.putLong("extra_device_id", deviceId);
                fragment.setArguments(args);
            }

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.child_phone_usage_content_fl, fragment, "ChildAppUseFragmentTag");
            // Every call pushes a back-stack entry, including a repeat tap on the tab already
            // shown, so the child back stack grows by one per call.
            transaction.addToBackStack("ChildAppUseFragmentTag");
            transaction.commit();
        }
        else if(index == CALL_HISTORY)
        {
            ChildCallLogFragment fragment = (ChildCallLogFragment) manager.findFragmentByTag("ChildCallLogFragmentTag");

            if(fragment == null)
            {

                fragment = new ChildCallLogFragment();
                Bundle args = new Bundle();
                args.putLong("extra_device_id", deviceId);
                fragment.setArguments(args);
            }

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.child_phone_usage_content_fl, fragment, "ChildCallLogFragmentTag");
            transaction.addToBackStack("ChildCallLogFragmentTag");
            transaction.commit();
        }
        else if(index == WEB_USAGE)
        {
            ChildWebActivityFragment fragment = (ChildWebActivityFragment) manager.findFragmentByTag("ChildWebActivityFragmentTag");

            if(fragment == null)
            {
                fragment = new ChildWebActivityFragment();
                Bundle args = new Bundle();
                args.putLong("extra_device_id", deviceId);
                fragment.setArguments(args);
            }

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.child_phone_usage_content_fl, fragment, "ChildWebActivityFragmentTag");
            transaction.addToBackStack("ChildWebActivityFragmentTag");
            transaction.commit();
        }
        selectedTab = index;
    }

    @Override
    public String getScreenName()
    {
        return "ChildPhoneUsageFragment";
    }

}
