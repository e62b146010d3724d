/*
 * Holds one request as an id, an integer method code, a path, a JSON parameter object and, when
 * given, an image byte array. The two full constructors assign these fields directly. The no-arg
 * one leaves every field at its default, so id stays null.
 */
package app.payload;

import org.json.JSONObject;

public class RequestRecord {
    public byte[] image;
    public String path;
    public JSONObject parameter;
    public Long id;
    public int method;
    /**
     * No constructor sets this flag, so every new record starts as not processing.
     */
    public boolean processing = false;

    public RequestRecord() {
    }

    /**
     * Unboxes the Long id, so it must be set first; the no-arg constructor leaves it null
     * and this call then throws.
     */
    public long getId() {
        return id;
    }

    public RequestRecord(Long id, int method, String path, JSONObject parameter) {
        this.id = id;
        this.method = method;
        this.path = path;
        this.parameter = parameter;
    }

    public RequestRecord(Long id, int method, String path, JSONObject parameter, byte[] image) {
        this.id = id;
        this.method = method;
        this.path = path;
        this.parameter = parameter;
        this.image = image;
    }
}
