/*
 * Pairs an app's block state on one device with its AppInfo details, which are kept apart in the
 * info field.
 */
package app.data;

/**
 * An app on a family device (Application row) with its block rule.
 */
public class ApplicationRecord {
    public long id;
    public long deviceId;
    public String creationTime;
    public String lastModificationTime;
    public String deletionTime;
    public String blockedRange;
    public boolean blocked;
    public int blockedLimitHours;
    public Boolean system;
    public Boolean malicious;
    public AppInfo info;

    /**
     * Returns the boxed value, which can be null.
     */
    public Boolean getSystem() {
        return system;
    }
}
