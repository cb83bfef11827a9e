/*
 * Draws the source on one flat Plane of mWidth by mHeight. When adaptive sizing is on, it also
 * fits the planar camera's destination area to the surface aspect ratio. initModel builds and tags
 * the mesh. initMaterial creates an image and a video material whose fragment shaders push size,
 * rotation matrices, a direction vector and a dual-texture flag on every draw. Because vector3,
 * mPreMatrix and mPostMatrix are read live, setRotationVector and matrix changes take effect at
 * the next draw.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.sdk.render.util.CameraUtils;
import com.melsatra.insta360.sdk.render.util.TextureMatrices;
import android.util.Log;

import com.melsatra.insta360.sdk.render.ext3d.shaders.CustomedFragmentShader;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.RawShaderUtil;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.OrthographicCamera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.util.RawShaderLoader;

public class PlanarModel extends PlanarRenderModel {

    /**
     * Direction sent to both fragment shaders as uVector. It starts as Vector3.NEG_X and is
     * replaced through setRotationVector.
     */
    Vector3 vector3 = Vector3.NEG_X;
    //是否根据窗口大小调整图片大小
    private boolean mAdaptiveSizeToSurface = false;

    public PlanarModel(String type, float width, float height, double scaleU, double scaleV, double offsetU, double offsetV) {
        super(type, width, height, scaleU, scaleV, offsetU, offsetV);
    }

    public PlanarModel(String type, float width, float height) {
        // The segment counts are the truncated width and height: 2.5 x 1.8 gives 2 x 1, and values
        // below 1 give 0.
        super(type, width, height, (int) width, (int) height);
    }

    public PlanarModel(String type, float width, float height, int segmentsW, int segmentsH) {
        super(type, width, height, segmentsW, segmentsH);
    }

    public PlanarModel(String type, int level) {
        super(type, level);
    }

    public boolean isAdaptiveSizeToSurface() {
        return mAdaptiveSizeToSurface;
    }

    /**
     * The flag is only consulted in onSurfaceSizeChanged. Turning it on has no visible effect
     * until the next surface size change.
     */
    public void setAdaptiveSizeToSurface(boolean adaptiveSizeToSurface) {
        mAdaptiveSizeToSurface = adaptiveSizeToSurface;
    }

    public PlanarModel(String type) {
        // Delegates with level 2, as DoublePlanarStitchModel does, but without that class's extra
        // Z rotation.
        this(type, 2);
    }

    public void setRotationVector(Vector3 vector3) {
        this.vector3 = vector3;
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        mHolder = new Object3D[1];
        // The size comes from the inherited mWidth and mHeight as they stand when initModel runs.
        mHolder[0] = new Plane(mWidth, mHeight, DEFAULT_SEGMENTS_W, DEFAULT_SEGMENTS_H);
        mHolder[0].setTransparent(true);
        addChildByTag("plane", mHolder[0]);
        mHolder[0].setDoubleSided(mDoubleSided);
        mHolder[0].setBackSided(mBackSided);
    }

    @Override
    public void initMaterial(String type, ISource source) {

        mImageMaterials = new Material[1];
        mVideoMaterials = new Material[1];

        // A fixed 180-degree Z rotation that both fragment shaders capture and send as uRotMat. It
        // is never changed afterwards.
        Matrix4 matrix = new Matrix4();
        matrix.rotate(Vector3.Z, 180f);

        VertexShader vShader = new VertexShader(R.raw.simple_vertex_shader);
        String imageFragmentShader = RawShaderLoader.fetch(R.raw.planar_image_fragment_shader);

        FragmentShader fShaderImage = new CustomedFragmentShader(imageFragmentShader) {

            @Override
            public void applyParams() {
                super.applyParams();

                if(mCurTexture != null)
                    setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());

                setUniform1f("uWidth", mWidth);
                setUniform1f("uHeight", mHeight);
                setUniformMatrix4fv("uRotMat", matrix.getFloatValues());
                setUniformMatrix4fv("uPreRotation", mPreMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", mPostMatrix.getFloatValues());
                // A new float array is built from vector3 on each draw. uTest is always 0, and
                // uDualTexture is 1 only while mSecondaryTexture is set.
                setUniform3fv("uVector",new float[]{(float)vector3.x,(float) vector3.y,(float) vector3.z});
                setUniform1i("uTest", 0);
                setUniform1i("uDualTexture", mSecondaryTexture != null ? 1 : 0);
            }
        };

        String videoFragmentShader = RawShaderUtil.addOESDirective(imageFragmentShader);

        // Sends the same uniforms as the image shader, so an edit to either list needs a matching
        // edit to the other.
        FragmentShader fShaderVideo = new CustomedFragmentShader(videoFragmentShader) {
            @Override
            public void applyParams() {
                super.applyParams();
                if(mCurTexture != null)
                    setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());

                setUniform1f("uWidth", mWidth);
                setUniform1f("uHeight", mHeight);
                setUniformMatrix4fv("uRotMat", matrix.getFloatValues());
                setUniformMatrix4fv("uPreRotation", mPreMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", mPostMatrix.getFloatValues());
                setUniform3fv("uVector",new float[]{(float)vector3.x,(float) vector3.y,(float) vector3.z});
                setUniform1i("uTest", 0);
                setUniform1i("uDualTexture", mSecondaryTexture != null ? 1 : 0);
            }
        };

        // Not built by Rajawali, so the fetched GLSL is used as is. The vertex shader is shared by
        // both materials.
        vShader.setNeedsBuild(false);
        fShaderImage.setNeedsBuild(false);
        fShaderVideo.setNeedsBuild(false);

        Material imageMaterial = new Material(vShader, fShaderImage);
        imageMaterial.setColorInfluence(0);
        mImageMaterials[0] = imageMaterial;

        Material videoMaterial = new Material(vShader, fShaderVideo);
        videoMaterial.setColorInfluence(0);
        mVideoMaterials[0] = videoMaterial;
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        // Returns without change unless adaptive sizing is on and the camera is a
        // CameraUtils.PlanarCamera.
        if ( !mAdaptiveSizeToSurface ) return;
        if ( !(mCamera instanceof CameraUtils.PlanarCamera) ) return;

        CameraUtils.PlanarCamera camera = (CameraUtils.PlanarCamera)mCamera;

        // The destination area always covers the whole plane. If the surface is relatively wider,
        // the height is kept and the width widened; otherwise the width is kept and the height
        // grown. For example, a 2 x 1 plane on 1080 x 1920 (ratio 0.5625) gives 2 x 3.556, and a 1
        // x 1 plane on 1920 x 1080 (ratio 1.778) gives 1.778 x 1.
        final float contentRatio = mWidth / mHeight;
        // A zero height makes surfaceRatio infinite, or NaN if the width is also 0, and that value
        // then flows into the destination size.
        final float surfaceRatio = (float)width / height;

        if ( contentRatio < surfaceRatio ) {
            camera.setDstWidthAndHeight(mHeight * surfaceRatio, mHeight);
        } else {
            camera.setDstWidthAndHeight(mWidth, mWidth / surfaceRatio);
        }

        camera.setProjectionMatrix(width, height);
        Log.i("xxx","surface changed;width:"+width+";height:"+height
            +";mwidth:"+mWidth+";mheight:"+mHeight);
    }

}
