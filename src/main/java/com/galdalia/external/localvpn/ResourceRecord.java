/*
 * Holds one DNS answer (query name, answer name, resource and TTL) and prints it with its receive
 * time and its computed expiry time.
 */
package com.galdalia.external.localvpn;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ResourceRecord {
    private static DateFormat formatter = SimpleDateFormat.getDateTimeInstance();

    public long Time;
    public String QName;
    public String AName;
    public String Resource;
    public int TTL;

    @Override
    public String toString() {
        // The trailing timestamp is the expiry, TTL seconds times 1000L, computed in long so a
        // large TTL cannot overflow int; TTL 300 adds 300000 ms.
        return formatter.format(new Date(Time).getTime()) + " Q " + QName + " A " + AName + " R " + Resource + " TTL " + TTL + " " + formatter.format(new Date(Time + TTL * 1000L).getTime());
    }
}
