/*
 * Base for serializable camera-path states: a list of StatePoint keyframes plus a transient
 * SmoothPoints cache that subclasses may use. Each subclass turns a playback time into a view
 * point through getTransformPoint.
 */
package com.melsatra.insta360.playstate;

import android.content.Context;

import com.melsatra.algorithm.SmoothPoints;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PlayState implements Serializable {

    protected Context mContext;
    /**
     * getPointList returns this list itself, so changes made by callers affect the state directly.
     */
    protected List<StatePoint> mPointList = new ArrayList<>();
    protected transient SmoothPoints mSmoothPoints;

    public PlayState() {
        this(null);
    }

    public PlayState(Context context) {
        mContext = context;
    }

    /**
     * Copies the given elements into the existing list rather than keeping the caller's list.
     */
    public void setPointList(List<StatePoint> list){
        mPointList.clear();
        mPointList.addAll(list);
    }

    public List<StatePoint> getPointList() {
        return mPointList;
    }

    public void addPoint(StatePoint point) {
        mPointList.add(point);
    }

    public abstract StatePoint getTransformPoint(long time);

    @Override
    public int hashCode() {
        String hashString = new String();
        StatePoint point;
        for (int i = 0; i < mPointList.size(); i++) {
            point = mPointList.get(i);
            hashString = point.getDistance() + point.getFov() + point.getPitch()
                    + Arrays.toString(point.getPositionValues()) + point.getRoll() + point.getTime() + point.getYaw();
        }
        return hashString.hashCode();
    }

}
