/*
 * Holds one visited page with its address, title, domain and whether it was blocked.
 */
package app.data;

/**
 * A visited web page on the child device.
 */
public class WebActivityRecord {
    public long id;
    public long deviceId;
    public long applicationId;
    public String creationTime;
    public String url;
    public String faviconUrl;
    public String title;
    public String domain;
    public boolean blocked;
}
