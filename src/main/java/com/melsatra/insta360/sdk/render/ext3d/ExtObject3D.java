package com.melsatra.insta360.sdk.render.ext3d;

import android.opengl.GLES20;

import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Stack;

import org.rajawali3d.BufferInfo;
import org.rajawali3d.Geometry3D;
import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector2;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.util.GLU;

/**
 * The Object3D of the render sdk: the geometry, model and sticker nodes build on it. Besides what
 * an Object3D does it keeps a second UV set, the rolling-shutter (RSC) matrices of its vertices
 * (16 floats per vertex, one set per lens), dirty flags that rebuild UVs and vertices on the GL
 * thread before the next draw, the view-projection and parent matrices of the last draw, a
 * z-index for drawing order and the raw gyro matrix of the frame.
 */
public class ExtObject3D extends Object3D {

    protected static final boolean DEBUG = false;

    /**
     * The view-projection matrix of the last draw, with the MVP rotation applied; null before the
     * first draw.
     */
    protected Matrix4 mVPMatrix;

    private Matrix4 mMVPRotate;
    private Matrix4 mLastParentMatrix;
    private Matrix4 mOriginGyroMatrix = new Matrix4();

    private volatile boolean mUVsDirty;
    private volatile boolean mVerticesDirty;

    private BufferInfo mTexCoordBufferInfo2;
    private FloatBuffer mTextureCoords2;

    private boolean mVertexRSCEnabled;
    private boolean mVertexRSC2Enabled;
    private FloatBuffer mRSCMatrices;
    private FloatBuffer mRSCMatrices2;

    private int mZIndex;

    private boolean mInFrame;
    private Matrix4 mFrameParentMatrix;

    public ExtObject3D() {
        super();
    }

    public ExtObject3D(String name) {
        super(name);
    }

    /**
     * As setData, with a second UV set (2 floats per vertex) kept in its own array buffer.
     */
    public void setData(float[] vertices, float[] normals, float[] textureCoords, float[] textureCoords2,
                        float[] colors, int[] indices, boolean createVBOs) {
        super.setData(vertices, normals, textureCoords, colors, indices, createVBOs);
        if (textureCoords2 == null) {
            return;
        }
        mTextureCoords2 = ByteBuffer.allocateDirect(textureCoords2.length * Geometry3D.FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTextureCoords2.put(textureCoords2).position(0);
        mTexCoordBufferInfo2 = new BufferInfo();
        if (createVBOs) {
            mGeometry.createBuffer(mTexCoordBufferInfo2, Geometry3D.BufferType.FLOAT_BUFFER, mTextureCoords2,
                    GLES20.GL_ARRAY_BUFFER);
        } else {
            mTexCoordBufferInfo2.buffer = mTextureCoords2;
            mTexCoordBufferInfo2.bufferType = Geometry3D.BufferType.FLOAT_BUFFER;
            mTexCoordBufferInfo2.target = GLES20.GL_ARRAY_BUFFER;
        }
    }

    public BufferInfo getTexCoordBufferInfo2() {
        return mTexCoordBufferInfo2;
    }

    public FloatBuffer getTextureCoords2() {
        return mTextureCoords2;
    }

    /**
     * The UV of the vertex at the given position, from the first UV set for index 0 and from the
     * second for any other index; null when no vertex lies there. Objects that map a lens onto
     * their surface compute it instead.
     */
    public Vector2 getTexCoord(Vector3 vertex, int index) {
        FloatBuffer vertices = mGeometry.getVertices();
        FloatBuffer uvs = index == 0 ? mGeometry.getTextureCoords() : mTextureCoords2;
        if (vertices == null || uvs == null) {
            return null;
        }
        int count = mGeometry.getNumVertices();
        for (int i = 0; i < count; i++) {
            if (vertices.get(i * 3) == (float) vertex.x && vertices.get(i * 3 + 1) == (float) vertex.y
                    && vertices.get(i * 3 + 2) == (float) vertex.z) {
                return new Vector2(uvs.get(i * 2), uvs.get(i * 2 + 1));
            }
        }
        return null;
    }

    /**
     * The UVs are rebuilt by updateUVs on the GL thread before the next draw.
     */
    public void setUVsDirty(boolean dirty) {
        mUVsDirty = dirty;
    }

    /**
     * The vertices are rebuilt by updateVertices on the GL thread before the next draw.
     */
    public void setVerticesDirty(boolean dirty) {
        mVerticesDirty = dirty;
    }

    protected void updateUVs() {
    }

    protected void updateVertices() {
    }

    @Override
    protected void preRender() {
        super.preRender();
        if (mVerticesDirty) {
            mVerticesDirty = false;
            updateVertices();
        }
        if (mUVsDirty) {
            mUVsDirty = false;
            updateUVs();
        }
    }

    /**
     * An extra rotation applied in model space before the view-projection: the object is drawn
     * (and hit-tested through mVPMatrix) turned by this matrix.
     */
    public void setMVPRotate(Matrix4 rotate) {
        mMVPRotate = rotate;
    }

    /**
     * What a parent calls each frame. The work of a frame (the subclasses' render, with its frame
     * tasks) runs through render(camera, vpMatrix, projMatrix, vMatrix, sceneMaterial), which then
     * draws with this parent matrix.
     */
    @Override
    public void render(Camera camera, Matrix4 vpMatrix, Matrix4 projMatrix, Matrix4 vMatrix,
                       Matrix4 parentMatrix, Material sceneMaterial) {
        if (mInFrame) {
            draw(camera, vpMatrix, projMatrix, vMatrix, parentMatrix, sceneMaterial);
            return;
        }
        mInFrame = true;
        mFrameParentMatrix = parentMatrix;
        try {
            render(camera, vpMatrix, projMatrix, vMatrix, sceneMaterial);
        } finally {
            mInFrame = false;
            mFrameParentMatrix = null;
        }
    }

    @Override
    public void render(Camera camera, Matrix4 vpMatrix, Matrix4 projMatrix, Matrix4 vMatrix, Material sceneMaterial) {
        draw(camera, vpMatrix, projMatrix, vMatrix, mInFrame ? mFrameParentMatrix : null, sceneMaterial);
    }

    private void draw(Camera camera, Matrix4 vpMatrix, Matrix4 projMatrix, Matrix4 vMatrix,
                      Matrix4 parentMatrix, Material sceneMaterial) {
        Matrix4 vp = vpMatrix;
        if (mMVPRotate != null && vpMatrix != null) {
            vp = vpMatrix.clone().multiply(mMVPRotate);
        }
        mVPMatrix = vp;
        super.render(camera, vp, projMatrix, vMatrix, parentMatrix, sceneMaterial);
    }

    @Override
    public boolean onRecalculateModelMatrix(Matrix4 parentMatrix) {
        mLastParentMatrix = parentMatrix;
        return super.onRecalculateModelMatrix(parentMatrix);
    }

    /**
     * The model matrix of the parent in the last draw (identity before the first draw or at the
     * root).
     */
    public Matrix4 getParentMatrix() {
        return mLastParentMatrix != null ? mLastParentMatrix : new Matrix4();
    }

    /**
     * The screen rectangle (window pixels, top-left origin; z holds the depth) that the object's
     * vertices cover in the last draw: its four corners in turn, top left, top right, bottom right,
     * bottom left, so that corners 0 and 2, and 1 and 3, are opposite. The vertices carry the
     * object's own rotation, so twist, the object's turn about its centre in degrees, needs no
     * further handling here. Null before the first draw.
     */
    public synchronized Stack<Vector3> object3DToScreenRect(int[] viewport, float twist) {
        FloatBuffer vertices = mGeometry.getVertices();
        if (mVPMatrix == null || viewport == null || vertices == null) {
            return null;
        }
        double[] model = getModelMatrix().getDoubleValues();
        double[] vp = mVPMatrix.getDoubleValues();
        double[] win = new double[3];
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        double depth = 0;
        int count = mGeometry.getNumVertices();
        for (int i = 0; i < count; i++) {
            GLU.gluProject(vertices.get(i * 3), vertices.get(i * 3 + 1), vertices.get(i * 3 + 2),
                    model, 0, vp, 0, viewport, 0, win, 0);
            double y = viewport[3] - win[1];
            minX = Math.min(minX, win[0]);
            maxX = Math.max(maxX, win[0]);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
            depth += win[2] / count;
        }
        if (count == 0) {
            return null;
        }
        Stack<Vector3> rect = new Stack<>();
        rect.add(new Vector3(minX, minY, depth));
        rect.add(new Vector3(maxX, minY, depth));
        rect.add(new Vector3(maxX, maxY, depth));
        rect.add(new Vector3(minX, maxY, depth));
        return rect;
    }

    /**
     * The centre {x, y} of the points of a screen rectangle; null for none.
     */
    public double[] getScreenRectCenterPoint(Stack<Vector3> rect) {
        if (rect == null || rect.isEmpty()) {
            return null;
        }
        double x = 0, y = 0;
        for (Vector3 point : rect) {
            x += point.x;
            y += point.y;
        }
        return new double[]{x / rect.size(), y / rect.size()};
    }

    /**
     * The angle in degrees, seen from the origin, between the centre of the object's vertices (as
     * drawn, in world space) and the given point.
     */
    public double getCenterPointAngle(Vector3 point) {
        FloatBuffer vertices = mGeometry.getVertices();
        int count = mGeometry.getNumVertices();
        Vector3 center = new Vector3();
        for (int i = 0; i < count; i++) {
            center.add(vertices.get(i * 3), vertices.get(i * 3 + 1), vertices.get(i * 3 + 2));
        }
        center.multiply(1.0 / count);
        center.multiply(getModelMatrix());
        return center.angle(point);
    }

    public void setVertexRSCEnabled(boolean enabled) {
        mVertexRSCEnabled = enabled;
    }

    public boolean isVertexRSCEnabled() {
        return mVertexRSCEnabled;
    }

    public void setVertexRSC2Enabled(boolean enabled) {
        mVertexRSC2Enabled = enabled;
    }

    public boolean isVertexRSC2Enabled() {
        return mVertexRSC2Enabled;
    }

    /**
     * One 4x4 matrix (16 floats) per vertex for the first lens.
     */
    public void setRSCMatrices(float[] matrices) {
        mRSCMatrices = toBuffer(mRSCMatrices, matrices);
    }

    /**
     * One 4x4 matrix (16 floats) per vertex for the second lens.
     */
    public void setRSCMatrices2(float[] matrices) {
        mRSCMatrices2 = toBuffer(mRSCMatrices2, matrices);
    }

    public boolean hasRSCMatrices() {
        return mRSCMatrices != null;
    }

    public boolean hasRSCMatrices2() {
        return mRSCMatrices2 != null;
    }

    public FloatBuffer getRSCMatrices() {
        return mRSCMatrices;
    }

    public FloatBuffer getRSCMatrices2() {
        return mRSCMatrices2;
    }

    private static FloatBuffer toBuffer(FloatBuffer buffer, float[] values) {
        if (values == null) {
            return null;
        }
        if (buffer == null || buffer.capacity() != values.length) {
            buffer = ByteBuffer.allocateDirect(values.length * Geometry3D.FLOAT_SIZE_BYTES)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        buffer.clear();
        buffer.put(values).position(0);
        return buffer;
    }

    public void setOriginGyroMatrix(Matrix4 matrix) {
        mOriginGyroMatrix = matrix;
    }

    public Matrix4 getOriginGyroMatrix() {
        return mOriginGyroMatrix;
    }

    public void setZIndex(int zIndex) {
        mZIndex = zIndex;
    }

    public int getZIndex() {
        return mZIndex;
    }

    /**
     * Orders the children by z-index (lowest first, so the highest is drawn last, on top) on the
     * renderer's GL thread; equal z-indexes keep their order.
     */
    public void sortChildren(BasePanoRenderer renderer) {
        Runnable sort = new Runnable() {
            @Override
            public void run() {
                ArrayList<Object3D> sorted = new ArrayList<>(mChildren);
                Collections.sort(sorted, new Comparator<Object3D>() {
                    @Override
                    public int compare(Object3D lhs, Object3D rhs) {
                        return zIndexOf(lhs) - zIndexOf(rhs);
                    }
                });
                mChildren.clear();
                mChildren.addAll(sorted);
            }
        };
        if (renderer != null) {
            renderer.internalOfferTask(sort);
        } else {
            sort.run();
        }
    }

    private static int zIndexOf(Object3D object) {
        return object instanceof ExtObject3D ? ((ExtObject3D) object).getZIndex() : 0;
    }

    /**
     * Takes every texture off the material.
     */
    public static void clearTextures(Material material) {
        for (ATexture texture : new ArrayList<>(material.getTextureList())) {
            material.removeTexture(texture);
        }
    }
}
