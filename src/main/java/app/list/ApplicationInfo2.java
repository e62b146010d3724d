/*
 * Carries one installed app's display data and lock state for a row of ApplicationListAdapter,
 * which reads icon, name, extraInfo, locked and scheduled.
 */
package app.list;

import android.graphics.drawable.Drawable;

public class ApplicationInfo2 {

    public Drawable icon    = null;
    public String  name;
    /**
     * Must be non-null when shown by ApplicationListAdapter, which calls isEmpty on it; an empty
     * string hides the extra line.
     */
    public String  extraInfo;
    public long    lastTime;
    public String  packageName;
    public boolean    checked = false;
    public boolean    locked = false;
    public boolean scheduled = false;

    public ApplicationInfo2(Drawable icon, long lastTime, String name, String extraInfo, String packageName, boolean checked, boolean locked, boolean scheduled) {
        super();

        this.icon           = icon;
        this.lastTime       = lastTime;
        this.name           = name;
        this.packageName    = packageName;
        this.checked        = checked;
        this.locked   = locked;
        this.scheduled = scheduled;
        this.extraInfo = extraInfo;
    }
}
