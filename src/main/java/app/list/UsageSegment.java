/*
 * One usage period of an app as display strings: start time and duration.
 */
package app.list;

public class UsageSegment {

    public String startTime;

    public String duration;

    public UsageSegment(String startTime, String duration) {
        this.startTime = startTime;
        this.duration = duration;
    }
}
