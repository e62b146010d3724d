/*
 * Supplies an Android Context to callers that hold the implementing object.
 */
package notification;

import android.content.Context;

public interface ContextProvider {
    public Context getContext();
}
