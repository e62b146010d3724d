/*
 * Data for one child-list row: name, optional icon and id.
 */
package app.list;

import android.graphics.drawable.Drawable;

public class ChildItem {

    public String name;

    public Drawable icon = null;

    public long id = -1;

    public ChildItem(String name, Drawable icon, long id) {
        this.name = name;
        this.icon = icon;
        this.id = id;
    }
}
