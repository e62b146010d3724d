/*
 * Callbacks through which the block schedule screens ask their host to switch screens.
 */
package com.sollator.fragment.block;

/**
 * Navigation between the block schedule screens.
 */
public interface ScheduleListener {
    void showSchedulesList();

    void showScheduleEditor();

    void showEditSchedule(Long scheduleId);
}
