// Stand-in for the maker's native extra-data library (com.melsatra.extradata): the place a file
// was taken.
package com.melsatra.extradata;

import java.io.Serializable;

public class Gps implements Serializable {

    private double mLatitude;
    private double mLongitude;
    private double mAltitude;

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public double getAltitude() {
        return mAltitude;
    }

    public void setAltitude(double altitude) {
        mAltitude = altitude;
    }
}
