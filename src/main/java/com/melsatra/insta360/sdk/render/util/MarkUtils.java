package com.melsatra.insta360.sdk.render.util;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

/**
 * Maps between points on the screen and points on the panorama sphere (radius
 * {@link RenderModel#DEFAULT_RADIUS}, centred at the origin) seen through a model's camera. A
 * viewport rect is {left, top, width, height} in pixels, y growing downwards.
 */
public class MarkUtils {

    /**
     * The point of the sphere seen at screen point (x, y), in world space.
     */
    public static Vector3 to3DPosition(RenderModel model, double x, double y, int[] rect) {
        Matrix4 inverse = viewProjection(model.getCamera()).inverse();
        double nx = 2 * (x - rect[0]) / rect[2] - 1;
        double ny = 1 - 2 * (y - rect[1]) / rect[3];
        Vector3 near = unproject(inverse, nx, ny, -1);
        Vector3 far = unproject(inverse, nx, ny, 1);
        Vector3 dir = Vector3.subtractAndCreate(far, near);
        dir.normalize();
        double r = RenderModel.DEFAULT_RADIUS;
        double b = near.dot(dir);
        double c = near.dot(near) - r * r;
        double t = -b + Math.sqrt(Math.max(0, b * b - c));
        return Vector3.addAndCreate(near, Vector3.scaleAndCreate(dir, t));
    }

    public static Vector3 to3DPosition(RenderModel model, float x, float y, int[] rect) {
        return to3DPosition(model, (double) x, (double) y, rect);
    }

    /**
     * The screen point {x, y} where the sphere point position shows once it is turned by
     * rotation.
     */
    public static double[] toScreenPoint(RenderModel model, Vector3 position, int[] rect, Quaternion rotation) {
        Vector3 p = position.clone();
        p.rotateBy(rotation);
        double[] v = {p.x, p.y, p.z, 1};
        double[] m = viewProjection(model.getCamera()).getDoubleValues();
        double[] clip = new double[4];
        for (int row = 0; row < 4; row++) {
            clip[row] = m[row] * v[0] + m[4 + row] * v[1] + m[8 + row] * v[2] + m[12 + row] * v[3];
        }
        double nx = clip[0] / clip[3];
        double ny = clip[1] / clip[3];
        return new double[]{rect[0] + (nx + 1) / 2 * rect[2], rect[1] + (1 - ny) / 2 * rect[3]};
    }

    /**
     * The orientation of the model and all its transformation layers together.
     */
    public static Quaternion getScreenRotation(RenderModel model) {
        Quaternion q = new Quaternion();
        Object3D node = model;
        Object3D last = model.getLastNode();
        while (node != null) {
            q.multiply(node.getOrientation());
            if (node == last || node.getNumChildren() == 0) {
                break;
            }
            node = node.getChildAt(0);
        }
        return q;
    }

    public static Quaternion fromRotationBetween(Vector3 from, Vector3 to) {
        return Quaternion.createFromRotationBetween(from, to);
    }

    /**
     * Drops the roll of rotation and clamps its X and Y angles to limits {minX, maxX, minY, maxY}
     * (degrees).
     */
    public static Quaternion rotateWithoutRoll(Quaternion rotation, double[] limits) {
        double[] euler = QuaternionUtils.quaternion2euler(rotation);
        double x = clamp(Math.toDegrees(euler[2]), limits[0], limits[1]);
        double y = clamp(Math.toDegrees(euler[0]), limits[2], limits[3]);
        return QuaternionUtils.angleQuaternion(Math.toRadians(x), Math.toRadians(y), 0);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static Matrix4 viewProjection(Camera camera) {
        return camera.getProjectionMatrix().clone().multiply(camera.getViewMatrix());
    }

    private static Vector3 unproject(Matrix4 inverse, double x, double y, double z) {
        double[] m = inverse.getDoubleValues();
        double[] out = new double[4];
        for (int row = 0; row < 4; row++) {
            out[row] = m[row] * x + m[4 + row] * y + m[8 + row] * z + m[12 + row];
        }
        return new Vector3(out[0] / out[3], out[1] / out[3], out[2] / out[3]);
    }
}
