/*
 * Turns stored device and network alerts into notification text, with one builder instance per
 * alert kind. createTitle, createInfo and createExtra each branch on the fixed kind first and then
 * on the record's type. createInfo reads the record's info payload, and for data usage and upload
 * traffic it uses roamingZoneText and formatLimitAverage, which convert byte counts to megabytes.
 * Resource strings come from the getString helpers, which cast the stored context to Context.
 */
package app.notify;

import android.content.Context;
import android.text.SpannableString;

import com.sollator.family.R;

import java.text.DecimalFormat;

import model.NotificationRecord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the title, info and extra lines of a notification for a config entry, choosing texts by
 * kind and then by config.type. Each builder returns null when the pair has no text.
 */
public class ThreatNotificationBuilder extends BaseNotificationBuilder {

    // 0: device settings, 1: data usage, 2: wifi, 3: threats, anything else: storage
    public final int kind;

    /**
     * kind is fixed for the builder's life, so one instance only ever answers for one group: 0, 1,
     * 2, 3 or everything else.
     */
    public ThreatNotificationBuilder(Context context, int kind) {
        super(context);
        this.kind = kind;
    }

    /**
     * The title for the pair (kind, config.type), or null when the type is not listed under that
     * kind. The device-settings titles put a setting's name into an enabled or disabled template,
     * and the wifi titles put a network label into a shared template.
     */
    @Override
    public SpannableString createTitle(NotificationRecord notification) {
        SpannableString message = null;
        // Because kind is checked first, a type listed under another kind yields null; kind 0 with
        // type OutdatedOS has no title.
        switch (kind) {
            // Three templates are used here: arg_disabled for Encrypted, UnlockSecurity,
            // Accessibility and AppUsage, arg_enabled for InstallFromUnkwnownSource, ShowPassword
            // and DevelopmentMode, and enabled_disabled for Wifi, LocationMode and DataRoaming;
            // each takes the setting's own name string.
            case 0:
                // A string switch compares with equals, so the stored type must match in case and
                // spelling exactly; a null type throws NullPointerException.
                switch (notification.type) {
                    case "Encrypted":
                        message = new SpannableString(getString(R.string.arg_disabled, getString(R.string.encrypted)));
                        break;
                    case "UnlockSecurity":
                        message = new SpannableString(getString(R.string.arg_disabled, getString(R.string.unlock_security)));
                        break;
                    case "Wifi":
                        message = new SpannableString(getString(R.string.enabled_disabled, getString(R.string.wifi)));
                        break;
                    case "InstallFromUnkwnownSource":
                        message = new SpannableString(getString(R.string.arg_enabled, getString(R.string.install_app_from_unknown_source)));
                        break;
                    case "LocationMode":
                        message = new SpannableString(getString(R.string.enabled_disabled, getString(R.string.location_mode)));
                        break;
                    case "ShowPassword":
                        message = new SpannableString(getString(R.string.arg_enabled, getString(R.string.show_password)));
                        break;
                    case "Accessibility":
                        message = new SpannableString(getString(R.string.arg_disabled, getString(R.string.accessibility)));
                        break;
                    case "AppUsage":
                        message = new SpannableString(getString(R.string.arg_disabled, getString(R.string.app_usage)));
                        break;
                    case "DataRoaming":
                        message = new SpannableString(getString(R.string.enabled_disabled, getString(R.string.data_roaming)));
                        break;
                    case "DevelopmentMode":
                        message = new SpannableString(getString(R.string.arg_enabled, getString(R.string.development_mode)));
                        break;
                }
                break;
            // Data-usage titles are fixed strings; the exceeded limit and the roaming zone appear
            // only in the info line.
            case 1:
                switch (notification.type) {
                    case "DailyDataUsage":
                        message = new SpannableString(getString(R.string.data_usage_per_device_per_day_arg));
                        break;
                    case "MonthlyDataUsage":
                        message = new SpannableString(getString(R.string.data_usage_device_month));
                        break;
                }
                break;
            // Threat titles are fixed strings with no argument, except RoamingZone, which fills
            // changed_to_arg with the roaming_zone name.
            case 3:
                switch (notification.type) {
                    case "OutdatedOS":
                        message = new SpannableString(getString(R.string.outdated_os));
                        break;
                    // NotificationRepository.loadNotifications drops this type and
                    // BlockedWebDomains before it builds any cards.
                    case "BlockedWebCategories":
                        message = new SpannableString(getString(R.string.blocked_web_categories));
                        break;
                    case "DeviceRooted":
                        message = new SpannableString(getString(R.string.device_jailbreak));
                        break;
                    case "BatteryHealth":
                        message = new SpannableString(getString(R.string.battery_health));
                        break;
                    case "DischargingBattery":
                        message = new SpannableString(getString(R.string.battery_discharging_quickly));
                        break;
                    case "WaypointLeft":
                        message = new SpannableString(getString(R.string.waypoint_left));
                        break;
                    case "ConnectedTo2G":
                        message = new SpannableString(getString(R.string.connected_to_2g));
                        break;
                    case "ArpSpoofing":
                        message = new SpannableString(getString(R.string.arp_spooping_detected));
                        break;
                    case "WebThreat":
                        message = new SpannableString(getString(R.string.web_threat));
                        break;
                    case "BlockedWebDomains":
                        message = new SpannableString(getString(R.string.blocked_web_domains));
                        break;
                    case "WaypointReached":
                        message = new SpannableString(getString(R.string.waypoint_reached));
                        break;
                    case "AttestationError":
                        message = new SpannableString(getString(R.string.device_integrity_error));
                        break;
                    case "HpkpPinning":
                        message = new SpannableString(getString(R.string.certificate_pinning_warning));
                        break;
                    case "RoamingZone":
                        // This case reads both strings straight from the context instead of going
                        // through the base class helpers.
                        message = new SpannableString(((Context) context).getString(R.string.changed_to_arg, ((Context) context).getString(R.string.roaming_zone)));
                        break;
                }
                break;
            // Java matches switch cases by value, not by position, so kind 2 still reaches its own
            // case below. Only kinds other than 0 to 3 land here, and they get the storage titles.
            default:
                // Only InternalStorage and ExternalStorage have titles here; any other type under
                // these kinds gets null.
                switch (notification.type) {
                    case "InternalStorage":
                        message = new SpannableString(getString(R.string.internal_storage_threshold));
                        break;
                    case "ExternalStorage":
                        message = new SpannableString(getString(R.string.external_storage_threshold));
                        break;
                }
                break;
            // UnusualUploadTraffic is the one wifi type outside the shared template and has a
            // fixed string of its own.
            case 2:
                switch (notification.type) {
                    case "UnknownWifi":
                        message = new SpannableString(getString(R.string.connection_to_wifi_detected, getString(R.string.unknown)));
                        break;
                    case "UnsecuredWifi":
                        message = new SpannableString(getString(R.string.connection_to_wifi_detected, getString(R.string.open)));
                        break;
                    case "UnusualUploadTraffic":
                        message = new SpannableString(getString(R.string.unusual_upload_traffic_detected));
                        break;
                    case "BlacklistedWifi":
                        message = new SpannableString(getString(R.string.connection_to_wifi_detected, getString(R.string.blacklisted)));
                        break;
                }
                break;
        }
        return message;
    }

    /**
     * Second line of the notification, mostly taken from payload "internalInfo". It returns null
     * when that key is absent, except for the upload-traffic type, which still needs the key
     * before formatLimitAverage runs. It throws JSONException when a needed value is missing or
     * has the wrong type.
     */
    @Override
    public SpannableString createInfo(NotificationRecord notification) throws JSONException {
        // No spans are ever set, so each result is plain text in a SpannableString.
        SpannableString message = null;
        // payload is dereferenced in every branch except the listed device-settings types, so a
        // record with null info throws NullPointerException there.
        JSONObject payload = notification.info;
        switch (kind) {
            case 0:
                switch (notification.type) {
                    // These settings carry no detail line, so message stays null. Every other
                    // device-settings type shows the value it changed to.
                    case "Encrypted":
                    case "UnlockSecurity":
                    case "InstallFromUnkwnownSource":
                    case "ShowPassword":
                    case "Accessibility":
                    case "AppUsage":
                    case "DevelopmentMode":
                        break;
                    default:
                        // Types missing from createTitle's device-settings cases also reach this
                        // default, so an unknown type with internalInfo still gets a changed-to
                        // line even though its title is null; a DataRoaming record with
                        // internalInfo "On" shows changed_to_arg filled with On.
                        if (payload.has("internalInfo")) {
                            message = new SpannableString(getString(R.string.changed_to_arg, payload.getString("internalInfo")));
                        }
                        break;
                }
                break;
            case 1:
                // "internalInfo" may be an object holding "limit" and "zone", or a bare number
                // that is the limit itself. A bare number can come back from the JSON parser as
                // Integer or Long depending on its size, so both are handled.
                if (payload.has("internalInfo")) {
                    // The zone text is appended after a space, so the line reads as the limit
                    // sentence followed by the zone description.
                    String roamingZone = roamingZoneText(notification.info);
                    Object internalInfo = payload.get("internalInfo");
                    // the limit is given in bytes and shown in megabytes
                    if (internalInfo instanceof JSONObject) {
                        // Integer division truncates, so 5242880 bytes gives 5 and 1572864 bytes
                        // gives 1.
                        Long value = ((JSONObject) internalInfo).getLong("limit") / 1048576;
                        // For {"limit": 5242880, "zone": 2}, this gives exceeded_limit_arg filled
                        // with 5, followed by the zone 2 roaming text.
                        message = new SpannableString(getString(R.string.exceeded_limit_arg, String.valueOf(value)) + " " + roamingZone);
                    } else if (internalInfo instanceof Long) {
                        // 5000000000 bytes, too large for an int, divides down to 4768.
                        Long value = (Long) internalInfo / 1048576;
                        message = new SpannableString(getString(R.string.exceeded_limit_arg, String.valueOf(value)) + " " + roamingZone);
                    } else if (internalInfo instanceof Integer) {
                        // A Double or String internalInfo matches none of these branches and
                        // leaves message null.
                        Integer value = ((Integer) internalInfo).intValue() / 1048576;
                        message = new SpannableString(getString(R.string.exceeded_limit_arg, String.valueOf(value)) + " " + roamingZone);
                    }
                }
                break;
            case 2:
                if (payload.has("internalInfo")) {
                    // Upload traffic shows its limit and average. Every other wifi type shows the
                    // network name from "internalInfo".
                    if (notification.type.equals("UnusualUploadTraffic")) {
                        // formatLimitAverage reads internalInfo again from the same payload and
                        // needs it to be an object with limit and average.
                        message = new SpannableString(formatLimitAverage(notification.info));
                    } else
                        message = new SpannableString(getString(R.string.ssid_arg, payload.getString("internalInfo")));
                }
                break;
            case 3:
                // A rooted device gets no detail line. Other threat types show "internalInfo" as
                // it is, without a template.
                if (!notification.type.equals("DeviceRooted") && payload.has("internalInfo")) {
                    message = new SpannableString(payload.getString("internalInfo"));
                }
                break;
            default:
                // Any kind outside 0 to 3 shows internalInfo through storage_is_arg whatever the
                // record's type, so a type with no storage title still gets a storage line.
                if (payload.has("internalInfo")) {
                    message = new SpannableString(getString(R.string.storage_is_arg, payload.getString("internalInfo")));
                }
                break;
        }
        return message;
    }

    /**
     * The remediation hint for the pair. Only kinds 0, 2 and 3 have hints, and only for the listed
     * types. Everything else returns null.
     */
    @Override
    public SpannableString createExtra(NotificationRecord notification) {
        SpannableString message = null;
        switch (kind) {
            // Only five of the ten device-settings types have hints; Wifi, LocationMode,
            // DataRoaming, Accessibility and AppUsage return null.
            case 0:
                switch (notification.type) {
                    case "Encrypted":
                        message = new SpannableString(getString(R.string.remediation_encrypted));
                        break;
                    case "UnlockSecurity":
                        message = new SpannableString(getString(R.string.remediation_unlock_security));
                        break;
                    case "InstallFromUnkwnownSource":
                        message = new SpannableString(getString(R.string.remediation_app_unknown_source));
                        break;
                    case "ShowPassword":
                        message = new SpannableString(getString(R.string.remediation_show_password));
                        break;
                    case "DevelopmentMode":
                        message = new SpannableString(getString(R.string.remediation_development_mode));
                        break;
                }
                break;
            // Each of the four wifi types titled in createTitle has its own hint.
            case 2:
                switch (notification.type) {
                    case "UnknownWifi":
                        message = new SpannableString(getString(R.string.remediation_unknown_wifi));
                        break;
                    case "UnsecuredWifi":
                        message = new SpannableString(getString(R.string.remediation_unsecured_wifi));
                        break;
                    case "UnusualUploadTraffic":
                        message = new SpannableString(getString(R.string.remediation_unusual_upload_traffic));
                        break;
                    case "BlacklistedWifi":
                        message = new SpannableString(getString(R.string.remediation_blacklisted_wifi));
                        break;
                }
                break;
            // Six of the fourteen threat types have hints; BatteryHealth, DischargingBattery,
            // WaypointLeft, WaypointReached, WebThreat, BlockedWebCategories, BlockedWebDomains
            // and RoamingZone return null.
            case 3:
                switch (notification.type) {
                    case "OutdatedOS":
                        message = new SpannableString(getString(R.string.remediation_outdated_os));
                        break;
                    case "DeviceRooted":
                        message = new SpannableString(getString(R.string.remediation_device_rooted));
                        break;
                    case "ConnectedTo2G":
                        message = new SpannableString(getString(R.string.remediation_connected_to_2g));
                        break;
                    case "ArpSpoofing":
                        message = new SpannableString(getString(R.string.remediation_arp_spoofing));
                        break;
                    case "AttestationError":
                        message = new SpannableString(getString(R.string.remediation_attestation_error));
                        break;
                    case "HpkpPinning":
                        message = new SpannableString(getString(R.string.remediation_hpkp_pinning));
                        break;
                }
                break;
        }
        return message;
    }

    /**
     * Describes the roaming zone of a data-usage payload. An object "internalInfo" selects zone 1,
     * 2 or 3 by its "zone" field, and any other zone number gives null. A non-object value means
     * the local zone. With no "internalInfo", the result is null.
     */
    public String roamingZoneText(JSONObject payload) throws JSONException {
        String zone = null;
        // createInfo calls this only after it has found internalInfo, so on that path a null comes
        // only from a zone number outside 1 to 3.
        if (payload.has("internalInfo")) {
            Object internalInfo = payload.get("internalInfo");
            if (internalInfo instanceof JSONObject) {
                // getLong throws JSONException when the object has no "zone" key.
                long zoneNumber = ((JSONObject) internalInfo).getLong("zone");
                // Zone 1 maps to the no-roaming text, which is a different string from the
                // local-zone text used for bare numbers.
                if (zoneNumber == 1L) {
                    zone = getString(R.string.zone1_no_roaming);
                } else if (zoneNumber == 2L) {
                    zone = getString(R.string.zone2_roaming);
                } else if (zoneNumber == 3L) {
                    zone = getString(R.string.zone3_roaming);
                }
            } else {
                // A bare number, as read by createInfo's Integer and Long branches, carries no
                // zone and is shown as the local zone.
                zone = getString(R.string.local_zone_same_country);
            }
        }
        return zone;
    }

    /**
     * Formats the upload "limit" and "average" in megabytes with two decimals. It returns null
     * unless "internalInfo" is an object, and it throws when either key is missing.
     */
    public String formatLimitAverage(JSONObject payload) throws JSONException {
        if (payload.has("internalInfo")) {
            Object internalInfo = payload.get("internalInfo");
            if (internalInfo instanceof JSONObject) {
                // DecimalFormat uses the default locale's symbols, so the separator may be a
                // comma, as in 1,50.
                DecimalFormat df = new DecimalFormat("0.00");
                // bytes to megabytes
                double limit = ((JSONObject) internalInfo).getDouble("limit");
                // Unlike the whole-megabyte division in createInfo, this keeps fractions: a limit
                // of 1572864 bytes becomes 1.5 and prints as 1.50.
                limit /= 1048576;
                // A missing average makes getDouble throw JSONException, which passes out through
                // createInfo.
                double average = ((JSONObject) internalInfo).getDouble("average");
                average /= 1048576;
                String limitString = df.format(limit);
                String averageString = df.format(average);
                // This template takes two arguments, limit then average, which the one-argument
                // getString helper in NotificationCardBuilder cannot pass.
                return ((Context) context).getString(R.string.limit_arg_average_arg, limitString, averageString);
            }
        }
        // Reached when internalInfo is absent or is not an object, such as a bare number.
        return null;
    }
}
