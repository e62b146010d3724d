/*
 * Holds one place row: its center as latitude and longitude, its radius as an int and an optional
 * image as bytes.
 */
package app.data;

/**
 * A place (Waypoint row) with its radius.
 */
public class WaypointRecord {
    public long id;
    public long accountId;
    public String creationTime;
    public String lastModificationTime;
    public String name;
    public String address;
    public String deletionTime;
    public double latitude;
    public double longitude;
    public int radius;
    public byte[] image;
}
