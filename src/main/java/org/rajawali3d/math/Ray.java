package org.rajawali3d.math;

import org.rajawali3d.math.vector.Vector3;

/**
 * A ray from an origin along a unit direction, for picking points of the panorama sphere from
 * the screen.
 */
public class Ray {

    public final Vector3 origin;
    public final Vector3 direction;

    public Ray(Vector3 origin, Vector3 direction) {
        this.origin = origin;
        this.direction = direction.clone();
        this.direction.normalize();
    }

    /**
     * The ray through the viewport point (x, y), each 0..1 from the top left, of a camera with
     * the given view-projection matrix: from the near plane towards the far plane.
     */
    public static Ray screenPointToViewportRay(double x, double y, Matrix4 viewProjection) {
        Matrix4 inverse = viewProjection.clone().inverse();
        double nx = 2 * x - 1;
        double ny = 1 - 2 * y;
        Vector3 near = unproject(inverse, nx, ny, -1);
        Vector3 far = unproject(inverse, nx, ny, 1);
        return new Ray(near, Vector3.subtractAndCreate(far, near));
    }

    private static Vector3 unproject(Matrix4 inverse, double x, double y, double z) {
        double[] m = inverse.getDoubleValues();
        double[] out = new double[4];
        for (int row = 0; row < 4; row++) {
            out[row] = m[row] * x + m[4 + row] * y + m[8 + row] * z + m[12 + row];
        }
        return new Vector3(out[0] / out[3], out[1] / out[3], out[2] / out[3]);
    }

    /**
     * The points where ray meets the sphere (center, radius), nearest first: two points, one when
     * it only touches, or null when it misses or the sphere lies behind it.
     */
    public static Vector3[] intersects(Ray ray, Vector3 center, float radius) {
        Vector3 oc = Vector3.subtractAndCreate(ray.origin, center);
        double b = oc.dot(ray.direction);
        double c = oc.dot(oc) - (double) radius * radius;
        double disc = b * b - c;
        if (disc < 0) {
            return null;
        }
        double sqrt = Math.sqrt(disc);
        double t0 = -b - sqrt;
        double t1 = -b + sqrt;
        if (t1 < 0) {
            return null;
        }
        Vector3 p1 = pointAt(ray, t1);
        if (t0 < 0 || disc == 0) {
            return new Vector3[]{p1};
        }
        return new Vector3[]{pointAt(ray, t0), p1};
    }

    private static Vector3 pointAt(Ray ray, double t) {
        return Vector3.addAndCreate(ray.origin, Vector3.scaleAndCreate(ray.direction, t));
    }
}
