/*
 * Supplies a pager with four pages, each a new GroupFragment whose arguments hold its zero-based
 * position under the key "keyPos". Because getCount fixes the count at 4, the pager asks getItem
 * only for positions 0 to 3.
 */
package com.galvenor.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvenor.womenprotection.GroupFragment;

public class GroupPagerAdapter extends FragmentPagerAdapter {
    public GroupPagerAdapter(FragmentManager fm){
        super(fm);
    }
    @Override
    public Fragment getItem(int pos) {
        Fragment fragment = new GroupFragment();
        Bundle bundle = new Bundle();
        // A position outside 0 to 3 matches no case, so the fragment gets an empty argument
        // bundle.
        switch (pos){
            case 0:
                bundle.putInt("keyPos",0);
                break;
            case 1:
                bundle.putInt("keyPos",1);
                break;
            case 2:
                bundle.putInt("keyPos",2);
                break;
            case 3:
                bundle.putInt("keyPos",3);
                break;
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return 4;
    }
}
