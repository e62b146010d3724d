/*
 * Holds one Member row, with the image, when there is one, kept as raw bytes.
 */
package app.data;

/**
 * A child (Member row) of the family account.
 */
public class Child {
    public long id;
    public long accountId;
    public String creationTime;
    public String username;
    public String name;
    public String email;
    public String deletionTime;
    public byte[] image;
}
