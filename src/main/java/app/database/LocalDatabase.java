/*
 * Keeps the app's local SQLite store and converts between its rows and the app's record objects,
 * all through static methods. Every access goes through one shared SQLiteDatabase handle.
 * openDatabase opens it for the first reference and closeDatabase closes it when the reference
 * count returns to zero, so nested calls reuse the same connection. Compiled statements are cached
 * in static fields on first use and dropped when the connection closes. The save* methods run one
 * transaction. For each item they check whether its Id exists and then call the matching insert*
 * or update* method, which takes and releases a nested reference inside that transaction. The
 * read* helpers turn a positioned Cursor into a record by fixed column positions.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.AppInfo;
import app.data.Account;
import app.data.CallRecord;
import app.data.ApplicationRecord;
import app.data.ContactRecord;
import app.data.WifiRecord;
import app.data.WaypointRecord;
import app.data.Child;
import app.data.LocationRecord;
import app.data.DeviceConfigurationRecord;
import app.data.ApplicationUseRecord;
import app.data.BlockScheduleRecord;
import app.data.WebActivityRecord;

import app.connection.ConnectionType;
import app.crash.CrashReporter;
import app.data.model.DeviceHardware;
import app.data.model.DeviceRecord;
import app.data.model.BatteryUsageRecord;
import app.data.DeviceNetwork;
import app.payload.RequestRecord;
import encoding.LocalDatabaseHelpers;
import model.NotificationRecord;
import datausage.ApplicationDataUsage;
import rules.RuleRecord;
import usage.DataUsageSnapshot;
import survey.SurveyRecord;
import util.BitFlags;

/**
 * Has no instance state: the connection, its reference count, the cached statements and the column
 * lists are all static, so every caller in the process shares them.
 */
public class LocalDatabase {

    /**
     * The one connection used by every method. It is only usable while openCount is above zero.
     * After the last closeDatabase it still refers to the closed database until the next
     * openDatabase assigns a new one.
     */
    public static SQLiteDatabase database;
    /**
     * Counts nested references to the connection. openDatabase increments it and opens on the step
     * from 0 to 1. closeDatabase decrements it and closes on the step from 1 to 0. Each
     * openDatabase needs exactly one closeDatabase. Example: saveAdmins opens (count 1),
     * updateAdmin opens (2) and closes (1), so the connection and its open transaction survive the
     * nested call.
     */
    public static AtomicInteger openCount = new AtomicInteger();

    /**
     * Compiled statements are cached per connection. Each is compiled on first use after the
     * database opens, and closeDatabase sets it back to null. A statement belongs to the
     * connection it was compiled on, so it has to be compiled again for the next one.
     */
    public static SQLiteStatement locationInsertStatement = null;

    public static SQLiteStatement applicationCountStatement = null;

    public static SQLiteStatement applicationUpdateStatement = null;

    public static SQLiteStatement applicationInsertStatement = null;

    public static SQLiteStatement applicationUseInsertStatement = null;

    public static SQLiteStatement callLogInsertStatement = null;

    public static SQLiteStatement ruleCountStatement = null;

    public static SQLiteStatement contactInsertStatement = null;

    public static SQLiteStatement webActivityInsertStatement = null;

    public static SQLiteStatement waypointInsertStatement = null;
    public static SQLiteStatement waypointUpdateStatement = null;
    public static SQLiteStatement waypointCountStatement = null;

    public static SQLiteStatement memberInsertStatement = null;
    public static SQLiteStatement memberUpdateStatement = null;
    public static SQLiteStatement memberCountStatement = null;

    public static SQLiteStatement adminInsertStatement = null;
    public static SQLiteStatement adminUpdateStatement = null;
    public static SQLiteStatement adminCountStatement = null;

    public static SQLiteStatement deviceInsertStatement = null;
    public static SQLiteStatement deviceUpdateStatement = null;
    public static SQLiteStatement deviceCountStatement = null;

    public static SQLiteStatement deviceConfigurationInsertStatement = null;
    public static SQLiteStatement deviceConfigurationUpdateStatement = null;
    public static SQLiteStatement deviceConfigurationCountStatement = null;

    public static SQLiteStatement deviceNetworkCountStatement = null;
    public static SQLiteStatement deviceNetworkUpdateStatement = null;
    public static SQLiteStatement deviceNetworkInsertStatement = null;

    public static SQLiteStatement deviceHardwareCountStatement = null;
    public static SQLiteStatement deviceHardwareUpdateStatement = null;
    public static SQLiteStatement deviceHardwareInsertStatement = null;

    public static SQLiteStatement requestQueueInsertStatement = null;
    public static SQLiteStatement requestQueueUpdateStatement = null;

    public static SQLiteStatement blockScheduleCountStatement = null;

    public static SQLiteStatement unusedStatement = null;

    public static SQLiteStatement ruleUpdateStatement = null;
    public static SQLiteStatement ruleInsertStatement = null;

    public static SQLiteStatement unusedStatement2 = null;

    public static SQLiteStatement wifiUpdateStatement = null;
    public static SQLiteStatement wifiInsertStatement = null;

    // Not reset by closeDatabase
    public static SQLiteStatement unreleasedStatement = null;

    public static SQLiteStatement unusedStatement3 = null;

    /**
     * The reader methods index into query results built from these arrays by position. The order
     * is therefore a contract with readLocation: Type at 3, Accuracy at 7, WaypointId at 8.
     * Inserting or moving a name shifts every index after it.
     */
    public static String[] locationColumns = {"Id", "DeviceId", "CreationTime", "Type", "Latitude", "Longitude", "LocationTime", "Accuracy","WaypointId"};

    /**
     * readApplication is called on cursors built from this array and reads them by index, for
     * example Blocked at 9, System at 18 and HashMD5 at 20. A new column belongs at the end so
     * those indices stay valid. The insert and update SQL name their columns, so they do not
     * depend on this order.
     */
    public static String[] applicationColumns = {"Id", "DeviceId", "CreationTime", "LastModificationTime", "AppIdentifier", "Name", "Image", "InstallationTime", "DeletionTime", "Blocked", "BlockedRange", "BlockedLimitHours", "Permissions", "InstallationSource", "Version", "LastUpdatedTime", "Hash", "ExtraInfo", "System", "Malicious", "HashMD5"};

    public static String[] applicationUseColumns = {"Id", "ApplicationId", "CreationTime", "FromDate", "ThruDate"};

    public static String[] callLogColumns = {"Id", "DeviceId", "ContactId", "CreationTime", "Type", "Number", "StartedTime", "Duration", "ContactName", "Technology"};

    /**
     * getWebActivityRecordsForDateAndDevice reads Title from 3 and Url from 4 by this order. The
     * insert SQL in saveWebActivities names Url before Title, which is harmless there because that
     * statement lists its columns by name.
     */
    public static String[] webActivityColumns = {"Id", "DeviceId", "CreationTime", "Title", "Url", "FaviconUrl", "Domain", "ApplicationId", "Blocked"};

    public static String[] contactColumns = {"Id", "DeviceId", "CreationTime", "LastModificationTime", "ContactIdentifier", "Image", "Content", "DeletionTime"};

    /**
     * readApplicationDataUsageSnapshot expects the four byte counters at 4 to 7, Source at 8 and
     * SourceInfo at 9.
     */
    public static String[] applicationDataUsageSnapshotColumns = {"Id", "AppIdentifier", "FromTime", "ToTime", "Downloaded", "Uploaded", "DownloadedBackground", "UploadedBackground", "Source", "SourceInfo"};

    /**
     * readDeviceDataUsageSnapshot expects the two counters at 3 and 4, Source at 5 and SourceInfo
     * at 6.
     */
    public static String[] deviceDataUsageSnapshotColumns = {"Id", "FromTime", "ToTime", "Downloaded", "Uploaded", "Source", "SourceInfo"};

    /**
     * readWaypoint expects Latitude and Longitude at 6 and 7, Radius at 9 and Image at 10.
     */
    public static String[] waypointColumns = {"Id", "AccountId", "CreationTime", "LastModificationTime", "Name", "Address", "Latitude", "Longitude", "DeletionTime", "Radius", "Image"};

    public static String[] memberColumns = {"Id", "AccountId", "CreationTime", "Username", "Name", "Email", "DeletionTime", "Image", "TelephoneNumber", "EmailWaypointNotification", "EmailNewsletterNotification", "EmailAccountActivityNotification", "ReportNotification"};

    /**
     * readDevice reads by position. It is also used on SELECT * queries, where positions come from
     * the Device table's own column order, so that order and this array must agree. Several listed
     * columns, such as TelephoneNumber at 12 and those from 18 to 30, are never copied into
     * DeviceRecord.
     */
    public static String[] deviceColumns = {"Id", "AdminId", "MemberId", "UserAgentId", "UserAgentPlatform", "UserAgentProduct", "UserAgentVersion", "CreationTime", "LastModificationTime", "DeviceIdentifier", "Name", "OS", "TelephoneNumber", "DeletionTime", "WipeTime", "WaypointIdReached", "Brand",  "SecurityPatch", "Imei", "MacAddress", "RamMemory", "InternalStorage", "ExternalStorageSlot", "ExternalStorage", "SimCard", "Carrier", "DualSim", "DualTelephoneNumber", "DualCarrier", "LastBoot", "Cpu", "Blocked", "AppleMDMEnrolled",  "BlockedRange", "BlockedData", "BlockedLimitHour", "Rooted", "BlockedByEvent"};

    /**
     * readDeviceConfiguration expects Key at 2, Value at 3 and ShowNotification at 6.
     */
    public static String[] deviceConfigurationColumns = {"Id", "DeviceId", "Key", "Value", "LastModificationTime", "DeletionTime", "ShowNotification"};

    /**
     * getDeviceNetwork reads this array by index up to DualSimZone at 23. CarrierSettingsVersion
     * is written by the insert and update SQL but is absent here, so it is not read back.
     */
    public static String[] deviceNetworkColumns = {"Id", "DeviceId", "CreationTime", "LastModificationTime", "TelephoneNumber", "SimCarrier", "SimMCC", "SimMNC", "UsedCarrier", "UsedMCC", "UsedMNC", "IsRoaming", "DualTelephoneNumber", "DualSimCarrier", "DualSimMCC", "DualSimMNC", "DualUsedCarrier", "DualUsedMCC", "DualUsedMNC", "DualIsRoaming", "IccId", "DualSimICC", "SimZone", "DualSimZone"};

    public static String[] deviceHardwareColumns = {"Id", "DeviceId", "CreationTime", "LastModificationTime", "Cpu", "Ram", "InternalStorage", "ExternalStorage", "Sim", "Imei", "Udid", "Meid", "SerialNumber", "MacAddress", "BluetoothMacAddress", "BatteryHealth", "ModemFirmwareVersion", "CellularTechnology"};

    /**
     * readRequest expects Method at 1, Parameter (JSON text) at 3, Processing at 4 and Image at 5.
     */
    public static String[] requestQueueColumns = {"Id", "Method", "Path", "Parameter", "Processing", "Image"};

    /**
     * readBlockSchedule expects FromTime and ToTime at 4 and 5, the seven day flags from Monday at
     * 6 to Sunday at 12, and DeletionTime at 13.
     */
    public static String[] blockScheduleColumns = {"Id", "AccountId", "CreationTime", "Name", "FromTime", "ToTime", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday", "DeletionTime"};

    /**
     * readNotification parses Info at 5 and NotificationInfo at 12 as JSON text. Pinned, Read and
     * Archived sit at 6, 7 and 11.
     */
    public static String[] notificationColumns = {"Id", "DeviceId", "ResourceId", "Type", "EventTime", "Info", "Pinned", "Read", "DeletionTime", "Category", "Severity", "Archived", "NotificationInfo"};

    /**
     * readRule parses Action at 4 and NotificationInfo at 7 as JSON.
     */
    public static String[] ruleColumns = {"Id", "Key", "Info", "Severity", "Action", "DeletionTime", "CreationTime", "NotificationInfo"};

    /**
     * getWifisByStatus reads these columns by index, with HiddenSSID at 6 as a nullable 1/0 flag.
     */
    public static String[] wifiColumns = {"Id", "CreationTime", "LastModificationTime", "BSSID", "GatewayMac", "SSID",  "HiddenSSID",  "Security","Status", "Reason"};

    public static String[] batteryUsageColumns = {"Id", "DeviceId", "CreationTime", "LocalTime", "Value", "Charging", "ChargingRatePerMinute", "Interval"};

    /**
     * Removes one queued request by Id. delete returns the number of rows removed, so an unknown
     * Id gives false.
     */
    public static boolean deleteRequest(Context context, long requestId) {
        openDatabase(context);
        boolean success = database.delete("RequestQueue", "Id = ?", new String[]{String.valueOf(requestId)}) != 0;
        closeDatabase();

        return success;
    }

    /**
     * Inserts one Member row with the cached statement. Id, AccountId, CreationTime, Username and
     * Name are bound without a null check, and bindString rejects null, so those fields must be
     * set. Email, DeletionTime and Image become NULL when absent. The member columns from
     * TelephoneNumber onward are not part of this insert and take the table's defaults.
     */
    public static boolean insertMember(Context context, Child member) {
        openDatabase(context);
        // Compiled lazily. closeDatabase resets the field, so the first insert after a reopen
        // compiles it again on the new connection.
        if (memberInsertStatement == null) {
            memberInsertStatement = database.compileStatement("INSERT INTO Member (Id, AccountId, CreationTime, Username, Name, Email, DeletionTime, Image) VALUES (?,?,?,?,?,?,?,?)");
        }
        // Drops the previous member's values so nothing from the last call is carried into this
        // row.
        memberInsertStatement.clearBindings();
        memberInsertStatement.bindLong(1, member.id);
        memberInsertStatement.bindLong(2, member.accountId);
        memberInsertStatement.bindString(3, member.creationTime);
        memberInsertStatement.bindString(4, member.username);
        memberInsertStatement.bindString(5, member.name);
        if (member.email != null) {
            memberInsertStatement.bindString(6, member.email);
        }
        else {
            memberInsertStatement.bindNull(6);
        }
        if (member.deletionTime != null) {
            memberInsertStatement.bindString(7, member.deletionTime);
        }
        else {
            memberInsertStatement.bindNull(7);
        }
        if (member.image != null) {
            memberInsertStatement.bindBlob(8, member.image);
        }
        else {
            memberInsertStatement.bindNull(8);
        }
        // executeInsert returns the new row id, so any positive id counts as success. A
        // SQLiteException, including a constraint violation on a duplicate key, is caught below
        // and reported as false, which lets saveMembers go on with the next item.
        boolean result = false;
        try {
            if (memberInsertStatement.executeInsert() > 0) {
                result = true;
            }
        }
        catch (SQLiteException e) {
        }
        closeDatabase();
        return result;
    }

    /**
     * Empties the listed tables one statement at a time, without a transaction. An exception
     * partway therefore leaves the tables before it already cleared. cleanDatabases catches that
     * SQLException.
     */
    public static void clearAllTables(Context context) {
        openDatabase(context);
        database.execSQL("delete from RequestQueue");
        database.execSQL("delete from Location");
        database.execSQL("delete from Application");
        database.execSQL("delete from ApplicationUse");
        database.execSQL("delete from CallLog");
        database.execSQL("delete from Contact");
        database.execSQL("delete from ContactSnapshot");
        database.execSQL("delete from ApplicationDataUsageSnapshot");
        database.execSQL("delete from DeviceDataUsageSnapshot");
        database.execSQL("delete from Waypoint");
        database.execSQL("delete from Device");
        database.execSQL("delete from DeviceNetwork");
        database.execSQL("delete from DeviceHardware");
        database.execSQL("delete from Admin");
        database.execSQL("delete from Member");
        database.execSQL("delete from WebActivity");
        database.execSQL("delete from DeviceConfiguration");
        // SystemInfo rows are kept and only their values are nulled. updateSyncTime and
        // updateSyncTimeDoze only update existing key rows and never insert them, so the rows must
        // still exist. The Favicon table is not in this list, so cached icons survive a clear.
        database.execSQL("update SystemInfo set Value = null");
        database.execSQL("delete from BlockSchedule");
        database.execSQL("delete from Notification");
        database.execSQL("delete from Rule");
        database.execSQL("delete from Wifi");
        database.execSQL("delete from BatteryUsage");
        database.execSQL("delete from SystemNotification");
        database.execSQL("delete from DataUsage");
        database.execSQL("delete from Survey");
        closeDatabase();
    }

    /**
     * Builds the row with ContentValues, so an optional field left null is not sent at all and the
     * column takes its table default instead of an explicit NULL. Id and Read are never supplied
     * here. info and notificationInfo are stored as JSON text, which readNotification parses back.
     * The values are built before openDatabase, so the connection is held only for the insert.
     */
    public static boolean insertNotification(Context context, NotificationRecord notification) {
        ContentValues values = new ContentValues();
        values.put("DeviceId", notification.deviceId);
        values.put("ResourceId", notification.resourceId);
        values.put("Type", notification.type);
        values.put("EventTime", notification.eventTime);
        if (notification.info != null) {
            values.put("Info", notification.info.toString());
        }
        if (notification.pinned != null) {
            values.put("Pinned", notification.pinned);
        }
        if (notification.deletionTime != null) {
            values.put("DeletionTime", notification.deletionTime);
        }

        if (notification.category != null) {
            values.put("Category", notification.category);
        }
        if (notification.severity != null) {
            values.put("Severity", notification.severity);
        }
        if (notification.archived != null) {
            values.put("Archived", notification.archived);
        }
        if (notification.notificationInfo != null) {
            values.put("NotificationInfo", notification.notificationInfo.toString());
        }
        openDatabase(context);

        long rowsAffected = database.insert("Notification", null, values);
        closeDatabase();

        // insert returns the new row id, or -1 when SQLite rejects the row, so a positive result
        // means the row was stored.
        return rowsAffected > 0;
    }

    /**
     * Finds the admin that owns a device. The WHERE on d.Id removes rows with no matching device,
     * so the LEFT JOIN acts like an inner join. Admin columns come first in SELECT *, so
     * readAdmin's positions 0 to 12 read the admin's fields and not the device's. Returns null
     * when the device is unknown or has no admin.
     */
    public static Account getAdminByDeviceId(Context context, long deviceId) {

        openDatabase(context);
        String query = "SELECT * FROM Admin m LEFT JOIN Device d ON m.Id=d.AdminId WHERE d.Id= ?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(deviceId)});
        Account item = cursor.moveToFirst() ? readAdmin(cursor) : null;
        cursor.close();
        closeDatabase();
        return item;
    }

    /**
     * Upserts each admin by Id. An existing Id goes through updateAdmin and a new one through
     * insertAdmin. Both helpers take a nested reference, which keeps the same connection and so
     * the same transaction. The result is true if at least one row was written, so an empty list
     * returns false. The helpers swallow SQLite errors, so one failing row does not roll back the
     * others.
     */
    public static boolean saveAdmins(Context context, List<Account> list) {
        boolean result = false;
        openDatabase(context);
        // The transaction starts before anything is read, so every existence check and write in
        // the loop is part of it. endTransaction in the finally block rolls the batch back if the
        // loop throws.
        database.beginTransaction();
        if (adminCountStatement == null) {
            adminCountStatement = database.compileStatement("SELECT COUNT(1) FROM Admin WHERE Id = ?");
        }

        try {
            for (Account item : list) {
                adminCountStatement.clearBindings();
                adminCountStatement.bindLong(1, item.id);
                // COUNT(1) always yields exactly one row, so simpleQueryForLong has a value even
                // when the Id is absent (it returns 0).
                boolean exists = adminCountStatement.simpleQueryForLong() > 0;
                if (exists) {
                    if (updateAdmin(context, item)) {
                        result = true;
                    }
                } else {
                    if (insertAdmin(context, item)) {
                        result = true;
                    }
                }
            }
            // Reached only when the whole loop completes. An exception skips it, and
            // endTransaction then rolls back every row written in this batch.
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
        }
        closeDatabase();
        return result;
    }

    /**
     * Returns every snapshot row in table order. It queries the shared handle directly, so the
     * database must be open on entry. The closeDatabase at the end gives back one reference.
     */
    public static List<ApplicationDataUsage> getApplicationDataUsageSnapshots(Context context) {
        ArrayList<ApplicationDataUsage> list = LocalDatabaseHelpers.prepareList(context);
        Cursor cursor = database.query("ApplicationDataUsageSnapshot", applicationDataUsageSnapshotColumns, null, null, null, null, null);
        while(cursor.moveToNext()) {
            ApplicationDataUsage item = readApplicationDataUsageSnapshot(cursor);
            list.add(item);
        }
        cursor.close();
        closeDatabase();
        return list;
    }

    /**
     * Upserts applications by Id inside one transaction. A constraint failure on insert is sent to
     * the crash reporter and the loop moves on, so one duplicate neither stops nor rolls back the
     * batch. Other exceptions thrown by updateApplication or insertApplication are not caught
     * here. They skip setTransactionSuccessful, and the whole batch rolls back.
     */
    public static boolean saveApplications(Context context, List<ApplicationRecord> list) {
        boolean result = false;
        openDatabase(context);
        database.beginTransaction();
        if (applicationCountStatement == null) {
            applicationCountStatement = database.compileStatement("SELECT COUNT(1) FROM Application WHERE Id = ?");
        }

        try {
            for (ApplicationRecord item : list) {
                // A fresh count statement is compiled on every pass and stored in the shared
                // field, replacing the one compiled above the loop.
                applicationCountStatement = database.compileStatement("SELECT COUNT(1) FROM Application WHERE Id = ?");
                applicationCountStatement.clearBindings();
                applicationCountStatement.bindLong(1, item.id);
                boolean exists = applicationCountStatement.simpleQueryForLong() != 0;
                if (exists) {
                    // Compiling into applicationUpdateStatement here means updateApplication finds
                    // the field non-null and binds into this statement instead of compiling its
                    // own.
                    applicationUpdateStatement = database.compileStatement("UPDATE Application SET DeviceId = ? ,CreationTime = ? ,LastModificationTime = ? ,AppIdentifier = ? ,Name = ? ,Image = ? ,InstallationTime = ? ,DeletionTime = ? ,Blocked = ? ,BlockedRange = ? ,BlockedLimitHours = ? ,Permissions = ? ,InstallationSource = ? ,Version = ? ,LastUpdatedTime = ? ,Hash = ? ,ExtraInfo = ? ,System = ? ,Malicious = ? ,HashMD5 = ? WHERE Id  = ?");
                    if (updateApplication(context, item)) {
                        result = true;
                    }
                } else {
                    // Same hand-off as for updates: insertApplication sees this statement already
                    // in the field and reuses it.
                    applicationInsertStatement = database.compileStatement("INSERT INTO Application(Id, DeviceId, CreationTime, LastModificationTime, AppIdentifier, Name, Image, InstallationTime, DeletionTime, Blocked, BlockedRange, BlockedLimitHours, Permissions, InstallationSource, Version, LastUpdatedTime, Hash, ExtraInfo, System, Malicious, HashMD5) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                    try {
                        if (insertApplication(context, item)) {
                            result = true;
                        }
                    } catch (SQLiteConstraintException e) {
                        CrashReporter.recordThrowable(context, e.getMessage(), e);
                    }
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        closeDatabase();

        return result;
    }

    /**
     * Returns the rules for one key that have no DeletionTime, in table order. The shared handle
     * must already be open, and one reference is released at the end.
     */
    public static List<RuleRecord> getRulesByKey(Context context, String key) {
        ArrayList<RuleRecord> list = LocalDatabaseHelpers.prepareList(context);
        String whereClause = "Key=? AND DeletionTime IS NULL";
        Cursor cursor = database.query("Rule", ruleColumns, whereClause, new String[]{key}, null, null, null);
        while (cursor.moveToNext()) {
            RuleRecord item = readRule(cursor);
            list.add(item);
        }
        cursor.close();
        closeDatabase();
        return list;
    }

    /**
     * Upserts block schedules by Id in one transaction. The update and insert helpers build
     * ContentValues, so they do not use the cached statements. The result is true if any row was
     * written.
     */
    public static boolean saveBlockSchedules(Context context, List<BlockScheduleRecord> list) {
        boolean result = false;
        openDatabase(context);
        database.beginTransaction();

        try {
            for (BlockScheduleRecord  item: list) {
                // The count statement is compiled again for each item and kept in the shared
                // field.
                blockScheduleCountStatement = database.compileStatement("SELECT COUNT(1) FROM BlockSchedule WHERE Id = ?");
                blockScheduleCountStatement.clearBindings();
                blockScheduleCountStatement.bindLong(1, item.id);
                boolean exists = blockScheduleCountStatement.simpleQueryForLong() != 0;
                if (exists) {
                    if (updateBlockSchedule(context, item)) {
                        result = true;
                    }
                } else {
                    database.compileStatement("INSERT INTO BlockSchedule(Id, AccountId, CreationTime, Name, FromTime, ToTime, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday, DeletionTime) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
                    if (insertBlockSchedule(context, item)) {
                        result = true;
                    }
                }
            }
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
        }
        closeDatabase();

        return result;
    }

    /**
     * Returns the first snapshot for an app and source, or null. With sourceInfo null there is no
     * filter on SourceInfo, so a row with any SourceInfo, NULL included, can match. With a value,
     * only rows with exactly that SourceInfo match. Example: ("pkg", S, null) may return a row
     * whose SourceInfo is "home", while ("pkg", S, "work") would not.
     */
    public static ApplicationDataUsage getApplicationDataUsageSnapshot(Context context, String appIdentifier, String source, String sourceInfo) {
        String whereClause;
        String[] args;
        if(sourceInfo == null) {
            args = new String[]{appIdentifier, source};
            whereClause = "AppIdentifier = ? AND Source = ?";
        }
        else {
            args = new String[]{appIdentifier, source, sourceInfo};
            whereClause = "AppIdentifier = ? AND Source = ? AND SourceInfo = ?";
        }
        ApplicationDataUsage item = null;
        openDatabase(context);
        Cursor cursor = database.query("ApplicationDataUsageSnapshot", applicationDataUsageSnapshotColumns, whereClause, args, null, null, null);
        if(cursor.moveToFirst()) {
            item = readApplicationDataUsageSnapshot(cursor);
        }
        cursor.close();
        closeDatabase();

        return item;
    }

    /**
     * Upserts device configuration entries by Id in one transaction. Unlike the application path,
     * the count statement is compiled once and reused for every item while the connection stays
     * open.
     */
    public static boolean saveDeviceConfigurations(Context context, List<DeviceConfigurationRecord> list) {
        boolean result = false;
        openDatabase(context);
        database.beginTransaction();
        if (deviceConfigurationCountStatement == null) {
            deviceConfigurationCountStatement = database.compileStatement("SELECT COUNT(1) FROM DeviceConfiguration WHERE Id = ?");
        }

        try {
            for (DeviceConfigurationRecord item: list) {
                deviceConfigurationCountStatement.clearBindings();
                deviceConfigurationCountStatement.bindLong(1, item.id);
                boolean exists = deviceConfigurationCountStatement.simpleQueryForLong() > 0;
                if (exists) {
                    // Both helpers catch SQLiteException and return false, so a failed row only
                    // leaves result unchanged and does not roll back the batch.
                    if (updateDeviceConfiguration(context, item))
                        result = true;
                } else {
                    if (insertDeviceConfiguration(context, item))
                        result = true;
                }
            }
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
        }
        closeDatabase();
        return result;
    }

    /**
     * Returns the first live application with this identifier, or null. There is no ORDER BY, so
     * if several live rows share the identifier, which one comes back follows SQLite's row order.
     */
    public static ApplicationRecord getApplicationByIdentifier(Context context, String appIdentifier) {
        ApplicationRecord item = null;
        openDatabase(context);
        Cursor cursor = database.query("Application", applicationColumns, "AppIdentifier = ? AND DeletionTime IS NULL", new String[]{appIdentifier}, null, null, null);
        if (cursor.moveToNext()) {
            item = readApplication(cursor);
        }
        cursor.close();
        closeDatabase();

        return item;
    }

    /**
     * Upserts hardware rows by Id, compiling the count, update and insert statements on each pass
     * for the helpers to reuse. insertDeviceHardware does not catch exceptions, so a failed insert
     * skips setTransactionSuccessful and rolls back the whole batch.
     */
    public static boolean saveDeviceHardwares(Context context, List<DeviceHardware> list) {
        boolean result = false;
        openDatabase(context);
        database.beginTransaction();
        if (deviceHardwareCountStatement == null) {
            deviceHardwareCountStatement = database.compileStatement("SELECT COUNT(1) FROM DeviceHardware WHERE Id = ?");
        }

        try {
            for (DeviceHardware item: list) {
                deviceHardwareCountStatement = database.compileStatement("SELECT COUNT(1) FROM DeviceHardware WHERE Id = ?");
                deviceHardwareCountStatement.clearBindings();
                deviceHardwareCountStatement.bindLong(1, item.id);
                boolean exists = deviceHardwareCountStatement.simpleQueryForLong() > 0;
                if (exists) {
                    deviceHardwareUpdateStatement = database.compileStatement("UPDATE DeviceHardware SET DeviceId = ?, CreationTime = ?, LastModificationTime = ?, Cpu = ?, Ram = ?, InternalStorage = ?, ExternalStorage = ?, Sim = ?, Imei = ?, Udid = ?, Meid = ?, SerialNumber = ?, MacAddress = ?, BluetoothMacAddress = ?, BatteryHealth = ?, ModemFirmwareVersion = ?, CellularTechnology = ? WHERE Id = ?");
                    if(updateDeviceHardware(context, item)) {
                        result = true;
                    }
                } else {
                    deviceHardwareInsertStatement = database.compileStatement("INSERT INTO DeviceHardware (Id, DeviceId, CreationTime, LastModificationTime, Cpu, Ram, InternalStorage, ExternalStorage, Sim, Imei, Udid, Meid, SerialNumber, MacAddress, BluetoothMacAddress, BatteryHealth, ModemFirmwareVersion, CellularTechnology) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                    if(insertDeviceHardware(context, item)) {
                        result = true;
                    }
                }
            }
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
        }
        closeDatabase();
        return result;
    }

    /**
     * Returns the application with this Id only while it is live. A row with a DeletionTime
     * returns null just like a missing one.
     */
    public static ApplicationRecord getApplicationById(Context context, long applicationId) {
        openDatabase(context);
        Cursor cursor = database.query("Application", applicationColumns, "Id = ? AND DeletionTime IS NULL", new String[]{String.valueOf(applicationId)}, null, null, null);
        ApplicationRecord item = null;
        if(cursor.moveToNext()) {
            item = readApplication(cursor);
        }
        cursor.close();
        closeDatabase();
        return item;
    }

    /**
     * Upserts network rows by Id in one transaction. The statements compiled here are stored in
     * the shared fields, and updateDeviceNetwork and insertDeviceNetwork bind into them.
     */
    public static boolean saveDeviceNetworks(Context context, List<DeviceNetwork> list) {
        boolean result = false;
        openDatabase(context);
        database.beginTransaction();
        if (deviceNetworkCountStatement == null) {
            deviceNetworkCountStatement = database.compileStatement("SELECT COUNT(1) FROM DeviceNetwork WHERE Id = ?");
        }

        try {
            for (DeviceNetwork item: list) {
                deviceNetworkCountStatement = database.compileStatement("SELECT COUNT(1) FROM DeviceNetwork WHERE Id = ?");
                deviceNetworkCountStatement.clearBindings();
                deviceNetworkCountStatement.bindLong(1, item.id);
                boolean exists = deviceNetworkCountStatement.simpleQueryForLong() != 0;
                if (exists) {
                    deviceNetworkUpdateStatement = database.compileStatement("UPDATE DeviceNetwork SET DeviceId = ?, CreationTime = ?, LastModificationTime = ?, TelephoneNumber = ?, SimCarrier = ?, SimMCC = ?, SimMNC = ?, UsedCarrier = ?, UsedMCC = ?, UsedMNC = ?, IsRoaming = ?, DualTelephoneNumber = ?, DualSimCarrier = ?, DualSimMCC = ?, DualSimMNC = ?, DualUsedCarrier = ?, DualUsedMCC = ?, DualUsedMNC = ?, DualIsRoaming = ?, CarrierSettingsVersion = ?, IccId = ?, DualSimICC = ?, SimZone = ?, DualSimZone = ? WHERE Id = ?");
                    if (updateDeviceNetwork(context, item)) {
                        result = true;
                    }
                } else {
                    deviceNetworkInsertStatement = database.compileStatement("INSERT INTO DeviceNetwork (Id, DeviceId, CreationTime, LastModificationTime, TelephoneNumber, SimCarrier, SimMCC, SimMNC, UsedCarrier, UsedMCC, UsedMNC, IsRoaming, DualTelephoneNumber, DualSimCarrier, DualSimMCC, DualSimMNC, DualUsedCarrier, DualUsedMCC, DualUsedMNC, DualIsRoaming, CarrierSettingsVersion, IccId, DualSimICC, SimZone, DualSimZone) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                    if (insertDeviceNetwork(context, item)) {
                        result = true;
                    }
                }
            }
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
        }
        closeDatabase();
        return result;
    }

    /**
     * Returns all live applications sorted by name, ignoring case. The shared handle must be open
     * on entry. cleanDatabases treats a non-empty result as leftover data.
     */
    public static List<ApplicationRecord> getApplications(Context context) {
        ArrayList<ApplicationRecord> list = LocalDatabaseHelpers.prepareList(context);
        String whereClause = "DeletionTime IS NULL";
        Cursor cursor = database.query("Application", applicationColumns, whereClause, null, null, null, "Name COLLATE NOCASE ASC");
        while(cursor.moveToNext()) {
            ApplicationRecord item = readApplication(cursor);
            list.add(item);
        }
        cursor.close();
        closeDatabase();
        return list;
    }

    /**
     * Upserts devices by Id in one transaction with a cached count statement. updateDevice and
     * insertDevice swallow SQLite errors, so a bad device only leaves result unchanged.
     */
    public static boolean saveDevices(Context context, List<DeviceRecord> list) {
        boolean result = false;
        openDatabase(context);
        database.beginTransaction();
        if (deviceCountStatement == null) {
            deviceCountStatement = database.compileStatement("SELECT COUNT(1) FROM Device WHERE Id = ?");
        }

        try {
            for (DeviceRecord item: list) {

                deviceCountStatement.clearBindings();
                deviceCountStatement.bindLong(1, item.id);
                boolean exists = deviceCountStatement.simpleQueryForLong() > 0;
                if (exists) {
                    if (updateDevice(context, item))
                        result = true;
                }
                else {
                    if (insertDevice(context, item))
                        result = true;
                }
            }
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
        }
        closeDatabase();
        return result;
    }

    /**
     * Returns one device's live applications sorted by name. The arguments come in the order
     * deviceId then context, unlike most methods here. The shared handle must be open on entry.
     */
    public static List<ApplicationRecord> getApplicationsByDevice(long deviceId, Context context) {
        ArrayList<ApplicationRecord> list = LocalDatabaseHelpers.prepareList(context);
        String whereClause = "DeviceId = ? AND DeletionTime IS NULL";
        Cursor cursor = database.query("Application", applicationColumns, whereClause, new String[]{String.valueOf(deviceId)}, null, null, "Name COLLATE NOCASE ASC");
        while(cursor.moveToNext()) {
            ApplicationRecord item = readApplication(cursor);
            list.add(item);
        }
        cursor.close();
        closeDatabase();
        return list;
    }

    /**
     * Upserts members by Id in one transaction. updateMember and insertMember swallow SQLite
     * errors and return false, so a failed member does not abort the batch.
     */
    public static boolean saveMembers(Context context, List<Child> list) {
        boolean result = false;
        openDatabase(context);
        database.beginTransaction();
        if (memberCountStatement == null) {
            memberCountStatement = database.compileStatement("SELECT COUNT(1) FROM Member WHERE Id = ?");
        }

        try {
            for (Child item: list) {
                memberCountStatement.clearBindings();
                memberCountStatement.bindLong(1, item.id);
                boolean exists = memberCountStatement.simpleQueryForLong() > 0;
                if (exists) {
                    if (updateMember(context, item))
                        result = true;
                }
                else {
                    if (insertMember(context, item))
                        result = true;
                }
            }
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
        }
        closeDatabase();
        return result;
    }

    /**
     * Returns the identifiers of live applications in the same name order as getApplications. Only
     * the AppIdentifier column is selected, so it is read from index 0.
     */
    public static List<String> getApplicationIdentifiers(Context context) {
        ArrayList<String> list = LocalDatabaseHelpers.prepareList(context);
        String whereClause = "DeletionTime IS NULL";
        Cursor cursor = database.query("Application", new String[]{"AppIdentifier"}, whereClause, null, null, null, "Name COLLATE NOCASE ASC");
        while(cursor.moveToNext()) {
            String item = cursor.getString(0);
            list.add(item);
        }
        cursor.close();
        closeDatabase();
        return list;
    }

    /**
     * Upserts waypoints by Id in one transaction. updateWaypoint and insertWaypoint catch
     * SQLiteException, so a failed row only leaves result unchanged.
     */
    public static boolean saveWaypoints(Context context, List<WaypointRecord> list) {
        boolean result = false;
        openDatabase(context);
        database.beginTransaction();
        if (waypointCountStatement == null) {
            waypointCountStatement = database.compileStatement("SELECT COUNT(1) FROM Waypoint WHERE Id = ?");
        }

        try {
            for (WaypointRecord item: list) {
                waypointCountStatement.clearBindings();
                waypointCountStatement.bindLong(1, item.id);
                boolean exists = waypointCountStatement.simpleQueryForLong() > 0;
                if (exists) {
                    if (updateWaypoint(context, item))
                        result = true;
                }
                else {
                    if (insertWaypoint(context, item))
                        result = true;
                }
            }
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
        }
        closeDatabase();
        return result;
    }

    /**
     * Returns live block schedules in table order. The shared handle must be open on entry.
     */
    public static List<BlockScheduleRecord> getBlockSchedules(Context context) {
        ArrayList<BlockScheduleRecord> list = LocalDatabaseHelpers.prepareList(context);
        Cursor cursor = database.query("BlockSchedule", blockScheduleColumns, "DeletionTime IS NULL", null, null, null, null);
        while(cursor.moveToNext()) {
            BlockScheduleRecord item = readBlockSchedule(cursor);
            list.add(item);
        }
        cursor.close();
        closeDatabase();
        return list;
    }

    /**
     * Queues a request. method is stored exactly as passed. readRequest maps a stored 1 to 4 up by
     * one and anything else to 1, so a value passed here is read back as method + 1 for 1 to 4.
     * Example: passing 2 reads back as 3, and passing 0 reads back as 1. path must be non-null. No
     * Id is bound, so the row's Id comes from the table definition.
     */
    public static boolean insertRequest(Context context, int method, String path, JSONObject parameter, boolean processing, byte[] image) {
        openDatabase(context);
        if (requestQueueInsertStatement == null) {
            requestQueueInsertStatement = database.compileStatement("INSERT INTO RequestQueue (Method, Path, Parameter, Processing, Image) VALUES(?,?,?,?,?)");
        }
        requestQueueInsertStatement.clearBindings();
        requestQueueInsertStatement.bindLong(1, method);
        requestQueueInsertStatement.bindString(2, path);
        if (parameter != null) {
            requestQueueInsertStatement.bindString(3, parameter.toString());
        }
        else {
            requestQueueInsertStatement.bindNull(3);
        }
        // Processing is stored as 1 or 0. readRequest treats only 1 as true.
        requestQueueInsertStatement.bindLong(4, processing ? 1 : 0);
        if (image != null) {
            requestQueueInsertStatement.bindBlob(5, image);
        }
        else {
            requestQueueInsertStatement.bindNull(5);
        }
        boolean result = false;
        try {
            // A SQLite error is caught below and reported as false, so a caller cannot tell a
            // failure from a rejected row.
            if (requestQueueInsertStatement.executeInsert() > 0) {
                result = true;
            }
        }
        catch (SQLiteException e) {
        }

        closeDatabase();
        return result;
    }

    /**
     * Returns one device's live applications whose Blocked column equals 1, the value
     * insertApplication and updateApplication write for true. There is no ORDER BY, so rows come
     * in table order.
     */
    public static List<ApplicationRecord> getBlockedApplications(long deviceId, Context context) {
        ArrayList<ApplicationRecord> list = LocalDatabaseHelpers.prepareList(context);
        String whereClause = "DeviceId = ? AND Blocked = ? AND DeletionTime IS NULL";
        Cursor cursor = database.query("Application", applicationColumns, whereClause, new String[]{String.valueOf(deviceId), "1"}, null, null, null);
        while(cursor.moveToNext()) {
            ApplicationRecord item = readApplication(cursor);
            list.add(item);
        }
        cursor.close();
        closeDatabase();
        return list;
    }

    /**
     * Inserts one rule. There is no try/catch, so a constraint error such as a duplicate Id is
     * thrown to the caller. key must be non-null because bindString rejects null. action and
     * notificationInfo are stored through toString as JSON text.
     */
    public static boolean insertRule(Context context, RuleRecord rule) {
        openDatabase(context);
        if (ruleInsertStatement == null) {
            String stmt = "INSERT INTO Rule(Id, Key, Info,Severity, Action, DeletionTime, CreationTime, NotificationInfo) VALUES(?,?,?,?,?,?,?,?)";
            ruleInsertStatement = database.compileStatement(stmt);
        }

        ruleInsertStatement.clearBindings();
        ruleInsertStatement.bindLong(1, rule.id);
        ruleInsertStatement.bindString(2, rule.key);

        if (rule.info != null) {
            ruleInsertStatement.bindString(3, rule.info);
        }
        else {
            ruleInsertStatement.bindNull(3);
        }

        if (rule.severity != null) {
            ruleInsertStatement.bindString(4, rule.severity);
        }
        else {
            ruleInsertStatement.bindNull(4);
        }

        if (rule.action != null) {
            ruleInsertStatement.bindString(5, rule.action.toString());
        }

        else {
            ruleInsertStatement.bindNull(5);
        }
        if (rule.deletionTime != null) {
            ruleInsertStatement.bindString(6, rule.deletionTime);
        }

        else {
            ruleInsertStatement.bindNull(6);
        }
        // If creationTime is null, parameter 7 stays unbound after clearBindings, and SQLite
        // stores NULL for it.
        if (rule.creationTime != null) {
            ruleInsertStatement.bindString(7, rule.creationTime);
        }

        if (rule.notificationInfo != null) {
            ruleInsertStatement.bindString(8, rule.notificationInfo.toString());
        }

        else {
            ruleInsertStatement.bindNull(8);
        }
        boolean result = false;
        if (ruleInsertStatement.executeInsert() > 0) {
            result = true;
        }
        closeDatabase();
        return result;

    }

    /**
     * Returns a live contact or null. The string argument is matched against the Id column, not
     * ContactIdentifier. The fields are copied in contactColumns order, with Image as a blob at 5.
     */
    public static ContactRecord getContactById(Context context, String contactIdentifier) {
        openDatabase(context);
        ContactRecord item = null;
        Cursor cursor = database.query("Contact", contactColumns, "Id = ? AND DeletionTime IS NULL", new String[]{contactIdentifier}, null, null, null);
        if (cursor.moveToFirst()) {
            item = new ContactRecord();
            item.id = cursor.getLong(0);
            item.deviceId = cursor.getLong(1);
            item.creationTime = cursor.getString(2);
            item.lastModificationTime = cursor.getString(3);
            item.contactIdentifier = cursor.getString(4);
            item.image = cursor.getBlob(5);
            item.content = cursor.getString(6);
            item.deletionTime = cursor.getString(7);
        }
        cursor.close();
        closeDatabase();
        return item;
    }

    /**
     * Inserts a survey row. options must be non-null because toString is called on it.
     * DeletionTime is put even when null, so it is stored as an explicit NULL.
     */
    public static boolean insertSurvey(Context context, SurveyRecord survey) {
        ContentValues values = new ContentValues();
        values.put("Id", survey.id);
        values.put("Title", survey.title);
        values.put("Alias", survey.alias);
        values.put("Type", survey.type);
        values.put("Options", survey.options.toString());
        values.put("DeletionTime", survey.deletionTime);
        openDatabase(context);

        long rowsAffected = database.insert("Survey", null, values);
        closeDatabase();
        return rowsAffected > 0;
    }

    /**
     * Returns the first entry for a device and key, or null. It has no DeletionTime filter, so a
     * soft-deleted entry can be returned, and the caller has to check deletionTime.
     */
    public static DeviceConfigurationRecord getDeviceConfiguration(Context context, long deviceId, String key) {
        openDatabase(context);
        Cursor cursor = database.query("DeviceConfiguration", deviceConfigurationColumns, "DeviceId = ? AND Key = ?", new String[]{String.valueOf(deviceId), key}, null, null, null);
        DeviceConfigurationRecord item = cursor.moveToFirst() ? readDeviceConfiguration(cursor) : null;
        cursor.close();
        closeDatabase();
        return item;
    }

    /**
     * Inserts one waypoint. creationTime, lastModificationTime, name and address go through
     * bindString and must be non-null. A missing image leaves parameter 11 unbound after
     * clearBindings, so NULL is stored. A SQLite error is caught and reported as false.
     */
    public static boolean insertWaypoint(Context context, WaypointRecord waypoint) {
        openDatabase(context);
        if (waypointInsertStatement == null) {
            waypointInsertStatement = database.compileStatement("INSERT INTO Waypoint (Id, AccountId, CreationTime, LastModificationTime, Name, Address, Latitude, Longitude, DeletionTime, Radius, Image) VALUES(?,?,?,?,?,?,?,?,?,?,?)");
        }
        waypointInsertStatement.clearBindings();
        waypointInsertStatement.bindLong(1, waypoint.id);
        waypointInsertStatement.bindLong(2, waypoint.accountId);
        waypointInsertStatement.bindString(3, waypoint.creationTime);
        waypointInsertStatement.bindString(4, waypoint.lastModificationTime);
        waypointInsertStatement.bindString(5, waypoint.name);
        waypointInsertStatement.bindString(6, waypoint.address);
        waypointInsertStatement.bindDouble(7, waypoint.latitude);
        waypointInsertStatement.bindDouble(8, waypoint.longitude);
        if (waypoint.deletionTime != null) {
            waypointInsertStatement.bindString(9, waypoint.deletionTime);
        }
        else {
            waypointInsertStatement.bindNull(9);
        }

        waypointInsertStatement.bindLong(10, waypoint.radius);
        if(waypoint.image != null) {
            waypointInsertStatement.bindBlob(11, waypoint.image);
        }
        boolean result = false;
        try {
            if (waypointInsertStatement.executeInsert() > 0) {
                result = true;
            }
        }
        catch (SQLiteException e) {
        }

        closeDatabase();
        return result;
    }

    /**
     * Returns the first device-level snapshot for a source, or null. With sourceInfo null there is
     * no filter on SourceInfo, so a row with any SourceInfo matches. With a value, only an exact
     * SourceInfo matches.
     */
    public static DataUsageSnapshot getDeviceDataUsageSnapshot(Context context, String source, String sourceInfo) {
        String whereClause;
        String[] args;
        if(sourceInfo == null) {
            args = new String[]{source};
            whereClause = "Source = ?";
        }
        else {
            args = new String[]{source, sourceInfo};
            whereClause = "Source = ? AND SourceInfo = ?";
        }
        DataUsageSnapshot item = null;
        openDatabase(context);
        Cursor cursor = database.query("DeviceDataUsageSnapshot", deviceDataUsageSnapshotColumns, whereClause, args, null, null, null);
        if(cursor.moveToFirst()) {
            item = readDeviceDataUsageSnapshot(cursor);
        }
        cursor.close();
        closeDatabase();

        return item;
    }

    /**
     * Inserts web activity rows in one transaction. Rows are only inserted, never updated. A row
     * SQLite rejects, such as an existing Id, is caught and skipped while the rest carry on. url,
     * faviconUrl, title and domain go through bindString, so each must be non-null. Blocked is
     * stored as 1 or 0.
     */
    public static boolean saveWebActivities(Context context, List<WebActivityRecord> list) {
        boolean result = false;
        openDatabase(context);
        database.beginTransaction();
        if (webActivityInsertStatement == null) {
            webActivityInsertStatement = database.compileStatement("INSERT INTO WebActivity (Id, DeviceId, CreationTime, Url, FaviconUrl, Title, Domain, ApplicationId, Blocked) VALUES (?,?,?,?,?,?,?,?,?)");
        }

        try {
            for (WebActivityRecord item: list) {
                webActivityInsertStatement.clearBindings();
                webActivityInsertStatement.bindLong(1, item.id);
                webActivityInsertStatement.bindLong(2, item.deviceId);
                webActivityInsertStatement.bindString(3, item.creationTime);
                webActivityInsertStatement.bindString(4, item.url);
                webActivityInsertStatement.bindString(5, item.faviconUrl);
                webActivityInsertStatement.bindString(6, item.title);
                webActivityInsertStatement.bindString(7, item.domain);
                webActivityInsertStatement.bindLong(8, item.applicationId);
                webActivityInsertStatement.bindLong(9, item.blocked ? 1 : 0);

                // Per-row flag, so one failed insert only leaves result as it was and does not end
                // the loop.
                boolean executed = false;
                try {
                    if (webActivityInsertStatement.executeInsert() > 0) {
                        executed = true;
                    }
                }
                catch (SQLiteException e) {

                }

                if (executed) {
                    result = true;
                }
            }
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
        }
        closeDatabase();
        return result;
    }

    /**
     * Returns the device with this Id, or null. There is no DeletionTime filter, so soft-deleted
     * devices are returned too.
     */
    public static DeviceRecord getDevice(Context context, long deviceId) {
        openDatabase(context);
        Cursor cursor = database.query("Device", deviceColumns, "Id = ?", new String[]{String.valueOf(deviceId)}, null, null, null);
        DeviceRecord item = cursor.moveToFirst() ? readDevice(cursor) : null;
        cursor.close();
        closeDatabase();
        return item;
    }

    /**
     * Inserts one Wi-Fi row. There is no try/catch, so a duplicate Id or other SQLite error
     * reaches the caller. creationTime and lastModificationTime must be non-null. The optional
     * text fields and the hiddenSsid flag become NULL when absent.
     */
    public static boolean insertWifi(Context context, WifiRecord wifi) {

        openDatabase(context);
        if (wifiInsertStatement == null) {
            wifiInsertStatement = database.compileStatement("INSERT INTO Wifi(Id, CreationTime, LastModificationTime,BSSID, GatewayMac, SSID, HiddenSSID, Security, Status, Reason) VALUES(?,?,?,?,?,?,?,?,?,?)");
        }

        wifiInsertStatement.clearBindings();
        wifiInsertStatement.bindLong(1, wifi.id);
        wifiInsertStatement.bindString(2, wifi.creationTime);
        wifiInsertStatement.bindString(3, wifi.lastModificationTime);
        if (wifi.bssid != null) {
            wifiInsertStatement.bindString(4, wifi.bssid);
        }
        else {
            wifiInsertStatement.bindNull(4);
        }

        if (wifi.gatewayMac != null) {
            wifiInsertStatement.bindString(5, wifi.gatewayMac);
        }
        else {
            wifiInsertStatement.bindNull(5);
        }

        if (wifi.ssid != null) {
            wifiInsertStatement.bindString(6, wifi.ssid);
        }
        else {
            wifiInsertStatement.bindNull(6);
        }

        // hiddenSsid is a nullable Boolean: null is stored as NULL, true as 1 and false as 0, and
        // getWifisByStatus reads it back the same way.
        if (wifi.hiddenSsid != null) {
            wifiInsertStatement.bindLong(7, wifi.hiddenSsid ? 1 : 0);
        } else {
            wifiInsertStatement.bindNull(7);
        }


        if (wifi.security != null) {
            wifiInsertStatement.bindString(8, wifi.security);
        }

        else {
            wifiInsertStatement.bindNull(8);
        }

        if (wifi.status != null) {
            wifiInsertStatement.bindString(9, wifi.status);
        }

        else {
            wifiInsertStatement.bindNull(9);
        }
        if (wifi.reason != null) {
            wifiInsertStatement.bindString(10, wifi.reason);
        }

        else {
            wifiInsertStatement.bindNull(10);
        }
        boolean result = false;

        if (wifiInsertStatement.executeInsert() > 0) {
            result = true;
        }
        closeDatabase();

        return result;
    }

    /**
     * Returns the Id of the first device with this identifier, deleted or not, or null when there
     * is none. The boxed Long is what lets a caller tell not found from a real Id.
     */
    public static Long getDeviceIdByIdentifier(Context context, String deviceIdentifier) {
        openDatabase(context);
        Long deviceId = null;
        Cursor cursor = database.query("Device", new String[]{"Id"}, "DeviceIdentifier = ?", new String[]{deviceIdentifier}, null, null, null);
        if(cursor.moveToFirst()) {
            deviceId = cursor.getLong(0);
        }
        cursor.close();
        closeDatabase();
        return deviceId;
    }

    /**
     * Releases one reference. Only the call that brings the count to zero closes the connection
     * and clears the cached statements. A call with no matching openDatabase drives the count
     * below zero. The next openDatabase then lands on 0 instead of 1 and does not open the
     * database.
     */
    public static synchronized void closeDatabase() {
        if(openCount.decrementAndGet() == 0) {
            database.close();
            // Each cached statement was compiled on the connection just closed. Nulling it makes
            // the next user compile a new one on the next connection.
            locationInsertStatement = null;
            applicationCountStatement = null;
            applicationUpdateStatement = null;
            applicationInsertStatement = null;
            applicationUseInsertStatement = null;
            callLogInsertStatement = null;
            contactInsertStatement = null;
            webActivityInsertStatement = null;
            waypointInsertStatement = null;
            waypointUpdateStatement = null;
            waypointCountStatement = null;
            memberInsertStatement = null;
            memberUpdateStatement = null;
            memberCountStatement = null;
            adminInsertStatement =  null;
            adminUpdateStatement = null;
            adminCountStatement = null;
            deviceInsertStatement = null;
            deviceCountStatement = null;
            deviceConfigurationInsertStatement = null;
            deviceConfigurationUpdateStatement = null;
            deviceConfigurationCountStatement = null;
            ruleCountStatement = null;
            deviceUpdateStatement = null;
            deviceNetworkCountStatement = null;
            deviceNetworkUpdateStatement = null;
            deviceNetworkInsertStatement = null;
            deviceHardwareCountStatement = null;
            deviceHardwareUpdateStatement = null;
            deviceHardwareInsertStatement = null;
            requestQueueInsertStatement = null;
            requestQueueUpdateStatement = null;
            blockScheduleCountStatement = null;
            unusedStatement = null;
            ruleUpdateStatement = null;
            ruleInsertStatement = null;
            unusedStatement2 = null;
            wifiUpdateStatement = null;
            wifiInsertStatement = null;
            unusedStatement3 = null;
        }
    }

    /**
     * Returns the first network row for a device, or null. The nullable roaming flags and zones
     * are only set when their columns are not NULL, so an absent value stays null in the record.
     */
    public static DeviceNetwork getDeviceNetwork(Context context, long deviceId) {
        openDatabase(context);
        Cursor cursor = database.query("DeviceNetwork", deviceNetworkColumns, "DeviceId = ?", new String[]{String.valueOf(deviceId)}, null, null, null);
        DeviceNetwork item = null;
        if(cursor.moveToFirst()) {
            item = new DeviceNetwork();
            item.id = cursor.getLong(0);
            item.creationTime = cursor.getString(2);
            item.lastModificationTime = cursor.getString(3);
            item.deviceId = cursor.getLong(1);
            item.telephoneNumber = cursor.getString(4);
            item.simCarrier = cursor.getString(5);
            item.simMcc = cursor.getString(6);
            item.simMnc = cursor.getString(7);
            item.usedCarrier = cursor.getString(8);
            item.usedMcc = cursor.getString(9);
            item.usedMnc = cursor.getString(10);
            // IsRoaming has three states: NULL leaves isRoaming unset, 1 gives true and any other
            // value gives false.
            if(!cursor.isNull(11)) {
                item.isRoaming = cursor.getInt(11) == 1;
            }
            item.dualTelephoneNumber = cursor.getString(12);
            item.dualSimCarrier = cursor.getString(13);
            item.dualSimMcc = cursor.getString(14);
            item.dualSimMnc = cursor.getString(15);
            item.dualUsedCarrier = cursor.getString(16);
            item.dualUsedMcc = cursor.getString(17);
            item.dualUsedMnc = cursor.getString(18);
            if(!cursor.isNull(19)) {
                item.dualIsRoaming = cursor.getInt(19) == 1;
            }
            item.iccId = cursor.getString(20);
            item.dualSimIcc = cursor.getString(21);
            if(!cursor.isNull(22)) {
              item.simZone = cursor.getString(22);
            }
            if(!cursor.isNull(23)) {
              item.dualSimZone = cursor.getString(23);
            }
        }
        cursor.close();
        closeDatabase();

        return item;
    }

    /**
     * Only the step from 0 to 1 opens the database. Nested calls just raise the count and reuse
     * the existing handle. The method is synchronized on the class, the same lock closeDatabase
     * takes, so one thread cannot open while another is closing.
     */
    public static synchronized void openDatabase(Context context) {
        if(openCount.incrementAndGet() == 1) {
            SQLiteOpenHelper helper;
            // The helper is created once, from the application context, so it does not keep a
            // shorter-lived context alive. The lock on DatabaseHelper.class guards that creation.
            synchronized (DatabaseHelper.class) {
                if (DatabaseHelper.instance == null) {
                    DatabaseHelper.instance = new DatabaseHelper(context.getApplicationContext());
                }
                helper = DatabaseHelper.instance;
            }
            // getWritableDatabase lets the helper create or upgrade the schema when the file is
            // first opened.
            database = helper.getWritableDatabase();
        }
    }

    /**
     * Returns every live device that has a member, ordered by member name ignoring case. Device
     * columns come first in SELECT * here, so readDevice reads the device's fields. The shared
     * handle must be open on entry.
     */
    public static List<DeviceRecord> getMemberDevices(Context context) {
        ArrayList<DeviceRecord> list = LocalDatabaseHelpers.prepareList(context);
        String query = "SELECT * FROM Device d LEFT JOIN Member m ON d.MemberId = m.Id WHERE d.MemberId IS NOT NULL AND d.DeletionTime IS NULL ORDER BY m.Name COLLATE NOCASE ASC";
        Cursor cursor = database.rawQuery(query, null);
        while(cursor.moveToNext()) {
            DeviceRecord item = readDevice(cursor);
            list.add(item);
        }
        cursor.close();
        closeDatabase();
        return list;
    }

    /**
     * Wipes all tables. First, if the Application table still holds live rows, it reports that to
     * the crash reporter as data that should not be present yet. getApplications is the only
     * check, so rows in other tables do not trigger the report. isDirty just copies
     * isMainDatabaseDirty. A SQLException from the wipe is recorded instead of thrown.
     */
    public static void cleanDatabases(Context context) {
        boolean isMainDatabaseDirty = !getApplications(context).isEmpty();

        boolean isDirty = isMainDatabaseDirty;

        if(isDirty) {
            StringBuilder databasesWithData = new StringBuilder("Database/s with data:");
            if(isMainDatabaseDirty) {
                databasesWithData.append(" MainDatabase");
            }

            // The new SQLException is only handed to the logger and never thrown.
            CrashReporter.logThrowableWithMessage(context, "One of the databases had data that shouldn't contain at this moment. Performing an extra clean of the databases", databasesWithData.toString(), new SQLException());
        }

        try {
            LocalDatabase.clearAllTables(context);
        }
        catch (SQLException e) {
            CrashReporter.recordThrowable(context, "Exception occurred when cleaning the main database at login", e);
        }
    }

    /**
     * Builds one DeviceRecord per live device, grouped by member, and rewrites each device's name
     * for display. The outer query returns one row per member that has at least one live device
     * (GROUP BY m.Id). Member columns come first, so readMember works on it. A second query then
     * lists that member's live devices by name.
     */
    public static List<DeviceRecord> getMembersWithDevices(Context context) {
        ArrayList<DeviceRecord> list = LocalDatabaseHelpers.prepareList(context);
        String query = "SELECT * FROM Member m LEFT JOIN Device d ON d.MemberId = m.Id WHERE d.MemberId IS NOT NULL AND d.DeletionTime IS NULL GROUP BY m.Id ORDER BY m.Name COLLATE NOCASE ASC";
        Cursor cursor = database.rawQuery(query, null);
        while(cursor.moveToNext()) {
            Child member = readMember(cursor);

            // One inner cursor per member, closed before the outer loop moves to the next member.
            Cursor devicesC = database.rawQuery("SELECT * FROM Device WHERE MemberId= ? AND DeletionTime IS NULL ORDER BY Name COLLATE NOCASE ASC", new String[]{String.valueOf(member.id)});
            // A single device is shown under the member's name alone. Two or more get the device
            // name added.
            boolean multipleDevices = devicesC.getCount() > 1;
            // Count the devices sharing each name
            Map<String, Integer> devicesNames = new HashMap<>();
            // A new cursor sits before the first row (position -1). Saving that position and
            // moving back to it later rewinds the cursor for the second pass.
            int anchor = devicesC.getPosition();
            while(devicesC.moveToNext()) {
                // Column 10 is Name in the Device table's SELECT * order, the same index
                // readDevice uses.
                String dName = devicesC.getString(10);
                if(devicesNames.containsKey(dName)) {
                    int repeates = devicesNames.get(dName) + 1;
                    devicesNames.put(dName, repeates);
                }
                else {
                    devicesNames.put(dName, 1);
                }
            }


            // Rewinds to before the first row, so the next loop's moveToNext starts again at the
            // first device.
            devicesC.moveToPosition(anchor);
            String lastName = "";
            int index = 1;
            while(devicesC.moveToNext()){
                DeviceRecord device = readDevice(devicesC);

                if (multipleDevices) {
                    // Devices arrive sorted by name, so equal names are adjacent and index
                    // restarts at 1 when a new name begins. Example for member "Kid" with devices
                    // Phone, Phone, Tablet: Phone counts 2, so the first two become "Kid (Phone)
                    // (1)" and "Kid (Phone) (2)". Tablet counts 1 and becomes "Kid (Tablet)".
                    if(!lastName.equalsIgnoreCase(device.name)) {
                        index = 1;
                    }
                    lastName = device.name;
                    int repeat = devicesNames.get(lastName);
                    if(repeat > 1) {
                        device.name = member.name + " (" + lastName + ") (" + index + ")";
                        index++;
                    }
                    else {
                        device.name = member.name + " (" + lastName + ")";
                    }
                } else {
                    device.name = member.name;
                }
                list.add(device);
            }
            devicesC.close();
        }
        cursor.close();
        closeDatabase();
        return list;
    }

    /**
     * Rewrites every Admin column for the row with this Id. SQLite counts matched rows as changed
     * even when values are equal, so the result is true whenever the Id exists. It is false when
     * the Id is missing or a SQLite error is caught. username, name and creationTime must be
     * non-null for bindString.
     */
    public static boolean updateAdmin(Context context, Account account) {
        openDatabase(context);
        if(adminUpdateStatement == null) {
            adminUpdateStatement = database.compileStatement("UPDATE Admin SET AccountId = ?, CreationTime = ?, Username = ?, Name = ?, Email = ?, TelephoneNumber = ?, DeletionTime = ?, Image = ?, EmailWaypointNotification = ?, EmailNewsletterNotification = ?, EmailAccountActivityNotification = ?, ReportNotification = ? WHERE Id = ?");
        }
        adminUpdateStatement.clearBindings();
        adminUpdateStatement.bindLong(1, account.accountId);
        adminUpdateStatement.bindString(2, account.creationTime);
        adminUpdateStatement.bindString(3, account.username);
        adminUpdateStatement.bindString(4, account.name);
        if (account.email != null) {
            adminUpdateStatement.bindString(5, account.email);
        }
        else {
            adminUpdateStatement.bindNull(5);
        }
        if (account.telephoneNumber != null) {
            adminUpdateStatement.bindString(6, account.telephoneNumber);
        }
        else {
            adminUpdateStatement.bindNull(6);
        }
        if (account.deletionTime != null) {
            adminUpdateStatement.bindString(7, account.deletionTime);
        }
        else {
            adminUpdateStatement.bindNull(7);
        }
        if (account.image != null) {
            adminUpdateStatement.bindBlob(8, account.image);
        }
        else {
            adminUpdateStatement.bindNull(8);
        }
        if (account.emailWaypointNotification != null) {
            // The four notification flags are nullable Booleans: null is stored as NULL, which
            // readAdmin keeps as null, and true or false as 1 or 0.
            adminUpdateStatement.bindLong(9, account.emailWaypointNotification ? 1 : 0);
        }
        else {
            adminUpdateStatement.bindNull(9);
        }
        if (account.emailNewsletterNotification != null) {
            adminUpdateStatement.bindLong(10, account.emailNewsletterNotification ? 1 : 0);
        }
        else {
            adminUpdateStatement.bindNull(10);
        }
        if (account.emailAccountActivityNotification != null) {
            adminUpdateStatement.bindLong(11, account.emailAccountActivityNotification ? 1 : 0);
        }
        else {
            adminUpdateStatement.bindNull(11);
        }
        if (account.reportNotification != null) {
            adminUpdateStatement.bindLong(12, account.reportNotification ? 1 : 0);
        }
        else {
            adminUpdateStatement.bindNull(12);
        }
        adminUpdateStatement.bindLong(13, account.id);
        boolean result = false;
        try {
            if (adminUpdateStatement.executeUpdateDelete() > 0) {
                result = true;
            }
        }
        catch (SQLiteException e) {
        }
        closeDatabase();
        return result;
    }

    /**
     * Returns the oldest queued request whose path matches none of the LIKE patterns in skipTags,
     * or null. The clause has three placeholders, so skipTags is expected to hold three patterns.
     * Example: with "%a%", "%b%" and "%c%", any path containing a, b or c is skipped.
     */
    public static RequestRecord getRequest(Context context, String[] skipTags) {
        openDatabase(context);
        String whereClause = "Path NOT LIKE ? AND Path NOT LIKE ? AND Path NOT LIKE ?";
        // Ordering by Id ascending with a limit of 1 makes this the first request queued among
        // those eligible.
        Cursor cursor = database.query("RequestQueue", requestQueueColumns, whereClause, skipTags, null, null, "Id ASC", "1");
        RequestRecord request = null;
        if(cursor.moveToNext()) {
            try {
                request = readRequest(cursor);
            }
            catch (JSONException e) {
                // A stored parameter that is not valid JSON is reported and null is returned. The
                // row stays in the queue, so the next call meets it again.
                CrashReporter.recordThrowable(context, "EXCEPTION_02", e);
                e.printStackTrace();
            }
        }
        cursor.close();
        closeDatabase();
        return request;
    }

    /**
     * Rewrites every Application column for the row with this Id. item.info must be non-null, and
     * appIdentifier, name, creationTime and lastModificationTime must be set for bindString. There
     * is no try/catch, so SQLite errors reach saveApplications or another caller. The result is
     * true when a row with this Id exists.
     */
    public static boolean updateApplication(Context context, ApplicationRecord item) {
        openDatabase(context);
        if (applicationUpdateStatement == null) {
            applicationUpdateStatement = database.compileStatement("UPDATE Application SET DeviceId = ? ,CreationTime = ? ,LastModificationTime = ? ,AppIdentifier = ? ,Name = ? ,Image = ? ,InstallationTime = ? ,DeletionTime = ? ,Blocked = ? ,BlockedRange = ? ,BlockedLimitHours = ? ,Permissions = ? ,InstallationSource = ? ,Version = ? ,LastUpdatedTime = ? ,Hash = ? ,ExtraInfo = ? ,System = ? ,Malicious = ? ,HashMD5 = ? WHERE Id  = ?");
        }

        applicationUpdateStatement.clearBindings();
        applicationUpdateStatement.bindLong(1, item.deviceId);
        applicationUpdateStatement.bindString(2, item.creationTime);
        applicationUpdateStatement.bindString(3, item.lastModificationTime);
        applicationUpdateStatement.bindString(4, item.info.appIdentifier);
        applicationUpdateStatement.bindString(5, item.info.name);
        if (item.info.image != null) {
            applicationUpdateStatement.bindBlob(6, item.info.image);
        }
        else {
            applicationUpdateStatement.bindNull(6);
        }
        if (item.info.installationTime != null) {
            applicationUpdateStatement.bindString(7, item.info.installationTime);
        }
        else {
            applicationUpdateStatement.bindNull(7);
        }
        if (item.deletionTime != null) {
            applicationUpdateStatement.bindString(8, item.deletionTime);
        }
        else {
            applicationUpdateStatement.bindNull(8);
        }
        applicationUpdateStatement.bindLong(9, item.blocked ? 1 : 0);

        // An empty blockedRange is stored as NULL, the same as null, so readApplication returns
        // null for both.
        if (item.blockedRange != null && !item.blockedRange.equalsIgnoreCase("")) {
            applicationUpdateStatement.bindString(10, item.blockedRange);
        }
        else {
            applicationUpdateStatement.bindNull(10);
        }
        // A limit of zero or less is stored as NULL. readApplication reads it back with getInt,
        // which gives 0, so 0 survives the round trip.
        if (item.blockedLimitHours > 0) {
            applicationUpdateStatement.bindLong(11, item.blockedLimitHours);
        }
        else {
            applicationUpdateStatement.bindNull(11);
        }
        if (item.info.permissions != null) {
            applicationUpdateStatement.bindString(12, item.info.permissions);
        }
        else {
            applicationUpdateStatement.bindNull(12);
        }
        if (item.info.installationSource != null) {
            applicationUpdateStatement.bindString(13, item.info.installationSource);
        }
        else {
            applicationUpdateStatement.bindNull(13);
        }
        if (item.info.version != null) {
            applicationUpdateStatement.bindString(14, item.info.version);
        }
        else {
            applicationUpdateStatement.bindNull(14);
        }
        if (item.info.lastUpdatedTime != null) {
            applicationUpdateStatement.bindString(15, item.info.lastUpdatedTime);
        }
        else {
            applicationUpdateStatement.bindNull(15);
        }
        if (item.info.hash != null) {
            applicationUpdateStatement.bindString(16, item.info.hash);
        }
        else {
            applicationUpdateStatement.bindNull(16);
        }
        if (item.info.extraInfo != null) {
            applicationUpdateStatement.bindString(17, item.info.extraInfo);
        }
        else {
            applicationUpdateStatement.bindNull(17);
        }

        // getSystem() is called twice, once for the null check and once for the value.
        if (item.getSystem() != null) {
            applicationUpdateStatement.bindLong(18, item.getSystem() ? 1 : 0);
        }
        else {
            applicationUpdateStatement.bindNull(18);
        }

        if (item.malicious != null) {
            applicationUpdateStatement.bindLong(19, item.malicious ? 1 : 0);
        }
        else {
            applicationUpdateStatement.bindNull(19);
        }
        if (item.info.hashMd5 != null) {
            applicationUpdateStatement.bindString(20, item.info.hashMd5);
        }
        else {
            applicationUpdateStatement.bindNull(20);
        }
        applicationUpdateStatement.bindLong(21, item.id);
        boolean result = false;
        if (applicationUpdateStatement.executeUpdateDelete() > 0) {
            result = true;
        }
        closeDatabase();

        return result;
    }

    /**
     * Returns the most recently deleted row for an identifier, or null. Rows are ordered by
     * DeletionTime descending as stored values and limited to one. Live rows are excluded.
     */
    public static ApplicationRecord getDeletedApplication(Context context, String appIdentifier) {
        ApplicationRecord item = null;
        openDatabase(context);
        Cursor cursor = database.query("Application", applicationColumns, "AppIdentifier = ? AND DeletionTime IS NOT NULL", new String[]{appIdentifier}, null, null, "DeletionTime DESC", "1");
        if (cursor.moveToFirst()) {
            item = readApplication(cursor);
        }
        cursor.close();
        closeDatabase();
        return item;
    }

    /**
     * Updates a snapshot by Id. Counters that are null are left out of values, so the stored
     * counts stay as they were rather than being set to NULL. Source is stored as its display
     * name, which the snapshot readers match back to a ConnectionType.
     */
    public static boolean updateApplicationDataUsageSnapshot(Context context, ApplicationDataUsage adu) {
        ContentValues values = new ContentValues();
        values.put("Id", adu.id);
        values.put("AppIdentifier", adu.appIdentifier);
        values.put("FromTime", adu.fromTime);
        values.put("ToTime", adu.toTime);

        if(adu.downloaded != null)
            values.put("Downloaded", adu.downloaded);
        if(adu.uploaded != null)
            values.put("Uploaded", adu.uploaded);
        if(adu.downloadedBackground != null)
            values.put("DownloadedBackground", adu.downloadedBackground);
        if(adu.uploadedBackground != null)
            values.put("UploadedBackground", adu.uploadedBackground);

        if(adu.source != null)
            values.put("Source", adu.source.getDisplayName());
        if(adu.sourceInfo != null)
            values.put("SourceInfo", adu.sourceInfo);

        openDatabase(context);
        // The result is false only if update returns -1. A call that matches no row returns 0 and
        // so reports true.
        boolean success = database.update("ApplicationDataUsageSnapshot", values, "Id = ?", new String[]{String.valueOf(adu.id)}) != -1;
        closeDatabase();
        return success;
    }

    /**
     * Returns the device's newest location by LocationTime, or null. The query selects all of the
     * device's rows but only the first is read.
     */
    public static LocationRecord getLastLocation(Context context, long deviceId) {
        LocationRecord item = null;
        openDatabase(context);
        Cursor cursor = database.query("Location", locationColumns, "DeviceId = ?", new String[]{String.valueOf(deviceId)}, null, null, "LocationTime DESC");
        if (cursor.moveToFirst()) {
            item = readLocation(cursor);
        }
        cursor.close();
        closeDatabase();
        return item;
    }

    /**
     * Overwrites every schedule column for the row with this Id, except DeletionTime, which is
     * only written when set, so a null here never clears a stored deletion. The day Booleans are
     * stored as 1 or 0, which readBlockSchedule checks for 1.
     */
    public static boolean updateBlockSchedule(Context context, BlockScheduleRecord item) {
        ContentValues values = new ContentValues();
        values.put("Id", item.id);
        values.put("AccountId", item.accountId);
        values.put("CreationTime", item.creationTime);
        values.put("Name", item.name);
        values.put("FromTime", item.fromTime);
        values.put("ToTime", item.toTime);
        values.put("Monday", item.monday);
        values.put("Tuesday", item.tuesday);
        values.put("Wednesday", item.wednesday);
        values.put("Thursday", item.thursday);
        values.put("Friday", item.friday);
        values.put("Saturday", item.saturday);
        values.put("Sunday", item.sunday);
        if (item.deletionTime != null) {
            values.put("DeletionTime", item.deletionTime);
        }
        openDatabase(context);
        // The WHERE clause is built from the long id itself, so no argument array is needed. A
        // missing Id still reports true because update then returns 0, not -1.
        boolean success = database.update("BlockSchedule", values, "Id = " + item.id, null) != -1;
        closeDatabase();
        return success;
    }

    /**
     * Returns at most maxItems locations for a device, oldest first. With from set, only rows
     * whose LocationTime is at or after it are included, compared as stored values. The shared
     * handle must be open on entry.
     */
    public static List<LocationRecord> getLocations(Context context, long deviceId, String from, int maxItems) {
        ArrayList<LocationRecord> list = LocalDatabaseHelpers.prepareList(context);
        Cursor cursor;
        if (from == null) {
            cursor = database.query("Location", locationColumns, "DeviceId = ?", new String[]{String.valueOf(deviceId)}, null, null, "LocationTime ASC", String.valueOf(maxItems));
        }
        else {
            cursor = database.query("Location", locationColumns, "LocationTime >= ? AND DeviceId = ?", new String[]{from, String.valueOf(deviceId)}, null, null, "LocationTime ASC", String.valueOf(maxItems));
        }
        while(cursor.moveToNext()) {
            LocationRecord item = readLocation(cursor);
            list.add(item);
        }
        cursor.close();
        closeDatabase();
        return list;
    }

    /**
     * Updates a contact by Id. With updateImage false the Image column is left out and keeps its
     * stored blob. A null deletionTime is also left out, so this method cannot clear a stored
     * deletion.
     */
    public static boolean updateContact(Context context, ContactRecord contact, boolean updateImage) {
        ContentValues values = new ContentValues();
        values.put("Id", contact.id);
        values.put("DeviceId", contact.deviceId);
        values.put("CreationTime", contact.creationTime);
        values.put("LastModificationTime", contact.lastModificationTime);
        values.put("ContactIdentifier", contact.contactIdentifier);
        if(updateImage)
            values.put("Image", contact.image);
        values.put("Content", contact.content);
        if(contact.deletionTime != null)
            values.put("DeletionTime", contact.deletionTime);
        openDatabase(context);
        boolean success = database.update("Contact", values, "Id = " + contact.id, null) != -1;
        closeDatabase();
        return success;
    }

    /**
     * Returns the member linked to a device, or null. The WHERE on d.Id makes the LEFT JOIN behave
     * like an inner join, and member columns come first for readMember.
     */
    public static Child getMemberByDeviceId(long deviceId, Context context) {
        Child item = null;
        openDatabase(context);
        String query = "SELECT * FROM Member m LEFT JOIN Device d ON m.Id=d.MemberId WHERE d.Id= ?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(deviceId)});
        if (cursor.moveToFirst()) {
            item = readMember(cursor);
        }
        cursor.close();
        closeDatabase();
        return item;
    }

    /**
     * Rewrites the Device row with this Id. An adminId of zero or less is stored as NULL.
     * creationTime, lastModificationTime, deviceIdentifier and name must be non-null for
     * bindString. A SQLiteException is caught and reported as false.
     */
    public static boolean updateDevice(Context context, DeviceRecord item) {
        openDatabase(context);
        if (deviceUpdateStatement == null) {
            deviceUpdateStatement = database.compileStatement("UPDATE Device SET AdminId = ?, MemberId = ?, UserAgentId = ?, UserAgentProduct = ?, UserAgentPlatform = ?, UserAgentVersion = ?, CreationTime = ?, LastModificationTime = ?, DeviceIdentifier = ?, Name = ?, OS = ?, TelephoneNumber = ?, DeletionTime = ?, WipeTime = ?, Brand = ?, SecurityPatch = ?, Imei = ?, MacAddress = ?, RamMemory = ?, InternalStorage = ?, ExternalStorageSlot = ?, ExternalStorage = ?, SimCard = ?, Carrier = ?, DualSim = ?, DualTelephoneNumber = ?, DualCarrier = ?, LastBoot = ?, Cpu = ?, Blocked = ?, AppleMDMEnrolled = ?, BlockedRange = ?, BlockedData = ?, BlockedLimitHour = ?, Rooted = ?, BlockedByEvent = ? WHERE Id = ?");
        }
        deviceUpdateStatement.clearBindings();
        if (item.adminId > 0) {
            deviceUpdateStatement.bindLong(1, item.adminId);
        }
        else {
            deviceUpdateStatement.bindNull(1);
        }

        if (item.memberId != null) {
            deviceUpdateStatement.bindLong(2, item.memberId);
        }
        else {
            deviceUpdateStatement.bindNull(2);
        }
        deviceUpdateStatement.bindLong(3, item.userAgentId);
        if (item.userAgentProduct != null) {
            deviceUpdateStatement.bindString(4, item.userAgentProduct);
        }
        else {
            deviceUpdateStatement.bindNull(4);
        }
        if (item.userAgentPlatform != null) {
            deviceUpdateStatement.bindString(5, item.userAgentPlatform);
        }
        else {
            deviceUpdateStatement.bindNull(5);
        }
        if (item.userAgentVersion != null) {
            deviceUpdateStatement.bindString(6, item.userAgentVersion);
        }
        else {
            deviceUpdateStatement.bindNull(6);
        }
        deviceUpdateStatement.bindString(7, item.creationTime);
        deviceUpdateStatement.bindString(8, item.lastModificationTime);
        deviceUpdateStatement.bindString(9, item.deviceIdentifier);
        deviceUpdateStatement.bindString(10, item.name);
        if (item.os != null) {
            deviceUpdateStatement.bindString(11, item.os);
        }
        else {
            deviceUpdateStatement.bindNull(11);
        }

        if (item.deletionTime != null) {
                deviceUpdateStatement.bindString(13, item.deletionTime);
            }
            else {
            deviceUpdateStatement.bindNull(13);
        }
        if (item.wipeTime != null) {
            deviceUpdateStatement.bindString(14, item.wipeTime);
        }
        else {
            deviceUpdateStatement.bindNull(14);
        }
        if (item.brand != null) {
            deviceUpdateStatement.bindString(15, item.brand);
        }
        else {
            deviceUpdateStatement.bindNull(15);
        }
        if (item.securityPatch != null) {
            deviceUpdateStatement.bindString(16, item.securityPatch);
        }
        else {
            deviceUpdateStatement.bindNull(16);
        }

        // A null blocked is stored as NULL here, while insertDevice stores 0. readDevice reads
        // both as false.
        if (item.blocked != null) {
            deviceUpdateStatement.bindLong(30, item.blocked ? 1 : 0);
        }
        else {
            deviceUpdateStatement.bindNull(30);
        }

        if (item.appleMdmEnrolled != null) {
            deviceUpdateStatement.bindLong(31, item.appleMdmEnrolled ? 1 : 0);
        }
        else {
            deviceUpdateStatement.bindNull(31);
        }
        if (item.blockedRange != null) {
            deviceUpdateStatement.bindString(32, item.blockedRange);
        }
        else {
            deviceUpdateStatement.bindNull(32);
        }

        if (item.blockedData != null) {
            deviceUpdateStatement.bindString(33, item.blockedData);
        }
        else {
            deviceUpdateStatement.bindNull(33);
        }
        if (item.blockedLimitHour != null) {
            deviceUpdateStatement.bindLong(34, item.blockedLimitHour);
        }
        else {
            deviceUpdateStatement.bindNull(34);
        }
        if (item.rooted != null) {
            deviceUpdateStatement.bindLong(35, item.rooted ? 1 : 0);

        }
        else {
            deviceUpdateStatement.bindNull(35);
        }
        if (item.blockedByEvent != null) {
            deviceUpdateStatement.bindLong(36, item.blockedByEvent ? 1 : 0);
        }
        else {
            deviceUpdateStatement.bindNull(36);
        }
        // Id is the last placeholder, 37, after the 36 SET columns.
        deviceUpdateStatement.bindLong(37, item.id);
        boolean result = false;
        try {
            if (deviceUpdateStatement.executeUpdateDelete() > 0) {
                result = true;
            }
        }
        catch (SQLiteException ex) {
        }
        closeDatabase();

        return result;
    }

    /**
     * Reads the Admin columns in table order from a cursor where they come first. It also works on
     * the join in getAdminByDeviceId. The four flags stay null when their column is NULL and are
     * true only for 1, since getLong cannot return null.
     */
    public static Account readAdmin(Cursor cursor) {
        Account account = new Account();
        account.id = cursor.getLong(0);
        account.accountId = cursor.getLong(1);
        account.creationTime = cursor.getString(2);
        account.username = cursor.getString(3);
        account.name = cursor.getString(4);
        account.email = cursor.getString(5);
        account.deletionTime = cursor.getString(6);
        account.image = cursor.getBlob(7);
        account.telephoneNumber = cursor.getString(8);
        if(!cursor.isNull(9)) {
            account.emailWaypointNotification = cursor.getLong(9) == 1;
        }
        if(!cursor.isNull(10)) {
            account.emailNewsletterNotification = cursor.getLong(10) == 1;
        }
        if(!cursor.isNull(11)) {
            account.emailAccountActivityNotification = cursor.getLong(11) == 1;
        }
        if(!cursor.isNull(12)) {
            account.reportNotification = cursor.getLong(12) == 1;
        }
        return account;
    }

    /**
     * Returns all queued requests with exactly this path, by Id ascending or descending. A row
     * whose parameter is not valid JSON is reported and left out of the list, but it stays in the
     * table. The shared handle must be open on entry.
     */
    public static List<RequestRecord> getRequests(Context context, String path, boolean orderAscending) {
        ArrayList<RequestRecord> list = LocalDatabaseHelpers.prepareList(context);
        Cursor cursor;
        if (orderAscending) {
            cursor = database.query("RequestQueue", requestQueueColumns, "Path = ?", new String[]{path}, null, null, "Id ASC");
        }
        else {
            cursor = database.query("RequestQueue", requestQueueColumns, "Path = ?", new String[]{path}, null, null, "Id DESC");
        }

        while(cursor.moveToNext()) {
            try {
                list.add(readRequest(cursor));
            }
            catch (JSONException ex) {
                CrashReporter.recordThrowable(context, "JSON_EXCEPTION_10", ex);
                ex.printStackTrace();
            }
        }
        cursor.close();
        closeDatabase();
        return list;
    }

    /**
     * Rewrites a configuration row by Id. key, value and lastModificationTime must be non-null for
     * bindString. ShowNotification is stored as 1 or 0, and SQLite errors are caught and reported
     * as false.
     */
    public static boolean updateDeviceConfiguration(Context context, DeviceConfigurationRecord item) {
        openDatabase(context);
        if (deviceConfigurationUpdateStatement == null) {
            deviceConfigurationUpdateStatement = database.compileStatement("UPDATE DeviceConfiguration SET DeviceId = ?, Key = ?, Value = ?, LastModificationTime = ?, DeletionTime = ?, ShowNotification = ? WHERE Id = ?");
        }
        deviceConfigurationUpdateStatement.clearBindings();
        deviceConfigurationUpdateStatement.bindLong(1, item.deviceId);
        deviceConfigurationUpdateStatement.bindString(2, item.key);
        deviceConfigurationUpdateStatement.bindString(3, item.value);
        deviceConfigurationUpdateStatement.bindString(4, item.lastModificationTime);
        if (item.deletionTime != null) {
            deviceConfigurationUpdateStatement.bindString(5, item.deletionTime);
        }
        else {
            deviceConfigurationUpdateStatement.bindNull(5);
        }

        deviceConfigurationUpdateStatement.bindLong(6, item.showNotification ? 1 : 0);

        deviceConfigurationUpdateStatement.bindLong(7, item.id);
        boolean result = false;
        try {
            if (deviceConfigurationUpdateStatement.executeUpdateDelete() > 0) {
                result = true;
            }
        }
        catch (SQLiteException ex) {
        }
        closeDatabase();

        return result;
    }

    /**
     * Expects a cursor in applicationColumns order. Columns 4–7, 12–17 and 20 go into the nested
     * AppInfo, and the rest into ApplicationRecord. system and malicious stay null when NULL and are
     * true only for 1. blocked is true for any non-zero value.
     */
    public static ApplicationRecord readApplication(Cursor cursor) {
        ApplicationRecord application = new ApplicationRecord();
        AppInfo app = new AppInfo();
        application.id = cursor.getLong(0);
        application.deviceId = cursor.getLong(1);
        application.creationTime = cursor.getString(2);
        application.lastModificationTime = cursor.getString(3);
        application.deletionTime = cursor.getString(8);
        application.blocked = cursor.getLong(9) != 0;
        application.blockedRange = cursor.getString(10);
        application.blockedLimitHours = cursor.getInt(11);
        if (!cursor.isNull(18)) {
            application.system = cursor.getLong(18) == 1;
        }
        if (!cursor.isNull(19)) {
            application.malicious = cursor.getLong(19) == 1;
        }
        app.appIdentifier = cursor.getString(4);
        app.name = cursor.getString(5);
        app.image = cursor.getBlob(6);
        app.installationTime = cursor.getString(7);
        app.permissions = cursor.getString(12);
        app.installationSource = cursor.getString(13);
        app.version = cursor.getString(14);
        app.lastUpdatedTime = cursor.getString(15);
        app.hash = cursor.getString(16);
        app.extraInfo = cursor.getString(17);
        app.hashMd5 = cursor.getString(20);
        application.info = app;
        return application;
    }

    /**
     * Returns the requests for a path and method, oldest first. The caller's method is lowered by
     * one before matching because readRequest raises a stored value by one. Example: method 3
     * searches for stored 2, and those rows come back with method 3. method 1 searches for stored
     * 0.
     */
    public static List<RequestRecord> getRequestsByPathAndMethod(Context context, String path, int method) {
        ArrayList<RequestRecord> list = LocalDatabaseHelpers.prepareList(context);

        Cursor cursor = database.query("RequestQueue", requestQueueColumns, "Path = ? AND Method = ? ", new String[]{path, String.valueOf(method-1)}, null, null, "Id ASC");


        while(cursor.moveToNext()) {
            try {
                list.add(readRequest(cursor));
            }
            catch (JSONException ex) {
                CrashReporter.recordThrowable(context, "JSON_EXCEPTION_10", ex);
                ex.printStackTrace();
            }
        }
        cursor.close();
        closeDatabase();
        return list;
    }

    /**
     * Updates a device snapshot by Id. Null counters and a null source or sourceInfo are left out,
     * so their stored values stay. The result is false only if update returns -1.
     */
    public static boolean updateDeviceDataUsageSnapshot(Context context, DataUsageSnapshot dup) {
        ContentValues values = new ContentValues();
        values.put("Id", dup.id);
        values.put("FromTime", dup.fromTime);
        values.put("ToTime", dup.toTime);
        if(dup.downloaded != null)
            values.put("Downloaded", dup.downloaded);
        if(dup.uploaded != null)
            values.put("Uploaded", dup.uploaded);
        if(dup.source != null)
            values.put("Source", dup.source.getDisplayName());
        if(dup.sourceInfo != null)
            values.put("SourceInfo", dup.sourceInfo);
        openDatabase(context);
        boolean success = database.update("DeviceDataUsageSnapshot", values, "Id = ?", new String[]{String.valueOf(dup.id)}) != -1;
        closeDatabase();
        return success;
    }

    /**
     * Reads a snapshot in applicationDataUsageSnapshotColumns order. NULL counters stay null
     * rather than 0.
     */
    public static ApplicationDataUsage readApplicationDataUsageSnapshot(Cursor cursor) {
        ApplicationDataUsage item = new ApplicationDataUsage();
        item.id = cursor.getLong(0);
        item.appIdentifier = cursor.getString(1);
        item.fromTime = cursor.getString(2);
        item.toTime = cursor.getString(3);
        if(!cursor.isNull(4))
            item.downloaded = cursor.getLong(4);
        if(!cursor.isNull(5))
            item.uploaded = cursor.getLong(5);
        if(!cursor.isNull(6))
            item.downloadedBackground = cursor.getLong(6);
        if(!cursor.isNull(7))
            item.uploadedBackground = cursor.getLong(7);
        // Source is matched against each ConnectionType's display name in turn. A stored string
        // that matches none of the four leaves source null.
        if(!cursor.isNull(8)) {
            String sourceStr = cursor.getString(8);
            if(sourceStr.compareTo(ConnectionType.WIFI.getDisplayName()) == 0)
                item.source = ConnectionType.WIFI;
            else if(sourceStr.compareTo(ConnectionType.MOBILE_DATA.getDisplayName()) == 0)
                item.source = ConnectionType.MOBILE_DATA;
            else if(sourceStr.compareTo(ConnectionType.OTHER.getDisplayName()) == 0)
                item.source = ConnectionType.OTHER;
            else if(sourceStr.compareTo(ConnectionType.TETHERING.getDisplayName()) == 0)
                item.source = ConnectionType.TETHERING;
        }
        if(!cursor.isNull(9))
            item.sourceInfo = cursor.getString(9);
        return item;
    }

    /**
     * Returns the rule only when exactly one row has this Id. Zero rows, or more than one, give
     * null.
     */
    public static RuleRecord getRule(Context context, long ruleId) {
        RuleRecord item = null;
        openDatabase(context);
        Cursor cursor = database.query("Rule", ruleColumns, "Id = ?", new String[]{String.valueOf(ruleId)}, null, null, null);
        cursor.moveToFirst();
        if(cursor.getCount() == 1)
            item = readRule(cursor);
        cursor.close();
        closeDatabase();
        return item;
    }

    /**
     * Rewrites a hardware row by Id. Every field except deviceId and id may be null and is then
     * stored as NULL. sim is stored as 1 or 0. A SQLiteException is caught and reported as false.
     */
    public static boolean updateDeviceHardware(Context context, DeviceHardware dh) {
        openDatabase(context);
        if (deviceHardwareUpdateStatement == null) {
            deviceHardwareUpdateStatement = database.compileStatement("UPDATE DeviceHardware SET DeviceId = ?, CreationTime = ?, LastModificationTime = ?, Cpu = ?, Ram = ?, InternalStorage = ?, ExternalStorage = ?, Sim = ?, Imei = ?, Udid = ?, Meid = ?, SerialNumber = ?, MacAddress = ?, BluetoothMacAddress = ?, BatteryHealth = ?, ModemFirmwareVersion = ?, CellularTechnology = ? WHERE Id = ?");
        }
        deviceHardwareUpdateStatement.clearBindings();
        deviceHardwareUpdateStatement.bindLong(1, dh.deviceId);
        if (dh.creationTime != null) {
            deviceHardwareUpdateStatement.bindString(2, dh.creationTime);
        }
        else {
            deviceHardwareUpdateStatement.bindNull(2);
        }
        if (dh.lastModificationTime != null) {
            deviceHardwareUpdateStatement.bindString(3, dh.lastModificationTime);
        }
        else {
            deviceHardwareUpdateStatement.bindNull(3);
        }
        if (dh.cpu != null) {
            deviceHardwareUpdateStatement.bindString(4, dh.cpu);
        }
        else {
            deviceHardwareUpdateStatement.bindNull(4);
        }
        if (dh.ram != null) {
            deviceHardwareUpdateStatement.bindLong(5, dh.ram);
        }
        else {
            deviceHardwareUpdateStatement.bindNull(5);
        }
        if (dh.internalStorage != null) {
            deviceHardwareUpdateStatement.bindLong(6, dh.internalStorage);
        }
        else {
            deviceHardwareUpdateStatement.bindNull(6);
        }
        if (dh.externalStorage != null) {
            deviceHardwareUpdateStatement.bindLong(7, dh.externalStorage);
        }
        else {
            deviceHardwareUpdateStatement.bindNull(7);
        }
        if (dh.sim != null) {
            deviceHardwareUpdateStatement.bindLong(8, dh.sim ? 1 : 0);
        }
        else {
            deviceHardwareUpdateStatement.bindNull(8);
        }
        if (dh.imei != null) {
            deviceHardwareUpdateStatement.bindString(9, dh.imei);
        }
        else {
            deviceHardwareUpdateStatement.bindNull(9);
        }
        if (dh.udid != null) {
            deviceHardwareUpdateStatement.bindString(10, dh.udid);
        }
        else {
            deviceHardwareUpdateStatement.bindNull(10);
        }
        if (dh.meid != null) {
            deviceHardwareUpdateStatement.bindString(11, dh.meid);
        }
        else {
            deviceHardwareUpdateStatement.bindNull(11);
        }
        if (dh.serialNumber != null) {
            deviceHardwareUpdateStatement.bindString(12, dh.serialNumber);
        }
        else {
            deviceHardwareUpdateStatement.bindNull(12);
        }
        if (dh.macAddress != null) {
            deviceHardwareUpdateStatement.bindString(13, dh.macAddress);
        }

        else {
            deviceHardwareUpdateStatement.bindNull(13);
        }

        if (dh.bluetoothMacAddress != null) {
            deviceHardwareUpdateStatement.bindString(14, dh.bluetoothMacAddress);
        }

        else {
            deviceHardwareUpdateStatement.bindNull(14);
        }

        if (dh.batteryHealth != null) {
            deviceHardwareUpdateStatement.bindString(15, dh.batteryHealth);
        }

        else {
            deviceHardwareUpdateStatement.bindNull(15);
        }
        if (dh.modemFirmwareVersion != null) {
            deviceHardwareUpdateStatement.bindString(16, dh.modemFirmwareVersion);
        }

        else {
            deviceHardwareUpdateStatement.bindNull(16);
        }
        if (dh.cellularTechnology != null) {
            deviceHardwareUpdateStatement.bindString(17, dh.cellularTechnology);
        }

        else {
            deviceHardwareUpdateStatement.bindNull(17);
        }
        deviceHardwareUpdateStatement.bindLong(18, dh.id);
        boolean result = false;
        try {
            if (deviceHardwareUpdateStatement.executeUpdateDelete() > 0) {
                result = true;
            }
        }
        catch (SQLiteException ex) {
        }
        closeDatabase();

        return result;
    }

    /**
     * Reads a schedule in blockScheduleColumns order. Each day flag is true only when its column
     * is exactly 1.
     */
    public static BlockScheduleRecord readBlockSchedule(Cursor cursor) {
        BlockScheduleRecord item = new BlockScheduleRecord();
        item.id = cursor.getLong(0);
        item.accountId = cursor.getLong(1);
        item.creationTime = cursor.getString(2);
        item.name = cursor.getString(3);
        item.fromTime = cursor.getLong(4);
        item.toTime = cursor.getLong(5);
        item.monday = cursor.getInt(6) == 1;
        item.tuesday = cursor.getInt(7) == 1;
        item.wednesday = cursor.getInt(8) == 1;
        item.thursday = cursor.getInt(9) == 1;
        item.friday = cursor.getInt(10) == 1;
        item.saturday = cursor.getInt(11) == 1;
        item.sunday = cursor.getInt(12) == 1;
        if (!cursor.isNull(13))
            item.deletionTime = cursor.getString(13);
        return item;
    }

    /**
     * Returns the first rule with this key and no DeletionTime, or null.
     */
    public static RuleRecord getRuleByKey(Context context, String key) {
        openDatabase(context);
        Cursor cursor = database.query("Rule", ruleColumns, "Key =? AND DeletionTime IS NULL", new String[]{key}, null, null, null);
        RuleRecord item = cursor.moveToFirst() ? readRule(cursor) : null;
        cursor.close();
        closeDatabase();
        return item;
    }

    /**
     * Rewrites a network row by Id, 24 SET columns plus the Id at 25. creationTime and
     * lastModificationTime must be non-null. The roaming flags are stored as 1, 0 or NULL, and
     * SQLite errors are caught and reported as false.
     */
    public static boolean updateDeviceNetwork(Context context, DeviceNetwork item) {
        openDatabase(context);
        if (deviceNetworkUpdateStatement == null) {
            deviceNetworkUpdateStatement = database.compileStatement("UPDATE DeviceNetwork SET DeviceId = ?, CreationTime = ?, LastModificationTime = ?, TelephoneNumber = ?, SimCarrier = ?, SimMCC = ?, SimMNC = ?, UsedCarrier = ?, UsedMCC = ?, UsedMNC = ?, IsRoaming = ?, DualTelephoneNumber = ?, DualSimCarrier = ?, DualSimMCC = ?, DualSimMNC = ?, DualUsedCarrier = ?, DualUsedMCC = ?, DualUsedMNC = ?, DualIsRoaming = ?, CarrierSettingsVersion = ?, IccId = ?, DualSimICC = ?, SimZone = ?, DualSimZone = ? WHERE Id = ?");
        }
        deviceNetworkUpdateStatement.clearBindings();
        deviceNetworkUpdateStatement.bindLong(1, item.deviceId);
        deviceNetworkUpdateStatement.bindString(2, item.creationTime);
        deviceNetworkUpdateStatement.bindString(3, item.lastModificationTime);
        if (item.telephoneNumber != null) {
            deviceNetworkUpdateStatement.bindString(4, item.telephoneNumber);
        }
        else {
            deviceNetworkUpdateStatement.bindNull(4);
        }
        if (item.simCarrier != null) {
            deviceNetworkUpdateStatement.bindString(5, item.simCarrier);
        }
        else {
            deviceNetworkUpdateStatement.bindNull(5);
        }
        if (item.simMcc != null) {
            deviceNetworkUpdateStatement.bindString(6, item.simMcc);
        }
        else {
            deviceNetworkUpdateStatement.bindNull(6);
        }
        if (item.simMnc != null) {
            deviceNetworkUpdateStatement.bindString(7, item.simMnc);
        }
        else {
            deviceNetworkUpdateStatement.bindNull(7);
        }
        if (item.usedCarrier != null) {
            deviceNetworkUpdateStatement.bindString(8, item.usedCarrier);
        }
        else {
            deviceNetworkUpdateStatement.bindNull(8);
        }
        if (item.usedMcc != null) {
            deviceNetworkUpdateStatement.bindString(9, item.usedMcc);
        }
        else {
            deviceNetworkUpdateStatement.bindNull(9);
        }
        if (item.usedMnc != null) {
            deviceNetworkUpdateStatement.bindString(10, item.usedMnc);
        }
        else {
            deviceNetworkUpdateStatement.bindNull(10);
        }
        if (item.isRoaming != null) {
            deviceNetworkUpdateStatement.bindLong(11, item.isRoaming ? 1 : 0);
        }
        else {
            deviceNetworkUpdateStatement.bindNull(11);
        }
        if (item.dualTelephoneNumber != null) {
            deviceNetworkUpdateStatement.bindString(12, item.dualTelephoneNumber);
        }
        else {
            deviceNetworkUpdateStatement.bindNull(12);
        }
        if (item.dualSimCarrier != null) {
            deviceNetworkUpdateStatement.bindString(13, item.dualSimCarrier);
        }
        else {
            deviceNetworkUpdateStatement.bindNull(13);
        }
        if (item.dualSimMcc != null) {
            deviceNetworkUpdateStatement.bindString(14, item.dualSimMcc);
        }
        else {
            deviceNetworkUpdateStatement.bindNull(14);
        }
        if (item.dualSimMnc != null) {
            deviceNetworkUpdateStatement.bindString(15, item.dualSimMnc);
        }
        else {
            deviceNetworkUpdateStatement.bindNull(15);
        }
        if (item.dualUsedCarrier != null) {
            deviceNetworkUpdateStatement.bindString(16, item.dualUsedCarrier);
        }
        else {
            deviceNetworkUpdateStatement.bindNull(16);
        }
        if (item.dualUsedMcc != null) {
            deviceNetworkUpdateStatement.bindString(17, item.dualUsedMcc);
        }
        else {
            deviceNetworkUpdateStatement.bindNull(17);
        }
        if (item.dualUsedMnc != null) {
            deviceNetworkUpdateStatement.bindString(18, item.dualUsedMnc);
        }
        else {
            deviceNetworkUpdateStatement.bindNull(18);
        }
        if (item.dualIsRoaming != null) {
            deviceNetworkUpdateStatement.bindLong(19, item.dualIsRoaming ? 1 : 0);
        }
        else {
            deviceNetworkUpdateStatement.bindNull(19);
        }
        if (item.carrierSettingsVersion != null) {
            deviceNetworkUpdateStatement.bindString(20, item.carrierSettingsVersion);
        }
        else {
            deviceNetworkUpdateStatement.bindNull(20);
        }
        if (item.iccId != null) {
            deviceNetworkUpdateStatement.bindString(21, item.iccId);
        }
        else {
            deviceNetworkUpdateStatement.bindNull(21);
        }
        if (item.dualSimIcc != null) {
            deviceNetworkUpdateStatement.bindString(22, item.dualSimIcc);
        }
        else {
            deviceNetworkUpdateStatement.bindNull(22);
        }
        if (item.simZone != null) {
            deviceNetworkUpdateStatement.bindString(23, item.simZone);
        }
        else {
            deviceNetworkUpdateStatement.bindNull(23);
        }
        if (item.dualSimZone != null) {
            deviceNetworkUpdateStatement.bindString(24, item.dualSimZone);
        }
        else {
            deviceNetworkUpdateStatement.bindNull(24);
        }
        deviceNetworkUpdateStatement.bindLong(25, item.id);
        boolean result = false;
        try {
            if (deviceNetworkUpdateStatement.executeUpdateDelete() > 0) {
                result = true;
            }
        }
        catch (SQLiteException ex) {
        }
        closeDatabase();

        return result;
    }

    /**
     * Reads a device from a cursor whose first columns follow the Device table's order, which also
     * holds for the SELECT * joins where Device comes first. blocked and appleMdmEnrolled count
     * any non-zero value as true, so the 0 that insertDevice writes and a NULL from updateDevice
     * both read as false. rooted and blockedByEvent stay null when NULL.
     */
    public static DeviceRecord readDevice(Cursor cursor) {
        DeviceRecord device = new DeviceRecord();
        device.id = cursor.getLong(0);
        device.adminId = cursor.getLong(1);
        device.memberId = cursor.getLong(2);
        device.userAgentId = cursor.getLong(3);
        device.userAgentPlatform = cursor.getString(4);
        device.userAgentProduct = cursor.getString(5);
        device.userAgentVersion = cursor.getString(6);
        device.creationTime = cursor.getString(7);
        device.lastModificationTime = cursor.getString(8);
        device.deviceIdentifier = cursor.getString(9);
        device.name = cursor.getString(10);
        device.os = cursor.getString(11);
        device.deletionTime = cursor.getString(13);
        device.wipeTime = cursor.getString(14);
        device.waypointIdReached = cursor.getLong(15);
        if (!cursor.isNull(16)) {
            device.brand = cursor.getString(16);
        }
        if (!cursor.isNull(17)) {
            device.securityPatch = cursor.getString(17);
        }
        device.blocked = cursor.getInt(31) != 0;
        device.appleMdmEnrolled = cursor.getInt(32) != 0;
        device.blockedRange = cursor.getString(33);
        device.blockedData = cursor.getString(34);
        device.blockedLimitHour = cursor.getInt(35);
        if (!cursor.isNull(36)) {
            device.rooted = cursor.getInt(36) == 1;
        }
        if (!cursor.isNull(37)) {
            device.blockedByEvent = cursor.getInt(37) == 1;
        }
        return device;
    }

    /**
     * Returns the stored sync time, or null when the row is missing or its value is NULL, as it is
     * after clearAllTables. LIKE without wildcards matches only this exact key, ignoring ASCII
     * case, so it does not also pick up SyncTimeDoze.
     */
    public static String getSyncTime(Context context) {
        openDatabase(context);
        Cursor cursor = database.query("SystemInfo", new String[]{"Value"}, "Key like \"SyncTime\"", null, null, null, null);
        String time = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        closeDatabase();
        return time;
    }

    /**
     * Sets or clears the waypoint a device has reached. A null waypoint is stored as NULL. The
     * result is false only if update returns -1.
     */
    public static boolean updateDeviceWaypoint(Context context, Long deviceId, Long waypoint) {
        ContentValues values = new ContentValues();
        values.put("WaypointIdReached", waypoint);
        openDatabase(context);
        boolean success = database.update("Device", values, "Id = ?", new String[]{String.valueOf(deviceId)}) != -1;
        closeDatabase();

        return success;
    }

    /**
     * Reads a configuration entry in deviceConfigurationColumns order. showNotification is true
     * only for 1.
     */
    public static DeviceConfigurationRecord readDeviceConfiguration(Cursor cursor) {
        DeviceConfigurationRecord item = new DeviceConfigurationRecord();
        item.id = cursor.getLong(0);
        item.deviceId = cursor.getLong(1);
        item.key = cursor.getString(2);
        item.value = cursor.getString(3);
        item.lastModificationTime = cursor.getString(4);
        item.deletionTime = cursor.getString(5);
        item.showNotification = cursor.getInt(6) == 1;
        return item;
    }

    /**
     * Same lookup as getSyncTime, for the SyncTimeDoze key.
     */
    public static String getSyncTimeDoze(Context context) {
        openDatabase(context);
        Cursor cursor = database.query("SystemInfo", new String[]{"Value"}, "Key like \"SyncTimeDoze\"", null, null, null, null);
        String time = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        closeDatabase();
        return time;
    }

    /**
     * Rewrites the first seven Member columns by Id. username, name and creationTime must be
     * non-null. The Member columns from TelephoneNumber onward are not touched. SQLite errors are
     * caught and reported as false.
     */
    public static boolean updateMember(Context context, Child member) {
        openDatabase(context);
        if (memberUpdateStatement == null) {
            memberUpdateStatement = database.compileStatement("UPDATE Member SET AccountId = ?, CreationTime = ?, Username = ?, Name = ?, Email = ?, DeletionTime = ?, Image = ? WHERE Id = ?");
        }
        memberUpdateStatement.clearBindings();
        memberUpdateStatement.bindLong(1, member.accountId);
        memberUpdateStatement.bindString(2, member.creationTime);
        memberUpdateStatement.bindString(3, member.username);
        memberUpdateStatement.bindString(4, member.name);
        if (member.email != null) {
            memberUpdateStatement.bindString(5, member.email);
        }
        else {
            memberUpdateStatement.bindNull(5);
        }
        if (member.deletionTime != null) {
            memberUpdateStatement.bindString(6, member.deletionTime);
        }
        else {
            memberUpdateStatement.bindNull(6);
        }
        if (member.image != null) {
            memberUpdateStatement.bindBlob(7, member.image);
        }
        else {
            memberUpdateStatement.bindNull(7);
        }

        memberUpdateStatement.bindLong(8, member.id);
        boolean result = false;
        try {
            if (memberUpdateStatement.executeUpdateDelete() > 0) {
                result = true;
            }
        }
        catch (SQLiteException e) {
        }
        closeDatabase();
        return result;
    }

    /**
     * Reads a device snapshot in deviceDataUsageSnapshotColumns order. NULL counters stay null,
     * and an unrecognised Source string leaves source null.
     */
    public static DataUsageSnapshot readDeviceDataUsageSnapshot(Cursor cursor) {
        DataUsageSnapshot item = new DataUsageSnapshot();
        item.id = cursor.getLong(0);
        item.fromTime = cursor.getString(1);
        item.toTime = cursor.getString(2);
        if(!cursor.isNull(3))
            item.downloaded = cursor.getLong(3);
        if(!cursor.isNull(4))
            item.uploaded = cursor.getLong(4);
        if(!cursor.isNull(5)) {
            String sourceStr = cursor.getString(5);
            if(sourceStr.compareTo(ConnectionType.WIFI.getDisplayName()) == 0)
                item.source = ConnectionType.WIFI;
            else if(sourceStr.compareTo(ConnectionType.MOBILE_DATA.getDisplayName()) == 0)
                item.source = ConnectionType.MOBILE_DATA;
            else if(sourceStr.compareTo(ConnectionType.OTHER.getDisplayName()) == 0)
                item.source = ConnectionType.OTHER;
            else if(sourceStr.compareTo(ConnectionType.TETHERING.getDisplayName()) == 0)
                item.source = ConnectionType.TETHERING;
        }
        if(!cursor.isNull(6))
            item.sourceInfo = cursor.getString(6);
        return item;
    }

    /**
     * Returns the waypoint with this Id, deleted or not, or null.
     */
    public static WaypointRecord getWaypoint(Context context, long waypointId) {
        openDatabase(context);
        Cursor cursor = database.query("Waypoint", waypointColumns, "Id = ?", new String[]{String.valueOf(waypointId)}, null, null, null);
        WaypointRecord item = null;
        if (cursor.moveToNext()) {
            item = readWaypoint(cursor);
        }
        cursor.close();
        closeDatabase();
        return item;
    }

    /**
     * Rewrites a queued request by Id. The in-memory method goes through BitFlags.toIndex before
     * it is stored, unlike insertRequest, which stores its argument unchanged. path must be
     * non-null, and SQLite errors are caught and reported as false.
     */
    public static boolean updateRequest(Context context, RequestRecord item) {
        openDatabase(context);
        if (requestQueueUpdateStatement == null) {
            requestQueueUpdateStatement = database.compileStatement("UPDATE RequestQueue SET Method = ?, Path = ?, Parameter = ?, Processing = ?, Image = ? WHERE Id = ?");
        }
        requestQueueUpdateStatement.clearBindings();
        requestQueueUpdateStatement.bindLong(1, BitFlags.toIndex(item.method));
        requestQueueUpdateStatement.bindString(2, item.path);
        if (item.parameter != null) {
            requestQueueUpdateStatement.bindString(3, item.parameter.toString());
        }
        else {
            requestQueueUpdateStatement.bindNull(3);
        }
        requestQueueUpdateStatement.bindLong(4, item.processing ? 1 : 0);
        if (item.image != null) {
            requestQueueUpdateStatement.bindBlob(5, item.image);
        }
        else {
            requestQueueUpdateStatement.bindNull(5);
        }
        requestQueueUpdateStatement.bindLong(6, item.getId());
        boolean result = false;
        try {
            if (requestQueueUpdateStatement.executeUpdateDelete() > 0) {
                result = true;
            }
        }
        catch (SQLiteException e) {
        }
        closeDatabase();

        return result;
    }

    /**
     * Reads a location in locationColumns order. Type must not be NULL, since equalsIgnoreCase is
     * called on it. Names map as first-trace 1, trace 2, leave 3, reach 4, emergency 5, ignoring
     * case. Any other name leaves type at the record's default.
     */
    public static LocationRecord readLocation(Cursor cursor) {
        LocationRecord item = new LocationRecord();
        item.id = cursor.getLong(0);
        item.deviceId = cursor.getLong(1);
        item.creationTime = cursor.getString(2);
        String typeStr = cursor.getString(3);
        if(typeStr.equalsIgnoreCase("trace"))
            item.type = 2;
        else if(typeStr.equalsIgnoreCase("first-trace"))
            item.type = 1;
        else if(typeStr.equalsIgnoreCase("leave"))
            item.type = 3;
        else if(typeStr.equalsIgnoreCase("reach"))
            item.type = 4;
        else if(typeStr.equalsIgnoreCase("emergency"))
            item.type = 5;
        item.latitude = cursor.getDouble(4);
        item.longitude = cursor.getDouble(5);
        item.locationTime = cursor.getString(6);
        item.accuracy = cursor.getFloat(7);
        if(!cursor.isNull(8))
            item.waypointId = cursor.getLong(8);
        return item;
    }

    /**
     * Returns live waypoints sorted by name, ignoring case. The shared handle must be open on
     * entry.
     */
    public static List<WaypointRecord> getWaypoints(Context context) {
        ArrayList<WaypointRecord> list = LocalDatabaseHelpers.prepareList(context);
        Cursor cursor = database.query("Waypoint", waypointColumns, "DeletionTime is null", null, null, null, "Name COLLATE NOCASE ASC");
        while(cursor.moveToNext()) {
            WaypointRecord item = readWaypoint(cursor);
            list.add(item);
        }
        cursor.close();
        closeDatabase();
        return list;
    }

    /**
     * Rewrites a rule by Id. Apart from key, every field may be null and is then stored as NULL.
     * There is no try/catch, so SQLite errors reach the caller. The result is true when the Id
     * exists.
     */
    public static boolean updateRule(Context context, RuleRecord rule) {
        openDatabase(context);
        if (ruleUpdateStatement == null) {
            ruleUpdateStatement = database.compileStatement("UPDATE Rule SET Key = ? ,Info = ? ,Severity = ? ,Action = ? ,DeletionTime = ? ,CreationTime = ? ,NotificationInfo = ? WHERE Id  = ?");
        }
        ruleUpdateStatement.clearBindings();
        ruleUpdateStatement.bindString(1, rule.key);

        if (rule.info != null) {
            ruleUpdateStatement.bindString(2, rule.info);
        }

        else {
            ruleUpdateStatement.bindNull(2);
        }

        if (rule.severity != null) {
            ruleUpdateStatement.bindString(3, rule.severity);
        }

        else {
            ruleUpdateStatement.bindNull(3);
        }

        if (rule.action != null) {
            ruleUpdateStatement.bindString(4, rule.action.toString());
        }

        else {
            ruleUpdateStatement.bindNull(4);
        }

        if (rule.deletionTime != null) {
            ruleUpdateStatement.bindString(5, rule.deletionTime);
        }

        else {
            ruleUpdateStatement.bindNull(5);
        }

        if (rule.creationTime != null) {
            ruleUpdateStatement.bindString(6, rule.creationTime);
        }

        else {
            ruleUpdateStatement.bindNull(6);
        }

        if (rule.notificationInfo != null) {
            ruleUpdateStatement.bindString(7, rule.notificationInfo.toString());
        }

        else {
            ruleUpdateStatement.bindNull(7);
        }

        ruleUpdateStatement.bindLong(8, rule.id);
        boolean result = false;
        if (ruleUpdateStatement.executeUpdateDelete() > 0) {
            result = true;
        }
        closeDatabase();
        return result;
    }

    /**
     * Reads the first eight Member columns in table order from a cursor where they come first, as
     * in getMembersWithDevices and getMemberByDeviceId.
     */
    public static Child readMember(Cursor cursor) {
        Child member = new Child();
        member.id = cursor.getLong(0);
        member.accountId = cursor.getLong(1);
        member.creationTime = cursor.getString(2);
        member.username = cursor.getString(3);
        member.name = cursor.getString(4);
        member.email = cursor.getString(5);
        member.deletionTime = cursor.getString(6);
        member.image = cursor.getBlob(7);
        return member;
    }

    /**
     * Returns all Wi-Fi rows with exactly this status, in table order. Nullable columns stay null
     * in the record, and HiddenSSID is true only for 1. The shared handle must be open on entry.
     */
    public static List<WifiRecord> getWifisByStatus(Context context, String status) {
        ArrayList<WifiRecord> list = LocalDatabaseHelpers.prepareList(context);
        Cursor cursor = database.query("Wifi", wifiColumns, "Status = ?", new String[]{status}, null, null, null);
        while(cursor.moveToNext()) {
            WifiRecord item = new WifiRecord();
            item.id = cursor.getLong(0);
            item.creationTime = cursor.getString(1);
            item.lastModificationTime = cursor.getString(2);
            if (!cursor.isNull(3)) {
                item.bssid = cursor.getString(3);
            }
            if (!cursor.isNull(4)) {
                item.gatewayMac = cursor.getString(4);
            }
            if (!cursor.isNull(5)) {
                item.ssid = cursor.getString(5);
            }
            if (!cursor.isNull(6)) {
                item.hiddenSsid = cursor.getLong(6) == 1;
            }
            if (!cursor.isNull(7)) {
                item.security = cursor.getString(7);
            }
            if (!cursor.isNull(8)) {
                item.status = cursor.getString(8);
            }
            if (!cursor.isNull(9)) {
                item.reason = cursor.getString(9);
            }

            list.add(item);
        }
        cursor.close();
        closeDatabase();
        return list;
    }

    /**
     * Overwrites a survey by Id. options must be non-null. A null deletionTime is put explicitly
     * and so clears a stored one, unlike updateContact.
     */
    public static boolean updateSurvey(Context context, SurveyRecord item) {
        ContentValues values = new ContentValues();
        values.put("Id", item.id);
        values.put("Title", item.title);
        values.put("Alias", item.alias);
        values.put("Type", item.type);
        values.put("Options", item.options.toString());
        values.put("DeletionTime", item.deletionTime);
        openDatabase(context);
        boolean success = database.update("Survey", values, "Id = " + item.id, null) != -1;
        closeDatabase();

        return success;
    }

    /**
     * Reads a notification in notificationColumns order. A JSONException from Info or
     * NotificationInfo is thrown to the caller. Pinned and Read read as false when NULL, while
     * archived stays null.
     */
    public static NotificationRecord readNotification(Cursor cursor) throws JSONException {
        NotificationRecord item = new NotificationRecord();
        item.id = cursor.getLong(0);
        item.deviceId = cursor.getLong(1);
        item.resourceId = cursor.getLong(2);
        item.type = cursor.getString(3);
        item.eventTime = cursor.getLong(4);
        if(!cursor.isNull(5)) {
            item.info = new JSONObject(cursor.getString(5));
        }
        item.pinned = cursor.getInt(6) == 1;
        item.read = cursor.getInt(7) == 1;
        if(!cursor.isNull(8))
            item.deletionTime = cursor.getString(8);
        if(!cursor.isNull(9))
            item.category = cursor.getString(9);
        if(!cursor.isNull(10))
            item.severity = cursor.getString(10);
        if(!cursor.isNull(11))
            item.archived = cursor.getInt(11) == 1;
        if(!cursor.isNull(12))
            item.notificationInfo = new JSONObject(cursor.getString(12));
        return item;
    }

    /**
     * Inserts one Admin row with all thirteen columns. username, name and creationTime must be
     * non-null. The four flags are stored as 1, 0 or NULL, and SQLite errors, a duplicate Id
     * included, are caught and reported as false.
     */
    public static boolean insertAdmin(Context context, Account admin) {
        openDatabase(context);
        if (adminInsertStatement == null) {
            adminInsertStatement = database.compileStatement("INSERT INTO Admin (Id, AccountId, CreationTime, Username, Name, Email, TelephoneNumber, DeletionTime, Image, EmailWaypointNotification, EmailNewsletterNotification, EmailAccountActivityNotification, ReportNotification) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)");
        }
        adminInsertStatement.clearBindings();
        adminInsertStatement.bindLong(1, admin.id);
        adminInsertStatement.bindLong(2, admin.accountId);
        adminInsertStatement.bindString(3, admin.creationTime);
        adminInsertStatement.bindString(4, admin.username);
        adminInsertStatement.bindString(5, admin.name);
        if (admin.email != null) {
            adminInsertStatement.bindString(6, admin.email);
        }
        else {
            adminInsertStatement.bindNull(6);
        }

        if (admin.telephoneNumber != null) {
            adminInsertStatement.bindString(7, admin.telephoneNumber);
        }
        else {
            adminInsertStatement.bindNull(7);
        }

        if (admin.deletionTime != null) {
            adminInsertStatement.bindString(8, admin.deletionTime);
        }

        else {
            adminInsertStatement.bindNull(8);
        }

        if (admin.image != null) {
            adminInsertStatement.bindBlob(9, admin.image);
        }
        else {
            adminInsertStatement.bindNull(9);
        }
        if (admin.emailWaypointNotification != null) {
            adminInsertStatement.bindLong(10, admin.emailWaypointNotification ? 1 : 0);
        }
        else {
            adminInsertStatement.bindNull(10);
        }
        if (admin.emailNewsletterNotification != null) {
            adminInsertStatement.bindLong(11, admin.emailNewsletterNotification ? 1 : 0);
        }
        else {
            adminInsertStatement.bindNull(11);
        }
        if (admin.emailAccountActivityNotification != null) {
            adminInsertStatement.bindLong(12, admin.emailAccountActivityNotification ? 1 : 0);
        }
        else {
            adminInsertStatement.bindNull(12);
        }
        if (admin.reportNotification != null) {
            adminInsertStatement.bindLong(13, admin.reportNotification ? 1 : 0);
        }
        else {
            adminInsertStatement.bindNull(13);
        }
        boolean result = false;
        try {
            if (adminInsertStatement.executeInsert() > 0) {
                result = true;
            }
        }
        catch (SQLiteException ex) {
        }
        closeDatabase();
        return result;
    }

    /**
     * Updates only an existing SyncTime row. If the row is missing nothing is written, yet the
     * result is still true because update returns 0 rather than -1.
     */
    public static boolean updateSyncTime(Context context, String syncTime) {
        ContentValues values = new ContentValues();
        values.put("Value", syncTime);
        openDatabase(context);
        boolean success = database.update("SystemInfo", values, "Key like \"SyncTime\"", null) != -1;
        closeDatabase();
        return success;
    }

    public static RequestRecord readRequest(Cursor cursor) throws JSONException {
        RequestRecord item = new RequestRecord();
        item.id = cursor.getLong(0);
        // The stored method is zero-based, the in-memory one starts at 1
        int method = cursor.getInt(1);
        // Example: a stored 1 becomes 2 and a stored 4 becomes 5. A stored 0, or any value outside
        // 1 to 4, becomes 1.
        if(method == 1)
            item.method = 2;
        else if(method == 2)
            item.method = 3;
        else if(method == 3)
            item.method = 4;
        else if(method == 4)
            item.method = 5;
        else
            item.method = 1;
        item.path = cursor.getString(2);
        if(!cursor.isNull(3)) {
            String parameterStr = cursor.getString(3);
            // A stored parameter that is not valid JSON throws here. getRequest, getRequests and
            // getRequestsByPathAndMethod catch that and skip the row.
            item.parameter = new JSONObject(parameterStr);
        }
        item.processing = cursor.getInt(4) == 1;
        if (!cursor.isNull(5))
            item.image = cursor.getBlob(5);
        return item;
    }

    /**
     * Inserts one application with the same null rules as updateApplication: an empty blockedRange
     * and a limit of zero or less become NULL. item.info must be non-null. There is no try/catch,
     * so a constraint violation reaches saveApplications, which records it and moves on.
     */
    public static boolean insertApplication(Context context, ApplicationRecord item) {
        openDatabase(context);
        if (applicationInsertStatement == null) {
            applicationInsertStatement = database.compileStatement("INSERT INTO Application(Id, DeviceId, CreationTime, LastModificationTime, AppIdentifier, Name, Image, InstallationTime, DeletionTime, Blocked, BlockedRange, BlockedLimitHours, Permissions, InstallationSource, Version, LastUpdatedTime, Hash, ExtraInfo, System, Malicious, HashMD5) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        }

        applicationInsertStatement.clearBindings();
        applicationInsertStatement.bindLong(1, item.id);
        applicationInsertStatement.bindLong(2, item.deviceId);
        applicationInsertStatement.bindString(3, item.creationTime);
        applicationInsertStatement.bindString(4, item.lastModificationTime);
        applicationInsertStatement.bindString(5, item.info.appIdentifier);
        applicationInsertStatement.bindString(6, item.info.name);
        if (item.info.image != null) {
            applicationInsertStatement.bindBlob(7, item.info.image);
        }
        else {
            applicationInsertStatement.bindNull(7);
        }
        if (item.info.installationTime != null) {
            applicationInsertStatement.bindString(8, item.info.installationTime);
        }
        else {
            applicationInsertStatement.bindNull(8);
        }
        if (item.deletionTime != null) {
            applicationInsertStatement.bindString(9, item.deletionTime);
        }
        else {
            applicationInsertStatement.bindNull(9);
        }
        applicationInsertStatement.bindLong(10, item.blocked ? 1 : 0);

        if (item.blockedRange != null && !item.blockedRange.equalsIgnoreCase("")) {
            applicationInsertStatement.bindString(11, item.blockedRange);
        }
        else {
            applicationInsertStatement.bindNull(11);
        }
        if (item.blockedLimitHours > 0) {
            applicationInsertStatement.bindLong(12, item.blockedLimitHours);
        }
        else {
            applicationInsertStatement.bindNull(12);
        }
        if (item.info.permissions != null) {
            applicationInsertStatement.bindString(13, item.info.permissions);
        }
        else {
            applicationInsertStatement.bindNull(13);
        }
        if (item.info.installationSource != null) {
            applicationInsertStatement.bindString(14, item.info.installationSource);
        }
        else {
            applicationInsertStatement.bindNull(14);
        }
        if (item.info.version != null) {
            applicationInsertStatement.bindString(15, item.info.version);
        }
        else {
            applicationInsertStatement.bindNull(15);
        }
        if (item.info.lastUpdatedTime != null) {
            applicationInsertStatement.bindString(16, item.info.lastUpdatedTime);
        }
        else {
            applicationInsertStatement.bindNull(16);
        }
        if (item.info.hash != null) {
            applicationInsertStatement.bindString(17, item.info.hash);
        }
        else {
            applicationInsertStatement.bindNull(17);
        }
        if (item.info.extraInfo != null) {
            applicationInsertStatement.bindString(18, item.info.extraInfo);
        }
        else {
            applicationInsertStatement.bindNull(18);
        }

        if (item.getSystem() != null) {
            applicationInsertStatement.bindLong(19, item.getSystem() ? 1 : 0);
        }
        else {
            applicationInsertStatement.bindNull(19);
        }

        if (item.malicious != null) {
            applicationInsertStatement.bindLong(20, item.malicious ? 1 : 0);
        }
        else {
            applicationInsertStatement.bindNull(20);
        }
        if (item.info.hashMd5 != null) {
            applicationInsertStatement.bindString(21, item.info.hashMd5);
        }
        else {
            applicationInsertStatement.bindNull(21);
        }
        boolean result = false;
        if (applicationInsertStatement.executeInsert() > 0) {
            result = true;
        }
        closeDatabase();

        return result;
    }

    /**
     * Updates only an existing SyncTimeDoze row. A missing row still reports true.
     */
    public static boolean updateSyncTimeDoze(Context context, String syncTimeDoze) {
        ContentValues values = new ContentValues();
        values.put("Value", syncTimeDoze);
        openDatabase(context);
        boolean success = database.update("SystemInfo", values, "Key like \"SyncTimeDoze\"", null) != -1;
        closeDatabase();

        return success;
    }

    /**
     * Reads a rule in ruleColumns order. An Action that is not valid JSON is silently left null.
     * An invalid NotificationInfo is printed and also left null, so this reader never throws for
     * bad JSON.
     */
    public static RuleRecord readRule(Cursor cursor) {
        RuleRecord item = new RuleRecord();
        item.id = cursor.getLong(0);
        item.key = cursor.getString(1);
        if (!cursor.isNull(2)) {
            item.info = cursor.getString(2);
        }

        if (!cursor.isNull(3)) {
            item.severity = cursor.getString(3);
        }

        List<Long> list = new ArrayList<>();
        if(!cursor.isNull(4)) {
            try {
                item.action = new JSONObject(cursor.getString(4));
            } catch (JSONException e) {
            }
        }

        if (!cursor.isNull(5)) {
            item.deletionTime = cursor.getString(5);
        }

        if (!cursor.isNull(6)) {
            item.creationTime = cursor.getString(6);
        }

        if (!cursor.isNull(7)) {
            try {
                item.notificationInfo = new JSONObject(cursor.getString(7));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return item;
    }

    /**
     * Inserts a DataUsage row. Null counters are stored as 0 rather than NULL, so totals can be
     * summed without null checks. source must be non-null because its display name is taken.
     * SourceInfo is not stored.
     */
    public static boolean insertDataUsage(Context context, ApplicationDataUsage item) {
        ContentValues values = new ContentValues();
        values.put("AppIdentifier", item.appIdentifier);
        values.put("Downloaded", item.downloaded == null ? 0L : item.downloaded);
        values.put("Uploaded", item.uploaded == null ? 0L : item.uploaded);
        values.put("DownloadedBackground", item.downloadedBackground == null ? 0L : item.downloadedBackground);
        values.put("UploadedBackground", item.uploadedBackground == null ? 0L : item.uploadedBackground);
        values.put("FromTime", item.fromTime);
        values.put("ToTime", item.toTime);
        values.put("Source", item.source.getDisplayName());
        openDatabase(context);

        long rowsAffected = database.insert("DataUsage", null, values);
        closeDatabase();
        return rowsAffected > 0;
    }

    /**
     * Rewrites a waypoint by Id, including Image, which becomes NULL when absent. name, address,
     * creationTime and lastModificationTime must be non-null. SQLite errors are caught and
     * reported as false.
     */
    public static boolean updateWaypoint(Context context, WaypointRecord waypoint) {
        openDatabase(context);
        if (waypointUpdateStatement == null) {
            waypointUpdateStatement = database.compileStatement("UPDATE Waypoint SET AccountId = ?, CreationTime = ?, LastModificationTime = ?, Name = ?, Address = ?, Latitude = ?, Longitude = ?, DeletionTime = ?, Radius = ? ,Image= ? WHERE Id = ?");
        }
        waypointUpdateStatement.clearBindings();
        waypointUpdateStatement.bindLong(1, waypoint.accountId);
        waypointUpdateStatement.bindString(2, waypoint.creationTime);
        waypointUpdateStatement.bindString(3, waypoint.lastModificationTime);
        waypointUpdateStatement.bindString(4, waypoint.name);
        waypointUpdateStatement.bindString(5, waypoint.address);
        waypointUpdateStatement.bindDouble(6, waypoint.latitude);
        waypointUpdateStatement.bindDouble(7, waypoint.longitude);
        if (waypoint.deletionTime != null) {
            waypointUpdateStatement.bindString(8, waypoint.deletionTime);
        }
        else {
            waypointUpdateStatement.bindNull(8);
        }
        waypointUpdateStatement.bindLong(9, waypoint.radius);
        if(waypoint.image != null) {
            waypointUpdateStatement.bindBlob(10, waypoint.image);
        }
        else {
            waypointUpdateStatement.bindNull(10);
        }

        waypointUpdateStatement.bindLong(11, waypoint.id);
        boolean result = false;
        try {
            if (waypointUpdateStatement.executeUpdateDelete() > 0) {
                result = true;
            }
        }
        catch (SQLiteException e) {
        }
        closeDatabase();

        return result;
    }

    /**
     * Reads a waypoint in waypointColumns order. image stays null when the column is NULL.
     */
    public static WaypointRecord readWaypoint(Cursor cursor) {
        WaypointRecord item = new WaypointRecord();
        item.id = cursor.getLong(0);
        item.accountId = cursor.getLong(1);
        item.creationTime = cursor.getString(2);
        item.lastModificationTime = cursor.getString(3);
        item.name = cursor.getString(4);
        item.address = cursor.getString(5);
        item.latitude = cursor.getDouble(6);
        item.longitude = cursor.getDouble(7);
        item.deletionTime = cursor.getString(8);
        item.radius = cursor.getInt(9);
        if (!cursor.isNull(10)) {
            item.image = cursor.getBlob(10);
        }
        return item;
    }

    /**
     * Inserts a snapshot and returns its new row id, or -1 when the row is rejected. The update
     * and delete methods match snapshots by Id, so callers keep this id for them. Null counters
     * are left out and take the column defaults.
     */
    public static long insertApplicationDataUsageSnapshot(Context context, ApplicationDataUsage adu) {
        ContentValues values = new ContentValues();
        values.put("AppIdentifier", adu.appIdentifier);
        values.put("FromTime", adu.fromTime);
        values.put("ToTime", adu.toTime);

        if(adu.downloaded != null)
            values.put("Downloaded", adu.downloaded);
        if(adu.uploaded != null)
            values.put("Uploaded", adu.uploaded);
        if(adu.downloadedBackground != null)
            values.put("DownloadedBackground", adu.downloadedBackground);
        if(adu.uploadedBackground != null)
            values.put("UploadedBackground", adu.uploadedBackground);

        if(adu.source != null)
            values.put("Source", adu.source.getDisplayName());
        if(adu.sourceInfo != null)
            values.put("SourceInfo", adu.sourceInfo);

        openDatabase(context);
        long id = database.insert("ApplicationDataUsageSnapshot", null, values);
        closeDatabase();

        return id;
    }

    /**
     * Rewrites a Wi-Fi row by Id. creationTime and lastModificationTime must be non-null. There is
     * no try/catch, so SQLite errors reach the caller.
     */
    public static boolean updateWifi(Context context, WifiRecord wifi) {
        openDatabase(context);
        if (wifiUpdateStatement == null) {
            wifiUpdateStatement = database.compileStatement("UPDATE Wifi SET CreationTime = ? ,LastModificationTime = ? ,BSSID = ? ,GatewayMac = ? ,SSID = ? ,HiddenSSID = ? ,Security = ? ,Status = ? ,Reason = ? WHERE Id  = ?");
        }
        wifiUpdateStatement.clearBindings();
        wifiUpdateStatement.bindString(1, wifi.creationTime);
        wifiUpdateStatement.bindString(2, wifi.lastModificationTime);

        if (wifi.bssid != null) {
            wifiUpdateStatement.bindString(3, wifi.bssid);
        }

        else {
            wifiUpdateStatement.bindNull(3);
        }

        if (wifi.gatewayMac != null) {
            wifiUpdateStatement.bindString(4, wifi.gatewayMac);
        }

        else {
            wifiUpdateStatement.bindNull(4);
        }

        if (wifi.ssid != null) {
            wifiUpdateStatement.bindString(5, wifi.ssid);
        }

        else {
            wifiUpdateStatement.bindNull(5);
        }

        if (wifi.hiddenSsid != null) {
            wifiUpdateStatement.bindLong(6, wifi.hiddenSsid ? 1 : 0);
        }

        else {
            wifiUpdateStatement.bindNull(6);
        }

        if (wifi.security != null) {
            wifiUpdateStatement.bindString(7, wifi.security);
        }

        else {
            wifiUpdateStatement.bindNull(7);
        }

        if (wifi.status != null) {
            wifiUpdateStatement.bindString(8, wifi.status);
        }

        else {
            wifiUpdateStatement.bindNull(8);
        }
        if (wifi.reason != null) {
            wifiUpdateStatement.bindString(9, wifi.reason);
        }

        else {
            wifiUpdateStatement.bindNull(9);
        }

        wifiUpdateStatement.bindLong(10, wifi.id);
        boolean result = false;
        if (wifiUpdateStatement.executeUpdateDelete() > 0) {
            result = true;
        }
        closeDatabase();

        return result;
    }

    /**
     * Deletes applications whose DeviceId differs from the given one. A row with a NULL DeviceId
     * is kept, because a comparison with NULL is never true in SQL.
     */
    public static void deleteApplicationsByOtherDevice(Context context, String currentDeviceId) {
        openDatabase(context);
        database.delete("Application", "DeviceId != ?", new String[]{currentDeviceId});
        closeDatabase();
    }

    /**
     * Inserts one usage row with applicationUseInsertStatement and does not open or close the
     * database itself. It relies on saveApplicationUses to have opened the connection and compiled
     * the statement first. A SQLException is caught and reported as false.
     */
    public static boolean insertApplicationUse(ApplicationUseRecord item) {
        boolean result = false;
        applicationUseInsertStatement.clearBindings();
        applicationUseInsertStatement.bindLong(1, item.id);
        applicationUseInsertStatement.bindLong(2, item.applicationId);
        applicationUseInsertStatement.bindString(3, item.creationTime);
        applicationUseInsertStatement.bindString(4, item.fromDate);
        if(item.thruDate != null)
            applicationUseInsertStatement.bindString(5, item.thruDate);
        else
            applicationUseInsertStatement.bindNull(5);
        try {
            if (applicationUseInsertStatement.executeInsert() > 0) {
                result = true;
            }
        }
        catch (SQLException e) {

        }

        return result;
    }

    /**
     * Deletes every device snapshot. Returns true only if at least one row was removed, so an
     * already empty table gives false.
     */
    public static boolean deleteDeviceDataUsageSnapshots(Context context) {
        openDatabase(context);
        boolean success = database.delete("DeviceDataUsageSnapshot", null, null) != 0;
        closeDatabase();

        return success;
    }

    /**
     * Inserts usage rows in one transaction. The statement is compiled here because
     * insertApplicationUse uses it without checking. Rows are only inserted, and a failed row is
     * skipped.
     */
    public static boolean saveApplicationUses(Context context, List<ApplicationUseRecord> list) {
        openDatabase(context);
        boolean result = false;
        database.beginTransaction();
        if (applicationUseInsertStatement == null) {
            applicationUseInsertStatement = database.compileStatement("INSERT INTO ApplicationUse(Id, ApplicationId, CreationTime, FromDate, ThruDate) VALUES(?,?,?,?,?)");
        }

        try {
            for (ApplicationUseRecord item: list) {
                if (insertApplicationUse(item)) {
                    result = true;
                }
            }
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
        }
        closeDatabase();
        return result;
    }

    /**
     * Deletes every notification of one type. Returns true if any row was removed.
     */
    public static boolean deleteNotificationsByType(Context context, String type) {
        openDatabase(context);
        boolean success = database.delete("Notification", "Type = ?", new String[]{String.valueOf(type)}) != 0;
        closeDatabase();

        return success;
    }

    /**
     * Inserts one battery reading with an explicit Id. charging is stored as 1 or 0. insert
     * returns -1 on failure, so any other value is success.
     */
    public static boolean insertBatteryUsage(Context context, BatteryUsageRecord batteryUsage) {
        openDatabase(context);
        ContentValues values = new ContentValues();
        values.put("Id", batteryUsage.id);
        values.put("DeviceId", batteryUsage.deviceId);
        values.put("CreationTime", batteryUsage.creationTime);
        values.put("LocalTime", batteryUsage.localTime);
        values.put("Value", batteryUsage.value);
        values.put("Charging", batteryUsage.charging ? 1 : 0);
        values.put("ChargingRatePerMinute", batteryUsage.chargingRatePerMinute);
        values.put("Interval", batteryUsage.interval);


        boolean success = database.insert("BatteryUsage", null, values) != -1;
        closeDatabase();
        return success;
    }

    /**
     * Deletes DataUsage rows whose FromTime is strictly before time, compared as stored values. It
     * returns true even when nothing matched.
     */
    public static boolean deleteDataUsageBefore(Context context, String time) {
        openDatabase(context);
        database.delete("DataUsage", "FromTime < ?", new String[]{time});
        closeDatabase();
        return true;
    }

    /**
     * Inserts a schedule with an explicit Id. The day Booleans are stored as 1 or 0, and
     * DeletionTime is only sent when set.
     */
    public static boolean insertBlockSchedule(Context context, BlockScheduleRecord item) {
        ContentValues values = new ContentValues();
        values.put("Id", item.id);
        values.put("AccountId", item.accountId);
        values.put("CreationTime", item.creationTime);
        values.put("Name", item.name);
        values.put("FromTime", item.fromTime);
        values.put("ToTime", item.toTime);
        values.put("Monday", item.monday);
        values.put("Tuesday", item.tuesday);
        values.put("Wednesday", item.wednesday);
        values.put("Thursday", item.thursday);
        values.put("Friday", item.friday);
        values.put("Saturday", item.saturday);
        values.put("Sunday", item.sunday);
        if (item.deletionTime != null) {
            values.put("DeletionTime", item.deletionTime);
        }
        openDatabase(context);
        boolean success = database.insert("BlockSchedule", null, values) > 0;
        closeDatabase();

        return success;
    }

    /**
     * Deletes one snapshot by its Id. Returns false when no such row exists.
     */
    public static boolean deleteApplicationDataUsageSnapshot(Context context, ApplicationDataUsage adu) {
        openDatabase(context);
        boolean success = database.delete("ApplicationDataUsageSnapshot", "Id = ?", new String[]{String.valueOf(adu.id)}) != 0;
        closeDatabase();

        return success;
    }

    /**
     * Inserts call rows in one transaction. Rows are only inserted, never updated. A row SQLite
     * rejects is caught and skipped. creationTime, number and startedTime must be non-null. The
     * call type is stored as the text of its code, and a duration of zero or less becomes NULL.
     */
    public static boolean saveCallLogs(Context context, List<CallRecord> list) {
        boolean result = false;
        openDatabase(context);
        database.beginTransaction();
        if (callLogInsertStatement == null) {
            callLogInsertStatement = database.compileStatement("INSERT INTO CallLog (Id, DeviceId, ContactId, CreationTime, Type, Number, StartedTime, Duration, ContactName, Technology) VALUES (?,?,?,?,?,?,?,?,?,?);");
        }

        try {
            for (CallRecord item: list) {
                callLogInsertStatement.clearBindings();
                callLogInsertStatement.bindLong(1, item.id);
                callLogInsertStatement.bindLong(2, item.deviceId);
                if (item.contactId != null) {
                    callLogInsertStatement.bindLong(3, item.contactId);
                }
                else {
                    callLogInsertStatement.bindNull(3);
                }
                callLogInsertStatement.bindString(4, item.creationTime);
                callLogInsertStatement.bindString(5, String.valueOf(item.type.code));
                callLogInsertStatement.bindString(6, item.number);
                callLogInsertStatement.bindString(7, item.startedTime);
                if (item.duration > 0) {
                    callLogInsertStatement.bindLong(8, item.duration);
                }
                else {
                    callLogInsertStatement.bindNull(8);
                }
                if (item.contactName != null) {
                    callLogInsertStatement.bindString(9, item.contactName);
                }
                else {
                    callLogInsertStatement.bindNull(9);
                }
                if (item.technology != null) {
                    callLogInsertStatement.bindString(10, item.technology);
                }
                else {
                    callLogInsertStatement.bindNull(10);
                }
                boolean success = false;
                try {
                    if (callLogInsertStatement.executeInsert() > 0) {
                        success = true;
                    }
                }
                catch (SQLException e) {
                }
                if (success) {
                    result = true;
                }
            }
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
        }
        closeDatabase();
        return result;
    }

    /**
     * Deletes every application snapshot. An already empty table gives false.
     */
    public static boolean deleteApplicationDataUsageSnapshots(Context context) {
        openDatabase(context);
        boolean success = database.delete("ApplicationDataUsageSnapshot", null, null) != 0;
        closeDatabase();

        return success;
    }

    /**
     * Inserts a contact with an explicit Id. A null image is put explicitly, so NULL is stored.
     * DeletionTime is only sent when set. insert returns -1 on failure, so a positive row id means
     * success.
     */
    public static boolean insertContact(Context context, ContactRecord item) {
        ContentValues values = new ContentValues();
        values.put("Id", item.id);
        values.put("DeviceId", item.deviceId);
        values.put("CreationTime", item.creationTime);
        values.put("LastModificationTime", item.lastModificationTime);
        values.put("ContactIdentifier", item.contactIdentifier);
        values.put("Image", item.image);
        values.put("Content", item.content);
        if(item.deletionTime != null)
            values.put("DeletionTime", item.deletionTime);
        openDatabase(context);
        boolean success = database.insert("Contact", null, values) > 0;
        closeDatabase();

        return success;
    }

    /**
     * Deletes usage rows whose FromDate is strictly before time. It returns true even when nothing
     * matched.
     */
    public static boolean deleteApplicationUseBefore(Context context, String time) {
        openDatabase(context);
        database.delete("ApplicationUse", "FromDate < ?", new String[]{time});
        closeDatabase();
        return true;
    }

    /**
     * Inserts contacts in one transaction and skips any row SQLite rejects. creationTime,
     * lastModificationTime and contactIdentifier must be non-null.
     */
    public static boolean saveContacts(Context context, List<ContactRecord> list) {
        boolean result = false;
        openDatabase(context);
        database.beginTransaction();
        if (contactInsertStatement == null) {
            contactInsertStatement = database.compileStatement("INSERT INTO Contact (Id, DeviceId, CreationTime, LastModificationTime, ContactIdentifier, Image, Content, DeletionTime) VALUES (?,?,?,?,?,?,?,?);");
        }

        try {
            for (ContactRecord item: list) {
                contactInsertStatement.clearBindings();
                contactInsertStatement.bindLong(1, item.id);
                contactInsertStatement.bindLong(2, item.deviceId);
                contactInsertStatement.bindString(3, item.creationTime);
                contactInsertStatement.bindString(4, item.lastModificationTime);
                contactInsertStatement.bindString(5, item.contactIdentifier);
                // Image, Content and DeletionTime are only bound when present. The clearBindings
                // above is what makes a missing value NULL instead of the previous contact's
                // value.
                if(item.image != null)
                    contactInsertStatement.bindBlob(6, item.image);
                if(item.content != null)
                    contactInsertStatement.bindString(7, item.content);
                if(item.deletionTime != null)
                    contactInsertStatement.bindString(8, item.deletionTime);
                boolean success = false;
                try {
                    if (contactInsertStatement.executeInsert() > 0) {
                        success = true;
                    }
                }
                catch (SQLException e) {
                }
                if (success) {
                    result = true;
                }
            }
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
        }
        closeDatabase();
        return result;
    }

    public static void deleteApplicationsByIdentifier(Context context, String applicationIdentifier) {
        openDatabase(context);
        // Only rows with exactly this identifier are removed. Deleted and live rows are removed alike.
        database.delete("Application", "AppIdentifier = ? ", new String[]{applicationIdentifier});
        closeDatabase();
    }

    /**
     * Inserts a device with all 37 listed columns. An adminId of zero or less is stored as NULL.
     * creationTime, lastModificationTime, deviceIdentifier and name must be non-null. SQLite
     * errors, a duplicate Id included, are caught and reported as false.
     */
    public static boolean insertDevice(Context context, DeviceRecord item) {
        openDatabase(context);
        if (deviceInsertStatement == null) {
            deviceInsertStatement = database.compileStatement("INSERT INTO Device (Id, AdminId, MemberId, UserAgentId, UserAgentProduct, UserAgentPlatform, UserAgentVersion, CreationTime, LastModificationTime, DeviceIdentifier, Name, OS, TelephoneNumber, DeletionTime, WipeTime, Brand, SecurityPatch, Imei, MacAddress, RamMemory, InternalStorage, ExternalStorageSlot, ExternalStorage, SimCard, Carrier, DualSim, DualTelephoneNumber, DualCarrier, LastBoot, Cpu, Blocked, AppleMDMEnrolled, BlockedRange, BlockedData, BlockedLimitHour, Rooted, BlockedByEvent) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        }
        deviceInsertStatement.clearBindings();
        deviceInsertStatement.bindLong(1, item.id);
        if (item.adminId > 0) {
            deviceInsertStatement.bindLong(2, item.adminId);
        }
        else {
            deviceInsertStatement.bindNull(2);
        }
        if (item.memberId != null) {
            deviceInsertStatement.bindLong(3, item.memberId);
        }
        else {
            deviceInsertStatement.bindNull(3);
        }
        deviceInsertStatement.bindLong(4, item.userAgentId);
        if (item.userAgentProduct != null) {
            deviceInsertStatement.bindString(5, item.userAgentProduct);
        }
        else {
            deviceInsertStatement.bindNull(5);
        }
        if (item.userAgentPlatform != null) {
            deviceInsertStatement.bindString(6, item.userAgentPlatform);
        }
        else {
            deviceInsertStatement.bindNull(6);
        }
        if (item.userAgentVersion != null) {
            deviceInsertStatement.bindString(7, item.userAgentVersion);
        }
        else {
            deviceInsertStatement.bindNull(7);
        }
        deviceInsertStatement.bindString(8, item.creationTime);
        deviceInsertStatement.bindString(9, item.lastModificationTime);
        deviceInsertStatement.bindString(10, item.deviceIdentifier);
        deviceInsertStatement.bindString(11, item.name);
        if (item.os != null) {
            deviceInsertStatement.bindString(12, item.os);
        }
        else {
            deviceInsertStatement.bindNull(12);
        }
        if (item.deletionTime != null) {
            deviceInsertStatement.bindString(14, item.deletionTime);
        }
        else {
            deviceInsertStatement.bindNull(14);
        }
        if (item.wipeTime != null) {
            deviceInsertStatement.bindString(15, item.wipeTime);
        }
        else {
            deviceInsertStatement.bindNull(15);
        }
        if (item.brand != null) {
            deviceInsertStatement.bindString(16, item.brand);
        }
        else {
            deviceInsertStatement.bindNull(16);
        }
        if (item.securityPatch != null) {
            deviceInsertStatement.bindString(17, item.securityPatch);
        }
        else {
            deviceInsertStatement.bindNull(17);
        }
        // A null blocked is stored as 0 here, where updateDevice writes NULL. readDevice reads
        // both as false.
        if (item.blocked != null) {
            deviceInsertStatement.bindLong(31, item.blocked ? 1 : 0);
        }
        else {
            deviceInsertStatement.bindLong(31, 0);
        }

        if (item.appleMdmEnrolled != null) {
            deviceInsertStatement.bindLong(32, item.appleMdmEnrolled ? 1 : 0);
        }
        else {
            deviceInsertStatement.bindLong(32, 0);
        }
        if (item.blockedRange != null) {
            deviceInsertStatement.bindString(33, item.blockedRange);
        }
        else {
            deviceInsertStatement.bindNull(33);
        }

        if (item.blockedData != null) {
            deviceInsertStatement.bindString(34, item.blockedData);
        }
        else {
            deviceInsertStatement.bindNull(34);
        }
        if (item.blockedLimitHour != null) {
            deviceInsertStatement.bindLong(35, item.blockedLimitHour);
        }
        else {
            deviceInsertStatement.bindNull(35);
        }
        if (item.rooted != null) {
            deviceInsertStatement.bindLong(36, item.rooted ? 1 : 0);
        }
        else {
            deviceInsertStatement.bindNull(36);
        }
        if (item.blockedByEvent != null) {
            deviceInsertStatement.bindLong(37, item.blockedByEvent ? 1 : 0);
        }
        else {
            deviceInsertStatement.bindNull(37);
        }
        boolean inserted = false;
        try {
            if (deviceInsertStatement.executeInsert() > 0) {
                inserted = true;
            }
        }
        catch (SQLiteException ex) {
        }
        closeDatabase();
        return inserted;
    }

    /**
     * Deletes all battery readings of a device. Returns true if any row was removed.
     */
    public static boolean deleteBatteryUsage(Context context, long deviceId) {
        openDatabase(context);
        boolean success = database.delete("BatteryUsage", "DeviceId = ? ", new String[]{String.valueOf(deviceId)}) > 0;
        closeDatabase();

        return success;
    }

    /**
     * Inserts one configuration entry. key, value and lastModificationTime must be non-null for
     * bindString. SQLite errors, a duplicate Id included, are caught and reported as false.
     */
    public static boolean insertDeviceConfiguration(Context context, DeviceConfigurationRecord item) {
        openDatabase(context);
        if (deviceConfigurationInsertStatement == null) {
            deviceConfigurationInsertStatement = database.compileStatement("INSERT INTO DeviceConfiguration (Id, DeviceId, Key, Value, LastModificationTime, DeletionTime, ShowNotification) VALUES(?,?,?,?,?,?,?)");
        }
        deviceConfigurationInsertStatement.clearBindings();
        deviceConfigurationInsertStatement.bindLong(1, item.id);
        deviceConfigurationInsertStatement.bindLong(2, item.deviceId);
        deviceConfigurationInsertStatement.bindString(3, item.key);

        deviceConfigurationInsertStatement.bindString(4, item.value);
        deviceConfigurationInsertStatement.bindString(5, item.lastModificationTime);
        if (item.deletionTime != null) {
            deviceConfigurationInsertStatement.bindString(6, item.deletionTime);
        }
        else {
            deviceConfigurationInsertStatement.bindNull(6);
        }

        // ShowNotification
        deviceConfigurationInsertStatement.bindLong(7, item.showNotification ? 1 : 0);

        boolean inserted = false;

        try {
            if (deviceConfigurationInsertStatement.executeInsert() > 0) {
                inserted = true;
            }
        }
        catch (SQLiteException e) {
        }
        closeDatabase();
        return inserted;
    }

    /**
     * Deletes one device snapshot by its Id. Returns false when no such row exists.
     */
    public static boolean deleteDeviceDataUsageSnapshot(Context context, DataUsageSnapshot dup) {
        openDatabase(context);
        boolean success = database.delete("DeviceDataUsageSnapshot", "Id = ?", new String[]{String.valueOf(dup.id)}) != 0;
        closeDatabase();

        return success;
    }

    /**
     * Inserts a device snapshot and returns its row id, or -1. source is stored as given. The
     * readers only recognise it when it equals a ConnectionType display name.
     */
    public static long insertDeviceDataUsageSnapshot(Context context, String fromTime, String toTime, Long downloaded, Long uploaded, String source, String info) {
        ContentValues values = new ContentValues();
        values.put("FromTime", fromTime);
        values.put("ToTime", toTime);
        if(downloaded != null)
            values.put("Downloaded", downloaded);
        if(uploaded != null)
            values.put("Uploaded", uploaded);
        if(source != null)
            values.put("Source", source);
        if(info != null)
            values.put("SourceInfo", info);
        openDatabase(context);

        long id = database.insert("DeviceDataUsageSnapshot", null, values);
        closeDatabase();

        return id;
    }

    /**
     * Deletes a device's locations whose LocationTime is strictly before time. It returns true
     * even when nothing matched.
     */
    public static boolean deleteLocations(Context context, long deviceId, String time) {
        openDatabase(context);
        database.delete("Location", "LocationTime < ? AND DeviceId = ?", new String[]{time, String.valueOf(deviceId)});
        closeDatabase();
        return true;
    }

    /**
     * Inserts one hardware row. The method is synchronized on the class, the same lock as
     * openDatabase and closeDatabase, which it can take again from inside because the lock is
     * reentrant. There is no try/catch, so a duplicate Id reaches the caller, and in
     * saveDeviceHardwares rolls back the batch.
     */
    public static synchronized boolean insertDeviceHardware(Context context, DeviceHardware item) {
        boolean result = false;
        openDatabase(context);
        if(deviceHardwareInsertStatement == null) {
            deviceHardwareInsertStatement = database.compileStatement("INSERT INTO DeviceHardware (Id, DeviceId, CreationTime, LastModificationTime, Cpu, Ram, InternalStorage, ExternalStorage, Sim, Imei, Udid, Meid, SerialNumber, MacAddress, BluetoothMacAddress, BatteryHealth, ModemFirmwareVersion, CellularTechnology) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        }
        deviceHardwareInsertStatement.clearBindings();
        deviceHardwareInsertStatement.bindLong(1, item.id);
        deviceHardwareInsertStatement.bindLong(2, item.deviceId);
        if (item.creationTime != null) {
            deviceHardwareInsertStatement.bindString(3, item.creationTime);
        }
        else {
            deviceHardwareInsertStatement.bindNull(3);
        }

        if (item.lastModificationTime != null) {
            deviceHardwareInsertStatement.bindString(4, item.lastModificationTime);
        }
        else {
            deviceHardwareInsertStatement.bindNull(4);
        }


        if (item.cpu != null) {
            deviceHardwareInsertStatement.bindString(5, item.cpu);
        }
        else {
            deviceHardwareInsertStatement.bindNull(5);
        }
        if (item.ram != null) {
            deviceHardwareInsertStatement.bindLong(6, item.ram);
        }
        else {
            deviceHardwareInsertStatement.bindNull(6);
        }

        if (item.internalStorage != null) {
            deviceHardwareInsertStatement.bindLong(7, item.internalStorage);
        }
        else {
            deviceHardwareInsertStatement.bindNull(7);
        }

        if (item.externalStorage != null) {
            deviceHardwareInsertStatement.bindLong(8, item.externalStorage);
        }
        else {
            deviceHardwareInsertStatement.bindNull(8);
        }

        if (item.sim != null) {
            deviceHardwareInsertStatement.bindLong(9, item.sim ? 1 : 0);
        }
        else {
            deviceHardwareInsertStatement.bindNull(9);
        }

        if (item.imei != null) {
            deviceHardwareInsertStatement.bindString(10, item.imei);
        }
        else {
            deviceHardwareInsertStatement.bindNull(10);
        }

        if (item.udid != null) {
            deviceHardwareInsertStatement.bindString(11, item.udid);
        }
        else {
            deviceHardwareInsertStatement.bindNull(11);
        }

        if (item.meid != null) {
            deviceHardwareInsertStatement.bindString(12, item.meid);
        }
        else {
            deviceHardwareInsertStatement.bindNull(12);
        }

        if (item.serialNumber != null) {
            deviceHardwareInsertStatement.bindString(13, item.serialNumber);
        }
        else {
            deviceHardwareInsertStatement.bindNull(13);
        }
        if (item.macAddress != null) {
            deviceHardwareInsertStatement.bindString(14, item.macAddress);
        }

        else {
            deviceHardwareInsertStatement.bindNull(14);
        }

        if (item.bluetoothMacAddress != null) {
            deviceHardwareInsertStatement.bindString(15, item.bluetoothMacAddress);
        }

        else {
            deviceHardwareInsertStatement.bindNull(15);
        }

        if (item.batteryHealth != null) {
            deviceHardwareInsertStatement.bindString(16, item.batteryHealth);
        }

        else {
            deviceHardwareInsertStatement.bindNull(16);
        }

        if (item.modemFirmwareVersion != null) {
            deviceHardwareInsertStatement.bindString(17, item.modemFirmwareVersion);
        }

        else {
            deviceHardwareInsertStatement.bindNull(17);
        }

        if (item.cellularTechnology != null) {
            deviceHardwareInsertStatement.bindString(18, item.cellularTechnology);
        }
        else {
            deviceHardwareInsertStatement.bindNull(18);
        }

        if (deviceHardwareInsertStatement.executeInsert() > 0) {
            result = true;
        }




        closeDatabase();
        return result;
    }

    /**
     * Deletes the notifications, optionally only those of one device, whose Info JSON holds key
     * with a numeric value equal to value. A null deviceId scans every notification. The shared
     * handle must be open on entry. The matches are collected first and deleted only after the
     * cursor is closed.
     */
    public static boolean deleteNotificationsForDevice(Context context, Long deviceId, String key, long value) {
        ArrayList<NotificationRecord> list = LocalDatabaseHelpers.prepareList(context);
        String selection = deviceId == null ? null : "DeviceId = ?";
        String[] args = deviceId == null ? null : new String[]{String.valueOf(deviceId)};
        Cursor cursor = database.query("Notification", notificationColumns, selection, args, null, null, null);
        while(cursor.moveToNext()) {
            NotificationRecord notification;
            try {
                notification = readNotification(cursor);
                JSONObject info = notification.info;
                // A row whose Info fails to parse, or whose key is not a number, throws a
                // JSONException that is printed, and that row is skipped.
                if(info != null && info.has(key) && info.getLong(key) == value) {
                    list.add(notification);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        closeDatabase();

        // Every match is deleted. With key "waypointId" and value 7, each notification with
        // "waypointId": 7 is removed.
        boolean deleted = false;
        for (NotificationRecord notification : list) {
            // The delete call is on the left of the ||, so it runs for every match even after an
            // earlier one succeeded. The result is true if any delete removed a row.
            deleted = deleteNotificationById(context, notification.id) || deleted;
        }
        return deleted;
    }

    /**
     * Inserts a network row with 25 columns, CarrierSettingsVersion included. creationTime and
     * lastModificationTime must be non-null, and every other optional field becomes NULL when
     * absent. SQLite errors are caught and reported as false.
     */
    public static boolean insertDeviceNetwork(Context context, DeviceNetwork item) {
        openDatabase(context);
        if (deviceNetworkInsertStatement == null) {
            deviceNetworkInsertStatement = database.compileStatement("INSERT INTO DeviceNetwork (Id, DeviceId, CreationTime, LastModificationTime, TelephoneNumber, SimCarrier, SimMCC, SimMNC, UsedCarrier, UsedMCC, UsedMNC, IsRoaming, DualTelephoneNumber, DualSimCarrier, DualSimMCC, DualSimMNC, DualUsedCarrier, DualUsedMCC, DualUsedMNC, DualIsRoaming, CarrierSettingsVersion, IccId, DualSimICC, SimZone, DualSimZone) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        }
        deviceNetworkInsertStatement.clearBindings();
        deviceNetworkInsertStatement.bindLong(1, item.id);
        deviceNetworkInsertStatement.bindLong(2, item.deviceId);
        deviceNetworkInsertStatement.bindString(3, item.creationTime);
        deviceNetworkInsertStatement.bindString(4, item.lastModificationTime);
        if (item.telephoneNumber != null) {
            deviceNetworkInsertStatement.bindString(5, item.telephoneNumber);
        }
        else {
            deviceNetworkInsertStatement.bindNull(5);
        }
        if (item.simCarrier != null) {
            deviceNetworkInsertStatement.bindString(6, item.simCarrier);
        }
        else {
            deviceNetworkInsertStatement.bindNull(6);
        }
        if (item.simMcc != null) {
            deviceNetworkInsertStatement.bindString(7, item.simMcc);
        }
        else {
            deviceNetworkInsertStatement.bindNull(7);
        }
        if (item.simMnc != null) {
            deviceNetworkInsertStatement.bindString(8, item.simMnc);
        }
        else {
            deviceNetworkInsertStatement.bindNull(8);
        }
        if (item.usedCarrier != null) {
            deviceNetworkInsertStatement.bindString(9, item.usedCarrier);
        }
        else {
            deviceNetworkInsertStatement.bindNull(9);
        }
        if (item.usedMcc != null) {
            deviceNetworkInsertStatement.bindString(10, item.usedMcc);
        }
        else {
            deviceNetworkInsertStatement.bindNull(10);
        }
        if (item.usedMnc != null) {
            deviceNetworkInsertStatement.bindString(11, item.usedMnc);
        }
        else {
            deviceNetworkInsertStatement.bindNull(11);
        }
        if (item.isRoaming != null) {
            deviceNetworkInsertStatement.bindLong(12, item.isRoaming ? 1 : 0);
        }
        else {
            deviceNetworkInsertStatement.bindNull(12);
        }
        if (item.dualTelephoneNumber != null) {
            deviceNetworkInsertStatement.bindString(13, item.dualTelephoneNumber);
        }
        else {
            deviceNetworkInsertStatement.bindNull(13);
        }
        if (item.dualSimCarrier != null) {
            deviceNetworkInsertStatement.bindString(14, item.dualSimCarrier);
        }

        else {
            deviceNetworkInsertStatement.bindNull(14);
        }

        if (item.dualSimMcc != null) {
            deviceNetworkInsertStatement.bindString(15, item.dualSimMcc);
        }
        else {
            deviceNetworkInsertStatement.bindNull(15);
        }

        if (item.dualSimMnc != null) {
            deviceNetworkInsertStatement.bindString(16, item.dualSimMnc);
        }
        else {
            deviceNetworkInsertStatement.bindNull(16);
        }

        if (item.dualUsedCarrier != null) {
            deviceNetworkInsertStatement.bindString(17, item.dualUsedCarrier);
        }

        else {
            deviceNetworkInsertStatement.bindNull(17);
        }

        if (item.dualUsedMcc != null) {
            deviceNetworkInsertStatement.bindString(18, item.dualUsedMcc);
        }

        else {
            deviceNetworkInsertStatement.bindNull(18);
        }

        if (item.dualUsedMnc != null) {
            deviceNetworkInsertStatement.bindString(19, item.dualUsedMnc);
        }

        else {
            deviceNetworkInsertStatement.bindNull(19);
        }

        if (item.dualIsRoaming != null) {
            deviceNetworkInsertStatement.bindLong(20, item.dualIsRoaming ? 1 : 0);
        }
        else {
            deviceNetworkInsertStatement.bindNull(20);
        }

        if (item.carrierSettingsVersion != null) {
            deviceNetworkInsertStatement.bindString(21, item.carrierSettingsVersion);
        }

        else {
            deviceNetworkInsertStatement.bindNull(21);
        }
        if (item.iccId != null) {
            deviceNetworkInsertStatement.bindString(22, item.iccId);
        }

        else {
            deviceNetworkInsertStatement.bindNull(22);
        }
        if (item.dualSimIcc != null) {
            deviceNetworkInsertStatement.bindString(23, item.dualSimIcc);
        }

        else {
            deviceNetworkInsertStatement.bindNull(23);
        }

        if (item.simZone != null) {
            deviceNetworkInsertStatement.bindString(24, item.simZone);
        }

        else {
            deviceNetworkInsertStatement.bindNull(24);
        }

        if (item.dualSimZone != null) {
            deviceNetworkInsertStatement.bindString(25, item.dualSimZone);
        }

        else {
            deviceNetworkInsertStatement.bindNull(25);
        }

        boolean inserted = false;
        try {
            if (deviceNetworkInsertStatement.executeInsert() > 0) {
                inserted = true;
            }
        }
        catch (SQLiteException ex) {
        }
        closeDatabase();
        return inserted;
    }

    /**
     * Deletes one notification by Id. Returns false when no such row exists.
     */
    public static boolean deleteNotificationById(Context context, long notificationId) {
        openDatabase(context);
        boolean success = database.delete("Notification", "Id = ?", new String[]{String.valueOf(notificationId)}) != 0;
        closeDatabase();

        return success;
    }

    /**
     * Inserts locations in one transaction, with the Type name taken from
     * LocalDatabaseHelpers.locationTypeName. Rows are only inserted, and a row that fails or is
     * rejected is skipped. The result is true if any row was stored.
     */
    public static boolean saveLocations(Context context, List<LocationRecord> list) {
        boolean result = false;
        openDatabase(context);
        database.beginTransaction();
        if (locationInsertStatement == null) {
            locationInsertStatement = database.compileStatement("INSERT INTO Location(Id, DeviceId, CreationTime, Type, Latitude, Longitude, LocationTime, Accuracy, WaypointId) VALUES (?,?,?,?,?,?,?,?,?);");
        }

        try {
            for (LocationRecord item: list) {

                locationInsertStatement.clearBindings();
                locationInsertStatement.bindLong(1, item.id);
                locationInsertStatement.bindLong(2, item.deviceId);
                locationInsertStatement.bindString(3, item.creationTime);
                locationInsertStatement.bindString(4, LocalDatabaseHelpers.locationTypeName(item.type));
                locationInsertStatement.bindDouble(5, item.latitude);
                locationInsertStatement.bindDouble(6, item.longitude);
                locationInsertStatement.bindString(7, item.locationTime);
                locationInsertStatement.bindDouble(8, item.accuracy);
                if(item.waypointId != null)
                    locationInsertStatement.bindLong(9, item.waypointId);
                else
                    locationInsertStatement.bindNull(9);
                // success starts true and becomes false on a -1 result or a caught SQLException,
                // so only an insert that returns a row id counts.
                boolean success = true;
                try {
                    if (locationInsertStatement.executeInsert() == -1) {
                        success = false;
                    }
                }
                catch (SQLException e) {
                    success = false;
                }
                if (success) {
                    result = true;
                }
            }
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
        }
        closeDatabase();
        return result;
    }

    /** One device's web activity on one local day (yyyy-MM-dd), newest first. */
    public static List<WebActivityRecord> getWebActivityRecordsForDateAndDevice(Context context, String date, long deviceId) {
        ArrayList<WebActivityRecord> list = LocalDatabaseHelpers.prepareList(context);
        // date() with 'localtime' treats CreationTime as UTC and converts it to the device's time
        // zone before taking the day. A row can therefore belong to a different local day than its
        // stored text shows. A CreationTime that SQLite's date functions cannot parse gives NULL
        // and never matches.
        Cursor cursor = database.query("WebActivity", webActivityColumns, "DeviceId = ? AND date(CreationTime, 'localtime') = ?",
                new String[]{String.valueOf(deviceId), date}, null, null, "CreationTime DESC");
        while (cursor.moveToNext()) {
            WebActivityRecord item = new WebActivityRecord();
            item.id = cursor.getLong(0);
            item.deviceId = cursor.getLong(1);
            item.creationTime = cursor.getString(2);
            item.title = cursor.getString(3);
            item.url = cursor.getString(4);
            item.faviconUrl = cursor.getString(5);
            item.domain = cursor.getString(6);
            item.applicationId = cursor.getLong(7);
            item.blocked = cursor.getInt(8) == 1;
            list.add(item);
        }
        cursor.close();
        closeDatabase();
        return list;
    }

    /**
     * A stored row whose Image is NULL counts as absent, since only a non-null blob counts. Each
     * call opens and closes the database through getFavicon.
     */
    public static boolean faviconExistsInCache(Context context, String domain) {
        return getFavicon(context, domain) != null;
    }

    /**
     * Returns the icon blob of the first row for this domain, or null when there is none.
     */
    public static byte[] getFavicon(Context context, String domain) {
        openDatabase(context);
        Cursor cursor = database.query("Favicon", new String[]{"Image"}, "Domain = ?", new String[]{domain}, null, null, null);
        byte[] image = cursor.moveToFirst() ? cursor.getBlob(0) : null;
        cursor.close();
        closeDatabase();
        return image;
    }

    /**
     * Removes every cached icon row for this domain.
     */
    public static void deleteFavicon(Context context, String domain) {
        openDatabase(context);
        database.delete("Favicon", "Domain = ?", new String[]{domain});
        closeDatabase();
    }

    /**
     * Stores an icon for a domain. If the insert breaks a uniqueness constraint, CONFLICT_REPLACE
     * deletes the conflicting row and inserts this one instead of failing.
     */
    public static void addFavicon(Context context, String domain, byte[] image) {
        openDatabase(context);
        ContentValues values = new ContentValues();
        values.put("Domain", domain);
        values.put("Image", image);
        database.insertWithOnConflict("Favicon", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        closeDatabase();
    }

    /**
     * A plain holder for a pair of long values. It does no checking, so nothing stops start from
     * being after end.
     */
    public static class TimeRange {
        public long start;
        public long end;

        public TimeRange(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }
}
