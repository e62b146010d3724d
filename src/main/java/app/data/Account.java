/*
 * Holds one Admin row's fields; the four notification switches are Boolean, so each can also be
 * null.
 */
package app.data;

/**
 * Admin row of the family account: the parent.
 */
public class Account {
    public long id;
    public long accountId;
    public String creationTime;
    public String username;
    public String name;
    public String email;
    public String deletionTime;
    public String telephoneNumber;
    public byte[] image;
    public Boolean emailWaypointNotification;
    public Boolean emailNewsletterNotification;
    public Boolean emailAccountActivityNotification;
    public Boolean reportNotification;
}
