/*
 * Holds one Device row; the copy constructor duplicates every field, so a caller can change a copy
 * without touching the original.
 */
package app.data.model;

/**
 * A family device (Device row): its platform, owner and block state.
 */
public class DeviceRecord {
    public long id;
    public long adminId;
    public long userAgentId;
    public long waypointIdReached;
    /**
     * Boxed, so a device with no member can carry null.
     */
    public Long memberId;
    public String userAgentPlatform;
    public String userAgentProduct;
    public String userAgentVersion;
    public String creationTime;
    public String lastModificationTime;
    public String deviceIdentifier;
    public String name;
    public String os;
    public String deletionTime;
    public String wipeTime;
    public String brand;
    public String securityPatch;
    public String blockedRange;
    public String blockedData;
    public Boolean blocked;
    public Boolean appleMdmEnrolled;
    public Boolean rooted;
    public Boolean blockedByEvent;
    public Integer blockedLimitHour;

    /**
     * Leaves every field at its default: 0 or null.
     */
    public DeviceRecord() {
    }

    /**
     * Copies field by field. Strings and boxed values are immutable, so sharing their references
     * keeps the copy independent. A null argument throws NullPointerException. A field added to
     * the class must also be copied here, or copies will lose it.
     */
    public DeviceRecord(DeviceRecord other) {
        id = other.id;
        adminId = other.adminId;
        userAgentId = other.userAgentId;
        waypointIdReached = other.waypointIdReached;
        memberId = other.memberId;
        userAgentPlatform = other.userAgentPlatform;
        userAgentProduct = other.userAgentProduct;
        userAgentVersion = other.userAgentVersion;
        creationTime = other.creationTime;
        lastModificationTime = other.lastModificationTime;
        deviceIdentifier = other.deviceIdentifier;
        name = other.name;
        os = other.os;
        deletionTime = other.deletionTime;
        wipeTime = other.wipeTime;
        brand = other.brand;
        securityPatch = other.securityPatch;
        blockedRange = other.blockedRange;
        blockedData = other.blockedData;
        blocked = other.blocked;
        appleMdmEnrolled = other.appleMdmEnrolled;
        rooted = other.rooted;
        blockedByEvent = other.blockedByEvent;
        blockedLimitHour = other.blockedLimitHour;
    }
}
