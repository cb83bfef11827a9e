package com.melsatra.insta360.sdk.render.renderer.menu;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.vector.Vector3;

import java.util.ArrayList;
import java.util.List;

/**
 * Gaze selection of the menu planes placed in a render model: on every frame the plane the view
 * looks at (the ray through the middle of the screen passes within half its size of its centre)
 * is focused, and every other plane loses focus.
 */
public class MenuManager {

    private final List<MenuPlane> mPlanes = new ArrayList<>();

    public void onRender(RenderModel model) {
        mPlanes.clear();
        if (model == null || model.getCamera() == null) {
            return;
        }
        collect(model.getLastNode());
        if (mPlanes.isEmpty()) {
            return;
        }
        Vector3 eye = model.getCamera().getPosition().clone();
        Vector3 look = new Vector3(0, 0, -1);
        look.rotateBy(model.getCamera().getOrientation());
        for (MenuPlane plane : mPlanes) {
            Vector3 toPlane = Vector3.subtractAndCreate(plane.getScenePosition(), eye);
            double along = toPlane.dot(look);
            boolean looked = false;
            if (along > 0) {
                Vector3 closest = Vector3.addAndCreate(eye, Vector3.scaleAndCreate(look, along));
                double miss = Vector3.distanceTo(closest, plane.getScenePosition());
                looked = miss <= halfSize(plane);
            }
            if (looked) {
                plane.foucs();
            } else {
                plane.unfoucs();
            }
        }
    }

    /**
     * Half the larger side of the plane.
     */
    private static double halfSize(MenuPlane plane) {
        Vector3 min = plane.getGeometry().getBoundingBox().getMin();
        Vector3 max = plane.getGeometry().getBoundingBox().getMax();
        return Math.max(max.x - min.x, max.y - min.y) / 2;
    }

    private void collect(Object3D node) {
        if (node == null) {
            return;
        }
        for (int i = 0; i < node.getNumChildren(); i++) {
            Object3D child = node.getChildAt(i);
            if (child instanceof MenuPlane) {
                mPlanes.add((MenuPlane) child);
            }
        }
    }

    public void destroy() {
        for (MenuPlane plane : mPlanes) {
            plane.release();
        }
        mPlanes.clear();
    }
}
