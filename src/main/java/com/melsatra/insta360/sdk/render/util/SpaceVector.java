/*
 * Draws a line from the origin to a given vector as a child Line3D of this Object3D. The line is
 * built on the first render call, from the vector, thickness and colour stored at construction.
 * After that, changes to vector3 do not rebuild it.
 */
package com.melsatra.insta360.sdk.render.util;

import android.graphics.Color;

import java.util.Stack;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Line3D;

public class SpaceVector extends Object3D {

    private boolean mInit = false;
    int mColor = Color.BLACK;
    Vector3 vector3;
    private String mOwnerIdentity;
    private int mThickness;

    public SpaceVector(String ownerIdentity, Vector3 vector, int thickness, int color) {
        mOwnerIdentity = ownerIdentity;
        mThickness = thickness;
        vector3 = vector;
        mColor = color;
    }

    public SpaceVector(String ownerIdentity, Vector3 vector, int thickness) {
        // The colour defaults to black.
        this(ownerIdentity, vector, thickness, Color.BLACK);
    }

    private void init() {
        // Two points: the origin first, then the endpoint.
        Stack<Vector3> points = new Stack<>();
        points.add(new Vector3());
        points.add(vector3);

        Line3D line = new Line3D(points, mThickness, mColor);
        line.setDoubleSided(true);
        line.setMaterial(new Material());
        addChild(line);
    }

    @Override
    public void render(Camera camera, Matrix4 vpMatrix, Matrix4 projMatrix, Matrix4 vMatrix, Material parentMaterial) {
        if (!mInit) {
            // The flag is set before init, so the child line is added only once.
            mInit = true;
            init();
        }
        super.render(camera, vpMatrix, projMatrix, vMatrix, parentMaterial);
    }
}
