/*
 * Wraps an image over a whole sphere as a logo. init builds a latitude/longitude sphere mesh whose
 * texture coordinates place the image as a disc centred on the top pole. initMaterial attaches a
 * fragment shader that receives sizes, angles, alpha and several matrices as uniforms on every
 * applyParams call. setRotationCenter turns a center direction into the offset matrix sent to that
 * shader, and initModel copies the pre/post matrices from a RenderModel before building the
 * geometry. Touch queries all return false or 0 without reading the event.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import android.graphics.Color;
import android.opengl.GLES30;
import android.util.Log;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.ext3d.shaders.CustomedFragmentShader;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.Stack;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class SphericalLogoModel extends SphericalStickerModel {

    private static final String TAG = SphericalLogoModel.class.getSimpleName();

    /**
     * Rotation that takes the sticker's center direction onto +Y. It is identity until
     * setRotationCenter runs, and it is uploaded as uOffsetMatrix.
     */
    protected Matrix4 mOffsetMatrix = new Matrix4();

    public SphericalLogoModel(String identity, float radius, int segmentsW, int width, int height, float circleRadius, double angle, float rotation, float alpha, ATexture texture) {
        super(identity, radius, segmentsW, width, height, circleRadius, angle, rotation, alpha, texture);
        // Mirrors X and turns the model 90° about Y; the shader's uMatrix carries the opposite
        // -90° Y rotation. Double-sided so back faces are drawn as well.
        setScaleX(-1);
        rotate(Vector3.Axis.Y, 90);
        setDoubleSided(true);
    }

    @Override
    public boolean isLogoMode() {
        return true;
    }

    /**
     * Logo stickers are never hit-tested: contains, onAreaTouched and onAreaMultiTouched return
     * false or 0 without reading their arguments.
     */
    @Override
    public boolean contains(int[] viewport, float x, float y, Vector3 outPoint) {
        return false;
    }

    @Override
    public int onAreaTouched(MotionEvent event, RenderModel model, int[] viewport) {
        return 0;
    }

    @Override
    public boolean onAreaMultiTouched(MotionEvent event) {
        return false;
    }

    /**
     * mAngle is held in radians and getAngle converts it back. setAngle(90) stores about 1.5708,
     * and getAngle then returns about 90, within float precision.
     */
    @Override
    public double getAngle() {
        return Math.toDegrees(mAngle);
    }

    @Override
    protected void setAngle(double angle) {
        Log.i("SphericalSticker", "angle:" + angle);
        mAngle = (float) Math.toRadians(angle);
    }

    @Override
    public void initMaterial() {
        // Runs once; mInitMaterial stops a rebuild, so a later change to mTexture is not picked up
        // here.
        if (mInitMaterial) {
            return;
        }
        mFrameCounter = 0;
        mInitMaterial = true;

        final VertexShader vertexShader0 = new VertexShader(R.raw.simple_vertex_shader);
        final Matrix4 rotate = new Matrix4();
        rotate.rotate(Vector3.Axis.Y, -90);
        // applyParams re-sends every uniform each time it is called. Changes to mRotation, mAlpha,
        // mOffsetMatrix or the pre/post matrices therefore take effect without rebuilding the
        // material.
        final FragmentShader fragmentShader0 = new CustomedFragmentShader(R.raw.simple_spherical_logo_shader) {
            @Override
            public void applyParams() {
                super.applyParams();
                setUniform1i("uFrameCounter", mFrameCounter);
                setUniform1f("uCircleWidth", 1.f * mCircleWidth);
                setUniform1f("uCircleHeight", 1.f * mCircleHeight);
                setUniform1f("uCircleRadius", 1.f * mCircleRadius);
                setUniform1f("uRotation", 1.f * mRotation);
                setUniform1f("uAngle", 1.f * mAngle);
                setUniformMatrix4fv("uMatrix", rotate.getFloatValues());
                setUniformMatrix4fv("uPreMatrix", mPreMatrix.getFloatValues());
                setUniformMatrix4fv("uPostMatrix", mPostMatrix.getFloatValues());
                setUniform1f("uAlpha", 1.F * mAlpha);
                setUniformMatrix4fv("uOffsetMatrix", mOffsetMatrix.getFloatValues());
                setUniform1f("uCenterTheta", getCenterTheta());
                setUniform1i("uHorizontalMirrorImage", 0);
            }
        };

        final Material finalMaterial = new Material(vertexShader0, fragmentShader0);
        // Both shaders come whole from raw resources, so Rajawali's shader code generation is
        // switched off for them.
        vertexShader0.setNeedsBuild(false);
        fragmentShader0.setNeedsBuild(false);

        // Zero color influence and a transparent base color, so the material's plain color adds
        // nothing to the output.
        finalMaterial.setColorInfluence(0);
        finalMaterial.setColor(Color.TRANSPARENT);
        // A texture failure is only logged; the material is still set, just without that texture.
        try {
            finalMaterial.addTexture(mTexture);
        } catch (ATexture.TextureException e) {
            Log.e(TAG, e.getMessage());
        }
        setMaterial(finalMaterial);
    }

    /**
     * Worked cases: a center of (0,1,0) or (0,-1,0) gives -90, (-1,0,0) gives 180, and (1,0,0) or
     * (0,0,1) gives 0. A center that is only close to a pole falls through to the x test.
     */
    @Override
    public float getCenterTheta() {
        if (mCenter.equals(Vector3.Y) || mCenter.equals(Vector3.NEG_Y)) {
            return -90;
        } else {
            return mCenter.x < 0 ? 180 : 0;
        }
    }

    /**
     * Worked values: -90 gives 270, 0 gives 0 and 450 gives 90. The shader reads mRotation on its
     * next applyParams, so no geometry is rebuilt.
     */
    @Override
    public void setRotationAndUpdate(float rotation) {
        // rotation is from [0->360) or (0<-360]
        // get [0->360)
        this.mRotation = (rotation + 360) % 360;
    }

    /**
     * Copies the center, so later changes to the caller's vector do not alter mCenter. It then
     * builds the rotation from that direction to +Y; for the factory default NEG_Y this is a half
     * turn. mOffsetMatrix is replaced by a new matrix on each call.
     */
    @Override
    public void setRotationCenter(Vector3 center) {
        mCenter = new Vector3(center.x, center.y, center.z);
        Quaternion qua = Quaternion.createFromRotationBetween(mCenter, Vector3.Y);
        qua.normalize();
        mOffsetMatrix = qua.toRotationMatrix();
    }

    /**
     * Geometry is built once in init. updateVertices, updateUVs and setUnselected do nothing here,
     * and object3DToScreenRect returns null.
     */
    @Override
    public void updateVertices() {

    }

    @Override
    public synchronized Stack<Vector3> object3DToScreenRect(int[] viewport, float offsetZ) {
        return null;
    }

    @Override
    public void setUnselected() {

    }

    /**
     * Runs once. It clones the render model's matrices, so later edits to them do not reach this
     * sticker, whereas setPreMatrix and setPostMatrix keep the reference they are given. The
     * shader reads both matrices, so they must be set before the first applyParams.
     */
    @Override
    public void initModel(RenderModel renderModel) {
        if (mInitModel) {
            return;
        }
        mPreMatrix = renderModel.getPreMatrix().clone();
        mPostMatrix = renderModel.getPostMatrix().clone();
        init();
        mInitModel = true;
    }

    @Override
    public void setPreMatrix(Matrix4 preMatrix) {
        mPreMatrix = preMatrix;
    }

    @Override
    public Matrix4 getPreMatrix() {
        return mPreMatrix;
    }

    @Override
    public void setPostMatrix(Matrix4 postMatrix) {
        mPostMatrix = postMatrix;
    }

    @Override
    public Matrix4 getPostMatrix() {
        return mPostMatrix;
    }

    @Override
    protected void init() {
        // Rows only span the pole-to-pole half circle, so there are half as many rows as columns.
        // With mSegmentsW 100 that gives 50 rows, 101 × 51 = 5151 vertices, and 100 × 2 × 50 × 3 =
        // 30000 index slots, sized as if every cell held two triangles.
        int bufferSizeW = (int) (mSegmentsW / 2f);
        int bufferSize = (mSegmentsW + 1) * (bufferSizeW + 1);
        int indicesSize = mSegmentsW * 2 * bufferSizeW * 3;
        float[] vertices = new float[bufferSize * 3];
        float[] normals = new float[bufferSize * 3];
        int[] indices = new int[indicesSize];
        createVertices(bufferSizeW, vertices, normals, indices);
        // UVs must exist before setData, because mTextureCoords is passed to it. They are uploaded
        // as dynamic draw, while the other buffers are static.
        if (mCreateTextureCoords) {
            createUVs(bufferSizeW, bufferSize * 2);
        }
        float[] colors = null;

        // The optional per-vertex colors are all opaque white (RGBA 1,1,1,1).
        if (mCreateVertexColorBuffer) {
            colors = new float[bufferSize * 4];

            for (int i = 0; i < colors.length; i += 4) {
                colors[i + 0] = 1.0f;
                colors[i + 1] = 1.0f;
                colors[i + 2] = 1.0f;
                colors[i + 3] = 1.0f;
            }
        }
        setData(vertices, GLES30.GL_STATIC_DRAW,
                normals, GLES30.GL_STATIC_DRAW,
                mTextureCoords, GLES30.GL_DYNAMIC_DRAW,
                colors, GLES30.GL_STATIC_DRAW,
                indices, GLES30.GL_STATIC_DRAW, true);
    }

    @Override
    protected void updateUVs() {

    }

    /**
     * Vertex rows run from phi 0 (y = +mRadius) to phi π (y = -mRadius), each with mSegmentsW + 1
     * vertices; the last one repeats the first position so the seam can take its own UVs. Normals
     * are the positions scaled by 1/mRadius, which gives them unit length.
     */
    private void createVertices(int hSegments, float[] vertices, float[] normals, int[] indices) {
        int index = 0;
        int index3 = 0;
        float radius = 1f / mRadius;
        for (int i = 0; i <= hSegments; i++) {
            double phi = i * (float) Math.PI / hSegments;
            float y = mRadius * (float)Math.cos(phi);
            float normalR = mRadius * (float)Math.sin(phi);
            for (int j = 0; j <= mSegmentsW; j++) {
                double theta = j * ((float) Math.PI * 2.f) / mSegmentsW;
                float x = normalR * (float)Math.cos(theta);
                float z = normalR * (float)Math.sin(theta);

                normals[index] = x * radius;
                vertices[index++] = x;
                normals[index] = y * radius;
                vertices[index++] = y;
                normals[index] = z * radius;
                vertices[index++] = z;

                // Triangles are emitted per cell from the second row and second column on. They
                // join a (this row, this column), b (this row, previous column), c (previous row,
                // previous column) and d (previous row, this column).
                if (!(j > 0 && i > 0)) {
                    continue;
                }
                int a = (mSegmentsW + 1) * i + j;
                int b = (mSegmentsW + 1) * i + j - 1;
                int c = (mSegmentsW + 1) * (i - 1) + j - 1;
                int d = (mSegmentsW + 1) * (i - 1) + j;
                // Cells that touch a pole are single triangles. In the last row a and b both sit
                // on the bottom pole, so only a-c-d is kept; in the first row c and d both sit on
                // the top pole, so only a-b-c. Because the last-row test comes first, a one-row
                // mesh takes the a-c-d form.
                if (i == hSegments) {
                    indices[index3++] = a;
                    indices[index3++] = c;
                    indices[index3++] = d;
                } else if (i == 1) {
                    indices[index3++] = a;
                    indices[index3++] = b;
                    indices[index3++] = c;

                } else {
                    indices[index3++] = a;
                    indices[index3++] = b;
                    indices[index3++] = c;

                    indices[index3++] = a;
                    indices[index3++] = c;
                    indices[index3++] = d;
                }
            }
        }
    }

    private void createUVs(int h, int size) {
        mTextureCoords = new float[size];
        createUV(h);
    }

    /**
     * Places the image as a disc whose center is the top pole. The polar angle sets the distance
     * from the image center, reaching mCircleRadius at the bottom pole, and the longitude sets the
     * direction. Columns run from mSegmentsW down to 0, the reverse of createVertices, so the disc
     * is mirrored around the axis.
     */
    private void createUV(int h) {
        int i, j, index = 0;
        double phi, roll;
        Vector3 vertex;

        for (i = 0; i <= h; i++) {
            phi = (double) i / h * (float) Math.PI;
            double z = Math.cos(phi);
            double normalR = Math.sin(phi);

            for (j = mSegmentsW; j >= 0; --j) {
                roll = (double) j / mSegmentsW * ((float) Math.PI * 2f);
                double x = normalR * Math.cos(roll);
                double y = normalR * Math.sin(roll);

                // Vertex
                vertex = new Vector3(x, y, z);

                // UV
                double tempYaw = Math.atan2(vertex.y, vertex.x) + (float) Math.PI;
                // Example with mCircleWidth 200, mCircleHeight 100 and mCircleRadius 111.8. At the
                // equator with roll 0, pitch is 55.9 and yaw is π, so tx = 44.1 and ty = 50,
                // giving UV (0.2205, 0.5); the top pole gives (0.5, 0.5). At the bottom pole the
                // distance equals the half-diagonal, so only diagonal directions reach the image
                // corners and all others fall outside 0–1.
                double tempPitch = phi / (float) Math.PI * mCircleRadius;

                double tx = tempPitch * Math.cos(tempYaw) + mCircleWidth / 2.0;
                double ty = tempPitch * Math.sin(tempYaw) + mCircleHeight / 2.0;

                mTextureCoords[index++] = (float) tx / mCircleWidth;
                mTextureCoords[index++] = (float) ty / mCircleHeight;
            }
        }
    }
}
