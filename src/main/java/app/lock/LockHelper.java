/*
 * Decodes a device's stored block list into schedule ids and tests a block schedule against a
 * timestamp in the default time zone. isBlockedAt reduces the time to milliseconds since local
 * midnight plus a weekday and checks the weekday through appliesOn.
 */
package app.lock;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import app.data.BlockScheduleRecord;

/**
 * Reads a device's block state: the schedule ids it is blocked by, and whether a schedule blocks
 * at a given time.
 */
public class LockHelper {

    /** The schedule ids in a device's block data: [{"blockScheduleId": "3"}, ...]. */
    public static List<String> parseBlockIds(String blockedData) {
        List<String> ids = new ArrayList<>();
        if (blockedData == null || blockedData.isEmpty()) {
            return ids;
        }
        try {
            JSONArray array = new JSONArray(blockedData);
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getJSONObject(i).getString("blockScheduleId"));
            }
        } catch (JSONException e) {
            // A malformed element ends parsing, but ids read before it are kept;
            // [{"blockScheduleId":"3"},{}] returns ["3"].
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * Whether the schedule blocks at the time: on one of its days, between its from and to times
     * of day (a span past midnight counts for the day it starts on).
     */
    public static boolean isBlockedAt(BlockScheduleRecord schedule, long time) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(time);
        // fromTime and toTime are compared with this value, so they are milliseconds since local
        // midnight; 13:05:30 gives (13*60+5)*60+30 = 47130 seconds, so 47130000.
        long ofDay = ((calendar.get(Calendar.HOUR_OF_DAY) * 60L + calendar.get(Calendar.MINUTE)) * 60 + calendar.get(Calendar.SECOND)) * 1000;
        int today = calendar.get(Calendar.DAY_OF_WEEK);
        // Equal from and to times match nothing, since ofDay cannot be both >= and < the same
        // value.
        if (schedule.fromTime <= schedule.toTime) {
            return appliesOn(schedule, today) && ofDay >= schedule.fromTime && ofDay < schedule.toTime;
        }
        // For 22:00 to 06:00, 23:00 Tuesday matches on Tuesday's flag and 05:00 Wednesday also
        // matches on Tuesday's flag through yesterday; Sunday wraps back to Saturday.
        int yesterday = today == Calendar.SUNDAY ? Calendar.SATURDAY : today - 1;
        return appliesOn(schedule, today) && ofDay >= schedule.fromTime || appliesOn(schedule, yesterday) && ofDay < schedule.toTime;
    }

    private static boolean appliesOn(BlockScheduleRecord schedule, int day) {
        switch (day) {
            case Calendar.MONDAY: return schedule.monday;
            case Calendar.TUESDAY: return schedule.tuesday;
            case Calendar.WEDNESDAY: return schedule.wednesday;
            case Calendar.THURSDAY: return schedule.thursday;
            case Calendar.FRIDAY: return schedule.friday;
            case Calendar.SATURDAY: return schedule.saturday;
            default: return schedule.sunday;
        }
    }
}
