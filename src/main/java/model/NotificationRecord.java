/*
 * Holds one stored notification as plain public fields; info and notificationInfo carry JSON
 * payloads, and pinned and archived are boxed so they can be null, while read cannot.
 */
package model;

import org.json.JSONObject;

/**
 * A notification raised for a device (Notification row).
 */
public class NotificationRecord {
    public long id;
    public long deviceId;
    public long resourceId;
    public long eventTime;
    public String type;
    public String deletionTime;
    public String category;
    public String severity;
    public JSONObject info;
    public JSONObject notificationInfo;
    public Boolean pinned;
    public Boolean archived;
    public boolean read;
    public String url;
    public String token;
}
