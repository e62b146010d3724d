/*
 * IllegalStateException subtype that carries a public integer error code.
 */
package app.vpn;

public class VpnNotPreparedException extends IllegalStateException {
    public int errorCode;
}
