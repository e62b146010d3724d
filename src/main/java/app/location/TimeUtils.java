/*
 * Time helpers for schedules and status timing: a readable description of a block schedule's days
 * and hours, start-of-day calendars, rounding timestamps to an interval in seconds and minutes,
 * and comparing days. getNextDelay combines the cached status with roundDownToInterval to find how
 * far the last send fell into its interval.
 */
package app.location;

import android.content.Context;

import app.data.BlockScheduleRecord;
import app.data.model.DeviceRecord;
import app.status.cache.StatusCacheManager;

import com.sollator.family.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

    public static String describeSchedule(Context context, BlockScheduleRecord schedule) {


        String result = "";
        if (schedule.isAllDays()) {
            result += context.getString(R.string.all_days);
        } else {
            // Exactly Monday to Friday, or exactly Saturday and Sunday, use a group name; any
            // other mix becomes a comma-separated list in week order, with the separator added
            // only when result already holds text.
            final boolean weekdays = schedule.monday && schedule.tuesday && schedule.wednesday && schedule.thursday && schedule.friday && !schedule.saturday && !schedule.sunday;
            final boolean weekends = !schedule.monday && !schedule.tuesday && !schedule.wednesday && !schedule.thursday && !schedule.friday && schedule.saturday && schedule.sunday;
            if (weekdays) {
                result += context.getResources().getString(R.string.weekdays);
            } else if (weekends) {
                result += context.getResources().getString(R.string.weekends);
            } else {

                if (schedule.monday) result += context.getResources().getString(R.string.monday);
                if (schedule.tuesday) {
                    if (!result.isEmpty())
                        result += ", ";
                    result += context.getResources().getString(R.string.tuesday);
                }
                if (schedule.wednesday) {
                    if (!result.isEmpty())
                        result += ", ";
                    result += context.getResources().getString(R.string.wensday);
                }
                if (schedule.thursday) {
                    if (!result.isEmpty())
                        result += ", ";
                    result += context.getResources().getString(R.string.thursday);
                }
                if (schedule.friday) {
                    if (!result.isEmpty())
                        result += ", ";
                    result += context.getResources().getString(R.string.friday);
                }
                if (schedule.saturday) {
                    if (!result.isEmpty())
                        result += ", ";
                    result += context.getResources().getString(R.string.saturday);
                }

                if (schedule.sunday) {
                    if (!result.isEmpty())
                        result += ", ";
                    result += context.getResources().getString(R.string.sunday);
                }
            }
        }


        // fromTime and toTime are milliseconds into the day; for example 30,600,000 gives hour 8
        // and 510 - 480 = 30 minutes.
        int minHour = (int) TimeUnit.MILLISECONDS.toHours(schedule.fromTime);
        int minMinutes = (int) (TimeUnit.MILLISECONDS.toMinutes(schedule.fromTime) - TimeUnit.HOURS.toMinutes(minHour));
        int maxHour = (int) TimeUnit.MILLISECONDS.toHours(schedule.toTime);
        int maxMinutes = (int) (TimeUnit.MILLISECONDS.toMinutes(schedule.toTime) - TimeUnit.HOURS.toMinutes(maxHour));

        // A span of 00:00 to 23:59 adds no hours; for all days the whole text becomes the
        // all-times string, otherwise the day names stand alone.
        if (minHour == 0 && minMinutes == 0 && maxHour == 23 && maxMinutes == 59) {
            if (schedule.isAllDays()) {
                result = context.getResources().getString(R.string.at_all_times);
            }
        } else {
            // Both ends use the context's time pattern; the from-to phrase is lowercased and
            // appended after a space.
            String left = AppUtils.formatUtcDate(schedule.fromTime, AppUtils.getTimePattern(context));
            String rigth = AppUtils.formatUtcDate(schedule.toTime, AppUtils.getTimePattern(context));
            result += " " + context.getResources().getString(R.string.from_time_to_time, left, rigth).toLowerCase();
        }

        return result;
    }


    /**
     * When localTimeZone is true the calendar uses UTC, otherwise the device's default zone;
     * either way the fields below the day are cleared, giving midnight of that day in the chosen
     * zone.
     */
    public static Calendar startOfDay(long utcTimeMillis, boolean localTimeZone) {
        final Calendar c;
        if (localTimeZone) {
            c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        } else {
            c = Calendar.getInstance();
        }
        c.setTime(new Date(utcTimeMillis));
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        return c;
    }

    public static long startOfDayMillis(long utcTimeMillis, boolean localTimeZone) {
        return startOfDay(utcTimeMillis, localTimeZone).getTimeInMillis();
    }


    /**
     * Retrieve the offset of the last status send within the configuration interval,
     * or a random offset inside the interval when no status is cached.
     *
     * @param context  Application context.
     * @param interval Configuration interval.
     * @return The delay in milliseconds.
     */
    public static long getNextDelay(final Context context, final int interval) {
        // With a cached status, the delay is the part of the last send past its interval boundary:
        // for a 300000 ms interval and a send at 10:07:30, the boundary is 10:05:00 and the delay
        // 150000 ms.
        long delay;
        StatusCacheManager statusCacheManager = StatusCacheManager.getInstance(context);
        DeviceRecord statusCache = statusCacheManager.getStatus();
        if (statusCache != null) {
            long lastSend = AppUtils.parseUtcDateTime(statusCache.lastModificationTime);
            long lastSync = roundDownToInterval(lastSend, interval);
            delay = lastSend - lastSync;
        } else {
            // Without a cache the delay is random from 0 inclusive to interval exclusive; nextInt
            // throws if interval is not positive.
            delay = ThreadLocalRandom.current().nextInt(0, interval);
        }
        return delay;
    }


    public static long roundUpToInterval(long timeMillis, int interval) {
        Date date = new Date(timeMillis);
        // The interval is in milliseconds and is split into whole minutes plus leftover seconds,
        // so 90000 gives 1 minute and 30 seconds; an interval under 1000 gives zero for both and
        // only clears seconds and milliseconds.
        int timeSecondsInterval = interval / 1000;
        int timeMinutesInterval = 0;

        if (timeSecondsInterval >= 60) {
            timeMinutesInterval = timeSecondsInterval / 60;
            timeSecondsInterval -= timeMinutesInterval * 60;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND, 0);
        // Adjust seconds
        int seconds = calendar.get(Calendar.SECOND);
        if (timeSecondsInterval != 0) {
            calendar.set(Calendar.SECOND,
                    ((timeSecondsInterval) - seconds % timeSecondsInterval) + seconds);
        } else {
            calendar.set(Calendar.SECOND, 0);
        }
        // Adjust minutes
        int minutes = calendar.get(Calendar.MINUTE);
        if (timeMinutesInterval != 0) {
            // Each field rises a full step even when already on a multiple, and the lenient
            // calendar carries 60 or more into the next field: with 300000 ms, 10:07:30 becomes
            // minute 7 + (5 - 2) = 10, giving 10:10:00, and 10:05:00 also becomes 10:10:00.
            calendar.set(Calendar.MINUTE,
                    ((timeMinutesInterval) - minutes % timeMinutesInterval) + minutes);
        } else {
            calendar.set(Calendar.MINUTE, minutes);
        }

        return calendar.getTimeInMillis();
    }

    /**
     * Same split as roundUpToInterval, but each field drops to the multiple at or below it: with
     * 90000 ms, 10:07:30 stays 10:07:30 and 10:08:45 becomes 10:08:30.
     */
    public static long roundDownToInterval(long timeMillis, int interval) {
        Date date = new Date(timeMillis);
        int timeSecondsInterval = interval / 1000;
        int timeMinutesInterval = 0;

        if (timeSecondsInterval >= 60) {
            timeMinutesInterval = timeSecondsInterval / 60;
            timeSecondsInterval -= timeMinutesInterval * 60;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND, 0);
        // Adjust seconds
        int seconds = calendar.get(Calendar.SECOND);
        if (timeSecondsInterval != 0) {
            calendar.set(Calendar.SECOND,
                    seconds - seconds % timeSecondsInterval);
        } else {
            calendar.set(Calendar.SECOND, 0);
        }
        // Adjust minutes
        int minutes = calendar.get(Calendar.MINUTE);
        if (timeMinutesInterval != 0) {
            // Multiples are counted from the start of the hour, so a 7-minute step maps minute 59
            // to 56.
            calendar.set(Calendar.MINUTE,
                    minutes - minutes % timeMinutesInterval);
        } else {
            calendar.set(Calendar.MINUTE, minutes);
        }

        return calendar.getTimeInMillis();
    }


    /**
     * Clears only the chosen fields in the default zone, so truncating minutes alone turns
     * 10:07:30.250 into 10:00:30.250.
     */
    public static long truncateFields(long timeMillis, boolean truncateMinutes, boolean truncateSeconds, boolean truncateMillis) {
        Date date = new Date(timeMillis);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (truncateMinutes) calendar.set(Calendar.MINUTE, 0);
        if (truncateSeconds) calendar.set(Calendar.SECOND, 0);
        if (truncateMillis) calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }


    /**
     * With useEpochDay whole days since the epoch are compared, splitting days at UTC midnight;
     * otherwise midnights in the device's default zone are compared. Equal days return false in
     * both modes.
     */
    public static boolean isLaterDay(long timeLess, long timeGreater, boolean useEpochDay) {
        if (useEpochDay) {
            long days1 = TimeUnit.MILLISECONDS.toDays(timeLess);
            long days2 = TimeUnit.MILLISECONDS.toDays(timeGreater);
            return days2 > days1;
        }
        return startOfDay(timeGreater, false).after(startOfDay(timeLess, false));
    }


}
