package app.schedule.ui;

/**
 * Listener interface to communicate changes on block schedules
 */
public interface ScheduleEditListener {
    // Called when a schedule selected from the list
    void onScheduleSelected(Long scheduleId);

    // Called when user chooses to create a schedule manually
    void onManualCreate();

    // Called when editing is cancelled
    void onEditCancelled();
}
