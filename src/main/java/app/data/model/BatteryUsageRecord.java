/*
 * Holds one battery reading; chargingRatePerMinute and interval are boxed and can be null.
 */
package app.data.model;

/**
 * A battery sample (BatteryUsage row): percent, charging and its rate.
 */
public class BatteryUsageRecord {
    public Long id;
    public Long deviceId;
    public String creationTime;
    public String localTime;
    public int value;
    public boolean charging;
    public Float chargingRatePerMinute;
    public Long interval;
}
