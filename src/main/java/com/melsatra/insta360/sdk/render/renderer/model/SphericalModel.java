/*
 * Shows a panorama on one sphere and converts between screen, uv and 3D coordinates on it.
 * initModel builds a PanoSphere mirrored on X, turned 90° about Y, with back-sided and
 * double-sided flags taken from the parent. initMaterial creates image and video fragment shaders
 * that, on every parameter application, send the texture matrix, a fixed -90° Y rotation and the
 * model's current pre and post matrices. The conversion methods lock on this model and delegate to
 * the sphere; uvTo3DPosition also undoes the shader-side rotations.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.sdk.render.util.TextureMatrices;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.shaders.CustomedFragmentShader;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.RawShaderUtil;

import java.util.Stack;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import com.melsatra.insta360.sdk.render.ext3d.geometry.PanoSphere;
import org.rajawali3d.util.RawShaderLoader;

public class SphericalModel extends SphericalRenderModel {

    private static final String TAG = "SphericalModel";

    public SphericalModel(String holderTag) {
        super(holderTag);
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        // One slot; the conversion methods below cast it to PanoSphere.
        mHolder = new Object3D[1];
        mHolder[0] = new PanoSphere(DEFAULT_RADIUS, DEFAULT_SEGMENTS_W, DEFAULT_SEGMENTS_H);
        // Negating X scale mirrors the sphere, and the Y rotation of 90° turns it; uvTo3DPosition
        // compensates with its own rotations.
        mHolder[0].setScaleX(-1);
        mHolder[0].rotate(Vector3.Axis.Y, 90);
        mHolder[0].setTransparent(true);
        addChildByTag("sphere", mHolder[0]);
        // These flags are applied after the child is added, using values held by the parent model.
        mHolder[0].setBackSided(mBackSided);
        mHolder[0].setDoubleSided(mDoubleSided);
    }

    @Override
    public void initMaterial(String name, ISource source) {
        mImageMaterials = new Material[1];
        mVideoMaterials = new Material[1];

        VertexShader vertexShader = new VertexShader(R.raw.simple_vertex_shader);
        vertexShader.setNeedsBuild(false);

        // Built once and captured by both shader subclasses, so the same -90° Y rotation is sent
        // every frame.
        final Matrix4 rotMat = new Matrix4();
        rotMat.rotate(Vector3.Axis.Y, -90);

        String panoFragment = RawShaderLoader.fetch(R.raw.spherical_image_fragment_shader);
        CustomedFragmentShader imageFragmentShader = new CustomedFragmentShader(panoFragment) {
            @Override
            public void applyParams() {
                super.applyParams();
                if (mCurTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
                }

                // mPreMatrix and mPostMatrix are read at apply time, so changes to them reach the
                // shader on the next frame without rebuilding the materials.
                setUniformMatrix4fv("uRotMat", rotMat.getFloatValues());

                setUniformMatrix4fv("uPreRotation", mPreMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", mPostMatrix.getFloatValues());
            }

        };
        imageFragmentShader.setNeedsBuild(false);

        String oesPanoFragment = RawShaderUtil.addOESDirective(panoFragment);
        CustomedFragmentShader videoFragmentShader = new CustomedFragmentShader(oesPanoFragment) {
            @Override
            public void applyParams() {
                super.applyParams();
                if (mCurTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
                }

                setUniformMatrix4fv("uRotMat", rotMat.getFloatValues());

                setUniformMatrix4fv("uPreRotation", mPreMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", mPostMatrix.getFloatValues());
            }
        };
        videoFragmentShader.setNeedsBuild(false);

        Material imageMaterial = new Material(vertexShader, imageFragmentShader);
        imageMaterial.setColorInfluence(0.0f);
        mImageMaterials[0] = imageMaterial;

        Material videoMaterial = new Material(vertexShader, videoFragmentShader);
        videoMaterial.setColorInfluence(0.0f);
        mVideoMaterials[0] = videoMaterial;
    }

    /**
     * Returns null until initModel has filled mHolder[0]; otherwise the sphere does the ray
     * mapping for the given viewport.
     */
    @Override
    public synchronized Stack<Vector3> screenPointTo3D(double screenX, double screenY, int[] viewportRect) {
        if (mHolder != null && mHolder.length > 0 && mHolder[0] != null) {
            return ((PanoSphere) mHolder[0]).screenPointTo3D(screenX, screenY, viewportRect);
        }
        return null;
    }

    /**
     * Same guard as screenPointTo3D; the projection itself is done by the sphere with the caller's
     * view-projection matrix.
     */
    @Override
    public synchronized double[] object3DToScreenPoint(Vector3 object, int[] viewportRect, Matrix4 vpMatrix) {
        if (mHolder != null && mHolder.length > 0 && mHolder[0] != null) {
            return ((PanoSphere) mHolder[0]).object3DToScreenPoint(object, viewportRect, vpMatrix);
        }
        return null;
    }

    /**
     * Gets the sphere point for (u, v), then reverses the rotations in turn: first the fixed Y
     * rotation, then the post matrix, then the pre matrix. Unlike the other two conversions it has
     * no null check, so initModel must have run.
     */
    @Override
    public synchronized Vector3 uvTo3DPosition(float u, float v) {

        Vector3 ret = ((PanoSphere)this.mHolder[0]).uvTo3DPosition(u, v);
        
        // Rajawali's Matrix4.inverse works in place, which is harmless here because mat is local.
        Matrix4 mat = new Matrix4();
        mat.rotate(Vector3.Axis.Y, -90);
        mat.inverse().rotateVector(ret);

        // Cloning before inverse keeps the model's own matrices from being inverted in place,
        // which would corrupt the rotation sent to the shaders.
        mPostMatrix.clone().inverse().rotateVector(ret);
        mPreMatrix.clone().inverse().rotateVector(ret);

        // Swaps the y and z components; for example (1, 2, 3) is returned as (1, 3, 2).
        return new Vector3(ret.x, ret.z, ret.y);
    }
}
