/*
 * Plain data for one contact row: title, subtitle, detail and label texts, an optional icon and a
 * selected flag.
 */
package app.list;

import android.graphics.drawable.Drawable;

public class ContactEntry {

    /**
     * Leaves every field null or false for callers to fill in.
     */
    public ContactEntry() {

    }

    public ContactEntry(String title, String subtitle, String detail, String label, Drawable icon, boolean selected) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.detail = detail;
        this.selected = selected;
        this.label = label;
    }

    public String title;

    public String subtitle;

    public String label;

    public Drawable icon;

    public String detail;

    public boolean selected;
}
