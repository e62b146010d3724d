/*
 * Supplies the text pieces for app-installation and app-usage notification cards, which
 * BaseNotificationBuilder.buildCard assembles into a card. Each method switches on the
 * notification type string and returns null for types it does not handle. Where an app name is
 * shown, it comes from looking up the notification's resourceId in the shared DeviceStore. When no
 * application is found, the name part is left empty.
 */
package app.notify;

import android.content.Context;
import android.text.SpannableString;

import com.sollator.family.R;

import app.data.ApplicationRecord;
import app.store.DeviceStore;
import model.NotificationRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInstallNotificationBuilder extends BaseNotificationBuilder {
    /**
     * Obtained once per builder from the DeviceStore singleton; createInfo and createTitle use it
     * to resolve resourceId to an application record.
     */
    public DeviceStore deviceStore;

    public AppInstallNotificationBuilder(Context context) {
        super(context);
        this.deviceStore = DeviceStore.getInstance(context);
    }

    @Override
    public SpannableString createExtra(NotificationRecord notification) {
        switch (notification.type) {
            case "BlockedAppPermissions":
            case "BlockedApps":
                return new SpannableString(getString(R.string.remediation_24));
            case "AppInstalledFromUnknownSource":
                return new SpannableString(getString(R.string.remediation_install_from_unknown_source));
            case "MaliciousAppInstalled":
                return new SpannableString(getString(R.string.remediation_malicious_app_installed));
            default:
                return null;
        }
    }

    @Override
    public SpannableString createInfo(NotificationRecord notification) throws JSONException {
        JSONObject info = notification.info;
        if (info.has("internalInfo")) {
            ApplicationRecord findChannel = this.deviceStore.findApplication(notification.resourceId);
            // The name argument carries its own colon, so for an app named "Foo" the format
            // receives "Foo:". For an unknown app it receives an empty string.
            String text = getString(R.string.arg_installed, findChannel != null ? findChannel.info.name + ":" : "");
            // Only these three exact flag combinations add a suffix, preceded by a space; any
            // other value keeps the base installed text.
            switch (info.getString("internalInfo")) {
                case "INSTALLED|DEVICE_BLOCKED":
                    text = text.concat(" " + getString(R.string.and_device_was_blocked));
                    break;
                case "INSTALLED|APP_BLOCKED":
                    text = text.concat(" " + getString(R.string.and_app_was_blocked));
                    break;
                case "INSTALLED|APP_BLOCKED|DEVICE_BLOCKED":
                    text = text.concat(" " + getString(R.string.app_and_device_were_blocked));
                    break;
                default:
                    break;
            }
            // For a first-time-use notification with a known app, the installed text built above
            // is discarded and replaced by a fixed prompt.
            if (notification.type.equals("AppUsedFirstTime") && findChannel != null) {
                text = ((Context) this.context).getString(R.string.see_more_about_app);
            }
            return new SpannableString(text);
        }
        return null;
    }

    @Override
    public SpannableString createTitle(NotificationRecord notification) {
        switch (notification.type) {
            case "BlockedAppPermissions":
                return new SpannableString(getString(R.string.blacklisted_app_permissions_installation));
            case "BlockedApps":
                return new SpannableString(getString(R.string.blacklisted_app_installation));
            case "AppUsedFirstTime":
                // If the app is missing from the store, the title is still produced, formatted
                // with an empty name.
                ApplicationRecord findChannel = this.deviceStore.findApplication(notification.resourceId);
                if (findChannel != null) {
                    return new SpannableString(((Context) this.context).getString(R.string.app_used_first_time, findChannel.info.name));
                }
                return new SpannableString(((Context) this.context).getString(R.string.app_used_first_time, ""));
            case "AppInstalledFromUnknownSource":
                return new SpannableString(getString(R.string.unknown_source_app_installation));
            case "MaliciousAppInstalled":
                return new SpannableString(getString(R.string.malicious_app_installation));
            case "AppInstalled":
                return new SpannableString(getString(R.string.new_app_installation));
            default:
                return null;
        }
    }
}
