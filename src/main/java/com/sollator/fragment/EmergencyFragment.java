package com.sollator.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sollator.family.R;

/**
 * The child's emergency button.
 */
public class EmergencyFragment extends Fragment {

    @Override
    public View m0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_emergency, container, false);
    }

    /** Updates the screen after the permission or location screens return. */
    public void refreshState() {
    }
}
