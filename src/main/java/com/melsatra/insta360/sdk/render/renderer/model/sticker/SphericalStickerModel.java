/*
 * Draws a sticker as a textured spherical cap on a sphere of radius mRadius, and lets the user
 * select, drag, resize and spin it with touches. init and updateVertices lay out rings of vertices
 * from a pole on +Y out to the cap angle. createUVs maps each ring onto a circle around the image
 * center, and setRotationCenter turns the mesh so the pole faces mCenter and applies the spin.
 * onAreaTouched selects the sticker on a short tap inside it and, once it is selected, moves the
 * center with a one-finger drag; onAreaMultiTouched then either scales the cap angle or changes
 * the spin. Texture swaps from any thread are queued and applied at the start of render, which
 * expects initMaterial to have set the material by then.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import com.melsatra.insta360.sdk.render.ext3d.ExtObject3D;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;
import android.util.Log;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.ext3d.shaders.CustomedFragmentShader;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Stack;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.materials.textures.TextureManager;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

/**
 * The cap angle is held in radians in mAngle, while every public getter, setter and listener
 * callback for the angle works in degrees.
 */
public class SphericalStickerModel extends ExtObject3D implements ISticker, ITouchArea {

    /**
     * The two-finger gesture locked in for the current pointer sequence; null means the next move
     * decides it.
     */
    private enum MultiMode {
        ZOOM,
        ROTATION
    }

    /**
     * NORMAL waits for a tap and ignores multi-touch; PRESSED means selected, so drags move the
     * cap and two-finger gestures edit it.
     */
    public enum State {
        NORMAL,
        PRESSED
    }

    /**
     * Callbacks fire from the touch path after the model has already changed; angle and rotation
     * arrive in degrees.
     */
    public interface OnTouchAreaListener {
        void onAreaTouch(ITouchArea item);

        void onSelected(ITouchArea item);

        void onChangeAngle(ITouchArea item, double angle);

        void onChangeRotation(ITouchArea item, double rotation);

        void onChangeRotationCenter(ITouchArea item, Vector3 vector);
    }

    private final static String TAG = SphericalStickerModel.class.getSimpleName();

    /**
     * Float π used in every ring-count formula and in the longitudes, so init, updateVertices and
     * updateUVs round the same way.
     */
    protected final float PI = 3.1415927F;

    /**
     * Vertices lie at this distance from the origin, and normals are divided by it so they come
     * out unit length.
     */
    protected float mRadius;
    /**
     * Slices around the pole; each ring holds mSegmentsW + 1 vertices because the seam vertex is
     * repeated at longitude 2π.
     */
    protected int mSegmentsW;
    protected boolean mCreateTextureCoords = true;
    protected boolean mCreateVertexColorBuffer = false;
    /**
     * Image width and height in pixels, and half its diagonal in mCircleRadius; createUVs puts the
     * cap rim mCircleRadius pixels from the image center, so the rim circle passes through the
     * image corners and UVs outside the image fall beyond 0 to 1.
     */
    protected int mCircleWidth;
    protected int mCircleHeight;
    protected float mCircleRadius;
    /**
     * Angle from the pole to the rim, in radians.
     */
    protected float mAngle;
    /**
     * Spin about the center direction in degrees; setRotationAndUpdate wraps any input from -360
     * upward into [0, 360).
     */
    protected float mRotation;
    /**
     * Clamp bounds in degrees used by setAngle.
     */
    private float mMaxAngle = 60f;
    private float mMinAngle = 5f;
    /**
     * Finger spacing in pixels and raw slope dy/dx at the last two-finger event handled, so zoom
     * and rotation apply only the change since then.
     */
    private double mPrevDist;
    private double mPrevSlope;
    private MultiMode mMultiMode;
    /**
     * Set by setAngle so updateVertices knows the ring count may differ and the index buffer must
     * be replaced along with the positions.
     */
    private boolean mAngleChanged = false;

    protected ATexture mTexture;

    protected boolean mInitMaterial = false;
    protected boolean mInitModel = false;

    /**
     * initModel stores copies of the render model's matrices, and setPostMatrix also copies, but
     * setPreMatrix keeps the caller's object, so later edits to that matrix show through.
     */
    protected Matrix4 mPreMatrix = new Matrix4();
    protected Matrix4 mPostMatrix = new Matrix4();

    /**
     * Sent to the fragment shader as uFrameCounter; it restarts at 0 on material init and on each
     * texture swap.
     */
    protected int mFrameCounter = 0;
    protected float mAlpha = 1;

    /**
     * Tasks posted from any thread and drained on the render thread; every access locks the list
     * itself.
     */
    private final LinkedList<Runnable> mFrameTaskQueue = new LinkedList<>();

    protected String mOwnerIdentity;

    private State mState = State.NORMAL;

    /**
     * Two floats per vertex, replaced wholesale by createUVs.
     */
    protected float[] mTextureCoords;

    /**
     * Direction the cap's pole points at; it starts along +Y, the axis the mesh is built around.
     */
    protected Vector3 mCenter = Vector3.Y.clone();
    /**
     * Press time and finger position from the last down, plus the screen center of the sticker at
     * a down while selected; drags offset that center by the finger's movement.
     */
    private long mDownTime;
    private double[] mCenterPoint;
    private double[] mDownPoint;

    private Object mTag;

    protected boolean mHorizontalMirrorImage = false;

    /**
     * Stores sizes and turns degreeAngle into radians but builds no geometry, which waits for
     * initModel. With DEBUG set the mesh draws as white line strips with vertex colors and no
     * texture coordinates.
     */
    public SphericalStickerModel(String ownerIdentity, float radius, int segmentsW, int logoWidth, int logoHeight, float logoPixelRadius, double degreeAngle, float initialRotation, float alpha
            , ATexture texture) {
        mOwnerIdentity = ownerIdentity;
        mRadius = radius;
        mSegmentsW = segmentsW;
        mTexture = texture;
        mCircleWidth = logoWidth;
        mCircleHeight = logoHeight;
        mCircleRadius = logoPixelRadius;
        mAlpha = alpha;
        mAngle = (float) Math.toRadians(degreeAngle);
        mRotation = initialRotation;

        Log.i(TAG, "mSegmentsW:" + mSegmentsW + " mAngle:" + degreeAngle + " rotation:" + initialRotation + " :" + hashCode());

        if (DEBUG) {
            mDrawingMode = GLES30.GL_LINE_STRIP;
            mCreateTextureCoords = false;
            mCreateVertexColorBuffer = true;
            setTransparent(false);
            setColor(0xFFFFFF);
        }
    }

    @Override
    public void setTag(Object tag) {
        mTag = tag;
    }

    @Override
    public Object getTag() {
        return mTag;
    }

    @Override
    public ATexture getTexture() {
        return mTexture;
    }

    /**
     * applyParams reads this as uAlpha each time the material is applied, so a change shows
     * without rebuilding the material; the mirror flag below reaches uHorizontalMirrorImage as 1
     * or 0 the same way.
     */
    public void setShaderAlpha(float alpha) {
        mAlpha = alpha;
    }

    public float getShaderAlpha() {
        return mAlpha;
    }

    public float getRotation() {
        return mRotation;
    }

    /**
     * Azimuth of the center in the x–z plane, in degrees from +X toward +Z, between -180 and 180;
     * a center of (0, 0, 1) gives 90.
     */
    public float getCenterTheta() {
        return (float) Math.toDegrees(Math.atan2(mCenter.z, mCenter.x));
    }

    public void setHorizontalMirrorImage(boolean mirror) {
        mHorizontalMirrorImage = mirror;
    }

    public boolean isHorizontalMirrorImage() {
        return mHorizontalMirrorImage;
    }

    /**
     * Clamps degrees into [mMinAngle, mMaxAngle] and stores radians. Every branch marks the angle
     * changed, even if the value is the same. With the default bounds, 75 becomes 60° (about 1.047
     * rad) and 2 becomes 5°.
     */
    protected void setAngle(double angle) {
        Log.i("SphericalSticker", "angle:" + angle);
        if (angle >= mMinAngle && angle <= mMaxAngle) {
            this.mAngle = (float) Math.toRadians(angle);
            mAngleChanged = true;
        } else {
            if (angle < mMinAngle) {
                this.mAngle = (float) Math.toRadians(mMinAngle);
                mAngleChanged = true;
            } else {
                this.mAngle = (float) Math.toRadians(mMaxAngle);
                mAngleChanged = true;
            }
        }
    }

    /**
     * Bounds in degrees; they affect only later setAngle calls, and the current angle is not
     * clamped again.
     */
    public void setMinAngle(float minAngle) {
        mMinAngle = minAngle;
    }

    public void setMaxAngle(float maxAngle) {
        mMaxAngle = maxAngle;
    }

    /**
     * The listener hears the clamped angle rather than the requested one; vertex and UV data are
     * then flagged dirty for a rebuild.
     */
    public synchronized void setAngleAndUpdate(double angle) {
        setAngle(angle);
        if (mTouchAreaListener != null) {
            mTouchAreaListener.onChangeAngle(this, Math.toDegrees(mAngle));
        }
        setVerticesDirty(true);
        setUVsDirty(true);
    }

    public double getAngle() {
        return Math.toDegrees(mAngle);
    }

    /**
     * Runs once. Builds the material from the raw vertex and logo fragment shaders, and its
     * applyParams pushes the frame counter, alpha and mirror flag as uniforms. If the texture
     * cannot be added, the error is logged and the material is set without it.
     */
    @Override
    public void initMaterial() {
        if (mInitMaterial) return;

        mFrameCounter = 0;
        mInitMaterial = true;

        VertexShader vertexShader = new VertexShader(R.raw.simple_vertex_shader);
        FragmentShader fragmentShader = new CustomedFragmentShader(R.raw.simple_logo_shader) {

            @Override
            public void applyParams() {
                super.applyParams();
                this.setUniform1i("uFrameCounter", mFrameCounter);
                this.setUniform1f("uAlpha", mAlpha);
                this.setUniform1i("uHorizontalMirrorImage", mHorizontalMirrorImage ? 1 : 0);
            }

        };
        Material material = new Material(vertexShader, fragmentShader);

        vertexShader.setNeedsBuild(false);
        fragmentShader.setNeedsBuild(false);
        material.setColorInfluence(0);
        material.setColor(0);
        try {
            material.addTexture(mTexture);
        } catch (ATexture.TextureException e) {
            Log.e(TAG, e.getMessage());
        }
        setMaterial(material);
    }

    @Override
    public ATexture updateTexture(Context context, int resId) {
        // StickerFactory supplies the size as [width, height]. The size fields change at once, but
        // the texture changes later on the render thread; the queued task calls updateUVs, which
        // then sees the new size.
        int[] logoOptions = StickerFactory.getImageOptions(context, resId);

        // Half the image diagonal; for a 300 × 400 image it is sqrt(150² + 200²) = 250.
        float circleRadius = (float) Math.sqrt((logoOptions[0] / 2.0) * (logoOptions[0] / 2.0) + (logoOptions[1] / 2.0) * (logoOptions[1] / 2.0));
        // The name carries the time in milliseconds, so textures made in different milliseconds
        // get different names.
        ATexture texture = new Texture("sticker_s_" + System.currentTimeMillis(), BitmapFactory.decodeResource(context.getResources(), resId));
        texture.shouldRecycle(true);

        mCircleRadius = circleRadius;
        mCircleWidth = logoOptions[0];
        mCircleHeight = logoOptions[1];

        updateTexture(texture);
        return texture;
    }

    /**
     * Sizes come straight from the bitmap, which becomes the texture without decoding.
     */
    public ATexture updateTexture(Bitmap bitmap) {
        int[] logoOptions = {bitmap.getWidth(), bitmap.getHeight()};

        float circleRadius = (float) Math.sqrt((logoOptions[0] / 2.0) * (logoOptions[0] / 2.0) + (logoOptions[1] / 2.0) * (logoOptions[1] / 2.0));
        ATexture texture = new Texture("sticker_s_" + System.currentTimeMillis(), bitmap);
        texture.shouldRecycle(true);

        mCircleRadius = circleRadius;
        mCircleWidth = logoOptions[0];
        mCircleHeight = logoOptions[1];

        updateTexture(texture);

        return texture;
    }

    @Override
    public ATexture updateTexture(final String path) {
        // Reads the size from the file through StickerFactory, then decodes the file separately
        // for the pixels.
        int[] logoOptions = StickerFactory.getImageOptions(path);

        float circleRadius = (float) Math.sqrt((logoOptions[0] / 2.0) * (logoOptions[0] / 2.0) + (logoOptions[1] / 2.0) * (logoOptions[1] / 2.0));
        ATexture texture = new Texture("sticker_s_" + System.currentTimeMillis(), BitmapFactory.decodeFile(path));
        texture.shouldRecycle(true);

        mCircleRadius = circleRadius;
        mCircleWidth = logoOptions[0];
        mCircleHeight = logoOptions[1];

        updateTexture(texture);
        return texture;
    }

    /**
     * The caller's width and height, not the texture's, decide the UV layout, so they must match
     * the image for the rim to pass through its corners.
     */
    @Override
    public ATexture updateTexture(ATexture texture, int textureWidth, int textureHeight) {
        float circleRadius = (float) Math.sqrt((textureWidth / 2.0) * (textureWidth / 2.0) + (textureHeight / 2.0) * (textureHeight / 2.0));
        texture.shouldRecycle(true);

        mCircleRadius = circleRadius;
        mCircleWidth = textureWidth;
        mCircleHeight = textureHeight;

        updateTexture(texture);

        return texture;
    }

    private void updateTexture(final ATexture texture) {
        // The swap is queued and runs at the start of the next render(), on the thread that draws.
        // The old texture is removed only after the new one is attached. UVs are rebuilt
        // for the new image size, and the frame counter restarts.
        internalOfferTask(new Runnable() {
            @Override
            public void run() {
                // Held so it can be removed from the TextureManager once the material no longer
                // refers to it; it is null if no texture was ever set.
                ATexture targetTexture = mTexture;
                clearTextures(getMaterial());
                try {
                    mTexture = texture;
                    getMaterial().addTexture(mTexture);
                } catch (ATexture.TextureException e) {
                    Log.e(TAG, e.getMessage());
                }
                if (targetTexture != null) {
                    targetTexture.shouldRecycle(true);
                    TextureManager.getInstance().removeTexture(targetTexture);
                }
                updateUVs();

                mFrameCounter = 0;
            }
        });
    }

    /**
     * Wraps before reporting: -30 becomes 330 and 370 becomes 10. It then rebuilds the orientation
     * around the unchanged center.
     */
    public void setRotationAndUpdate(float degree) {
        mRotation = (degree + 360) % 360;
        if (mTouchAreaListener != null) {
            mTouchAreaListener.onChangeRotation(this, mRotation);
        }
        setRotationCenter(mCenter);
    }

    /**
     * Copies the center so later changes to the caller's vector do not move the sticker. It builds
     * the rotation between the center and +Y, then spins about the center by -mRotation, minus a
     * 90° offset, plus the center's azimuth. The offset is skipped only when the center is exactly
     * (0, ±1, 0). Example: center (0, 0, 1) with rotation 30 spins by -30 - 90 + 90 = -30 degrees.
     */
    @Override
    public void setRotationCenter(Vector3 center) {
        mCenter = center.clone();
        Log.i("eeeeee", "center:" + center);

        Quaternion q = Quaternion.createFromRotationBetween(mCenter, Vector3.Y);
        float rotationCompensation = 0;
        if (mCenter.x == 0 && mCenter.z == 0 && Math.abs(mCenter.y) == 1) {
            rotationCompensation = 0;
        } else {
            rotationCompensation = 90;
        }
        q.multiply(new Quaternion().fromAngleAxis(mCenter, -mRotation - rotationCompensation + getCenterTheta()));
        setOrientation(q);
    }

    /**
     * Polls one task at a time under the lock and runs it outside the lock, so a task may post
     * another without blocking, and tasks posted during the drain run in the same pass.
     */
    private void performFrameTasks() {
        Runnable mRunnable;
        while (true) {
            synchronized (mFrameTaskQueue) {
                mRunnable = mFrameTaskQueue.poll();
            }
            if (mRunnable == null) break;
            mRunnable.run();
        }
    }

    //向队列中加入新的任务，压入内存
    private boolean internalOfferTask(Runnable runnable) {
        synchronized (mFrameTaskQueue) {
            return mFrameTaskQueue.offer(runnable);
        }
    }

    /**
     * Synchronized on this, as is setAngleAndUpdate, so a screen-rect query does not interleave
     * with an angle change.
     */
    @Override
    public synchronized Stack<Vector3> object3DToScreenRect(int[] mViewPortSize, float z) {
        return super.object3DToScreenRect(mViewPortSize, z);
    }

    /**
     * Runs once: it copies the matrices, then builds the mesh for the current angle. Later matrix
     * changes must go through setPreMatrix and setPostMatrix.
     */
    @Override
    public void initModel(RenderModel model) {
        if (mInitModel) return;
        mPreMatrix = model.getPreMatrix().clone();
        mPostMatrix = model.getPostMatrix().clone();
        Log.i("vec", "mAngle:" + mAngle);
        init();
        mInitModel = true;
    }

    @Override
    public void render(Camera camera, Matrix4 projMatrix, Matrix4 vMatrix, Matrix4 parentMatrix, Material sMaterial) {
        //执行针对内部着色器Logo的帧任务
        performFrameTasks();
        // Queued tasks have already run, so a swap that resets the counter reads 1 on this draw;
        // the count then climbs and holds at 10.
        if (mFrameCounter < 10) {
            mFrameCounter++;
        }
        super.render(camera, projMatrix, vMatrix, parentMatrix, sMaterial);
    }

    public Matrix4 getPreMatrix() {
        return mPreMatrix;
    }

    @Override
    public void setPreMatrix(Matrix4 preMatrix) {
        this.mPreMatrix = preMatrix;
    }

    @Override
    public void setPostMatrix(Matrix4 postMatrix) {
        this.mPostMatrix = postMatrix.clone();
    }

    public Matrix4 getPostMatrix() {
        return mPostMatrix;
    }

    protected void init() {
        // Ring count grows with the cap angle. Example: a 30° cap (π/6) with mSegmentsW 48 gives
        // 1/6 * 48 / 2 = 4 rings, 5 * 49 = 245 vertices and 1152 index slots. The count is kept at
        // 1 when mAngle < 2π / mSegmentsW. updateVertices and updateUVs must use this same formula, or
        // the UV and vertex counts will not match.
        int numRings = Math.max(1, (int) (mAngle / PI * mSegmentsW / 2));
        int numVertices = (numRings + 1) * (mSegmentsW + 1);
        int numIndices = mSegmentsW * 2 * numRings * 3;

        float[] vertices = new float[3 * numVertices];
        float[] normals = new float[3 * numVertices];
        int[] indices = new int[numIndices];

        // UVs are built only when texture coordinates are enabled; otherwise mTextureCoords stays
        // null and is passed as such.
        createVertices(numRings, vertices, normals, indices);

        if (mCreateTextureCoords) {
            createUVs(numRings, 2 * numVertices);
        }
        float[] colors = null;
        // Opaque white for every vertex, used only when the vertex color buffer is enabled.
        if (mCreateVertexColorBuffer) {
            colors = new float[numVertices * 4];
            for (int i = 0; i < colors.length; i += 4) {
                colors[i] = 1;
                colors[i + 1] = 1;
                colors[i + 2] = 1;
                colors[i + 3] = 1;
            }
        }
        // UVs use GL_STREAM_DRAW, matching updateUVs, which rewrites them on every texture swap;
        // everything else is static.
        setData(vertices, GLES30.GL_STATIC_DRAW, normals, GLES30.GL_STATIC_DRAW, mTextureCoords,
                GLES30.GL_STREAM_DRAW, colors, GLES30.GL_STATIC_DRAW, indices, GLES30.GL_STATIC_DRAW, true);
    }

    /**
     * Fills rings from the pole (j = 0) to the rim (j = numRings). Each vertex is mRadius·(sinφ
     * cosλ, cosφ, sinφ sinλ), written by swapping norm's y and z, which puts the pole on +Y.
     * Normals are the same point divided by mRadius.
     */
    private void createVertices(int numRings, float[] vertices, float[] normals, int[] indices) {
        Vector3 norm = new Vector3();
        int vidx = 0, idx = 0;
        float _radius = 1f / mRadius;

        for (int j = 0; j <= numRings; ++j) {
            double segLat = mAngle * j / numRings;
            float secsin = (float) Math.sin(segLat) * mRadius;
            float seccos = (float) Math.cos(segLat) * mRadius;

            for (int i = 0; i <= mSegmentsW; ++i) {
                double segLong = i * 1f / mSegmentsW * (2 * PI);
                float cos = (float) Math.cos(segLong) * secsin;
                float sin = (float) Math.sin(segLong) * secsin;

                norm.setAll(cos, sin, seccos);
                normals[vidx] = (float) norm.x * _radius;
                vertices[vidx++] = (float) norm.x;
                normals[vidx] = (float) norm.z * _radius;
                vertices[vidx++] = (float) norm.z;
                normals[vidx] = (float) norm.y * _radius;
                vertices[vidx++] = (float) norm.y;

                // Quad corners: a and b lie on ring j, c and d on ring j - 1, and b and c sit one
                // step back in longitude.
                if (i > 0 && j > 0) {
                    int a = (mSegmentsW + 1) * j + i;
                    int b = (mSegmentsW + 1) * j + i - 1;
                    int c = (mSegmentsW + 1) * (j - 1) + i - 1;
                    int d = (mSegmentsW + 1) * (j - 1) + i;

                    // the first ring meets at the pole, so only one triangle per segment
                    if (j == 1) {
                        // Ring 1 writes one triangle per segment and the others two, so
                        // 3·mSegmentsW index slots stay 0; with 48 segments and 4 rings, 1008 of
                        // 1152 are written and the rest form degenerate triangles on vertex 0.
                        indices[idx++] = a;
                        indices[idx++] = c;
                        indices[idx++] = b;
                    } else {
                        indices[idx++] = a;
                        indices[idx++] = c;
                        indices[idx++] = b;

                        indices[idx++] = a;
                        indices[idx++] = d;
                        indices[idx++] = c;
                    }
                }
            }
        }
    }

    /**
     * Hit test by angle only: the angle from the center to the touched surface point must be
     * within getAngle()·√2/2 degrees, so a 60° cap accepts up to about 42.4°. Any exception from
     * getCenterPointAngle counts as a miss.
     */
    @Override
    public boolean contains(int[] viewportSize, float touchX, float touchY, Vector3 screenVector) {
        double centerPointAngle;
        try {
            centerPointAngle = getCenterPointAngle(screenVector);
        } catch (Exception e) {
            return false;
        }
        return centerPointAngle <= getAngle() * Math.sqrt(2) / 2;
    }

    /**
     * Point-in-quad test on x and y. It sums the four triangles from the point to sides a–b, a–c,
     * b–d and c–d, then compares that with the quad split along diagonal b–c. A difference under 1
     * counts as inside, so the corners must be ordered that way.
     */
    public static boolean pInQuadrangle(Vector3 a, Vector3 b, Vector3 c, Vector3 d, Vector3 point) {
        // 分割三角形
        double dTriangle = triangleArea(a, b, point) + triangleArea(a, c, point) +
                triangleArea(b, d, point) + triangleArea(c, d, point);
        // 原四边形面积
        double dQuadrangle = triangleArea(a, b, c) + triangleArea(b, c, d);
        Log.i("uuuu", "dTriangle:" + dTriangle + " dQuadrangle:" + dQuadrangle);
        return Math.abs(dTriangle - dQuadrangle) < 1;
    }

    /**
     * Shoelace formula halved; (0,0), (2,0), (0,2) gives |4| / 2 = 2.
     */
    private static double triangleArea(Vector3 a, Vector3 b, Vector3 c) {
        return Math.abs((a.x * b.y + b.x * c.y + c.x * a.y
                - b.x * a.y - c.x * b.y - a.x * c.y) / 2.0);
    }

    /**
     * Returns 2 for a down while unselected and for any up, cancel or move while unselected. It
     * returns 1 for every event while selected and for other actions.
     */
    @Override
    public int onAreaTouched(MotionEvent event, RenderModel model, int[] mViewPortSize) {//处理屏幕滑动事件
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mState == State.PRESSED) {//控制选中
                    if (mTouchAreaListener != null)
                        mTouchAreaListener.onAreaTouch(this);
                    Stack<Vector3> rect = object3DToScreenRect(mViewPortSize, mRotation);//logo对象屏幕矩形中心点
                    mCenterPoint = getScreenRectCenterPoint(rect);//取得中心点
                    mDownPoint = new double[]{event.getX(), event.getY()};//取得当前触摸点
                } else if (mState == State.NORMAL) {
                    mDownTime = System.currentTimeMillis();//DOWN下时间
                    mDownPoint = new double[]{event.getX(), event.getY()};//取得当前触摸点
                    return 2;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_MOVE:
                if (mState == State.PRESSED) {
                    if (mCenterPoint == null) break;

                    double distanceX = event.getX() - mDownPoint[0];//横方向移动距离
                    double distanceY = event.getY() - mDownPoint[1];//纵方向移动距离

                    // Only a two-element result is used; its second element becomes the new center
                    // after transformVector undoes the parent rotation.
                    Stack<Vector3> result = model.screenPointTo3D(mCenterPoint[0] + distanceX, mCenterPoint[1] + distanceY, mViewPortSize);//3D点
                    if (result != null) {
                        if (result.size() == 2) {
                            Vector3 center = result.get(1).clone();
                            transformVector(center);

                            // A move with zero offset still recalculates the model matrix and
                            // notifies the listener, but leaves the orientation as it is.
                            if (distanceX != 0 || distanceY != 0) {
                                setRotationCenter(center);
                            }

                            calculateModelMatrix(getParentMatrix());//矩阵连锁反应
                            if (mTouchAreaListener != null) {
                                mTouchAreaListener.onChangeRotationCenter(this, center);
                            }
                        }
                    }
                    break;
                } else if (event.getAction() == MotionEvent.ACTION_UP && System.currentTimeMillis() - mDownTime < 300 && spacing(event, mDownPoint[0], mDownPoint[1]) < 10) {//控制选中
                    Stack<Vector3> result = model.screenPointTo3D(event.getX(), event.getY(), mViewPortSize);
                    boolean contain = result != null && result.size() > 0 && contains(mViewPortSize, event.getX(), event.getY(), result.size() == 2 ? result.get(1) : null);
                    if (contain) {
                        mState = State.PRESSED;
                        if (mTouchAreaListener != null) {
                            mTouchAreaListener.onAreaTouch(this);
                            mTouchAreaListener.onSelected(this);
                        }
                    }
                }
                return 2;
        }
        return 1;
    }

    /**
     * Straight-line pixel distance from the down point; a 6 by 8 px shift gives 10, which fails
     * the tap limit.
     */
    private double spacing(MotionEvent event, double touchDownX, double touchDownY) {//触摸点与按下点的距离
        double x = 0, y = 0;
        try {
            x = event.getX() - touchDownX;
            y = event.getY() - touchDownY;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.getMessage());
        }
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Selection changes only here, in setSelected and on a tap; going back to NORMAL also makes
     * onAreaMultiTouched ignore gestures.
     */
    @Override
    public void setUnselected() {
        mState = State.NORMAL;
    }

    public void setSelected() {
        mState = State.PRESSED;
    }

    /**
     * Returns false while NORMAL and true for every event once selected. POINTER_DOWN records the
     * starting spacing and slope and clears the mode, so the next move picks one.
     */
    @Override
    public boolean onAreaMultiTouched(MotionEvent event) {//处理屏幕多点触摸事件
        if (mState == State.NORMAL) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                mPrevDist = spacing(event);
                mPrevSlope = caculateSlope(event);
                mMultiMode = null;
                break;

            case MotionEvent.ACTION_MOVE:
                // The first move after a second finger lands locks the gesture. If the relative
                // change in spacing exceeds the relative change in slope angle, it zooms;
                // otherwise it rotates. Fingers that start level have no angle to divide by, so
                // there the turn in radians stands for the relative change, as a sideways move
                // over the spacing does. The lock lasts until the next POINTER_DOWN or POINTER_UP.
                if (mMultiMode == null) {
                    double prevDist = mPrevDist;
                    double currDist = spacing(event);
                    double distChanged = currDist / prevDist;

                    double prevSlope = Math.toDegrees(Math.atan(mPrevSlope));
                    double currSlope = Math.toDegrees(Math.atan(caculateSlope(event)));
                    // Example: spacing 200 to 240 gives 1.2, and a line turning from 30° to 33°
                    // gives 1.1, so the gesture zooms. From 0° to 5°, the slope value is 1 +
                    // 0.087.
                    double slopeChanged = prevSlope == 0 ? 1 + Math.toRadians(currSlope) : currSlope / prevSlope;

                    if (Math.abs(distChanged - 1) > Math.abs(slopeChanged - 1)) {
                        mMultiMode = MultiMode.ZOOM;
                        zoom(event);
                    } else {
                        mMultiMode = MultiMode.ROTATION;
                        rotation(event);
                    }
                } else if (mMultiMode == MultiMode.ZOOM) {
                    zoom(event);
                } else {
                    rotation(event);
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                mMultiMode = null;
                break;
        }
        return true;
    }

    /**
     * Scales the cap angle by the spacing ratio since the last event: 40° with fingers moving from
     * 200 to 250 px apart asks for 50°. Values over 180 are cut to 180 before setAngle clamps them
     * to mMaxAngle.
     */
    private void zoom(MotionEvent event) {//缩放图片
        double currentDist = spacing(event);
        double changedFactor = currentDist / mPrevDist;
        double angle = getAngle() * changedFactor;
        setAngleAndUpdate(angle > 180 ? 180 : angle);
        mPrevDist = currentDist;
    }

    /**
     * Adds the change in the finger line's angle, in degrees, to the rotation: 10° to 25° adds 15.
     * Since atan stays within ±90°, a line turning past vertical jumps by about 180°, so that step
     * is over 120° and dropped. The slope is still stored, so the next step starts from there.
     */
    private void rotation(MotionEvent event) {//两指旋转图片
        double currentSlope = caculateSlope(event);
        double prevSlope = Math.toDegrees(Math.atan(currentSlope)) - Math.toDegrees(Math.atan(mPrevSlope));
        if (Math.abs(prevSlope) <= 120) {
            setRotationAndUpdate((float) (prevSlope + getRotation()));
        }
        mPrevSlope = currentSlope;
    }

    /**
     * Distance between pointers 0 and 1 in pixels; if a pointer cannot be read, the exception is
     * logged and the distance comes out 0.
     */
    private double spacing(MotionEvent event) {//处理两点图像放大缩小
        double x = 0, y = 0;
        try {
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.getMessage());
        }
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Fingers stacked vertically divide by zero and give an infinite slope, which atan turns into
     * 90° in the callers.
     */
    private float caculateSlope(MotionEvent event) {//计算两指连线的斜率
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        float k = (y1 - y0) / (x1 - x0);
        return k;
    }

    /**
     * Inverts a copy of the parent matrix, so the parent itself is untouched, rotates the vector
     * in place and normalizes it. Without a parent matrix the input comes back unchanged and not
     * normalized.
     */
    public Vector3 transformVector(Vector3 vector) {
        Log.i("xym", "cccc:" + getParentMatrix());
        if (getParentMatrix() == null) return vector;
        getParentMatrix().clone().inverse().rotateVector(vector);
        vector.normalize();
        return vector;
    }

    /**
     * With the angle unchanged, the ring count is too, so only positions are rewritten at the same
     * size. After an angle change, vertices and indices are replaced and the flag cleared. Example
     * with 48 segments: 30° to 60° takes 4 rings to 8 and index slots from 1152 to 2304.
     */
    @Override
    public void updateVertices() {//贴图更新
        int numRings = Math.max(1, (int) (mAngle / PI * mSegmentsW / 2));
        int numVertices = (numRings + 1) * (mSegmentsW + 1);
        int numIndices = mSegmentsW * 2 * numRings * 3;

        float[] vertices = new float[3 * numVertices];
        float[] normals = new float[3 * numVertices];
        int[] indices = new int[numIndices];

        createVertices(numRings, vertices, normals, indices);

        // Direct buffer in native byte order, 4 bytes per float.
        FloatBuffer verticesBuffer = ByteBuffer.allocateDirect(vertices.length * Float.SIZE / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        verticesBuffer.put(vertices).position(0);

        if (!mAngleChanged) {
            mGeometry.changeBufferData(mGeometry.getVertexBufferInfo(), verticesBuffer, 0);
        } else {
            mGeometry.changeBufferData(mGeometry.getVertexBufferInfo(), verticesBuffer, 0, true);
            mGeometry.setVertices(vertices, true);

            IntBuffer indicesBuffer = ByteBuffer.allocateDirect(indices.length * Integer.SIZE / 8).order(ByteOrder.nativeOrder()).asIntBuffer();
            indicesBuffer.put(indices).position(0);

            mGeometry.changeBufferData(mGeometry.getIndexBufferInfo(), indicesBuffer, 0, true);
            mGeometry.setNumIndices(indices.length);
            mAngleChanged = false;
        }
    }

    /**
     * Uses the same ring formula as init so the UV count matches the vertex count, then rewrites
     * the whole texture-coordinate buffer.
     */
    @Override
    protected void updateUVs() {
        int numRings = Math.max(1, (int) (mAngle / PI * mSegmentsW / 2));
        createUVs(numRings, (numRings + 1) * (mSegmentsW + 1) * 2);

        FloatBuffer mUvBuffer = ByteBuffer.allocateDirect(mTextureCoords.length * Float.SIZE / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mUvBuffer.put(mTextureCoords);
        mGeometry.changeBufferData(mGeometry.getTexCoordBufferInfo(), mUvBuffer, 0, true);
    }

    //贴图坐标换算
    private void createUVs(int numRings, int numUVs) {
        mTextureCoords = new float[numUVs];
        int uvidx = 0;
        for (int j = 0; j <= numRings; ++j) {
            double segLat = (double) j / (double) numRings * mAngle;
            double seccos = Math.cos(segLat);
            double secsin = Math.sin(segLat);
            for (int i = mSegmentsW; i >= 0; --i) {
                double longitude = (double) i / (double) mSegmentsW * 2 * PI;
                Vector3 v = new Vector3(secsin * Math.cos(longitude), secsin * Math.sin(longitude), seccos);
                double theta = Math.atan2(v.y, v.x) + PI;
                double rate = segLat / mAngle * mCircleRadius;
                mTextureCoords[uvidx++] = (float) (mCircleWidth / 2.0 + rate * Math.cos(theta)) / mCircleWidth;
                mTextureCoords[uvidx++] = (float) (mCircleHeight / 2.0 + rate * Math.sin(theta)) / mCircleHeight;
            }
        }

    }

    /**
     * Optional; every callback site checks for null first.
     */
    protected OnTouchAreaListener mTouchAreaListener;

    public void setOnTouchAreaListener(OnTouchAreaListener listener) {
        mTouchAreaListener = listener;
    }

    @Override
    public boolean isLogoMode() {
        return false;
    }


}
