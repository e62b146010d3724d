/*
 * Builds notification cards for three kinds, chosen by the type given at construction: device
 * configuration changes (0), location events (1), and, for any other value, a generic card read
 * straight from the notification's JSON. Configuration cards map a key/value pair in the payload
 * to a per-child message. Location cards load the referenced location row and the child's record
 * from LocalDatabase. A location notification whose location or place can no longer be found is
 * deleted from the database and yields null, so callers must accept a null card.
 */
package app.notify;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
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

public class NotificationFactory extends NotificationCardBuilder {
    static final int LOCATION = 1;
    static final int DEVICE_CONFIGURATION = 0;
    /**
     * Fixed per instance; selects the branch taken in buildCard.
     */
    public final int type;

    public NotificationFactory(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    public ContentItem buildCard(Context context, NotificationRecord notification, int i) {
        if (this.type == DEVICE_CONFIGURATION) {
            String text = null;
            String childId = null;
            JSONObject info = notification.info;
            // With no payload the card is still built, with null text and null child id.
            if (info != null) {
                try {
                    Child child = LocalDatabase.getMemberByDeviceId(notification.deviceId, context);
                    // A missing "key" or "value" throws and skips the rest, so text and childId
                    // stay null but the card is still returned.
                    String key = info.getString("key");
                    String value = info.getString("value");
                    // Keys are matched ignoring case. Any value other than "Enabled" (in any case)
                    // counts as disabled, so key "locationmode" with value "off" picks the
                    // location-disabled text. An unrecognised key leaves text null while childId
                    // is still set.
                    if (key.equalsIgnoreCase("AppUsage")) {
                        if (value.equalsIgnoreCase("Enabled")) {
                            text = context.getResources().getString(R.string.child_app_usage_access_enabled, child.name);
                        } else {
                            text = context.getResources().getString(R.string.child_app_usage_access_disabled, child.name);
                        }
                    } else if (key.equalsIgnoreCase("Accessibility")) {
                        if (value.equalsIgnoreCase("Enabled")) {
                            text = context.getResources().getString(R.string.child_accessibility_enabled, child.name);
                        } else {
                            text = context.getResources().getString(R.string.child_accessibility_disabled, child.name);
                        }
                    } else if (key.equalsIgnoreCase("SafariContentBlocker")) {
                        if (value.equalsIgnoreCase("Enabled")) {
                            text = context.getResources().getString(R.string.child_content_blocker_enabled, child.name);
                        } else {
                            text = context.getResources().getString(R.string.child_content_blocker_disabled, child.name);
                        }
                    } else if (key.equalsIgnoreCase("LocationMode")) {
                        if (value.equalsIgnoreCase("Enabled")) {
                            text = context.getResources().getString(R.string.child_location_enabled, child.name);
                        } else {
                            text = context.getResources().getString(R.string.child_location_disabled, child.name);
                        }
                    }
                    childId = String.valueOf(child.id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String time = AppUtils.formatRelativeTime(context, notification.eventTime);
            return new ContentItem(notification.id, text, null, time, notification.deviceId, childId, null, ItemType.SIMPLE);
        } else if (this.type == LOCATION) {
            long locationId = notification.resourceId;
            // The database is opened just for this query and closed again before the child and
            // waypoint lookups, which take the context themselves.
            LocalDatabase.openDatabase(context);
            Cursor cursor = LocalDatabase.database.query("Location", LocalDatabase.locationColumns, "Id = ?", new String[]{String.valueOf(locationId)}, null, null, null);
            // Only the first matching row is read; no row means the location is gone.
            LocationRecord location = cursor.moveToFirst() ? LocalDatabase.readLocation(cursor) : null;
            cursor.close();
            LocalDatabase.closeDatabase();
            if (location == null) {
                // A notification whose location row is missing is removed as well as skipped.
                LocalDatabase.deleteNotificationById(context, notification.id);
                return null;
            }
            Child child = LocalDatabase.getMemberByDeviceId(notification.deviceId, context);
            String childId = String.valueOf(child.id);
            String time = AppUtils.formatRelativeTime(context, notification.eventTime);
            // Type 5 takes the emergency branch, and types 4 and 3 use the reached and left texts.
            // Any other type produces no card and is not deleted.
            boolean emergency = location.type == 5;
            String childName = child.name;
            if (emergency) {
                // Emergency location: the text links to the position on a map
                Uri locationUri = createLocationUri(location.latitude, location.longitude);
                ContentItem card = new ContentItem(notification.id, createEmergencyText(context, childName, location), null, time, notification.deviceId, childId, null, ItemType.SIMPLE, locationUri);
                // Tapping opens the same geo URI that is attached to the card.
                card.handler = new OpenMapsAction(context, locationUri);
                return card;
            }
            boolean placeEvent = location.type == 4 || location.type == 3;
            if (placeEvent) {
                WaypointRecord place = resolvePlace(context, location);
                if (place == null) {
                    LocalDatabase.deleteNotificationById(context, notification.id);
                    return null;
                }
                // Type 4 uses the reached text and type 3 the left text, both with an empty third
                // format argument.
                return new ContentItem(notification.id, location.type == 4 ? context.getString(R.string.notification_reached, childName, place.name, "") : context.getString(R.string.notification_left, childName, place.name, ""), null, time, notification.deviceId, childId, null, ItemType.SIMPLE);
            }
            return null;
        } else {
            // Generic path: every field is taken from the payloads as they are, with no generated
            // text.
            ContentItem card = new ContentItem();
            card.notificationId = notification.id;
            try {
                JSONObject info = notification.info;
                if (info != null) {
                    if (info.has("title")) {
                        card.styledTitle = SpannableString.valueOf(notification.info.getString("title"));
                    }
                    if (notification.info.has("body")) {
                        card.styledBody = SpannableString.valueOf(notification.info.getString("body"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A separate try block, so a JSON error while reading info does not stop the html in
            // notificationInfo from being read.
            try {
                JSONObject extras = notification.notificationInfo;
                if (extras != null) {
                    if (extras.has("html")) {
                        card.body = notification.notificationInfo.getString("html");
                    }
                    if (notification.notificationInfo.has("url")) {
                        notification.notificationInfo.getString("url");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            card.notificationId = notification.id;
            card.timeLabel = AppUtils.formatRelativeTime(context, notification.eventTime);
            card.deviceId = notification.deviceId;
            card.type = ItemType.SIMPLE;
            // Generic cards are never hidden.
            card.hidden = false;
            return card;
        }
    }

    public SpannableString createEmergencyText(Context context, String childName, LocationRecord locationRecord) {
        String text = context.getString(R.string.notification_emergency_link, childName, Double.valueOf(locationRecord.latitude), Double.valueOf(locationRecord.longitude));
        // The coloured part starts two characters after the first '!', skipping it and the
        // character after it. With '!' at index 10 the span starts at 12. Without any '!', indexOf
        // gives -1 and the span starts at 1.
        int linkStart = text.indexOf('!') + 2;
        SpannableString spannableString = new SpannableString(text);
        int color = context.getResources().getColor(R.color.colorAccent);
        // Text inserted at either edge stays outside the colour.
        spannableString.setSpan(new ForegroundColorSpan(color), linkStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), linkStart, text.length(), 0);
        return spannableString;
    }

    public Uri createLocationUri(double latitude, double longitude) {
        // Coordinates are appended with Java's default double formatting, so 1.5 and 2.5 give
        // "geo:1.5,2.5?q=1.5,2.5(Label+Name)".
        return Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(Label+Name)");
    }

    public WaypointRecord resolvePlace(Context context, LocationRecord locationRecord) {
        // Returns null when the location has no waypoint id, the waypoint is missing, or the
        // waypoint has a deletion time; buildCard then deletes the notification.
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
