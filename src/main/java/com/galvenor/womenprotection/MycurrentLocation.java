/*
 * Wraps a single android Location so it can be passed between components as a Parcelable. The
 * location is written and read as one nested parcelable, and it is null when the default
 * constructor was used and the setter was never called.
 */
package com.galvenor.womenprotection;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class MycurrentLocation implements Parcelable {
    private Location mycurrentLocation;
    public static final Creator<MycurrentLocation> CREATOR = new Creator<MycurrentLocation>() {
        @Override
        public MycurrentLocation createFromParcel(Parcel in) {
            return new MycurrentLocation(in);
        }

        @Override
        public MycurrentLocation[] newArray(int size) {
            return new MycurrentLocation[size];
        }
    };

    /**
     * Reads back exactly the one value that writeToParcel wrote, using Location's class loader so
     * the nested object can be rebuilt.
     */
    protected MycurrentLocation(Parcel in) {
        mycurrentLocation = in.readParcelable(Location.class.getClassLoader());
    }

    public MycurrentLocation() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mycurrentLocation, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Location getMycurrentLocation() {
        return mycurrentLocation;
    }

    public void setMycurrentLocation(Location mycurrentLocation) {
        this.mycurrentLocation = mycurrentLocation;
    }
}
