/*
 * Lays three identical planes side by side along X, each mWidth by mHeight, and gives every index
 * its own image and video material pair. The fragment shaders read mWidth, mHeight, the pre and
 * post matrices and the current texture matrix on each applyParams call. Later changes to those
 * fields therefore show on the next draw without rebuilding materials. The segment fields are read
 * only inside initModel, so they affect only meshes built after they are set.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.sdk.render.util.TextureMatrices;
import com.melsatra.insta360.sdk.render.ext3d.shaders.CustomedFragmentShader;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.RawShaderUtil;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.util.RawShaderLoader;

public class PlanarLoopModel extends PlanarRenderModel {

    /**
     * These default to the inherited DEFAULT_SEGMENTS_W/H. Only the four-argument constructor
     * replaces them.
     */
    protected int mSegmentsW = DEFAULT_SEGMENTS_W;
    protected int mSegmentsH = DEFAULT_SEGMENTS_H;

    public PlanarLoopModel(String type, float size) {
        super(type, size);
    }

    public PlanarLoopModel(String type, float size, int w, int h) {
        super(type, size);
        mSegmentsW = w;
        mSegmentsH = h;
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        // All three planes are registered under the same tag "plane", and the middle one sits at
        // the origin.
        mHolder = new Object3D[3];

        for (int i = 0; i < mHolder.length; i++) {
            mHolder[i] = new Plane(mWidth, mHeight, mSegmentsW, mSegmentsH);
            // x is (i − 1)·mWidth, so with mWidth 2 the planes are centred at -2, 0 and 2 and meet
            // edge to edge.
            mHolder[i].setX((i - 1) * mWidth);
            addChildByTag("plane", mHolder[i]);
        }
    }

    @Override
    public void initMaterial(String type, ISource source) {
        mImageMaterials = new Material[3];
        mVideoMaterials = new Material[3];

        // The fixed count 3 matches the three planes built in initModel. Each iteration creates
        // fresh shader and material objects, so no shader instance is shared between indices.
        for (int i = 0; i < 3; i++) {
            // Each iteration gets its own 180-degree Z rotation. Both fragment shaders of that
            // index capture it and send it as uRotMat.
            Matrix4 matrix = new Matrix4();
            matrix.rotate(Vector3.Z, 180f);
            VertexShader vShader = new VertexShader(R.raw.simple_vertex_shader);
            String imageFragmentShader = RawShaderLoader.fetch(R.raw.planar_image_fragment_shader);

            FragmentShader fShaderImage = new CustomedFragmentShader(imageFragmentShader) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    setUniform1f("uWidth", mWidth);
                    setUniform1f("uHeight", mHeight);
                    setUniformMatrix4fv("uRotMat", matrix.getFloatValues());
                    setUniformMatrix4fv("uPreRotation", mPreMatrix.getFloatValues());
                    setUniformMatrix4fv("uPostRotation", mPostMatrix.getFloatValues());

                    if(mCurTexture != null)
                        setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
                }
            };

            String videoFragmentShader = RawShaderUtil.addOESDirective(imageFragmentShader);

            FragmentShader fShaderVideo = new CustomedFragmentShader(videoFragmentShader) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    setUniform1f("uWidth", mWidth);
                    setUniform1f("uHeight", mHeight);
                    setUniformMatrix4fv("uRotMat", matrix.getFloatValues());
                    setUniformMatrix4fv("uPreRotation", mPreMatrix.getFloatValues());
                    setUniformMatrix4fv("uPostRotation", mPostMatrix.getFloatValues());

                    if(mCurTexture != null)
                        setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
                }
            };

            // Marked as not needing a build, so Rajawali compiles the fetched GLSL as is.
            vShader.setNeedsBuild(false);
            fShaderImage.setNeedsBuild(false);
            fShaderVideo.setNeedsBuild(false);

            Material imageMaterial = new Material(vShader, fShaderImage);
            imageMaterial.setColorInfluence(0);
            mImageMaterials[i] = imageMaterial;

            Material videoMaterial = new Material(vShader, fShaderVideo);
            videoMaterial.setColorInfluence(0);
            mVideoMaterials[i] = videoMaterial;
        }
    }
}
