/*
 * Holds the view settings for rendering one thumbnail tile: a time, field of view, distance and
 * three rotations, set through setters and read back as stored.
 */
package com.melsatra.insta360one2.player.newPlayer.widget;

import org.rajawali3d.math.Quaternion;

public class ProgressRenderParam {
    /**
     * Fields keep Java defaults, 0 or null, until their setter runs.
     */
    private long time;
    /**
     * renderBitmap passes fov, distance and the render, layer 0 and layer 1 quaternions to
     * OffscreenRender.render in that order.
     */
    private double fov;
    private double distance;
    private Quaternion renderQuaternion;
    private Quaternion layer0Quaternion;
    private Quaternion layer1Quaternion;

    public void setTime(long time) {
        this.time = time;
    }

    public void setFov(double fov) {
        this.fov = fov;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setRenderQuaternion(Quaternion renderQuaternion) {
        this.renderQuaternion = renderQuaternion;
    }

    public void setLayer0Quaternion(Quaternion layer0Quaternion) {
        this.layer0Quaternion = layer0Quaternion;
    }

    public void setLayer1Quaternion(Quaternion layer1Quaternion) {
        this.layer1Quaternion = layer1Quaternion;
    }

    public long getTime() {
        return time;
    }

    public double getFov() {
        return fov;
    }

    public double getDistance() {
        return distance;
    }

    public Quaternion getRenderQuaternion() {
        return renderQuaternion;
    }

    public Quaternion getLayer0Quaternion() {
        return layer0Quaternion;
    }

    public Quaternion getLayer1Quaternion() {
        return layer1Quaternion;
    }
}
