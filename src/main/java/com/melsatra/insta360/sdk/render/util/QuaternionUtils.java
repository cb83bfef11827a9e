package com.melsatra.insta360.sdk.render.util;

import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

/**
 * Euler angles of the view, in radians, in the order the SDK uses them: a rotation about Y
 * (heading), then about Z (attitude), then about X (bank). angleQuaternion takes them as
 * (x, y, z); quaternion2euler gives them back as {y, z, x}, so
 * quaternion2euler(angleQuaternion(a, b, c)) is {b, c, a}.
 */
public class QuaternionUtils {

    public static Quaternion angleQuaternion(double x, double y, double z) {
        double c1 = Math.cos(y / 2), s1 = Math.sin(y / 2);
        double c2 = Math.cos(z / 2), s2 = Math.sin(z / 2);
        double c3 = Math.cos(x / 2), s3 = Math.sin(x / 2);
        double w = c1 * c2 * c3 - s1 * s2 * s3;
        double qx = s1 * s2 * c3 + c1 * c2 * s3;
        double qy = s1 * c2 * c3 + c1 * s2 * s3;
        double qz = c1 * s2 * c3 - s1 * c2 * s3;
        return new Quaternion(w, qx, qy, qz);
    }

    /**
     * {y (heading), z (attitude), x (bank)} of q. At the poles (attitude +-90 degrees) bank is 0
     * and the whole turn goes to heading.
     */
    public static double[] quaternion2euler(Quaternion q) {
        Quaternion n = q.clone();
        n.normalize();
        double test = n.x * n.y + n.z * n.w;
        if (test > 0.499) {
            return new double[]{2 * Math.atan2(n.x, n.w), Math.PI / 2, 0};
        }
        if (test < -0.499) {
            return new double[]{-2 * Math.atan2(n.x, n.w), -Math.PI / 2, 0};
        }
        double heading = Math.atan2(2 * n.y * n.w - 2 * n.x * n.z, 1 - 2 * n.y * n.y - 2 * n.z * n.z);
        double attitude = Math.asin(2 * test);
        double bank = Math.atan2(2 * n.x * n.w - 2 * n.y * n.z, 1 - 2 * n.x * n.x - 2 * n.z * n.z);
        return new double[]{heading, attitude, bank};
    }

    /**
     * Eases current a share t of the way toward the rotation that takes the gravity sample g
     * (remapped as (-g0, g1, -g2)) onto the base gravity.
     */
    public static Quaternion accelerationToQuaternionC(Vector3 base, Quaternion current, String[] g, float t) {
        Vector3 vector = new Vector3(-Float.parseFloat(g[0]), Float.parseFloat(g[1]), -Float.parseFloat(g[2]));
        vector.normalize();
        Quaternion accelQuaternion = Quaternion.createFromRotationBetween(vector, base);
        return Quaternion.slerpAndCreate(current, accelQuaternion, t);
    }
}
