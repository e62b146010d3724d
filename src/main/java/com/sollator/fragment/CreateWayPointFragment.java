/*
 * Loads the place named in the arguments and fills the name, address and radius fields, with
 * radius 100 for a new place. It also adds a map child fragment served by
 * WayPointMapReadyCallback. Saving builds a JSON body from the fields and the map's centre and
 * sends it on a background task, as PUT for an existing place or POST for a new one. The returned
 * row is then written to the local database and the host goes back. hasUnsavedChanges compares the
 * name and address fields, plus an image-picked flag, with the loaded place.
 */
package com.sollator.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.sollator.family.R;
import com.sollator.service.SynchronizerService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

import app.data.WaypointRecord;
import app.data.LocationRecord;
import app.data.model.DeviceRecord;
import app.database.LocalDatabase;
import app.family.ui.BaseFragment;
import app.family.ui.WayPointMapReadyCallback;
import app.location.BackgroundTask;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import database.ApiClient;
import database.ApiException;

/**
 * Creates or edits a place (SubAdminActivity screen 2; extra_current_waypoint_id): its name,
 * address and radius, at the point the map is centred on (the place's, or a default spot).
 */
public class CreateWayPointFragment extends BaseFragment {
    /** The map, once ready (WayPointMapReadyCallback). */
    public GoogleMap googleMap;
    public boolean mapReady;
    /** The place being edited, 0 for a new one. */
    public long waypointId;
    /**
     * The host saved in onAttach; loading and saving use it, and a successful save casts it to
     * SubAdminListener.
     */
    public Context context;
    public View mapLayout;
    /**
     * The last centre set by moveMapTo; save falls back to it when the map or its camera is not
     * available.
     */
    public LatLng center;
    public EditText nameInput;
    public EditText addressInput;
    public EditText radiusInput;
    public TextView statusText;
    /**
     * The loaded place, or null for a new place or an id not found locally; the inputs and
     * hasUnsavedChanges compare against it.
     */
    public WaypointRecord place;
    /**
     * Set by onImagePicked; it makes hasUnsavedChanges true whatever the text fields hold.
     */
    public boolean imageChanged;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_waypoint, container, false);
        Serializable id = getArguments() == null ? null : getArguments().getSerializable("extra_current_waypoint_id");
        // The argument is read as a Serializable and unboxed to long; missing arguments or a
        // missing extra give 0, which means a new place.
        waypointId = id == null ? 0 : (Long) id;
        mapLayout = view.findViewById(R.id.create_waypoint_map_fl);
        nameInput = (EditText) view.findViewById(R.id.create_waypoint_name_et);
        addressInput = (EditText) view.findViewById(R.id.create_waypoint_address_et);
        radiusInput = (EditText) view.findViewById(R.id.create_waypoint_radius_et);
        statusText = (TextView) view.findViewById(R.id.create_waypoint_status_tv);
        place = waypointId == 0 ? null : LocalDatabase.getWaypoint(context, waypointId);
        nameInput.setText(place == null ? "" : place.name);
        addressInput.setText(place == null ? "" : place.address);
        // A new place starts at radius 100; the field is only parsed as an integer when saving.
        radiusInput.setText(String.valueOf(place == null ? 100 : place.radius));
        view.findViewById(R.id.create_waypoint_save_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        SupportMapFragment map = SupportMapFragment.newInstance();
        // getMapAsync hands the map over later, so code here must not assume googleMap is set;
        // save checks it for null.
        getSupportChildFragmentManager().beginTransaction().add(R.id.create_waypoint_map_fl, map, "MapFragment").commit();
        map.getMapAsync(new WayPointMapReadyCallback(this));
        return view;
    }

    public void moveMapTo(double latitude, double longitude) {
        // center is stored before animating, so save can use it when the camera is not readable.
        // googleMap is used without a null check, so callers must already have the map. The bounds
        // from computeBounds are applied with no padding and a zero duration.
        center = new LatLng(latitude, longitude);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(geo.GeoUtils.computeBounds(center, 500), 0), 0, null);
    }

    /** Centres on the family's last known spot, or on the map's origin when none is known. */
    public void moveToDefaultLocation() {
        LocationRecord last = null;
        // Picks the newest fix across the member devices by comparing locationTime, and skips
        // devices with no location. For example, fixes at times t1 < t2 pick the t2 fix.
        for (DeviceRecord device : LocalDatabase.getMemberDevices(context)) {
            LocationRecord location = LocalDatabase.getLastLocation(context, device.id);
            if (location != null && (last == null || location.locationTime.compareTo(last.locationTime) > 0)) {
                last = location;
            }
        }
        moveMapTo(last == null ? 0 : last.latitude, last == null ? 0 : last.longitude);
    }

    public boolean hasUnsavedChanges() {
        String name = place == null ? "" : place.name;
        String address = place == null ? "" : place.address;
        // For a new place the fields are compared against empty strings, so any typed name or
        // address counts as a change.
        return imageChanged || !nameInput.getText().toString().equals(name) || !addressInput.getText().toString().equals(address);
    }

    public void onImagePicked() {
        imageChanged = true;
    }

    public void onLocationSettingsResult() {
        // When location settings return, the map recentres on the default spot.
        moveToDefaultLocation();
    }

    /** Saves the place on the backend, then here, and goes back. */
    public final void save() {
        final JSONObject body = new JSONObject();
        // The map's centre as the parent left it.
        LatLng center = googleMap == null || googleMap.camera == null ? this.center : googleMap.camera.getCenter();
        try {
            // Name and address are trimmed, and the radius must parse as an int: " 150 " gives
            // 150, while "1.5" or an empty field shows invalid_place and sends nothing. With no
            // centre at all, latitude and longitude go out as 0.
            body.put("name", nameInput.getText().toString().trim()).put("address", addressInput.getText().toString().trim())
                    .put("radius", Integer.parseInt(radiusInput.getText().toString().trim()))
                    .put("latitude", center == null ? 0 : center.latitude).put("longitude", center == null ? 0 : center.longitude);
        } catch (JSONException | NumberFormatException e) {
            statusText.setText(R.string.invalid_place);
            return;
        }
        // The application context is captured so the background work does not hold on to the
        // activity.
        final Context app = context.getApplicationContext();
        // update picks both the method and the path: waypointId 12 gives PUT /waypoints/12, and 0
        // gives POST /waypoints.
        final boolean update = waypointId != 0;
        new BackgroundTask().execute(new BackgroundTask.Callback<String>() {
            @Override
            public void onPreExecute() {
                statusText.setText(R.string.please_wait);
            }

            @Override
            public String doInBackground() {
                try {
                    // The backend's reply, not the body that was sent, is what becomes the local
                    // row.
                    JSONObject saved = ApiClient.getInstance(app).call(update ? "PUT" : "POST",
                            update ? "/waypoints/" + waypointId : "/waypoints", body);
                    WaypointRecord row = SynchronizerService.read(saved, WaypointRecord.class);
                    if (update) {
                        LocalDatabase.updateWaypoint(app, row);
                    } else {
                        LocalDatabase.insertWaypoint(app, row);
                    }
                    // Returning null means success; any string returned is shown as the error.
                    return null;
                } catch (ApiException e) {
                    // API errors become a message through the app context; JSON and reflection
                    // failures from read give their raw message.
                    return e.getMessage(app);
                } catch (JSONException | ReflectiveOperationException e) {
                    return e.getMessage();
                }
            }

            @Override
            public void onPostExecute(String error) {
                // On error the screen stays open, so the user can correct the fields and save
                // again.
                if (error != null) {
                    statusText.setText(error);
                } else {
                    place = LocalDatabase.getWaypoint(app, waypointId);
                    ((SubAdminListener) context).goBack();
                }
            }
        });
    }

    @Override
    public String getScreenName() {
        return "CreateWayPointFragment";
    }
}
