/*
 * Lists three usage stats sources, each with a fixed integer code.
 */
package app.stats;

public enum UsageStatsType {
    NONE(0),
    NETWORK_STATS(1),
    TRAFFIC_STATS(2);

    public int code;

    UsageStatsType(int code) {
        this.code = code;
    }
}
