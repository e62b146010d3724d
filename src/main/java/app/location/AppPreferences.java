/*
 * Static getters and setters over PreferenceStore, one key per value, plus a few values derived
 * from LocalDatabase. Reads pass a default of "", false or 0 for a key that has nothing stored.
 * The plan and the pending purchase are kept as JSON text and parsed by the caller or on read.
 * getDevice chains the hashed identifier that AppUtils.storeHashedDeviceId saved under
 * "hashedDeviceId" with two database lookups, so it needs that identifier and a finished sync.
 */
package app.location;

import android.content.Context;

import com.sollator.service.SynchronizerService;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.AccountPlan;
import app.data.model.DeviceRecord;
import app.database.LocalDatabase;

/**
 * The app's stored state (account token, running mode, setup step, link state), kept through
 * PreferenceStore.
 */
public class AppPreferences {

    public static String getAccessToken(Context context) {
        // An empty string when no token has been saved.
        return (String) PreferenceStore.getPreference(context, "accessToken", "", "");
    }

    public static void setAccessToken(Context context, String token) {
        PreferenceStore.putPreference(context, "accessToken", token);
    }

    /** Keeps a store purchase until the sync has sent it to the backend. */
    public static void savePurchase(Context context, String token, long time, String productId, String orderId) {
        try {
            // A null orderId is stored as JSONObject.NULL, so the "orderId" key is still present
            // in the saved JSON.
            PreferenceStore.putPreference(context, "purchase", new JSONObject().put("token", token).put("time", time)
                    .put("productId", productId).put("orderId", orderId == null ? JSONObject.NULL : orderId).toString());
        } catch (JSONException e) {
            // A JSON error is only printed, and any previously saved purchase stays as it was.
            e.printStackTrace();
        }
    }

    /** The saved purchase as JSON, or "" when there is none. */
    public static String getPurchase(Context context) {
        return (String) PreferenceStore.getPreference(context, "purchase", "", "");
    }

    public static String getAccountEmail(Context context) {
        return (String) PreferenceStore.getPreference(context, "accountEmail", "", "");
    }

    public static void setAccountEmail(Context context, String email) {
        PreferenceStore.putPreference(context, "accountEmail", email);
    }

    /** 1 supervised child device, 2 parent (admin) device, 0 not chosen yet. */
    public static int getRunningMode(Context context) {
        return getInt(context, "runningMode");
    }

    public static void setRunningMode(Context context, int mode) {
        PreferenceStore.putPreference(context, "runningMode", mode);
    }

    /** 1 choose profile, 5 setup done. */
    public static int getSetupUserStep(Context context) {
        return getInt(context, "setupuserstep");
    }

    public static void setSetupUserStep(Context context, int step) {
        PreferenceStore.putPreference(context, "setupuserstep", step);
    }

    public static boolean isDeviceLinked(Context context) {
        // The cast expects this key to hold a Boolean. It reads false when the key is unset.
        return (Boolean) PreferenceStore.getPreference(context, "isDeviceLinked", false, false);
    }

    public static void setDeviceLinked(Context context, boolean linked) {
        PreferenceStore.putPreference(context, "isDeviceLinked", linked);
    }

    public static void setHashedDeviceId(Context context, String hashedId) {
        PreferenceStore.putPreference(context, "hashedDeviceId", hashedId);
    }

    public static void setLastLockerViewUnlockDate(Context context, long time) {
        PreferenceStore.putPreference(context, "lastLockerViewUnlockDate", time);
    }

    /** Whether the first sync with the backend has stored the family's data. */
    public static boolean isInitialSyncDone(Context context) {
        // Derived from the database rather than a preference: any stored sync time counts as done.
        return LocalDatabase.getSyncTime(context) != null;
    }

    /** The account's plan, as the backend last sent it (the free plan until then). */
    public static AccountPlan getPlan(Context context) {
        String plan = (String) PreferenceStore.getPreference(context, "plan", "", "");
        try {
            // Nothing saved yet (an empty string) and any parse or reflection failure both give a
            // new AccountPlan instead of an exception.
            return plan.isEmpty() ? new AccountPlan()
                    : SynchronizerService.read(new JSONObject(plan), AccountPlan.class);
        } catch (JSONException | ReflectiveOperationException e) {
            return new AccountPlan();
        }
    }

    public static AccountPlan getAccountPlan(Context context) {
        return getPlan(context);
    }

    public static void setPlan(Context context, JSONObject plan) {
        // Stored as the JSON text that getPlan parses back with SynchronizerService.read.
        PreferenceStore.putPreference(context, "plan", plan.toString());
    }

    /** This device's identifier on the backend: the hash that AppUtils.storeHashedDeviceId stored. */
    public static String getNewDeviceIdentifier(Context context) {
        return (String) PreferenceStore.getPreference(context, "hashedDeviceId", "", "");
    }

    /** This device's row, once the sync has stored it. */
    public static DeviceRecord getDevice(Context context) {
        // Two lookups: the identifier gives a row id, then the id gives the row. The result is
        // null when the identifier has no id.
        Long id = LocalDatabase.getDeviceIdByIdentifier(context, getNewDeviceIdentifier(context));
        return id == null ? null : LocalDatabase.getDevice(context, id);
    }

    private static int getInt(Context context, String key) {
        // A stored null reads as 0. Any other value must be an Integer for the cast below.
        Object value = PreferenceStore.getPreference(context, key, 0, 0);
        return value == null ? 0 : (Integer) value;
    }
}
