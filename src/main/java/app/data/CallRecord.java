/*
 * Holds one call-log row; contactId is boxed, so a call with no linked contact can carry null.
 */
package app.data;

/**
 * A call in the child device's call log.
 */
public class CallRecord {
    public long id;
    public long deviceId;
    public Long contactId;
    public String creationTime;
    public String number;
    public String startedTime;
    public String contactName;
    public String technology;
    public long duration;
    public CallType type;

    /** The call log's types with their stored codes. */
    public enum CallType {
        INCALL(1),
        OUTCALL(2),
        MISSED(3),
        INVOICE(4);

        /**
         * The code stored for the type; for example, MISSED has 3.
         */
        public final int code;

        CallType(int code) {
            this.code = code;
        }
    }
}
