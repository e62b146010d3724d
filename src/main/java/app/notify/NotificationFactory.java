package app.notify;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import com.sollator.family.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.action.OpenMapsAction;
import app.data.WaypointRecord;
import app.data.Child;
import app.data.LocationRecord;
import app.database.LocalDatabase;
import app.location.AppUtils;
import app.notice.ContentItem;
import app.view.ItemType;
import model.NotificationRecord;

/**
 * Builds a card from a stored notification, chosen by type: UNIVERSE for setting changes, ROUTING
 * for location events, and any other value for a generic payload card.
 */
public class NotificationFactory extends NotificationCardBuilder {
    static final int ROUTING = 1;
    static final int UNIVERSE = 0;
    public final int type;

    public NotificationFactory(Context context, int i) {
        super(context);
        this.type = i;
    }

    @Override
    public ContentItem buildCard(Context context, NotificationRecord config, int i) {
        // The payload key names the setting. A value of "Enabled", in any case, picks the enabled
        // text and every other value picks the disabled text. An unknown key leaves the text null
        // but still sets the child id.
        if (this.type == UNIVERSE) {
            String str3 = null;
            String str4 = null;
            JSONObject jSONObject = config.info;
            if (jSONObject != null) {
                try {
                    // If the payload lacks "key" or "value", the JSONException leaves both text
                    // and child id null, and the card is still returned.
                    Child child = LocalDatabase.getMemberByDeviceId(config.deviceId, context);
                    String string = jSONObject.getString("key");
                    String string2 = jSONObject.getString("value");
                    if (string.equalsIgnoreCase("AppUsage")) {
                        if (string2.equalsIgnoreCase("Enabled")) {
                            str3 = context.getResources().getString(R.string.child_app_usage_access_enabled, child.name);
                        } else {
                            str3 = context.getResources().getString(R.string.child_app_usage_access_disabled, child.name);
                        }
                    } else if (string.equalsIgnoreCase("Accessibility")) {
                        if (string2.equalsIgnoreCase("Enabled")) {
                            str3 = context.getResources().getString(R.string.child_accessibility_enabled, child.name);
                        } else {
                            str3 = context.getResources().getString(R.string.child_accessibility_disabled, child.name);
                        }
                    } else if (string.equalsIgnoreCase("SafariContentBlocker")) {
                        if (string2.equalsIgnoreCase("Enabled")) {
                            str3 = context.getResources().getString(R.string.child_content_blocker_enabled, child.name);
                        } else {
                            str3 = context.getResources().getString(R.string.child_content_blocker_disabled, child.name);
                        }
                    } else if (string.equalsIgnoreCase("LocationMode")) {
                        if (string2.equalsIgnoreCase("Enabled")) {
                            str3 = context.getResources().getString(R.string.child_location_enabled, child.name);
                        } else {
                            str3 = context.getResources().getString(R.string.child_location_disabled, child.name);
                        }
                    }
                    str4 = String.valueOf(child.id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String formatRelativeTime = AppUtils.formatRelativeTime(context, config.eventTime);
            return new ContentItem(config.id, str3, null, formatRelativeTime, config.deviceId, str4, null, ItemType.SIMPLE);
        } else if (this.type == ROUTING) {
            // In routing mode updatedAt holds the Location row id.
            long j = config.resourceId;
            LocalDatabase.openDatabase(context);
            Cursor query = LocalDatabase.database.query("Location", LocalDatabase.locationColumns, "Id = ?", new String[]{String.valueOf(j)}, null, null, null);
            // The cursor and database are closed before any return below, so the early exits leave
            // nothing open.
            LocationRecord readLocation = query.moveToFirst() ? LocalDatabase.readLocation(query) : null;
            query.close();
            LocalDatabase.closeDatabase();
            // If the location row is gone, the notification is deleted and no card is produced.
            if (readLocation == null) {
                LocalDatabase.deleteNotificationById(context, config.id);
                return null;
            }
            Child child = LocalDatabase.getMemberByDeviceId(config.deviceId, context);
            String valueOf = String.valueOf(child.id);
            String formatRelativeTime2 = AppUtils.formatRelativeTime(context, config.eventTime);
            boolean z = readLocation.type == 5;
            String str5 = child.name;
            if (z) {
                // Emergency location: the text links to the position on a map
                Uri createLocationUri = createLocationUri(readLocation.latitude, readLocation.longitude);
                ContentItem contentItem2 = new ContentItem(config.id, createEmergencyText(context, str5, readLocation), null, formatRelativeTime2, config.deviceId, valueOf, null, ItemType.SIMPLE, createLocationUri);
                contentItem2.handler = new OpenMapsAction(context, createLocationUri);
                return contentItem2;
            }
            // Type 4 produces the "reached" text and type 3 the "left" text; both need a live
            // waypoint.
            boolean z2 = readLocation.type == 4 || readLocation.type == 3;
            if (z2) {
                WaypointRecord resolvePlace = resolvePlace(context, readLocation);
                // A missing or soft-deleted waypoint removes the notification, the same as a
                // missing location.
                if (resolvePlace == null) {
                    LocalDatabase.deleteNotificationById(context, config.id);
                    return null;
                }
                return new ContentItem(config.id, readLocation.type == 4 ? context.getString(R.string.notification_reached, str5, resolvePlace.name, "") : context.getString(R.string.notification_left, str5, resolvePlace.name, ""), null, formatRelativeTime2, config.deviceId, valueOf, null, ItemType.SIMPLE);
            }
            // Other location types produce no card, but the notification is kept.
            return null;
        } else {
            // The payload and the extras are parsed in separate try blocks, so a bad payload does
            // not stop the html extra from being read.
            ContentItem contentItem3 = new ContentItem();
            contentItem3.timestamp = config.id;
            try {
                JSONObject jSONObject2 = config.info;
                if (jSONObject2 != null) {
                    if (jSONObject2.has("title")) {
                        contentItem3.styledTitle = SpannableString.valueOf(config.info.getString("title"));
                    }
                    if (config.info.has("body")) {
                        contentItem3.styledBody = SpannableString.valueOf(config.info.getString("body"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONObject jSONObject3 = config.notificationInfo;
                if (jSONObject3 != null) {
                    if (jSONObject3.has("html")) {
                        contentItem3.body = config.notificationInfo.getString("html");
                    }
                    if (config.notificationInfo.has("url")) {
                        config.notificationInfo.getString("url");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            contentItem3.timestamp = config.id;
            contentItem3.tag = AppUtils.formatRelativeTime(context, config.eventTime);
            contentItem3.expiry = config.deviceId;
            contentItem3.type = ItemType.SIMPLE;
            contentItem3.hidden = false;
            return contentItem3;
        }
    }

    public SpannableString createEmergencyText(Context context, String str, LocationRecord locationRecord) {
        String string = context.getString(R.string.notification_emergency_link, str, Double.valueOf(locationRecord.latitude), Double.valueOf(locationRecord.longitude));
        // The link span starts two characters after the first '!', skipping "! ". For "Alert! Tap
        // here", '!' is at 5, so the span covers 7 to the end. With no '!' the start becomes -1 +
        // 2 = 1.
        int indexOf = string.indexOf('!') + 2;
        SpannableString spannableString = new SpannableString(string);
        int color = context.getResources().getColor(R.color.colorAccent);
        // A flag of 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge stays outside
        // the colour.
        spannableString.setSpan(new ForegroundColorSpan(color), indexOf, string.length(), 33);
        spannableString.setSpan(new UnderlineSpan(), indexOf, string.length(), 0);
        return spannableString;
    }

    public Uri createLocationUri(double d, double d2) {
        return Uri.parse("geo:" + d + "," + d2 + "?q=" + d + "," + d2 + "(Label+Name)");
    }

    /**
     * Returns null when the location has no waypoint id, when the waypoint is not found, or when
     * deletedAt is set.
     */
    public WaypointRecord resolvePlace(Context context, LocationRecord locationRecord) {
        Long waypointId = locationRecord.waypointId;
        if (waypointId == null) {
            return null;
        }
        WaypointRecord waypoint = LocalDatabase.getWaypoint(context, waypointId);
        if (waypoint == null || waypoint.deletionTime != null) {
            return null;
        }
        return waypoint;
    }
}
