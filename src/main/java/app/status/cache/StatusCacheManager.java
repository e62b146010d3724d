package app.status.cache;

import android.content.Context;

import app.cache.DeviceCache;
import app.cache.SessionCache;

import app.data.model.DeviceRecord;

import app.location.AppPreferences;

/**
 * Manages device status caching.
 */
public class StatusCacheManager {

    // One instance per application, effectively per process like static
    public static StatusCacheManager instance;
    /**
     * Replaced each time the constructor runs. It holds the application context so it does not
     * keep an activity alive.
     */
    public static Context appContext;
    public DeviceCache memoryCache;
    public SessionCache storage;

    /**
     * Initialize status manager
     */
    public StatusCacheManager(Context c) {
        // Get the application context to avoid memory leak
        appContext = c.getApplicationContext();
        // Start session storage engine
        storage = new SessionCache(appContext);
        // Start device memory engine
        memoryCache = new DeviceCache(appContext);
    }

    /**
     * Retrieve an instance of status manager
     */
    public static StatusCacheManager getInstance(final Context context) {
        // Only the first call creates the instance. Later calls return it and ignore their context
        // argument.
        if (instance == null) instance = new StatusCacheManager(context);
        return instance;
    }

    /**
     * Get cached device status
     * @return DeviceCache instance
     */
    public DeviceRecord getStatus() {
        // Retrieve logged in account id
        String accountId = storage.getAccountId();
        // Get cached status from memory cache
        DeviceRecord status = memoryCache.findDevice(accountId);
        // Return it if possible
        if (status != null) return status;
        // Fetch status from session cache if there is no cached in-memory status
        status = storage.getDevice();
        // Return it if possible
        if (status != null) return status;
        // Return null if there is no way to discover device status
        return null;
    }

    /**
     * Find status identifier
     * @return Status id
     */
    public Long getStatusId() {
        // Retrieve logged in account id
        String accountId = storage.getAccountId();
        // Cache device status id
        Long statusId = null;
        // Find cached device status id in-memory
        synchronized (memoryCache) {
            // Load the in-memory status if it is not cached yet
            if (memoryCache.device == null) memoryCache.findDevice(accountId);
            // Read under the same lock that clearCache takes, so the device cannot be cleared
            // between the load and this read.
            DeviceRecord status = memoryCache.device;
            // Override status id if found in memory cache
            if (status != null) statusId = status.id;
        }
        // Fetch cached device status id from session cache if it could not found in-memory status
        if (statusId == null) {
            // Session storage is read only when memory gave no id. It is locked because clearCache
            // resets these fields under the same monitor.
            synchronized (storage) {
                DeviceRecord status = storage.device;
                // Override status id if found in session cache
                if (status != null) statusId = status.id;
            }
        }
        // If there is still no id, it will return null, else it will return stored id
        return statusId;
    }

    /**
     * Checks status of linking device connection
     *
     * @return Status of linking device connection
     */
    public boolean isConnected() {
        return AppPreferences.isDeviceLinked(appContext);
    }

    /**
     * Check whether sync enabled or not
     * @return Whether sync enabled or not
     */
    public boolean isEnabled() {
        // Only running mode 1 counts as enabled; every other value reads as disabled.
        return AppPreferences.getRunningMode(appContext) == 1;
    }

    /**
     * Clear cached device status
     */
    public void clearCache() {
        // Session fields are cleared first, then memory. Each is cleared under its own lock,
        // matching the locks in getStatusId.
        synchronized (storage) {
            storage.device = null;
            storage.accountId = null;
        }

        synchronized (memoryCache) {
            memoryCache.device = null;
        }
    }

    /**
     * Callback interface
     */
    public interface Callback {}
}
