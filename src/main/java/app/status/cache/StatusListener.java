package app.status.cache;

import app.data.model.ItemRecord;

/**
 * Status load callback interface
 */
public interface StatusListener {

	/**
	 * Called when a device status is loaded
	 */
	void onStatusLoaded(ItemRecord status);
}
