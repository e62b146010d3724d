/*
 * Builds the schema of the local SQLite file family.db: onCreate runs one CREATE TABLE per TABLES
 * entry, then seeds SystemInfo. SQLiteOpenHelper calls onCreate only for a file with no stored
 * schema version. A device that already has the file therefore keeps its old tables when TABLES
 * changes.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the local database that LocalDatabase reads and writes. Device, Member and Admin keep
 * their column order, since they are also read by position.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Nothing in this class assigns it.
     */
    public static DatabaseHelper instance;

    /**
     * Each entry is a table name followed by its column list. onCreate puts "CREATE TABLE " in
     * front of it, so each entry must form a valid statement with that prefix. Ids are INTEGER
     * PRIMARY KEY, which SQLite fills with a new rowid when an insert gives none. RequestQueue
     * adds AUTOINCREMENT, so its ids only grow and are never reused after a delete. SystemInfo and
     * Favicon are keyed by text, so a second plain insert of the same Key or Domain fails.
     * Notification's Pinned and Read, and DataUsage's counters, default to 0 when omitted.
     */
    private static final String[] TABLES = {
        "Location (Id INTEGER PRIMARY KEY, DeviceId INTEGER, CreationTime TEXT, Type TEXT, Latitude REAL, Longitude REAL, LocationTime TEXT, Accuracy REAL, WaypointId INTEGER)",
        "Application (Id INTEGER PRIMARY KEY, DeviceId INTEGER, CreationTime TEXT, LastModificationTime TEXT, AppIdentifier TEXT, Name TEXT, Image BLOB, InstallationTime TEXT, DeletionTime TEXT, Blocked INTEGER, BlockedRange TEXT, BlockedLimitHours INTEGER, Permissions TEXT, InstallationSource TEXT, Version TEXT, LastUpdatedTime TEXT, Hash TEXT, ExtraInfo TEXT, System INTEGER, Malicious INTEGER, HashMD5 TEXT)",
        "ApplicationUse (Id INTEGER PRIMARY KEY, ApplicationId INTEGER, CreationTime TEXT, FromDate TEXT, ThruDate TEXT)",
        "CallLog (Id INTEGER PRIMARY KEY, DeviceId INTEGER, ContactId INTEGER, CreationTime TEXT, Type TEXT, Number TEXT, StartedTime TEXT, Duration INTEGER, ContactName TEXT, Technology TEXT)",
        "Contact (Id INTEGER PRIMARY KEY, DeviceId INTEGER, CreationTime TEXT, LastModificationTime TEXT, ContactIdentifier TEXT, Image BLOB, Content TEXT, DeletionTime TEXT)",
        "ContactSnapshot (Id INTEGER PRIMARY KEY)",
        "ApplicationDataUsageSnapshot (Id INTEGER PRIMARY KEY, AppIdentifier TEXT, FromTime TEXT, ToTime TEXT, Downloaded INTEGER, Uploaded INTEGER, DownloadedBackground INTEGER, UploadedBackground INTEGER, Source TEXT, SourceInfo TEXT)",
        "DeviceDataUsageSnapshot (Id INTEGER PRIMARY KEY, FromTime TEXT, ToTime TEXT, Downloaded INTEGER, Uploaded INTEGER, Source TEXT, SourceInfo TEXT)",
        "Waypoint (Id INTEGER PRIMARY KEY, AccountId INTEGER, CreationTime TEXT, LastModificationTime TEXT, Name TEXT, Address TEXT, Latitude REAL, Longitude REAL, DeletionTime TEXT, Radius INTEGER, Image BLOB)",
        "Device (Id INTEGER PRIMARY KEY, AdminId INTEGER, MemberId INTEGER, UserAgentId INTEGER, UserAgentPlatform TEXT, UserAgentProduct TEXT, UserAgentVersion TEXT, CreationTime TEXT, LastModificationTime TEXT, DeviceIdentifier TEXT, Name TEXT, OS TEXT, TelephoneNumber TEXT, DeletionTime TEXT, WipeTime TEXT, WaypointIdReached INTEGER, Brand TEXT, SecurityPatch TEXT, Imei TEXT, MacAddress TEXT, RamMemory INTEGER, InternalStorage INTEGER, ExternalStorageSlot INTEGER, ExternalStorage INTEGER, SimCard INTEGER, Carrier TEXT, DualSim INTEGER, DualTelephoneNumber TEXT, DualCarrier TEXT, LastBoot TEXT, Cpu TEXT, Blocked INTEGER, AppleMDMEnrolled INTEGER, BlockedRange TEXT, BlockedData TEXT, BlockedLimitHour INTEGER, Rooted INTEGER, BlockedByEvent INTEGER)",
        "DeviceNetwork (Id INTEGER PRIMARY KEY, DeviceId INTEGER, CreationTime TEXT, LastModificationTime TEXT, TelephoneNumber TEXT, SimCarrier TEXT, SimMCC TEXT, SimMNC TEXT, UsedCarrier TEXT, UsedMCC TEXT, UsedMNC TEXT, IsRoaming INTEGER, DualTelephoneNumber TEXT, DualSimCarrier TEXT, DualSimMCC TEXT, DualSimMNC TEXT, DualUsedCarrier TEXT, DualUsedMCC TEXT, DualUsedMNC TEXT, DualIsRoaming INTEGER, IccId TEXT, DualSimICC TEXT, SimZone TEXT, DualSimZone TEXT, CarrierSettingsVersion TEXT)",
        "DeviceHardware (Id INTEGER PRIMARY KEY, DeviceId INTEGER, CreationTime TEXT, LastModificationTime TEXT, Cpu TEXT, Ram INTEGER, InternalStorage INTEGER, ExternalStorage INTEGER, Sim INTEGER, Imei TEXT, Udid TEXT, Meid TEXT, SerialNumber TEXT, MacAddress TEXT, BluetoothMacAddress TEXT, BatteryHealth TEXT, ModemFirmwareVersion TEXT, CellularTechnology TEXT)",
        "Admin (Id INTEGER PRIMARY KEY, AccountId INTEGER, CreationTime TEXT, Username TEXT, Name TEXT, Email TEXT, DeletionTime TEXT, Image BLOB, TelephoneNumber TEXT, EmailWaypointNotification INTEGER, EmailNewsletterNotification INTEGER, EmailAccountActivityNotification INTEGER, ReportNotification INTEGER)",
        "Member (Id INTEGER PRIMARY KEY, AccountId INTEGER, CreationTime TEXT, Username TEXT, Name TEXT, Email TEXT, DeletionTime TEXT, Image BLOB, TelephoneNumber TEXT, EmailWaypointNotification INTEGER, EmailNewsletterNotification INTEGER, EmailAccountActivityNotification INTEGER, ReportNotification INTEGER)",
        "WebActivity (Id INTEGER PRIMARY KEY, DeviceId INTEGER, CreationTime TEXT, Title TEXT, Url TEXT, FaviconUrl TEXT, Domain TEXT, ApplicationId INTEGER, Blocked INTEGER)",
        "DeviceConfiguration (Id INTEGER PRIMARY KEY, DeviceId INTEGER, Key TEXT, Value TEXT, LastModificationTime TEXT, DeletionTime TEXT, ShowNotification INTEGER)",
        "SystemInfo (Key TEXT PRIMARY KEY, Value TEXT)",
        "BlockSchedule (Id INTEGER PRIMARY KEY, AccountId INTEGER, CreationTime TEXT, Name TEXT, FromTime INTEGER, ToTime INTEGER, Monday INTEGER, Tuesday INTEGER, Wednesday INTEGER, Thursday INTEGER, Friday INTEGER, Saturday INTEGER, Sunday INTEGER, DeletionTime TEXT)",
        "Notification (Id INTEGER PRIMARY KEY, DeviceId INTEGER, ResourceId INTEGER, Type TEXT, EventTime INTEGER, Info TEXT, Pinned INTEGER DEFAULT 0, Read INTEGER DEFAULT 0, DeletionTime TEXT, Category TEXT, Severity TEXT, Archived INTEGER, NotificationInfo TEXT)",
        "Rule (Id INTEGER PRIMARY KEY, Key TEXT, Info TEXT, Severity TEXT, Action TEXT, DeletionTime TEXT, CreationTime TEXT, NotificationInfo TEXT)",
        "Wifi (Id INTEGER PRIMARY KEY, CreationTime TEXT, LastModificationTime TEXT, BSSID TEXT, GatewayMac TEXT, SSID TEXT, HiddenSSID INTEGER, Security TEXT, Status TEXT, Reason TEXT)",
        "BatteryUsage (Id INTEGER PRIMARY KEY, DeviceId INTEGER, CreationTime TEXT, LocalTime TEXT, Value INTEGER, Charging INTEGER, ChargingRatePerMinute REAL, Interval INTEGER)",
        "SystemNotification (Id INTEGER PRIMARY KEY)",
        "DataUsage (Id INTEGER PRIMARY KEY, AppIdentifier TEXT, Downloaded INTEGER DEFAULT 0, Uploaded INTEGER DEFAULT 0, DownloadedBackground INTEGER DEFAULT 0, UploadedBackground INTEGER DEFAULT 0, FromTime TEXT, ToTime TEXT, Source TEXT, SourceInfo TEXT)",
        "Survey (Id INTEGER PRIMARY KEY, Title TEXT, Alias TEXT, Type TEXT, Options TEXT, DeletionTime TEXT)",
        "RequestQueue (Id INTEGER PRIMARY KEY AUTOINCREMENT, Method INTEGER, Path TEXT, Parameter TEXT, Processing INTEGER, Image BLOB)",
        "Favicon (Domain TEXT PRIMARY KEY, Image BLOB)",
    };

    public DatabaseHelper(Context context) {
        // Opening is lazy: SQLiteOpenHelper creates or opens family.db on the first
        // getReadableDatabase or getWritableDatabase call, not here. Version 1 is written into the
        // file after onCreate; raising it makes the helper call onUpgrade instead for files that
        // already exist.
        super(context, "family.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction. If any statement throws, every
        // table created so far is rolled back and the version stays unset, so onCreate runs again
        // from scratch on the next open.
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table);
        }
        // Both SystemInfo keys exist from creation with NULL values. Since Key is the primary key,
        // writes to them must update or replace these rows; a plain insert of either key would
        // fail.
        db.execSQL("INSERT INTO SystemInfo (Key, Value) VALUES ('SyncTime', NULL), ('SyncTimeDoze', NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
