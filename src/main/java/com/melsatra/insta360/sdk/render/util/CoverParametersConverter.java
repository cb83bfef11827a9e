package com.melsatra.insta360.sdk.render.util;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

/**
 * Converts a cover view between the form the player keeps (a rotation matrix, field of view and
 * camera distance) and the form the server keeps (the Euler angles x, y, z in degrees, field of
 * view and distance).
 */
public class CoverParametersConverter {

    public static class LocalParameters {
        public double fov;
        public double distance;
        public Matrix4 matrix;
    }

    public static class OnlineParameters {
        public double fov;
        public double distance;
        public double[] euler;
    }

    public static void convertTo(LocalParameters local, OnlineParameters online) {
        online.fov = local.fov;
        online.distance = local.distance;
        Quaternion q = new Quaternion();
        if (local.matrix != null) {
            q.fromMatrix(local.matrix);
        }
        double[] e = QuaternionUtils.quaternion2euler(q);
        online.euler = new double[]{Math.toDegrees(e[2]), Math.toDegrees(e[0]), Math.toDegrees(e[1])};
    }

    public static void convertFrom(OnlineParameters online, LocalParameters local) {
        local.fov = online.fov;
        local.distance = online.distance;
        double[] e = online.euler == null ? new double[3] : online.euler;
        local.matrix = QuaternionUtils.angleQuaternion(Math.toRadians(e[0]), Math.toRadians(e[1]),
                Math.toRadians(e[2])).toRotationMatrix();
    }
}
