/*
 * Relays changes to three shared-preference keys to a status callback, turning each stored value
 * into a boolean. A key is acted on only when it is in watchedKeys and matches one of the three
 * cases; any other key is ignored. Values are read again through AppPreferences with the session
 * cache's context rather than from the SharedPreferences argument.
 */
package app.cache;

import android.content.SharedPreferences;

import app.location.AppPreferences;
import app.status.cache.StatusCacheManager;

import java.util.List;

public class SettingsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	public final StatusCacheManager.Callback callback;
	public final SessionCache sessionCache;
	public final List<String> watchedKeys;

	public SettingsChangeListener (SessionCache sessionCache, List<String> watchedKeys, StatusCacheManager.Callback callback) {
		this.sessionCache = sessionCache;
		this.watchedKeys = watchedKeys;
		this.callback = callback;
	}

	@Override
	public void onSharedPreferenceChanged (SharedPreferences sharedPreferences, String key) {
		if (watchedKeys.contains (key)) {
			switch (key) {
				case "isDeviceLinked":
					callback.notifyLinked (AppPreferences.isDeviceLinked (sessionCache.context));
					break;
				case "setupuserstep":
					// Setup counts as finished only when the stored step equals 5, e.g. step 4
					// reports false.
					callback.notifySetupFinished (AppPreferences.getSetupUserStep (sessionCache.context) == 5);
					break;
				case "runningMode":
					// Running mode is reported true only for the value 1.
					callback.notifyRunningMode (AppPreferences.getRunningMode (sessionCache.context) == 1);
					break;
			}
		}
	}
}
