/*
 * Holds one app-use span, linked to its app by applicationId, with its times as strings.
 */
package app.data;

/**
 * One use of an app (ApplicationUse row): from and thru times.
 */
public class ApplicationUseRecord {
    public long id;
    public long applicationId;
    public String creationTime;
    public String fromDate;
    public String thruDate;
}
