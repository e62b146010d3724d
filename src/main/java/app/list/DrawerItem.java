/*
 * One row of the navigation drawer: its text, an icon given as bytes, a resource id or a
 * ColorableView, header and separator flags, a member id and permission bits.
 * NavigationDrawerAdapter reads these fields to pick the row layout, draw it and, on a tap, choose
 * the screen.
 */
package app.list;

public class DrawerItem {

    public String name;
    public String secondaryText;
    public byte[] iconBytes;
    public int iconRes;
    public boolean isHeader;
    public boolean isSeparator;
    public long memberId;
    public int permissions;
    public ColorableView icon;

    public DrawerItem(String name, String secondaryText, byte[] iconBytes, int iconRes, boolean isHeader, boolean isSeparator, long memberId, int permissions) {
        this.name = name;
        this.iconBytes = iconBytes;
        this.iconRes = 0;
        this.isHeader = isHeader;
        this.isSeparator = isSeparator;
        this.memberId = memberId;
        this.secondaryText = secondaryText;
        this.permissions = permissions;
    }

    public DrawerItem(String name, String secondaryText, int iconRes, int payType, int subPayType, boolean isHeader, boolean isSeparator, long memberId, int permissions) {
        this.name = name;
        this.iconRes = iconRes;
        this.iconBytes = null;
        this.isHeader = isHeader;
        this.isSeparator = isSeparator;
        this.memberId = memberId;
        this.secondaryText = secondaryText;
        this.permissions = permissions;
    }

    /**
     * A memberId of -1 with both flags left false makes getItemViewType treat this row as a plain
     * menu item.
     */
    public DrawerItem(String name, ColorableView icon, int permissions) {
        this.name = name;
        this.icon = icon;
        this.permissions = permissions;
        this.memberId = -1;
    }

}
