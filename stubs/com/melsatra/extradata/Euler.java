// Stand-in for the maker's native extra-data library (com.melsatra.extradata): the view angles a
// file was saved with.
package com.melsatra.extradata;

import java.io.Serializable;

/**
 * Euler angles of a saved view (degrees) and the quaternion (w, x, y, z) they were taken from.
 */
public class Euler implements Serializable {

    private final double[] mValues;
    private final double[] mSrcValues;

    public Euler(double[] values, double[] srcValues) {
        mValues = values.clone();
        mSrcValues = srcValues.clone();
    }

    public double[] getValues() {
        return mValues.clone();
    }

    public double[] getSrcValues() {
        return mSrcValues.clone();
    }
}
