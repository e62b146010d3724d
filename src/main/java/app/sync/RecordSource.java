/*
 * Resettable source of event records, queried by device, usage source, category and subcategory.
 */
package app.sync;

import java.util.List;

import app.usage.history.UsageHistory;

public interface RecordSource {

    void reset();

    List<EventRecord> queryEvents(long deviceId, UsageHistory.UsageSource source, String eventCategory, String subCategory);
}
