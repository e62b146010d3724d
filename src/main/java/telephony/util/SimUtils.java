/*
 * Treats a SIM as present only when the telephony service exists and reports the ready state; any
 * other state gives false.
 */
package telephony.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM card checks.
 */
public class SimUtils {
    public static boolean isSimPresent(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
