/*
 * A serializable, cloneable value object for one sample of a recorded view path. Every field is a
 * plain property set through a setter. clone copies positionValues, so a copy can be edited
 * without changing the original; the getter and setter share that array by reference.
 */
package com.melsatra.insta360.playstate;

import java.io.Serializable;

/**
 * The view at one moment of a recorded view path: the time (ms), field of view and camera
 * distance, the yaw, pitch and roll (degrees), and optionally the direction of a marked point.
 */
public class StatePoint implements Serializable, Cloneable {

    /**
     * Fixed so that serialized points keep loading as long as the field layout stays the same.
     */
    private static final long serialVersionUID = 1L;

    private long time;
    private float fov;
    private float distance;
    private float yaw;
    private float pitch;
    private float roll;
    /**
     * May be null, and no length is enforced here.
     */
    private double[] positionValues;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getFov() {
        return fov;
    }

    public void setFov(float fov) {
        this.fov = fov;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getYaw() {
        return yaw;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public float getRoll() {
        return roll;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this point.
     */
    public double[] getPositionValues() {
        return positionValues;
    }

    public void setPositionValues(double[] positionValues) {
        this.positionValues = positionValues;
    }

    @Override
    public StatePoint clone() {
        try {
            // super.clone copies the primitive fields; without the step below, the array would be
            // shared with the original.
            StatePoint point = (StatePoint) super.clone();
            if (positionValues != null) {
                point.positionValues = positionValues.clone();
            }
            return point;
        } catch (CloneNotSupportedException e) {
            // Not reachable while this class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        // positionValues is left out of the text.
        return "StatePoint{time=" + time + ", fov=" + fov + ", distance=" + distance + ", yaw=" + yaw
                + ", pitch=" + pitch + ", roll=" + roll + "}";
    }
}
