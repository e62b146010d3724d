/*
 * Shows one device's calls for the day selected in a HistoryNavigation bar, reading the CallLog
 * table directly. loadHeaders builds one header per day allowed by the plan's callLogLimit,
 * onHeaderChanged queries and rebuilds the rows for the selected header, and a
 * call_logs_synchronized broadcast reruns that query while resumed. Moving before the oldest
 * allowed day opens the premium dialog.
 */
package app.family.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollator.family.R;
import com.sollator.ui.HistoryNavigation;

import java.util.ArrayList;
import java.util.List;

import app.data.CallRecord;
import app.database.LocalDatabase;
import app.list.CallLogAdapter;
import app.list.CallLogItem;
import app.location.AppPreferences;
import app.location.AppUtils;
import app.picker.InAppBillingDialog;
import ntp.NtpClock;

/**
 * The calls of one child device on the day chosen in the day bar, newest first.
 */
public class ChildCallLogFragment extends BaseFragment implements HistoryNavigation.HistoryListener {
    /**
     * Set in onAttach, which runs before onCreate, so the adapter created there and the receivers
     * in onResume and onPause all use it.
     */
    public Context context;
    public long deviceId;
    public HistoryNavigation historyNavigation;
    public ListView listView;
    public TextView noCallsText;
    public final List<CallLogItem> items = new ArrayList<>();
    public CallLogAdapter adapter;
    public InAppBillingDialog dialog;

    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onHeaderChanged();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceId = getArguments().getLong("extra_device_id");
        }
        // Made once per fragment and bound to the shared items list, so onHeaderChanged only needs
        // to refill items and notify.
        adapter = new CallLogAdapter(context, 0, items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_child_call_log, container, false);
        listView = (ListView) view.findViewById(R.id.child_call_log_list);
        noCallsText = (TextView) view.findViewById(R.id.child_call_log_no_calls);
        listView.setAdapter(adapter);
        historyNavigation = (HistoryNavigation) view.findViewById(R.id.child_call_log_hn);
        historyNavigation.setListener(this);
        historyNavigation.setGoogleAnalyticsLog("Navigate Call Log History");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(context).registerReceiver(syncReceiver, new IntentFilter("call_logs_synchronized"));
        historyNavigation.refreshHeaders();
        historyNavigation.showLatestHeader(context);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(syncReceiver);
        super.onPause();
    }

    @Override
    public void onHeaderChanged() {
        // header.date is a yyyy-MM-dd day, compared with StartedTime converted by SQLite's
        // date(..., 'localtime') so calls are grouped by local day.
        HistoryNavigation.HistoryHeader header = historyNavigation.getHistoryHeaderList().get(historyNavigation.getHistoryHeaderIndex());
        items.clear();
        LocalDatabase.openDatabase(context);
        Cursor cursor = LocalDatabase.database.query("CallLog", LocalDatabase.callLogColumns, "DeviceId = ? AND date(StartedTime, 'localtime') = ?",
                new String[]{String.valueOf(deviceId), header.date}, null, null, "StartedTime DESC");
        while (cursor.moveToNext()) {
            // Column 4 holds the type code as text; the loop keeps the last CallType whose code
            // matches, and an unknown code stays INCALL.
            int code = Integer.parseInt(cursor.getString(4));
            CallRecord.CallType type = CallRecord.CallType.INCALL;
            for (CallRecord.CallType candidate : CallRecord.CallType.values()) {
                if (candidate.code == code) {
                    type = candidate;
                }
            }
            String name = cursor.getString(8);
            // Column 6 is parsed as a UTC date-time and printed with the device's time pattern;
            // column 7 is the duration passed to formatDuration.
            String time = AppUtils.formatDate(AppUtils.parseUtcDateTime(cursor.getString(6)), AppUtils.getTimePattern(context));
            items.add(new CallLogItem(name, cursor.getString(5), type, cursor.getString(9), time,
                    AppUtils.formatDuration(context, cursor.getLong(7), false)));
        }
        // The cursor is closed before the database it came from.
        cursor.close();
        LocalDatabase.closeDatabase();
        adapter.notifyDataSetChanged();
        noCallsText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onReachedStart() {
        dialog = new InAppBillingDialog(this, R.string.premium, R.string.history_limit_popup);
        dialog.show();
    }

    @Override
    public List<HistoryNavigation.HistoryHeader> loadHeaders() {
        // The NTP-backed clock, not the device clock, anchors the day list.
        long now = NtpClock.getInstance(context).readTime();
        List<HistoryNavigation.HistoryHeader> headers = new ArrayList<>();
        // Builds headers oldest first: with callLogLimit 3 the days are now minus 2, minus 1 and 0
        // days, so the last header is today; a limit of 0 gives no headers.
        for (int day = AppPreferences.getPlan(context).callLogLimit - 1; day >= 0; day--) {
            long time = now - AppUtils.dayMillis * day;
            headers.add(new HistoryNavigation.HistoryHeader(AppUtils.formatDayLabel(context, time),
                    AppUtils.formatDateInDefaultZone(time, "yyyy-MM-dd")));
        }
        return headers;
    }

    @Override
    public String getScreenName() {
        return "ChildCallLogFragment";
    }
}
