package com.melsatra.insta360.sdk.render.ext3d.geometry;

import org.rajawali3d.util.GLU;

import java.nio.FloatBuffer;
import java.util.Stack;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Ray;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Sphere;

/**
 * The sphere of a panorama seen from inside. It maps screen points to points on it and back,
 * with the view-projection of its last draw, and finds the point of a texture coordinate.
 */
public class PanoSphere extends Sphere {

    private final float mSphereRadius;
    private Matrix4 mVPMatrix;

    public PanoSphere(float radius, int segmentsW, int segmentsH) {
        super(radius, segmentsW, segmentsH);
        mSphereRadius = radius;
    }

    @Override
    public void render(Camera camera, Matrix4 vpMatrix, Matrix4 projMatrix, Matrix4 vMatrix,
                       Matrix4 parentMatrix, Material sceneMaterial) {
        mVPMatrix = vpMatrix;
        super.render(camera, vpMatrix, projMatrix, vMatrix, parentMatrix, sceneMaterial);
    }

    /**
     * The points where the ray through the screen point meets the sphere; null before the first
     * draw or without a viewport.
     */
    public synchronized Stack<Vector3> screenPointTo3D(double x, double y, int[] viewport) {
        if (mVPMatrix == null || viewport == null) {
            return null;
        }
        Ray ray = Ray.screenPointToViewportRay(x / viewport[2], y / viewport[3], mVPMatrix);
        Stack<Vector3> points = new Stack<>();
        Vector3[] hits = Ray.intersects(ray, getPosition(), mSphereRadius);
        if (hits != null) {
            for (Vector3 point : hits) {
                points.add(point);
            }
        }
        return points;
    }

    /**
     * Window x, y (top-left origin) and depth of the point; null before the first draw.
     */
    public synchronized double[] object3DToScreenPoint(Vector3 point, int[] viewport, Matrix4 modelMatrix) {
        if (mVPMatrix == null || viewport == null || modelMatrix == null) {
            return null;
        }
        double[] npos = new double[4];
        GLU.gluProject(point.x, point.y, point.z,
                modelMatrix.clone().getDoubleValues(), 0,
                mVPMatrix.clone().getDoubleValues(), 0,
                viewport, 0, npos, 0);
        npos[1] = viewport[3] - npos[1];
        return new double[]{npos[0], npos[1], npos[2]};
    }

    /**
     * The point of the sphere whose texture coordinate is nearest to (u, v).
     */
    public Vector3 uvTo3DPosition(float u, float v) {
        FloatBuffer vertices = mGeometry.getVertices();
        FloatBuffer uvs = mGeometry.getTextureCoords();
        int count = mGeometry.getNumVertices();
        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            double du = uvs.get(i * 2) - u;
            double dv = uvs.get(i * 2 + 1) - v;
            double distance = du * du + dv * dv;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        if (best < 0) {
            return null;
        }
        return new Vector3(vertices.get(best * 3), vertices.get(best * 3 + 1), vertices.get(best * 3 + 2));
    }
}
