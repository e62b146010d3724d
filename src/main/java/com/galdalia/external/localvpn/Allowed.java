/*
 * Plain value holder for a redirect target: address, port and an HTTPS-redirect flag. The
 * no-argument constructor leaves them null, 0 and false.
 */
package com.galdalia.external.localvpn;

public class Allowed {
    public String raddr = null;
    public int rport = 0;
    public boolean httpsRedirect = false;

    public Allowed() {
    }

    public Allowed(String raddr, int rport, boolean httpsRedirect) {
        this.raddr = raddr;
        this.rport = rport;
        this.httpsRedirect = httpsRedirect;
    }

    public Allowed(boolean httpsRedirect) {
        this.httpsRedirect = httpsRedirect;
    }
}
