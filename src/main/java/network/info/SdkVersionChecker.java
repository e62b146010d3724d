/*
 * Reports through PlatformInfo whether the device runs API level 31 (Android S) or higher; the
 * stored context plays no part in the check.
 */
package network.info;

import android.content.Context;
import android.os.Build;

import info.PlatformInfo;

public class SdkVersionChecker implements PlatformInfo {

    public final Context context;

    public SdkVersionChecker(Context context) {
        this.context = context;
    }

    @Override
    public boolean isAtLeastSdk31() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }
}
