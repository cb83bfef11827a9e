package com.melsatra.insta360.arutils.math;

/**
 * A rotation quaternion for the gyro decoders, made from (x, y, z, w) in the order the
 * stabilizer fills its arrays. multiply and normalize change this quaternion and return it, so
 * calls can be chained.
 */
public class Quaternion {

    public float w;
    public float x;
    public float y;
    public float z;

    public Quaternion() {
        this(0, 0, 0, 1);
    }

    public Quaternion(float x, float y, float z, float w) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * this = this * q (q's rotation is applied first).
     */
    public Quaternion multiply(Quaternion q) {
        float nw = w * q.w - x * q.x - y * q.y - z * q.z;
        float nx = w * q.x + x * q.w + y * q.z - z * q.y;
        float ny = w * q.y - x * q.z + y * q.w + z * q.x;
        float nz = w * q.z + x * q.y - y * q.x + z * q.w;
        w = nw;
        x = nx;
        y = ny;
        z = nz;
        return this;
    }

    public Quaternion normalize() {
        float len = (float) Math.sqrt(w * w + x * x + y * y + z * z);
        if (len > 0) {
            w /= len;
            x /= len;
            y /= len;
            z /= len;
        }
        return this;
    }

    /**
     * Writes the rotation as a 3x3 matrix into m: row by row when rowMajor is true, column by
     * column otherwise.
     */
    public void get(float[] m, boolean rowMajor) {
        float xx = x * x, yy = y * y, zz = z * z;
        float xy = x * y, xz = x * z, yz = y * z;
        float wx = w * x, wy = w * y, wz = w * z;
        float[] r = {
                1 - 2 * (yy + zz), 2 * (xy - wz), 2 * (xz + wy),
                2 * (xy + wz), 1 - 2 * (xx + zz), 2 * (yz - wx),
                2 * (xz - wy), 2 * (yz + wx), 1 - 2 * (xx + yy)
        };
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                m[rowMajor ? row * 3 + col : col * 3 + row] = r[row * 3 + col];
            }
        }
    }
}
