/*
 * Loads one stored place by the id in its arguments and shows its name, address and radius. The
 * Edit button passes the place's id, name, address and coordinates to the host's
 * showCreateWaypoint. The record is read once, when the view is created.
 */
package com.sollator.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollator.family.R;

import app.data.WaypointRecord;
import app.database.LocalDatabase;
import app.family.ui.BaseFragment;

/**
 * One place: its name, address and radius; Edit opens the place editor (SubAdminActivity screen 3,
 * extra_waypoint_id).
 */
public class WaypointDetailFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_waypoint_detail, container, false);
        // The id is -1 when there are no arguments or no "extra_waypoint_id" key.
        final long id = getArguments() == null ? -1 : getArguments().getLong("extra_waypoint_id", -1);
        final WaypointRecord place = LocalDatabase.getWaypoint(getContext(), id);
        // If no record comes back, the text views keep their layout text and the Edit button gets
        // no listener.
        if (place != null) {
            ((TextView) view.findViewById(R.id.waypoint_detail_name_tv)).setText(place.name);
            ((TextView) view.findViewById(R.id.waypoint_detail_address_tv)).setText(place.address);
            ((TextView) view.findViewById(R.id.waypoint_detail_radius_tv)).setText(getString(R.string.radius_meters, place.radius));
            // The listener captures the place as it was read at view creation. The activity is
            // cast to SubAdminListener only when Edit is tapped.
            view.findViewById(R.id.waypoint_detail_edit_b).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SubAdminListener) getActivity()).showCreateWaypoint(place.id, place.name, place.address, place.latitude, place.longitude);
                }
            });
        }
        return view;
    }

    @Override
    public String getScreenName() {
        return "WaypointDetailFragment";
    }
}
