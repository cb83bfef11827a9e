/*
 * Draws one coloured coordinate axis as a Rajawali object built from line children: a long line
 * from the origin, evenly spaced perpendicular tick marks, and a two-stroke arrowhead at the far
 * end. The constructor only stores settings, and the first call to render builds the children
 * once; every render then delegates to the parent, which draws them. Three helpers work in step,
 * all chosen by the axis: one places points on the axis, one places points offset sideways from
 * it, and one picks the colour.
 */
package com.melsatra.insta360.sdk.render.renderer.coord;

import android.graphics.Color;

import java.util.Stack;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Line3D;

public class CoordAxis extends Object3D {

    /**
     * Axis length unit: tick spacing and the arrowhead's reach back from the tip are multiples of
     * this, and a quarter of it (integer division, 25) is the sideways half-length of ticks and
     * arrowhead strokes.
     */
    private static final int SEGMENT_NUM = 100;

    /**
     * Set before init runs, so the children are added only once.
     */
    private boolean mInit = false;

    private String mOwnerIdentity;
    private int mSegments;
    private Vector3.Axis mAxis;
    private int mThickness;

    public CoordAxis(String ownerIdentity, Vector3.Axis axis, int segments, int thickness) {
        mOwnerIdentity = ownerIdentity;
        mSegments = segments;
        mAxis = axis;
        mThickness = thickness;
    }

    private void init() {
        // 坐标轴
        {
            Stack<Vector3> points = new Stack<>();
            points.add(getVector3(0));
            points.add(getVector3(SEGMENT_NUM * mSegments));
            Line3D coordAxis = new Line3D(points, mThickness, getColor());
            coordAxis.setDoubleSided(true);
            coordAxis.setMaterial(new Material());
            addChild(coordAxis);
        }

        // 网格线
        for (int i = 1; i <= mSegments; ++i) {
            if (i == mSegments) {
                {
                    Stack<Vector3> points = new Stack<>();
                    points.add(getVector3(i * SEGMENT_NUM));
                    points.add(getVector3Axis((i - 0.7) * SEGMENT_NUM, false));
                    Line3D mesh = new Line3D(points, mThickness, getColor());
                    mesh.setDoubleSided(true);
                    mesh.setMaterial(new Material());
                    addChild(mesh);
                }
                {
                    Stack<Vector3> points = new Stack<>();
                    points.add(getVector3(i * SEGMENT_NUM));
                    points.add(getVector3Axis((i - 0.7) * SEGMENT_NUM, true));
                    Line3D mesh = new Line3D(points, mThickness, getColor());
                    mesh.setDoubleSided(true);
                    mesh.setMaterial(new Material());
                    addChild(mesh);
                }
            } else {
                Stack<Vector3> points = new Stack<>();
                points.add(getVector3Axis(i * SEGMENT_NUM, false));
                points.add(getVector3Axis(i * SEGMENT_NUM, true));
                Line3D mesh = new Line3D(points, mThickness, getColor());
                mesh.setDoubleSided(true);
                mesh.setMaterial(new Material());
                addChild(mesh);
            }
        }
    }

    /**
     * Anything other than X or Y falls through to Z; getColor follows the same rule and gives
     * blue.
     */
    private Vector3 getVector3(double value) {
        if (mAxis == Vector3.Axis.X) {
            return new Vector3(value, 0, 0);
        } else if (mAxis == Vector3.Axis.Y) {
            return new Vector3(0, value, 0);
        }
        return new Vector3(0, 0, value);
    }

    /**
     * The sideways offset is along Y for the X axis and along X for both the Y and Z axes, so the
     * Z axis ticks lie in the XZ plane.
     */
    private Vector3 getVector3Axis(double value, boolean negative) {
        if (mAxis == Vector3.Axis.X) {
            if (negative) {
                return new Vector3(value, -SEGMENT_NUM / 4, 0);
            } else {
                return new Vector3(value, SEGMENT_NUM / 4, 0);
            }
        } else if (mAxis == Vector3.Axis.Y) {
            if (negative) {
                return new Vector3(-SEGMENT_NUM / 4, value, 0);
            } else {
                return new Vector3(SEGMENT_NUM / 4, value, 0);
            }
        } else {
            if (negative) {
                return new Vector3(-SEGMENT_NUM / 4, 0, value);
            } else {
                return new Vector3(SEGMENT_NUM / 4, 0, value);
            }
        }
    }

    private int getColor() {
        if (mAxis == Vector3.Axis.X) {
            return Color.RED;
        } else if (mAxis == Vector3.Axis.Y) {
            return Color.GREEN;
        }
        return Color.BLUE;
    }

    /**
     * Because the lines are built here rather than in the constructor, they are created the first
     * time this object is drawn, on the thread that calls render.
     */
    @Override
    public void render(Camera camera, Matrix4 viewMatrix, Matrix4 projectionMatrix, Matrix4 parentMatrix, Material parentMaterial) {
        if (!mInit) {
            mInit = true;
            init();
        }
        super.render(camera, viewMatrix, projectionMatrix, parentMatrix, parentMaterial);
    }
}
