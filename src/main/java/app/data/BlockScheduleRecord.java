/*
 * Holds one schedule row with a flag for each weekday.
 */
package app.data;

/**
 * A block schedule: a name, a daily time span (ms of the day) and the days it applies to.
 */
public class BlockScheduleRecord {
    public Long id;
    public long accountId;
    public String creationTime;
    public String name;
    public String deletionTime;
    public long fromTime;
    public long toTime;
    public boolean monday;
    public boolean tuesday;
    public boolean wednesday;
    public boolean thursday;
    public boolean friday;
    public boolean saturday;
    public boolean sunday;

    /**
     * True only when all seven flags are set, so a Monday-to-Friday schedule gives false. The time
     * span plays no part.
     */
    public boolean isAllDays() {
        return monday && tuesday && wednesday && thursday && friday && saturday && sunday;
    }
}
