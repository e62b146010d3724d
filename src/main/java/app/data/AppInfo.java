/*
 * Carries an app's descriptive fields as stored in the Application table; ApplicationRecord keeps
 * one in its info field.
 */
package app.data;

/**
 * An installed app as the child device reports it.
 */
public class AppInfo {
    public String appIdentifier;
    public String name;
    public String installationTime;
    public String permissions;
    public String installationSource;
    public String version;
    public String lastUpdatedTime;
    public String hash;
    public String extraInfo;
    public String hashMd5;
    public byte[] image;
}
