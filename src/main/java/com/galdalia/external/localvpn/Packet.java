/*
 * Mutable record of one observed IP packet's header fields, owning uid and metadata, with protocol
 * tests and a short log form.
 */
package com.galdalia.external.localvpn;

public class Packet {
    public int version;
    public int protocol;
    public String saddr;
    public String daddr;
    public int sport;
    public int dport;
    public int uid;
    public long time;
    public int tlsCipherSuiteClass;
    public int tlsCipherSuiteId;
    public int tlsMinorVersion;
    public String domainName;
    public boolean allowed;
    public String flags;
    public String data;

    public boolean isTCP() {
        // Protocol numbers follow the IP standard, where 6 is TCP and 17 is UDP.
        return protocol == 6;
    }

    public boolean isUDP() {
        return protocol == 17;
    }

    @Override
    public String toString() {
        return "uid=" + uid + " v" + version + " p" + protocol + " " + daddr + "/" + dport;
    }
}
