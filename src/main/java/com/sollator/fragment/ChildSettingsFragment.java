/*
 * Reads the device id from the fragment arguments, shows the device's name, and lists that
 * device's live configuration rows as "Key: Value" lines sorted by key. The rows come directly
 * from the DeviceConfiguration table through LocalDatabase's shared handle, which is opened just
 * before the query and closed just after it.
 */
package com.sollator.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollator.family.R;

import java.util.ArrayList;
import java.util.List;

import app.data.model.DeviceRecord;
import app.database.LocalDatabase;
import app.family.ui.BaseFragment;

/**
 * A child device's settings as the device last reported them (SubAdminActivity screen 8).
 */
public class ChildSettingsFragment extends BaseFragment {
    public long deviceId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the id is 0; if no device is found for the id, the name is shown
        // empty.
        deviceId = getArguments() == null ? 0 : getArguments().getLong("extra_device_id");
        View view = inflater.inflate(R.layout.fragment_child_settings, container, false);
        DeviceRecord device = LocalDatabase.getDevice(getContext(), deviceId);
        ((TextView) view.findViewById(R.id.child_settings_device_tv)).setText(device == null ? "" : device.name);
        List<String> settings = new ArrayList<>();
        LocalDatabase.openDatabase(getContext());
        Cursor cursor = LocalDatabase.database.query("DeviceConfiguration", new String[]{"Key", "Value"},
                "DeviceId = ? AND DeletionTime IS NULL", new String[]{String.valueOf(deviceId)}, null, null, "Key ASC");
        while (cursor.moveToNext()) {
            settings.add(cursor.getString(0) + ": " + cursor.getString(1));
        }
        // The cursor is closed before the shared database handle is closed.
        cursor.close();
        LocalDatabase.closeDatabase();
        ((ListView) view.findViewById(R.id.child_settings_list)).setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, settings));
        return view;
    }

    @Override
    public String getScreenName() {
        return "ChildSettingsFragment";
    }
}
