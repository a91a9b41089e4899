/*
 * Home tab page whose only action is the SOS button, which asks the hosting activity to start
 * SendLocationService each time it is tapped.
 */
package com.galvenor.womenprotection;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

/**
 * Each tap on SOS starts SendLocationService without the extra, so its rapid-trigger counter
 * decides when the alert goes.
 */
public class FragHome extends Fragment {
    ImageButton btnSos;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        btnSos = (ImageButton) view.findViewById(R.id.btnSos);
        btnSos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting a service that is already running delivers another onStartCommand to
                // the same instance rather than creating a second one, so repeated taps reach one
                // shared counter.
                getActivity().startService(new Intent(getActivity(), SendLocationService.class));
            }
        });
        return view;
    }
}
