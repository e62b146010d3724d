/*
 * Runs one of two security checks, chosen by a mode fixed at construction. Mode 0 reports whether
 * a VPN other than the app's own is active, under "ThirdPartyVPN". Every other mode reports
 * whether a device lock is set, under "UnlockSecurity". clear, deleteBefore and getLastTimestamp
 * switch on the same mode, so each instance only touches the preference key of its own check.
 */
package devicestatus;

import android.app.KeyguardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.task.PendingTaskManager;
import app.vpn.LocalVpnService;
import json.JsonResults;
import prefs.PreferenceReader;
import app.storage.JsonEventStore;
import app.location.AppUtils;
import app.location.PreferenceStore;

public class SecuritySettingsCheck implements JsonEventStore{

    public Context context;
	public PreferenceReader store;
    // 0 checks for a third-party VPN, any other value checks unlock security
    public final int mode;

    public SecuritySettingsCheck(Context context, PreferenceReader store, int mode) {

        this.mode = mode;

        this.context = context;

        this.store = store;

	}

	/**
	 * Returns an empty array when the keyguard service is unavailable, and otherwise one object
	 * with the value "Enabled" or "Disabled".
	 */
	public JSONArray collectUnlockSecurity() {

        JSONArray jsonArray = new JSONArray();

        String[] entries = AppUtils.ENTRIES;

        String unlockSecurityValue = null;

        // isDeviceSecure exists only from API 23. Older releases fall back to isKeyguardSecure.
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

            if (keyguardManager != null) {
                unlockSecurityValue = keyguardManager.isDeviceSecure() ? "Enabled" : "Disabled";
            }

        }
        else {

            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

            if (keyguardManager != null) {
                unlockSecurityValue = keyguardManager.isKeyguardSecure() ? "Enabled" : "Disabled";
            }

        }

        // A null value means no KeyguardManager was obtained. Then no entry is added, unlike the
        // VPN check, which always yields one.
        if(unlockSecurityValue != null) {

            try{
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", "UnlockSecurity");
                jsonObject.put("value", unlockSecurityValue);

                jsonArray.put(jsonObject);

            } catch(JSONException e) {
                e.printStackTrace();

            }
        }

        return jsonArray;
	}

    @Override
    public void clear() {

        // Any mode other than 0, negative values included, selects the unlock-security key.
        switch(mode) {

            case 0:
                Objects.requireNonNull(store);
                PreferenceStore.removePreference(context, "ThirdPartyVPN");
                break;
            default:
                Objects.requireNonNull(store);
                PreferenceStore.removePreference(context, "UnlockSecurity");
                break;
        }
	}

    @Override
    public JSONArray readAll() {

        switch(mode) {

            case 0:

                // With no VPN transport found, vpnState stays -1 and neither branch below changes
                // the "Disabled" default.
                String thirdPartyVpnValue = "Disabled";
                boolean thirdPartyVpnPresent;
                int vpnState = -1;

                {

                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                    if (connectivityManager != null) {
                        thirdPartyVpnPresent = false;
                        // Checks every network without stopping early. Any single network with
                        // TRANSPORT_VPN marks a VPN as present, and a null ConnectivityManager
                        // counts as no VPN.
                        for (Network network : connectivityManager.getAllNetworks()) {

                            if (network != null) {
                                NetworkCapabilities netcaps = connectivityManager.getNetworkCapabilities(network);
                                if (netcaps != null) {
                                    if (netcaps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                                        thirdPartyVpnPresent = true;
                                    }
            
                                }
                            }
                        }
                    } else {
                        thirdPartyVpnPresent = false;
                    }

                    if(thirdPartyVpnPresent) {

                        // Throws NullPointerException if PendingTaskManager returns no instance
                        // for this context, before the VPN flag is consulted.
                        Objects.requireNonNull(PendingTaskManager.getInstance(context));

                        // The app's own VPN does not count as a third-party one
                        if(LocalVpnService.isRunning) {

                            vpnState = 0;

                        }
                        else {

                            vpnState = 1;

                        }
                    }

                    // Trace: a VPN is found while LocalVpnService.isRunning is true, so the state
                    // is 0 and the value "Disabled". A VPN found while the service is not running
                    // gives 1 and "Enabled".
                    if(vpnState == 0) {
                        thirdPartyVpnValue = "Disabled";

                    }
                    else if(vpnState == 1) {
                        thirdPartyVpnValue = "Enabled";
                    }
                }

                return JsonResults.keyValue("ThirdPartyVPN", thirdPartyVpnValue);

            default:

                // Any non-zero mode returns the unlock-security result instead of the VPN entry.
                return collectUnlockSecurity();

        }

    }



    @Override
    public void deleteBefore(long before) {

        switch(mode) {

            case 0:

                Objects.requireNonNull(store);
                // Writes the cutoff to the mode's key, the same key that getLastTimestamp reads
                // for that mode.
                PreferenceStore.putPreference(context, "ThirdPartyVPN", before);
                break;
            default:
                Objects.requireNonNull(store);
                PreferenceStore.putPreference(context, "UnlockSecurity", before);
                break;

        }

    }

    @Override
    public long getLastTimestamp() {
        // The 0 initializer is always overwritten, since the switch's default covers every
        // non-zero mode.
        long lastTimestamp = 0;

        switch(mode) {

            case 0:
                lastTimestamp = store.getLong(context, "ThirdPartyVPN");
                break;

            default:
                lastTimestamp = store.getLong(context, "UnlockSecurity");
                break;

        }

        return lastTimestamp;
    }

}
