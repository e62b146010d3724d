/*
 * Holds one app's usage figures and display strings for a list row, and orders entries by most
 * recent use.
 */
package app.list;

import android.graphics.drawable.Drawable;

import java.util.List;

public class AppUsageInfo implements Comparable {

    public long lastUsed;

    public long totalUsage;

    public boolean expanded = false;

    public Drawable icon = null;

    public List<UsageSegment> segments;


    public String appName;

    public String totalTime;

    public AppUsageInfo(String totalTime, long lastUsed, List<UsageSegment> segments, String appName, long totalUsage, Drawable icon) {

        this.totalTime	    = totalTime;
        // the given segment list is not kept
        this.segments		= null;
        this.appName        = appName;
        this.lastUsed       = lastUsed;
        this.totalUsage     = totalUsage;
        this.icon 		    = icon;
    }

    /**
     * Sorts by lastUsed descending: an entry with lastUsed 200 compared with one at 100 returns
     * -1, so the newer one comes first; equal times return 0. Passing anything but an AppUsageInfo
     * throws ClassCastException at the cast.
     */
    @Override
    public int compareTo(Object another) {
        AppUsageInfo anotherLogItem = (AppUsageInfo) another;

        if (lastUsed > anotherLogItem.lastUsed) {
            return -1;

        } else if (lastUsed < anotherLogItem.lastUsed) {
            return 1;

        } else {
            return 0;
        }
    }

}
