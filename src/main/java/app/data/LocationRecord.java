/*
 * Holds one position fix; waypointId is boxed and can be null when the fix has no waypoint.
 */
package app.data;

/**
 * A reported location; type 1 first trace, 2 trace, 3 leave, 4 reach, 5 emergency.
 */
public class LocationRecord {
    public long id;
    public long deviceId;
    public String creationTime;
    public String locationTime;
    public int type;
    public double latitude;
    public double longitude;
    public float accuracy;
    public Long waypointId;
}
