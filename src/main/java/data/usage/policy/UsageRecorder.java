/*
 * Adds one traffic sample to the stored daily and monthly totals, then sends a notification with
 * the summed upload figure. It also has helpers that check, compare and clamp a sample's values.
 * The daily and monthly arrays are indexed the same way: slot 0 holds samples with no
 * batteryLevel, and slot n+1 holds batteryLevel n. recordUsage runs in a fixed order: it updates
 * the daily array, then the monthly array, then recomputes the upload sum from the saved daily
 * array. Each stage catches its own JSONException, so a failure in one stage does not stop the
 * later ones.
 */
package data.usage.policy;

import app.location.AppPreferences;
import app.stats.UsageStatsType;
import app.sync.ContextSource;
import app.sync.FlagSetter;
import app.sync.RecordSource;
import app.sync.ResetPolicy;
import notification.UsageNotifier;
import usage.DataUsageSnapshot;
import scan.ScanLimiter;
import traffic.SimInfoProvider;
import usage.LimitState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsageRecorder {

    public RecordSource snapshotStore;
    public RecordSource wifiStore;
    public ContextSource limitPolicy;
    public ResetPolicy resetPolicy;
    public SimInfoProvider jsonStore;
    public LimitState limitState;
    public ScanLimiter scheduler;
    public FlagSetter thresholdPolicy;
    public SimInfoProvider usageStore;
    public SimInfoProvider overflowStore;

    public UsageRecorder(RecordSource snapshotStore, RecordSource wifiStore, ContextSource limitPolicy, ResetPolicy resetPolicy, SimInfoProvider jsonStore, LimitState limitState, ScanLimiter scheduler, FlagSetter thresholdPolicy, SimInfoProvider usageStore, SimInfoProvider overflowStore, SimInfoProvider jsonStore1, SimInfoProvider jsonStore11) {
        this.snapshotStore = snapshotStore;
        this.wifiStore = wifiStore;
        this.limitPolicy = limitPolicy;
        this.resetPolicy = resetPolicy;
        this.jsonStore = jsonStore;
        this.limitState = limitState;
        this.scheduler = scheduler;
        this.thresholdPolicy = thresholdPolicy;
        this.usageStore = usageStore;
        this.overflowStore = overflowStore;
    }

    /**
     * The sample's endTime is added to the "upload" field and its startTime to "download".
     * hasValidUsage and sanitizeUsage are not called here, so the caller should run them first
     * when the sample may hold negative or huge values.
     */
    public final void recordUsage(DataUsageSnapshot v) {
        try {
            JSONArray today = usageStore.getDailyDataUsage();
            if (v.batteryLevel != null) {
                // With batteryLevel 2, the slot is 3. A slot that does not exist in the stored
                // array makes getJSONObject throw, which skips the daily update.
                JSONObject dayInfo = today.getJSONObject(v.batteryLevel + 1);
                dayInfo.put("upload", dayInfo.getLong("upload") + v.endTime);
                dayInfo.put("download", dayInfo.getLong("download") + v.startTime);
                today.put(v.batteryLevel + 1, dayInfo);
            } else {
                JSONObject dayInfo = today.getJSONObject(0);
                dayInfo.put("upload", dayInfo.getLong("upload") + v.endTime);
                dayInfo.put("download", dayInfo.getLong("download") + v.startTime);
                today.put(0, dayInfo);
            }
            usageStore.saveDailyDataUsage(today);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // When no monthly data is stored yet, a table of 5 slots is built, each with 31 zeroed
            // day entries. That gives pos values 0 to 4 a valid target, which covers a null
            // batteryLevel and batteryLevel 0 to 3.
            JSONArray monthly = AppPreferences.getAllMonthlyDataUsage(usageStore.context);
            if (monthly == null) {
                monthly = new JSONArray();
                for (int i = 0; i < 5; ++i) {
                    try {
                        JSONArray jsonArray = new JSONArray();
                        for (int m = 0; m < 31; ++m) {
                            JSONObject todayObj = new JSONObject();
                            todayObj.put("upload", 0L);
                            todayObj.put("download", 0L);
                            jsonArray.put(todayObj);
                        }
                        monthly.put(jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            int pos = 0;
            if (v.batteryLevel != null) {
                pos = v.batteryLevel + 1;
            }

            JSONArray batteryMonth = monthly.getJSONArray(pos);

            // The last entry of the slot's array is taken as the current day, so only that entry
            // grows.
            JSONObject today = batteryMonth.getJSONObject(batteryMonth.length() - 1);
            today.put("upload", today.getLong("upload") + v.endTime);
            today.put("download", today.getLong("download") + v.startTime);
            batteryMonth.put(batteryMonth.length() - 1, today);
            monthly.put(pos, batteryMonth);

            AppPreferences.setAllMonthlyDataUsage(usageStore.context, monthly);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The array is read back from the store after the save above, so the sum includes this
        // sample's upload. It adds the upload of every slot. If the read fails, the notifier gets
        // 0.
        long totalUpload = 0;
        try {
            JSONArray dailyUsage = usageStore.getDailyDataUsage();
            if (dailyUsage != null) {
                long uploadSum = 0;
                for (int i = 0; i < dailyUsage.length(); ++i) {
                    uploadSum += dailyUsage.getJSONObject(i).getLong("upload");
                }
                totalUpload = uploadSum;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Creates the shared notifier on first use. There is no locking, so two threads can each
        // create one.
        if (UsageNotifier.instance == null) {
            UsageNotifier.instance = new UsageNotifier();
        }
        UsageNotifier.instance.showUsageDataLimitReachedNotification(overflowStore.context, totalUpload, v);
    }

    /**
     * True when at least one of startTime or endTime is positive, unless both exceed
     * Long.MAX_VALUE / 2. For example, start 5 with end null is valid, and start 0 with end 0 is
     * not.
     */
    public final boolean hasValidUsage(DataUsageSnapshot v) {
        return (v.startTime != null && v.startTime > 0 || (v.endTime != null && v.endTime > 0)) && !(v.startTime != null && v.endTime != null && v.startTime > Long.MAX_VALUE / 2 && v.endTime > Long.MAX_VALUE / 2);
    }

    public final boolean isStatusChanged(UsageStatsType t) {
        return limitState.getStatsType()!=t;
    }

    /**
     * Negative values become 0, and values above Long.MAX_VALUE / 2 also become 0. Null fields
     * stay null. After this call, each non-null field lies in 0 to Long.MAX_VALUE / 2.
     */
    public final void sanitizeUsage(DataUsageSnapshot v) {
        boolean isStartLessThanZero = (v.startTime != null && v.startTime < 0);
        boolean isEndLessThanZero = (v.endTime != null && v.endTime < 0);
        if (isStartLessThanZero || isEndLessThanZero) {
            if (isStartLessThanZero) {
                v.startTime = 0L;
            }
            if (isEndLessThanZero) {
                v.endTime = 0L;
            }
        }
        boolean isStartUsageValid = (v.startTime != null && v.startTime > Long.MAX_VALUE / 2);
        boolean isEndUsageValid = (v.endTime != null && v.endTime > Long.MAX_VALUE / 2);
        if (isStartUsageValid || isEndUsageValid) {
            if (isStartUsageValid) {
                v.startTime = 0L;
            }
            if (isEndUsageValid) {
                v.endTime = 0L;
            }
        }
    }
}
