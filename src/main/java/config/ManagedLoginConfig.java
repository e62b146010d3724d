/*
 * AppUtils.parseConfig fills this plain holder. A key missing from its input leaves the field at
 * its default: strings null, lockDown and globalConsentPreAccepted false.
 */
package config;

/**
 * A managed login configuration: the account keys, endpoints and which permission screens show.
 */
public class ManagedLoginConfig {
    public String apiKey;
    public String secretKey;
    public String customerId;
    public String externalId;
    public String alias;
    public String restEndpoint;
    public String webEndpoint;
    public boolean lockDown;
    public boolean globalConsentPreAccepted;
    /**
     * These three flags start true, so a configuration that omits them still shows each permission
     * screen. The setters below only assign.
     */
    public boolean displayLocationPermission = true;
    public boolean displayReadPhoneStatePermission = true;
    public boolean displayUsageAccessPermission = true;

    public void setDisplayLocationPermission(boolean display) {
        displayLocationPermission = display;
    }

    public void setDisplayReadPhoneStatePermission(boolean display) {
        displayReadPhoneStatePermission = display;
    }

    public void setDisplayUsageAccessPermission(boolean display) {
        displayUsageAccessPermission = display;
    }
}
