/*
 * Shows one device's web-blocking settings and keeps them current: a block-all row, the blocked
 * domains, and the blocked and allowed web categories. A WebBlockLoader runs on a BackgroundTask.
 * It reads the device record and its BlockWeb, WebDomainsBlocked and WebCategoriesBlocked
 * configuration from LocalDatabase into the fragment's lists. On completion it rebuilds the
 * adapter's rows and the warning area. Loads start in onResume and again on each
 * device_configuration_synchronized local broadcast, which is received only between onResume and
 * onPause. loadPlatformStatus sets the upgrade and warning flags, and refreshWarnings turns them
 * into visibility and text.
 */
package app.family.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import app.data.DeviceConfigurationRecord;
import app.data.model.DeviceRecord;
import app.database.LocalDatabase;
import app.list.BlockWebAdapter;
import app.list.BlockWebRow;
import app.location.AppUtils;
import app.location.BackgroundTask;
import app.picker.BaseWarningDialog;
import app.picker.InAppBillingDialog;
import com.sollator.family.R;

/**
 * Acts as the adapter's host; the adapter is built with this fragment and the items list.
 */
public class WebBlockFragment extends BaseFragment implements BlockWebAdapter.BlockWebHost
{
    public static final int INDEX_NONE = 0;

    public RecyclerView recyclerView;

    public TextView warningText;

    public TextView updateAppText;

    public LinearLayout warningLayout;

    public BlockWebAdapter adapter;

    /**
     * buildItemList refills this list in place rather than replacing it, so the reference handed
     * to the adapter in onCreateView stays the one being refilled.
     */
    public List<BlockWebRow> items;

    public BaseWarningDialog pendingDialog;
    public InAppBillingDialog limitDialog;

    /**
     * Holds the latest load task. onResume and the broadcast receiver replace it, and onDestroy
     * cancels it.
     */
    public BackgroundTask syncTask;

    public Context context;

    public long deviceId;

    /**
     * Domain strings parsed from WebDomainsBlocked, each shown as a checked row.
     */
    public List<String> blockedDomains;
    /**
     * Every mapped category name not in blockedCategories, filled after the blocked list is
     * complete.
     */
    public List<String> allowedCategories;
    /**
     * Display names of blocked categories, while blockedCategoryKeys keeps the raw keys in stored
     * order.
     */
    public List<String> blockedCategories;
    public List<String> blockedCategoryKeys;
    /**
     * These flags are set by loadPlatformStatus and read by refreshWarnings. accessibilityMode
     * picks between the accessibility and content-blocker warning wording.
     */
    public boolean needsWarning;
    public boolean appUpgradeRequired;
    public boolean accessibilityMode;
    /**
     * Built in onCreate from two parallel string arrays: keys as stored in the device
     * configuration, names as shown in the list.
     */
    public HashMap<String, String> keyToNameMap;
    public HashMap<String, String> nameToKeyMap;
    /**
     * Set by loadPlatformStatus to the member name from getMemberByDeviceId, then substituted into
     * the warning text.
     */
    public String appVersion;

    public WebBlockFragment()
    {
        blockedDomains = new ArrayList<>();

        allowedCategories = new ArrayList<>();

        blockedCategories = new ArrayList<>();

        blockedCategoryKeys = new ArrayList<>();

        needsWarning = false;
        appUpgradeRequired = false;
        // Stays true unless loadPlatformStatus sees an iOS device, which selects the
        // content-blocker wording.
        accessibilityMode = true;
        keyToNameMap = null;
        nameToKeyMap = null;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Kept for the LocalDatabase lookups in loadPlatformStatus.
        this.context = context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
        {
            // Bundle.getLong gives 0 when the key is missing.
            deviceId = args.getLong("extra_device_id");
        }
        String[] category_name_arr = getResources().getStringArray(R.array.web_categories);
        String[] category_key_arr = getResources().getStringArray(R.array.web_categories_key);
        // sized so that all categories fit without rehashing
        keyToNameMap = new HashMap<>((int) Math.ceil(category_key_arr.length / 0.75), 0.75f);
        // For example, 12 entries give an initial capacity of ceil(12 / 0.75) = 16.
        nameToKeyMap = new HashMap<>((int) Math.ceil(category_name_arr.length / 0.75), 0.75f);
        // Pairs the arrays by index, so web_categories and web_categories_key need equal length
        // and matching order. A shorter key array throws ArrayIndexOutOfBoundsException, and a
        // duplicate key keeps the later name.
        for (int i = 0; i < category_name_arr.length; i++)
        {
            keyToNameMap.put(category_key_arr[i], category_name_arr[i]);
            nameToKeyMap.put(category_name_arr[i], category_key_arr[i]);
        }
        // Created here, before onCreateView, so the adapter receives a non-null list.
        items = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_web_block, container, false);
        recyclerView = rootView.findViewById(R.id.fragment_block_web_rv);
        warningLayout = rootView.findViewById(R.id.fragment_block_web_ll);
        warningText = rootView.findViewById(R.id.fragment_block_web_tv);
        updateAppText = rootView.findViewById(R.id.fragment_block_web_update_app_tv);

        adapter = new BlockWebAdapter(getContext(), items, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Sets the flags synchronously so the first refreshWarnings shows the right notice before
        // the loader finishes. The loader repeats both steps.
        loadPlatformStatus();
        refreshWarnings();

        return rootView;
    }

    /**
     * Needs the views found in onCreateView. The upgrade notice takes precedence and hides both the
     * list and the warning.
     */
    public final void refreshWarnings()
    {
        if (appUpgradeRequired)
        {
            updateAppText.setVisibility(View.VISIBLE);
            updateAppText.setText(R.string.upgrade_supervised_to_block_web);
            recyclerView.setVisibility(View.GONE);
            warningLayout.setVisibility(View.GONE);
        }
        else
        {
            updateAppText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if(needsWarning)
            {
                warningLayout.setVisibility(View.VISIBLE);
                if (accessibilityMode)
                {
                    // String.format puts appVersion into the resource text's placeholder.
                    // appVersion is still null if no device record has been found.
                    warningText.setText(String.format(getResources().getString(R.string.accessibility_warning_block_web), appVersion));
                }
                else
                {
                    warningText.setText(String.format(getResources().getString(R.string.content_blocker_warning_block_web), appVersion));
                }
            }
            else
            {
                warningLayout.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (syncTask != null)
            syncTask.cancel();

        // limitDialog is dismissed only while showing, whereas pendingDialog is dismissed whenever
        // it exists.
        if (limitDialog != null && limitDialog.isShowing())
            limitDialog.dismiss();

        if (pendingDialog != null)
            pendingDialog.dismiss();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Undoes the registration made in onResume, so the two calls must stay paired.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(syncReceiver);
    }

    @Override
    public void onResume()
    {
        // A new load starts only when there is no task yet or the held task's state is 1;
        // otherwise the held task is left alone.
        if(syncTask == null || syncTask.state == 1)
        {
            syncTask = new BackgroundTask();
            syncTask.execute(new WebBlockLoader(deviceId));
        }
        super.onResume();
        // Registered after super.onResume and removed in onPause, so broadcasts are handled only
        // while the fragment is resumed.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(syncReceiver,
                new IntentFilter("device_configuration_synchronized"));
    }
    /**
     * An inner class, so the background step can write the fragment's lists and flags directly;
     * results reach the screen only in onPostExecute.
     */
    public class WebBlockLoader implements BackgroundTask.Callback
    {
        public Long deviceId;

        public WebBlockLoader(Long deviceId)
        {
            this.deviceId = deviceId;
        }

        @Override
        public Object doInBackground()
        {
            // WebBlockFragment.this.deviceId is used for BlockWeb and this local copy for the
            // other lookups. onResume and the receiver both pass the fragment's own deviceId, so
            // the values match.
            long deviceId = this.deviceId;

            // Re-reads platform status so the flags match the latest stored data before
            // onPostExecute calls refreshWarnings.
            loadPlatformStatus();

            DeviceConfigurationRecord blockWebRec = LocalDatabase.getDeviceConfiguration(getContext(), WebBlockFragment.this.deviceId, "BlockWeb");
            // Block-all is on only for a stored value equal to Enabled, ignoring case. No record,
            // or any other value, means off.
            boolean blockAll = (blockWebRec != null && blockWebRec.value.equalsIgnoreCase("Enabled"));
            adapter.blockAll = blockAll;

            DeviceConfigurationRecord webdomainRec = LocalDatabase.getDeviceConfiguration(getContext(), (long) deviceId, "WebDomainsBlocked");
            // With no WebDomainsBlocked record, the list is not cleared and keeps the domains from
            // the previous load.
            if (webdomainRec != null)
            {
                // Cleared before parsing. A value that is not a valid JSON array throws in the
                // constructor, leaving the list empty.
                blockedDomains.clear();

                try
                {
                    JSONArray json = new JSONArray(webdomainRec.value);

                    for (int i = 0; i < json.length(); i++)
                    {
                        blockedDomains.add(json.getString(i));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            // All three category lists are rebuilt from scratch on every load, unlike the domain
            // list.
            blockedCategories.clear();
            allowedCategories.clear();
            blockedCategoryKeys.clear();

            DeviceConfigurationRecord webcatRec = LocalDatabase.getDeviceConfiguration(getContext(), (long) deviceId, "WebCategoriesBlocked");
            if (webcatRec != null)
            {
                try
                {
                    JSONArray jsonObj = new JSONArray(webcatRec.value);

                    for (int i = 0; i < jsonObj.length(); i++)
                    {
                        // Raw keys are kept even when no display name exists for them.
                        blockedCategoryKeys.add(jsonObj.getString(i));

                        String webCatName = (String) keyToNameMap.get(jsonObj.getString(i));
                        // A key this app has no name for is not listed.
                        if (webCatName != null) {
                            blockedCategories.add(webCatName);
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {

                // With no stored record, the default_blocked_web_categories keys count as blocked,
                // each added with its looked-up name.
                String[] default_cats = getResources().getStringArray(R.array.default_blocked_web_categories);

                for (String key : default_cats)
                {
                    String webCatName = (String)keyToNameMap.get(key);
                    blockedCategoryKeys.add(key);
                    blockedCategories.add(webCatName);
                }
            }
            // Every mapped name not already blocked is allowed; 10 mapped categories with 3
            // blocked give 7 allowed. contains is a linear scan of the blocked list.
            Set<Map.Entry<String, String>> entrySet = keyToNameMap.entrySet();

            for (Map.Entry<String, String> entry : entrySet)
            {
                String value = entry.getValue();
                if (!blockedCategories.contains(value))
                {
                    allowedCategories.add(value);
                }
            }
            // Both lists are sorted in String natural order, which is case-sensitive.
            Collections.sort(blockedCategories);
            Collections.sort(allowedCategories);

            return null;
        }

        @Override
        public void onPostExecute(Object result)
        {
            // The adapter's rows are rebuilt on the main thread, where the list reads them.
            buildItemList();
            // notify the adapter that its rows changed
            adapter.notifyDataSetChanged();
            refreshWarnings();
        }

        @Override
        public void onPreExecute()
        {

        }
    }

    public BroadcastReceiver syncReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // LocalBroadcastManager delivers only intents matching the registered filter, so this
            // test holds for every delivered intent.
            if(action.equals("device_configuration_synchronized"))
            {
                // Each broadcast replaces syncTask, so onDestroy can cancel only the most recent
                // load.
                syncTask = new BackgroundTask();
                syncTask.execute(new WebBlockLoader(deviceId));
            }
        }
    };

    /**
     * Builds rows in a fixed order: block-all (type 1), domains heading (2), a checked row per
     * domain (3), then a divider (5). Next come the blocked-categories heading (2) and either a
     * checked row per blocked category (4) or a type 6 note when there are none. Last are the
     * allowed-categories heading (2) and an unchecked type 4 row per allowed category. For
     * example, 2 domains, no blocked and 5 allowed categories give 1 + 1 + 2 + 1 + 1 + 1 + 1 + 5 =
     * 13 rows.
     */
    public final void buildItemList()
    {
        items.clear();
        BlockWebRow blockAllCat = new BlockWebRow();
        blockAllCat.type = 1;
        items.add(blockAllCat);
        BlockWebRow blockedDomains_heading = new BlockWebRow();
        blockedDomains_heading.type = 2;
        blockedDomains_heading.text = getString(R.string.blocked_web_domains);
        items.add(blockedDomains_heading);
        for (String s : blockedDomains)
        {
            BlockWebRow row = new BlockWebRow();
            row.type = 3;
            row.text = s;
            row.checked = true;
            items.add(row);
        }
        BlockWebRow divider = new BlockWebRow();
        divider.type = 5;
        items.add(divider);
        BlockWebRow blockedCategories_heading = new BlockWebRow();
        blockedCategories_heading.type = 2;
        blockedCategories_heading.text = getString(R.string.blocked_web_categories);
        items.add(blockedCategories_heading);
        if(blockedCategories.size() == 0)
        {
            // All categories allowed
            BlockWebRow note = new BlockWebRow();
            note.type = 6;
            note.text = getString(R.string.all_categories_allowed);
            items.add(note);
        }
        else
        {
            for (String s : blockedCategories)
            {
                BlockWebRow row = new BlockWebRow();
                row.type = 4;
                row.text = s;
                row.checked = true;
                items.add(row);
            }
        }
        BlockWebRow allowedCategories_heading = new BlockWebRow();
        allowedCategories_heading.type = 2;
        allowedCategories_heading.text = getString(R.string.allowed_web_categories);
        items.add(allowedCategories_heading);
        for (String s : allowedCategories)
        {
            BlockWebRow row = new BlockWebRow();
            row.type = 4;
            row.text = s;
            row.checked = false;
            items.add(row);
        }
    }

    /**
     * Loads the device's platform status.
     * Used to populate the needsWarning, appUpgradeRequired and accessibilityMode variables
     * accordingly.
     */
    public final void loadPlatformStatus()
    {
        // Both flags are reset on each call; accessibilityMode is only ever set to false here.
        appUpgradeRequired = false;
        needsWarning = false;
        DeviceRecord item = LocalDatabase.getDevice(getContext(), deviceId);
        if (item != null)
        {
            // An Android device below 1.70.1, as judged by AppUtils.isVersionBelow, needs an
            // upgrade. Otherwise a warning is raised when Accessibility is stored as Disabled; no
            // record means no warning. Any platform other than Android or iOS leaves both flags
            // false.
            if (item.userAgentPlatform.equalsIgnoreCase("android"))
            {
                appUpgradeRequired = AppUtils.isVersionBelow(item.userAgentVersion, "1.70.1");
                if (!appUpgradeRequired)
                {
                    DeviceConfigurationRecord usageRec = LocalDatabase.getDeviceConfiguration(context, deviceId, "Accessibility");
                    if (usageRec != null)
                    {
                        if (usageRec.value.equalsIgnoreCase("Disabled"))
                        {
                            needsWarning = true;
                        }
                    }
                }
            }
            else if (item.userAgentPlatform.equalsIgnoreCase("iOS"))
            {
                // iOS uses the content-blocker wording, the 1.8.1 threshold and the
                // SafariContentBlocker setting instead.
                accessibilityMode = false;
                appUpgradeRequired = AppUtils.isVersionBelow(item.userAgentVersion, "1.8.1");
                if (!appUpgradeRequired)
                {
                    DeviceConfigurationRecord usageRec = LocalDatabase.getDeviceConfiguration(context, deviceId, "SafariContentBlocker");
                    if (usageRec != null)
                    {
                        if (usageRec.value.equalsIgnoreCase("Disabled"))
                        {
                            needsWarning = true;
                        }
                    }
                }
            }

            // Set only when the device record exists, so appVersion keeps its previous value
            // otherwise.
            appVersion = LocalDatabase.getMemberByDeviceId(deviceId, context).name;

        }
        else
        {
            needsWarning = false;
        }

    }

    public final void showDialog(String text)
    {
        // Only one warning dialog is held; the previous one is dismissed before a new one replaces
        // it.
        if (pendingDialog != null)
            pendingDialog.dismiss();
        pendingDialog = new BaseWarningDialog(this, text);
        pendingDialog.setPositiveText(R.string.ok);
        pendingDialog.show();
    }

    @Override
    public String getScreenName()
    {
        return "WebBlockFragment";
    }
}
