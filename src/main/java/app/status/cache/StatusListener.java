package app.status.cache;

import app.data.model.DeviceRecord;

/**
 * Status load callback interface
 */
public interface StatusListener {

	/**
	 * Called when a device status is loaded
	 */
	void onStatusLoaded(DeviceRecord status);
}
