/*
 * Plain mutable holder of public fields with no behaviour; minLevel, maxLevel, level, rank and
 * priority start at -1, while enabled starts false and sequence starts null.
 */
package app.model2;

import java.util.List;

import app.connection.ConnectionType;

public class StatusRecord {

    public String name;
    public List<String> tags;
    public String label;
    public String value;
    public String summary;
    public int minLevel = -1;
    public int maxLevel = -1;
    public int level = -1;
    public int count;
    public ConnectionType details;
    public Integer rank = -1;
    public Integer priority = -1;
    public Long sequence;
    public long lastSeen;
    public long firstSeen;
    public boolean enabled = false;

}
