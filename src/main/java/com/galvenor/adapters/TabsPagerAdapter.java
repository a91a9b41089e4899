/*
 * Supplies the pager behind Home's tabs with a new fragment for each position: 0 home, 1 settings,
 * 2 complaint, 3 contact.
 */
package com.galvenor.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvenor.womenprotection.FragComplain;
import com.galvenor.womenprotection.FragContact;
import com.galvenor.womenprotection.FragHome;
import com.galvenor.womenprotection.FragSettings;

/**
 * Home's four pages, in the order of its tabs.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {
    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int pos) {
        switch (pos) {
            case 0:
                return new FragHome();
            case 1:
                return new FragSettings();
            case 2:
                return new FragComplain();
            // Any position other than 0 to 2 gets the contact page; getCount keeps positions
            // within 0 to 3, so only 3 lands here.
            default:
                return new FragContact();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
