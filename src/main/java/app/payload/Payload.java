package app.payload;

import org.json.JSONObject;

public class Payload {
    public byte[] data;
    public String label;
    public JSONObject json;
    public Long timestamp;
    public int kind;
    public boolean synced = false;

    public Payload() {
    }

    /**
     * Unboxes the Long timestamp, so it must be set first; the no-arg constructor leaves it null
     * and this call then throws.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public Payload(Long timestamp, int kind, String label, JSONObject json) {
        this.timestamp = timestamp;
        this.kind = kind;
        this.label = label;
        this.json = json;
    }

    public Payload(Long timestamp, int kind, String label, JSONObject json, byte[] data) {
        this.timestamp = timestamp;
        this.kind = kind;
        this.label = label;
        this.json = json;
        this.data = data;
    }
}
