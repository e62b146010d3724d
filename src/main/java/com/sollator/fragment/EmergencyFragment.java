/*
 * Takes the host activity as a ChildCallback on attach, and loads the account's telephone number
 * in the background to decide whether the call button shows. The emergency button checks the
 * permission and that location is on, then picks the newest last-known fix across the enabled
 * providers. That fix is posted in the background as a one-item locations upload, and the outcome
 * is reported in the status text.
 */
package com.sollator.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ResolvableApiException;
import com.sollator.family.R;
import com.sollator.ui.ChildCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;

import app.location.AppPreferences;
import app.location.BackgroundTask;
import database.ApiClient;
import database.ApiException;
import ntp.NtpClock;

/**
 * The child's emergency button: sends the device's current location to the parent as an emergency
 * location. The call button calls the parent.
 */
public class EmergencyFragment extends Fragment {
    /**
     * Cast in onAttach; a host that is not a ChildCallback makes that cast throw a
     * ClassCastException.
     */
    public ChildCallback host;
    public TextView statusText;
    public Button callButton;
    /**
     * Set later by loadParentNumber; until that task finishes it is null.
     */
    public String parentNumber;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (ChildCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emergency, container, false);
        statusText = (TextView) view.findViewById(R.id.emergency_status_tv);
        callButton = (Button) view.findViewById(R.id.emergency_call_b);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.startRemoteCall(parentNumber);
            }
        });
        view.findViewById(R.id.emergency_button_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmergency();
            }
        });
        loadParentNumber();
        return view;
    }

    /** The call button shows once the account's telephone number is known. */
    private void loadParentNumber() {
        // The application context is taken on the main thread while the fragment is attached, for
        // use in the background.
        final Context context = getContext().getApplicationContext();
        new BackgroundTask().execute(new BackgroundTask.Callback<String>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public String doInBackground() {
                try {
                    // A missing telephoneNumber comes back from optString as an empty string, and
                    // an ApiException also gives an empty string, so both cases hide the call
                    // button.
                    return ApiClient.getInstance(context).getAccount().optString("telephoneNumber");
                } catch (ApiException e) {
                    return "";
                }
            }

            @Override
            public void onPostExecute(String number) {
                parentNumber = number;
                callButton.setVisibility(number.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
    }

    public final void sendEmergency() {
        Activity activity = getActivity();
        // Without the permission it asks with request code 2 and stops; onRequestPermissionsResult
        // calls this method again once the permission is granted.
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
            return;
        }
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With location off, nothing is sent; the host receives an exception wrapping a
        // PendingIntent for the location settings screen.
        if (!locations.isLocationEnabled()) {
            Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            host.showLocationDisabled(new ResolvableApiException(PendingIntent.getActivity(activity, 0, settings, PendingIntent.FLAG_IMMUTABLE)));
            return;
        }
        Location fix = null;
        // Only enabled providers are read, and the newest cached fix wins: gps at time 1000 and
        // network at 2000 give the network fix. No fresh fix is requested.
        for (String provider : locations.getProviders(true)) {
            Location last = locations.getLastKnownLocation(provider);
            if (last != null && (fix == null || last.getTime() > fix.getTime())) {
                fix = last;
            }
        }
        // With no cached fix at all, the status says so and nothing is sent.
        if (fix == null) {
            statusText.setText(R.string.emergency_no_location);
            return;
        }
        final Context context = activity.getApplicationContext();
        // Copied to a final local so the background callback can use it.
        final Location location = fix;
        statusText.setText(R.string.please_wait);
        new BackgroundTask().execute(new BackgroundTask.Callback<Boolean>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Boolean doInBackground() {
                try {
                    // The location time comes from NtpClock rather than from the fix itself,
                    // formatted by Instant.toString as an ISO-8601 UTC string.
                    JSONObject emergency = new JSONObject().put("type", 5)
                            .put("latitude", location.getLatitude()).put("longitude", location.getLongitude())
                            .put("accuracy", location.getAccuracy())
                            .put("locationTime", Instant.ofEpochMilli(NtpClock.getInstance(context).readTime()).toString());
                    // The item is wrapped in a body with kind "locations", this device's
                    // identifier, and a one-element items array.
                    ApiClient.getInstance(context).call("POST", "/data", new JSONObject().put("kind", "locations")
                            .put("identifier", AppPreferences.getNewDeviceIdentifier(context))
                            .put("items", new JSONArray().put(emergency)));
                    return true;
                } catch (ApiException | JSONException e) {
                    // Any API or JSON failure maps to false, which shows the connection error.
                    return false;
                }
            }

            @Override
            public void onPostExecute(Boolean sent) {
                if (statusText != null) {
                    statusText.setText(sent ? R.string.emergency_sent : R.string.error_connection);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant for request code 2 retries the send; a denial leaves the screen unchanged.
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sendEmergency();
        }
    }

    /** Updates the screen after the permission or location screens return. */
    public void refreshState() {
        // Clearing the status removes any earlier message, such as emergency_no_location.
        statusText.setText("");
    }
}
