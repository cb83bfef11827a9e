/*
 * Turns a rotation quaternion into Euler angles, negates each one and converts it to degrees, then
 * rebuilds a quaternion from them and returns its rotation matrix.
 */
package com.melsatra.insta360.frameworks.util;

import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class CoordinateUtil {
    public static Matrix4 toUVMatrix(Quaternion rotation) {
        // The conversion works on a clone, so the caller's quaternion is not handed to it.
        Quaternion q = rotation.clone();
        double[] angles = QuaternionUtils.quaternion2euler(q);
        double yaw = -Math.toDegrees(angles[2]);
        double pitch = -Math.toDegrees(angles[0]);
        double roll = -Math.toDegrees(angles[1]);
        // fromEuler receives the roll value in its second argument and the pitch value in its
        // third.
        q = new Quaternion().fromEuler(yaw, roll, pitch);
        return q.toRotationMatrix();
    }

}
