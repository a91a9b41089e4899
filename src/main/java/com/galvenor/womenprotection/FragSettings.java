/*
 * Shows the settings screen as four image buttons, each opening its own activity: the user
 * profile, groups, message settings and alert settings. Each listener just starts its activity
 * with an explicit intent, and the fragment keeps no state of its own beyond the button
 * references. The buttons' order and placement come entirely from the fragment_settings layout.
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

public class FragSettings extends Fragment {
    ImageButton btnGrp, btnMssgSettings, btnAlert,btnProfile;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings,container,false);
        btnGrp = (ImageButton)view.findViewById(R.id.ibtn_grp_settings);
        btnMssgSettings = (ImageButton)view.findViewById(R.id.ibtn_msg_settings);
        btnAlert = (ImageButton)view.findViewById(R.id.ibtn_alert_settings);
        btnProfile = (ImageButton)view.findViewById(R.id.ibtn_use_profile);
        // Each listener is attached right after its view is looked up, so a missing id in the
        // layout fails while the view is being created, not on click.
        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(),Profile.class);
                startActivity(i);
            }
        });


        btnGrp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), GroupTab.class);
                startActivity(i);
            }
        });

        btnMssgSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MessageSettings.class);
                startActivity(intent);
            }
        });

        btnAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), AlertSettings.class);
                startActivity(i);
            }
        });
        return view;
    }
}
