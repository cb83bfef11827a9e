/*
 * Eased transition between the first and last points only, blending fov, distance and orientation
 * so the motion starts and ends slowly.
 */
package com.melsatra.insta360.playstate;

import org.rajawali3d.math.Quaternion;

public class TransitionState extends PlayState {
    public static final long MIN_TRANSITION_TIME = 500;

    @Override
    public StatePoint getTransformPoint(long time) {
        StatePoint stpstart = mPointList.get(0);
        StatePoint stpend = mPointList.get(mPointList.size() - 1);
        long dis = stpend.getTime() - stpstart.getTime();
        float progress = (time - stpstart.getTime()) * 1.0f / dis;
        // cosine easing of the linear progress
        double factor = (float) (Math.cos(Math.PI * (1 + progress)) / 2) + 0.5f;

        double fov = stpstart.getFov() + (stpend.getFov() - stpstart.getFov()) * factor;
        double distance = stpstart.getDistance() + (stpend.getDistance() - stpstart.getDistance()) * factor;

        Quaternion stq = TransformUtils.buildQuaternion(stpstart);
        Quaternion enq = TransformUtils.buildQuaternion(stpend);
        Quaternion fq = Quaternion.slerpAndCreate(stq, enq, factor);

        StatePoint point = new StatePoint();
        point.setTime(time);
        point.setFov((float) fov);
        point.setDistance((float) distance);
        point.setYaw((float) fq.getYaw());
        point.setPitch((float) fq.getPitch());
        point.setRoll((float) fq.getRoll());
        return point;
    }
}
