/*
 * Groups X, Y and Z coordinate axes under one Rajawali object, creating and attaching them on the
 * first render call rather than at construction. Each axis gets the renderer's id, the shared
 * segment count and a line thickness of one less than that count.
 */
package com.melsatra.insta360.sdk.render.renderer.coord;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;

public class CoordSys extends Object3D {

    private BasePanoRenderer mRenderer;
    /**
     * Guards init so the axes are added only once; it is flipped before init runs.
     */
    private boolean mInit = false;

    private int mSegments;

    /**
     * The default of 11 segments gives axes 1100 units long with a line thickness of 10.
     */
    public CoordSys(BasePanoRenderer renderer) {
        mRenderer = renderer;
        mSegments = 11;
    }

    public CoordSys(BasePanoRenderer renderer, int segments) {
        mRenderer = renderer;
        mSegments = segments;
    }

    private CoordAxis mXCoordAxis;
    private CoordAxis mYCoordAxis;
    private CoordAxis mZCoordAxis;

    private void init() {
        mXCoordAxis = new CoordAxis(mRenderer.getId(), Vector3.Axis.X, mSegments, mSegments - 1);
        mYCoordAxis = new CoordAxis(mRenderer.getId(), Vector3.Axis.Y, mSegments, mSegments - 1);
        mZCoordAxis = new CoordAxis(mRenderer.getId(), Vector3.Axis.Z, mSegments, mSegments - 1);

        addChild(mXCoordAxis);
        addChild(mYCoordAxis);
        addChild(mZCoordAxis);
    }

    @Override
    public void render(Camera camera, Matrix4 viewMatrix, Matrix4 projectionMatrix, Matrix4 parentMatrix, Material parentMaterial) {
        if (!mInit) {
            mInit = true;
            init();
        }
        super.render(camera, viewMatrix, projectionMatrix, parentMatrix, parentMaterial);
    }
}
