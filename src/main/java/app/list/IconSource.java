/*
 * Label with either a drawable resource id or encoded image bytes; adapters draw the bytes when
 * non-null, else the resource.
 */
package app.list;

public class IconSource {

    public String label;

    public int iconResId;

    public byte[] iconBytes;

    public IconSource(String label, int iconResId, long pin1) {
        this.label = label;
        this.iconResId = iconResId;
    }

    public IconSource(String label, byte[] iconBytes, long pin2) {
        this.label = label;
        this.iconBytes = iconBytes;
    }
}
