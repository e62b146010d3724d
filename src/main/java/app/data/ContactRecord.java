/*
 * Holds one contact row; its details sit in the content string and its image in raw bytes.
 */
package app.data;

/**
 * A contact on the child device.
 */
public class ContactRecord {
    public long id;
    public long deviceId;
    public String creationTime;
    public String lastModificationTime;
    public String contactIdentifier;
    public String content;
    public String deletionTime;
    public byte[] image;
}
