/*
 * Contact tab page: it inflates its layout and wires its one button to call the police control
 * room through MoSaathiutil, passing the hosting activity.
 */
package com.galvenor.womenprotection;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class FragContact extends Fragment {
    ImageButton btnCall;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        btnCall = (ImageButton) view.findViewById(R.id.btnCallPolice);
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HomeTest expects this click to start an ACTION_CALL intent aimed at the control
                // room's number.
                MoSaathiutil.callControlRoom(getActivity());
            }
        });
        return view;
    }
}
