/*
 * doInBackground checks the CALL_PHONE grant and builds a tel intent. onPostExecute then starts
 * that intent from the given context on the main thread.
 */
package common.core.tasks;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

/**
 * Calls a phone number: directly when the app may place calls, otherwise through the dialer.
 */
public class RemoteCallTask extends AsyncTask<Void, Void, Intent> {
    public final Context context;
    public final String phoneNumber;

    public RemoteCallTask(Context context, String phoneNumber) {
        this.context = context;
        this.phoneNumber = phoneNumber;
    }

    @Override
    protected Intent doInBackground(Void... params) {
        // checkSelfPermission exists from API level 23. Without the grant, the intent uses
        // ACTION_DIAL, which needs no permission.
        boolean canCall = context.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        // Uri.fromParts encodes the number as the scheme-specific part, so a character such as #
        // is escaped rather than read as a fragment.
        return new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
    }

    @Override
    protected void onPostExecute(Intent intent) {
        context.startActivity(intent);
    }
}
