/*
 * Plain data for one call-log row, holding display strings already formatted and the call type
 * that selects label, color and icon.
 */
package app.list;

import app.data.CallRecord.CallType;

public class CallLogItem {

    public String name;

    public String number;

    public CallType callType;

    public String detail;

    public String startTime;

    public String duration;

    public CallLogItem(String name, String number, CallType callType, String detail, String startTime, String duration) {
        this.name = name;
        this.number = number;
        this.callType = callType;
        this.detail = detail;
        this.startTime = startTime;
        this.duration = duration;
    }

    public CallLogItem() {
        // Gives a row built this way a type for the adapter's switch, which throws on null.
        callType = CallType.INCALL;
    }
}
