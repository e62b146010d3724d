/*
 * Three static helpers that keep no state between calls: one parses configuration entries, one
 * checks notification types and one builds list header rows.
 */
package common;

import android.content.Context;
import android.text.SpannableString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.notice.ContentItem;
import app.view.ItemType;
import config.ManagedLoginConfig;
import text.StringUtils;

/**
 * Reads a managed login configuration given as an array of {"key", "value"} entries.
 */
public class AppUtils {

    public static ManagedLoginConfig parseConfig(JSONArray entries) throws JSONException {
        ManagedLoginConfig config = new ManagedLoginConfig();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            // A missing value gives null rather than an empty string, so a string field set from
            // an entry with no value ends up null.
            String value = entry.optString("value", null);
            // getString throws JSONException for an entry without a key, which stops the whole
            // parse. Unknown keys are ignored, and a repeated key keeps its last value.
            switch (entry.getString("key")) {
                case "apiKey": config.apiKey = value; break;
                case "secretKey": config.secretKey = value; break;
                case "customerId": config.customerId = value; break;
                case "externalId": config.externalId = value; break;
                case "alias": config.alias = value; break;
                case "restEndpoint": config.restEndpoint = value; break;
                case "webEndpoint": config.webEndpoint = value; break;
                // A flag turns on for any value that StringUtils.isFalse does not reject. Keys
                // absent from the array keep the config's defaults: lockDown off, display screens
                // on.
                case "lockDown": config.lockDown = !StringUtils.isFalse(value); break;
                case "globalConsentPreAccepted": config.globalConsentPreAccepted = !StringUtils.isFalse(value); break;
                case "displayLocationPermission": config.setDisplayLocationPermission(!StringUtils.isFalse(value)); break;
                case "displayReadPhoneStatePermission": config.setDisplayReadPhoneStatePermission(!StringUtils.isFalse(value)); break;
                case "displayUsageAccessPermission": config.setDisplayUsageAccessPermission(!StringUtils.isFalse(value)); break;
                default: break;
            }
        }
        return config;
    }

    /** Data usage alerts are archived, so the usage counts keep them; other notifications are deleted. */
    public static boolean isSpecialType(String type) {
        // The constants come first, so a null type gives false rather than an exception.
        return "DailyDataUsage".equals(type) || "MonthlyDataUsage".equals(type) || "RoamingZone".equals(type);
    }

    /** A list's section header with the given title; headers are never selected. */
    public static ContentItem createSectionItem(Context context, int titleRes) {
        ContentItem section = new ContentItem();
        section.styledTitle = new SpannableString(context.getString(titleRes));
        section.pinned = true;
        section.type = ItemType.SECTION;
        return section;
    }
}
