/*
 * Builds a managed login configuration from one of two sources. A bundled asset named
 * managed-login.json is tried first; if it is absent or fails to read or parse, the loader falls
 * back to the app restrictions pushed to the device through RestrictionsManager. On releases
 * before Lollipop, or when that service is unavailable, the result is null. Callers pass the
 * result to isValid to check that the required credentials are present.
 */
package app.restrictions;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Build;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import text.StringUtils;

import org.json.JSONException;

import app.location.JsonPayloads;

import app.status.DeviceStatusProvider;

import config.ManagedLoginConfig;

import common.AppUtils;

public class ManagedConfigLoader {
    public Context context;
    public DeviceStatusProvider helper;
    public List<Listener> listeners = new ArrayList<>();
    
    public static ManagedConfigLoader instance;
	
    public ManagedConfigLoader(Context context) {
        // Keeps the application-wide context rather than the one passed in. The status helper
        // below is still given the original context.
        this.context = context.getApplicationContext();
        helper = new DeviceStatusProvider(context, 15);	
    }

    /**
     * Only apiKey, secretKey and customerId are required. A null config, or any of the three being
     * null, gives false. Empty strings still pass, and externalId, alias and the endpoints may all
     * be null.
     */
    public final boolean isValid(ManagedLoginConfig result)
	{
		return result != null && result.apiKey != null && result.secretKey != null && result.customerId != null;
	}
	
    public ManagedLoginConfig loadConfig() {
        try {
            // list("") lists the asset root, so the file is found only at the top level of the
            // assets.
            boolean exists = Arrays.asList(context.getAssets().list("")).contains("managed-login.json");
            if(exists)
            {
                // When present, the asset wins over device restrictions, and its parsed result is
                // returned as is, without a validity check.
                return AppUtils.parseConfig(JsonPayloads.readJsonArray(context.getAssets().open("managed-login.json")));
            }
        }
        catch (IOException | JSONException e) {
            // Read and parse errors are only printed, and control falls through to the
            // restrictions path.
            e.printStackTrace();
        }
		
        // RestrictionsManager exists from Lollipop on; older releases reach the final null return.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
	{
	    String apiKey = null;
            String secretKey = null;
            String customerId = null;
            String externalId = null;
            String alias = null;
            String restEndpoint = null;
            String webEndpoint = null;
            boolean displayLocationPermission = true;
            boolean displayReadPhoneStatePermission = true;
            boolean displayUsageAccessPermission = true;
            boolean lockDown = false;
            boolean globalConsentPreAccepted = false;

            RestrictionsManager restrictionsManager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
            ManagedLoginConfig config = null;

            // If the service lookup yields null, config stays null and null is returned.
            if(restrictionsManager != null) {
                Bundle appRestrictions = restrictionsManager.getApplicationRestrictions();
                apiKey = appRestrictions.getString("apiKey");
                secretKey = appRestrictions.getString("secretKey");
                customerId = appRestrictions.getString("customerId");
                externalId = appRestrictions.getString("externalId");
                alias = appRestrictions.getString("alias");

                // An empty alias is replaced by the device model name, but a missing (null) alias
                // stays null.
                if(alias != null && alias.equals("")) {
                    alias = Build.MODEL;
                }

                if(appRestrictions.containsKey("restEndpoint")) {
                    restEndpoint = appRestrictions.getString("restEndpoint");
                }

                if(appRestrictions.containsKey("webEndpoint")) {
                    webEndpoint = appRestrictions.getString("webEndpoint");
                }

                // The three display flags default to true. An absent key gives true, and a present
                // key gives true unless StringUtils.isFalse accepts its string.
                displayLocationPermission = !appRestrictions.containsKey("displayLocationPermission") || !StringUtils.isFalse(appRestrictions.getString("displayLocationPermission"));
                displayReadPhoneStatePermission = !appRestrictions.containsKey("displayReadPhoneStatePermission") || !StringUtils.isFalse(appRestrictions.getString("displayReadPhoneStatePermission"));
                displayUsageAccessPermission = !appRestrictions.containsKey("displayUsageAccessPermission") || !StringUtils.isFalse(appRestrictions.getString("displayUsageAccessPermission"));
                // lockDown has the opposite default: an absent key gives false, and a present key
                // gives true unless StringUtils.isFalse accepts its string.
                lockDown = appRestrictions.containsKey("lockDown") && !StringUtils.isFalse(appRestrictions.getString("lockDown"));
                globalConsentPreAccepted = !appRestrictions.containsKey("globalConsentPreAccepted") || !StringUtils.isFalse(appRestrictions.getString("globalConsentPreAccepted"));
                // A config object is built even when every key is missing, so a non-null result
                // can still fail isValid.
                config = new ManagedLoginConfig();
                config.apiKey = apiKey;
                config.secretKey = secretKey;
                config.customerId = customerId;
                config.externalId = externalId;
                config.alias = alias;
                config.setDisplayLocationPermission(displayLocationPermission);
                config.setDisplayReadPhoneStatePermission(displayReadPhoneStatePermission);
                config.setDisplayUsageAccessPermission(displayUsageAccessPermission);
                config.lockDown = lockDown;
                config.restEndpoint = restEndpoint;
                config.webEndpoint = webEndpoint;
                config.globalConsentPreAccepted = globalConsentPreAccepted;
            }
            return config;
        }
	
	return null; 
    }
	  
    public interface Listener {
    }
}
