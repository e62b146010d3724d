/*
 * Builds security notification cards on top of BaseNotificationBuilder. Titles come from the event
 * type, and the body is prefixed with the application name looked up in DeviceStore. Visibility
 * depends on the rule behind the event: shouldShow looks it up by the payload's eventId, first in
 * a static cache shared by all instances, then in LocalDatabase.
 */
package app.notify;

import android.content.Context;
import android.text.SpannableString;

import com.sollator.family.R;

import java.util.HashMap;
import java.util.Map;

import app.data.ApplicationRecord;
import app.database.LocalDatabase;
import app.store.DeviceStore;
import common.AppUtils;
import model.NotificationRecord;
import rules.RuleRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityNotificationBuilder extends BaseNotificationBuilder {
    /**
     * Access is guarded by synchronizing on the map itself. A null lookup result is stored too,
     * but because get returns null either way, the database is queried again on the next call for
     * that id.
     */
    public static Map<Integer, RuleRecord> cache = new HashMap<>();
    public DeviceStore deviceStore;

    @Override
    public boolean isEnabled(NotificationRecord notification) {
        // Security cards report as not enabled whether read or not.
        return false;
    }

    public SecurityNotificationBuilder(Context context) {
        super(context);
        this.deviceStore = DeviceStore.getInstance(context);
    }

    // Shown only when the event's rule blocks all data
    @Override
    public boolean shouldShow(NotificationRecord notification) {
        try {
            RuleRecord rule;
            synchronized (cache) {
                int i = notification.info.getInt("eventId");
                rule = cache.get(Integer.valueOf(i));
                if (rule == null) {
                    rule = LocalDatabase.getRule((Context) this.context, i);
                    cache.put(Integer.valueOf(i), rule);
                }
            }
            // A found rule shows the card only if its action holds a block-data value equal to
            // "All" in any case. Without a rule, or when eventId or that value cannot be read, the
            // card is shown.
            if (rule != null) {
                if (rule.action.has(RuleRecord.RuleKey.BLOCK_DATA.value)) {
                    return rule.action.getString(RuleRecord.RuleKey.BLOCK_DATA.value).equalsIgnoreCase("All");
                }
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean hasDetails(NotificationRecord notification) {
        // Types accepted by AppUtils.isSpecialType produce hidden cards.
        return AppUtils.isSpecialType(notification.type);
    }

    @Override
    public SpannableString createInfo(NotificationRecord notification) throws JSONException {
        JSONObject info = notification.info;
        ApplicationRecord findChannel = this.deviceStore.findApplication(notification.resourceId);
        // VoIP blocks show only the app name, or nothing when the app is unknown. Other types show
        // "Name: " plus the internalInfo text, e.g. "Chat: x", or just the text for an unknown
        // app. Without internalInfo they show nothing.
        if (notification.type.equals("BlockVoIP")) {
            if (findChannel != null) {
                return new SpannableString(findChannel.info.name);
            }
        } else {
            String prefix = findChannel != null ? findChannel.info.name + ": " : "";
            if (info.has("internalInfo")) {
                return new SpannableString(prefix + info.getString("internalInfo"));
            }
        }
        return null;
    }

    @Override
    public SpannableString createTitle(NotificationRecord notification) {
        switch (notification.type) {
            case "IpConnectionWarning":
                return new SpannableString(getString(R.string.unsafe_ip_connection));
            case "BlockVoIP":
                return new SpannableString(getString(R.string.block_vo_ip));
            case "BlockedIPs":
                return new SpannableString(getString(R.string.block_ip));
            case "PrivacyLeaks":
                return new SpannableString(getString(R.string.privacy_leaks));
            case "UnsecuredSSL":
                return new SpannableString(getString(R.string.unsecure_ssl));
            case "NonEncryptedConnection":
                return new SpannableString(getString(R.string.non_encrypted_connection));
            default:
                return null;
        }
    }
}
