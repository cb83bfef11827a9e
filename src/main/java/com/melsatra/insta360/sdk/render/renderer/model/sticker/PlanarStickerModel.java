/*
 * Builds a flat rectangular grid mesh sized by the sticker width and height and textures it with a
 * sticker image, drawn through a custom fragment shader that receives the sticker's size, angle,
 * rotation, alpha, mirror flag and rotation-center matrices. Geometry is built once by initModel
 * and the material once by initMaterial. Shader uniforms are re-read from the fields each time the
 * shader applies its parameters, so setters affect later frames. Texture replacements update the
 * size fields at once, but the texture swap itself is queued and runs at the start of the next
 * render call.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import com.melsatra.insta360.sdk.render.ext3d.ExtObject3D;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.insta360.sdk.render.ext3d.shaders.CustomedFragmentShader;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.LinkedList;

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
import org.rajawali3d.math.vector.Vector3.Axis;

/**
 * Planar sticker whose appearance is driven mostly by shader uniforms rather than by moving
 * vertices, so changing angle, rotation or alpha needs no geometry rebuild.
 */
public class PlanarStickerModel extends ExtObject3D implements ISticker {
    private static final String TAG = "PlanarStickerModel";

    /**
     * Opaque value kept for callers through getTag and setTag; nothing here reads it.
     */
    private Object mTag;
    // just for parameters
    private int mSegmentsW = 100;
    /**
     * Grid density used by init: 100 by 50 segments gives 101 * 51 = 5151 vertices and 100 * 50 *
     * 6 = 30000 indices.
     */
    private int mSegmentsH = 50;
    private boolean mCreateTextureCoords = true;
    private boolean mCreateVertexColorBuffer = false;
    /**
     * Picks which axis the plane's normal follows; with Z the grid lies in the XY plane at z = 0.
     */
    private Vector3.Axis mUpAxis = Vector3.Axis.Z;

    // just for shader
    protected Matrix4 mPreMatrix = new Matrix4();
    protected Matrix4 mPostMatrix = new Matrix4();
    private boolean mInitMaterial = false;
    /**
     * init success
     */
    protected boolean mInitModel = false;

    /**
     * add alpha
     */
    protected float mAlpha = 1;

    /**
     * Plane size used both for vertex positions in init and as the uWidth and uHeight uniforms.
     */
    private int mWidth;
    private int mHeight;
    private int mCircleWidth;
    private int mCircleHeight;
    /**
     * Half the diagonal of the circle width and height, recomputed by every updateTexture
     * overload.
     */
    private float mCircleRadius;
    /**
     * Held in radians; the constructor and setAngle take degrees, and getAngle converts back.
     */
    private float mAngle;
    private float mRotation;

    /**
     * Stays at negative X with an identity offset matrix until setRotationCenter is called.
     */
    protected Vector3 mCenter = Vector3.NEG_X;
    protected Matrix4 mOffsetMatrix = new Matrix4();

    protected String mOwnerIdentity;

    /**
     * Cross-thread hand-off of work that must run on the render thread; every access is
     * synchronized on the list itself.
     */
    private final LinkedList<Runnable> mFrameTaskQueue = new LinkedList<>();

    private ATexture mTexture;

    /**
     * horizontal mirror image
     */
    protected boolean mHorizontalMirrorImage = false;


    @SuppressWarnings("WeakerAccess")
    public PlanarStickerModel(String ownerIdentity, int width, int height, int circleWidth, int circleHeight,
                              float circleRadius, double angle, float rotation, float alpha, ATexture texture) {
        mOwnerIdentity = ownerIdentity;
        mAlpha = alpha;
        mWidth = width;
        mHeight = height;
        mTexture = texture;
        mCircleWidth = circleWidth;
        mCircleHeight = circleHeight;
        mCircleRadius = circleRadius;
        mAngle = (float) Math.toRadians(angle);
        Log.i(TAG, "mAngle:" + mAngle);
        // The negative X scale mirrors the plane, and back-sided drawing keeps the mirrored faces
        // visible.
        setScaleX(-1);
        setBackSided(true);
        mCreateTextureCoords = true;
        mCreateVertexColorBuffer = false;
        mRotation = rotation;
        Log.i(TAG, " mAngle:" + angle + " rotation:" + rotation);

        // In debug mode the grid is drawn as white line strips with vertex colors and no texture
        // coordinates, which exposes the mesh layout.
        if (DEBUG) {
            mDrawingMode = GLES20.GL_LINE_STRIP;
            mCreateTextureCoords = false;
            mCreateVertexColorBuffer = true;
            setTransparent(false);
            setColor(0xFFFFFF);
        }
    }

    @Override
    public Object getTag() {
        return mTag;
    }

    @Override
    public void setTag(Object tag) {
        mTag = tag;
    }

    @Override
    public void setPreMatrix(Matrix4 matrix4) {
        // Clones so that later changes the caller makes to its own matrix do not reach the shader.
        mPreMatrix = matrix4.clone();
    }

    public Matrix4 getPreMatrix() {
        return mPreMatrix;
    }

    @Override
    public void setPostMatrix(Matrix4 matrix) {
        mPostMatrix = matrix.clone();
    }

    public Matrix4 getPostMatrix() {
        return mPostMatrix;
    }

    public void setShaderAlpha(float alpha) {
        mAlpha = alpha;
    }

    public float getShaderAlpha() {
        return mAlpha;
    }

    @Override
    public ATexture getTexture() {
        return mTexture;
    }

    public void setHorizontalMirrorImage(boolean enable) {
        mHorizontalMirrorImage = enable;
    }

    public boolean isHorizontalMirrorImage() {
        return mHorizontalMirrorImage;
    }

    public void setAngle(double angle) {
        mAngle = (float) Math.toRadians(angle);
    }

    public double getAngle() {
        return Math.toDegrees(mAngle);
    }

    public void setRotation(float rotation) {
        mRotation = rotation;
    }

    public float getRotation() {
        return mRotation;
    }

    @Override
    public void setRotationCenter(Vector3 center) {
        // Components are reordered as (z, x, y) before use; for example, a center of (0, -1, 0)
        // becomes (0, 0, -1).
        mCenter = new Vector3(center.z, center.x, center.y);
        mOffsetMatrix = Quaternion.createFromRotationBetween(Vector3.Z, mCenter).toRotationMatrix();

        // Clone first, since Vector3.inverse negates in place and would otherwise corrupt mCenter.
        // The extra 180 degree turn about Z is applied only when mCenter points exactly along
        // negative Z, as in the (0, 0, -1) example.
        if (mCenter.clone().inverse().equals(Vector3.Z)) {
            mOffsetMatrix.rotate(Vector3.Axis.Z, 180.0F);
        }
    }

    public float getCenterTheta() {
        // Azimuth of mCenter in the XY plane, in degrees; for example, mCenter (0, 1, 0) gives
        // atan2(1, 0) = 90.
        return (float) Math.toDegrees(Math.atan2(mCenter.y, mCenter.x));
    }

    @Override
    public void initMaterial() {
        // Guarded so repeated calls never build a second material.
        if (!mInitMaterial) {
            mInitMaterial = true;

            Matrix4 matrix = new Matrix4();
            // Fixed 180 degree X rotation, captured by the shader below and sent as uMatrix on
            // every apply.
            matrix.rotate(Vector3.Axis.X, 180.0f);

            VertexShader vertexShader = new VertexShader(R.raw.simple_vertex_shader);
            FragmentShader fragmentShader = new CustomedFragmentShader(R.raw.simple_planar_logo_shader) {
                @Override
                public void applyParams() {
                    // Each call reads the current field values, so setAngle, setRotation,
                    // setShaderAlpha, setRotationCenter and the texture updates all show up on the
                    // next draw without rebuilding the material.
                    super.applyParams();

                    setUniform1f("uWidth", mWidth * 1F);
                    setUniform1f("uHeight", mHeight * 1F);
                    setUniform1f("uCircleWidth", mCircleWidth * 1F);
                    setUniform1f("uCircleHeight", mCircleHeight * 1F);
                    setUniform1f("uCircleRadius", mCircleRadius * 1F);
                    setUniform1f("uRotation", mRotation * 1F);
                    setUniform1f("uAngle", mAngle * 1F);

                    setUniformMatrix4fv("uMatrix", matrix.getFloatValues());
                    setUniformMatrix4fv("uPreMatrix", mPreMatrix.getFloatValues());
                    setUniformMatrix4fv("uPostMatrix", mPostMatrix.getFloatValues());

                    setUniform1f("uAlpha", mAlpha * 1F);
                    setUniform3fv("uCenter", new float[]{(float) mCenter.x, (float) mCenter.y, (float) mCenter.z});

                    setUniformMatrix4fv("uOffsetMatrix", mOffsetMatrix.getFloatValues());
                    setUniform1i("uTest", 0);
                    setUniform1f("uCenterTheta", getCenterTheta());
                    setUniform1i("uHorizontalMirrorImage", mHorizontalMirrorImage ? 1 : 0);
                }
            };

            Log.i(TAG, "mCircleWidth:" + mCircleWidth + " mCircleHeight:" + mCircleHeight + " mCircleRadius:" + mCircleRadius + " mAngle:" + mAngle);

            Material material = new Material(vertexShader, fragmentShader);

            vertexShader.setNeedsBuild(false);
            fragmentShader.setNeedsBuild(false);

            // A color influence of zero leaves the texture as the only color source.
            material.setColorInfluence(0);
            material.setColor(0);
            try {
                material.addTexture(mTexture);
            } catch (ATexture.TextureException e) {
                // A failed addTexture is only logged; the material is still attached, just without
                // the texture.
                Log.e(TAG, e.getMessage());
            }
            setMaterial(material);
        }
    }

    @Override
    public void initModel(RenderModel renderModel) {
        // Builds the grid only on the first call; the renderModel argument is not read.
        if (!mInitModel) {
            this.init();
            mInitModel = true;
        }
    }

    @Override
    public ATexture updateTexture(Context context, int resource) {
        int[] options = StickerFactory.getImageOptions(context, resource);
        // Half diagonal of the image; for a 200 by 100 image it is sqrt(100 * 100 + 50 * 50) =
        // sqrt(12500), about 111.8.
        float w = (float) Math.sqrt(options[0] / 2.0 * options[0] / 2.0 + options[1] / 2.0 * options[1] / 2.0);
        // The millisecond timestamp gives each texture its own name, so a replacement does not
        // reuse the previous one's name within the texture manager.
        Texture texture = new Texture("sticker_s_" + System.currentTimeMillis(), BitmapFactory.decodeResource(context.getResources(), resource));
        texture.shouldRecycle(true);
        // The size fields change immediately on the calling thread, while the texture swap waits
        // for the next render, so one frame may pair the new size with the old texture.
        mCircleRadius = w;
        mCircleWidth = options[0];
        mCircleHeight = options[1];
        updateTexture(texture);
        return texture;
    }

    @Override
    public ATexture updateTexture(String path) {
        int[] options = StickerFactory.getImageOptions(path);
        float w = (float) Math.sqrt(options[0] / 2.0 * options[0] / 2.0 + options[1] / 2.0 * options[1] / 2.0);
        Texture texture = new Texture("sticker_s_" + System.currentTimeMillis(), BitmapFactory.decodeFile(path));
        texture.shouldRecycle(true);
        mCircleRadius = w;
        mCircleWidth = options[0];
        mCircleHeight = options[1];
        updateTexture(texture);
        return texture;
    }

    @SuppressWarnings("WeakerAccess")
    public ATexture updateTexture(Bitmap bitmap) {
        int[] options = new int[]{bitmap.getWidth(), bitmap.getHeight()};
        float w = (float) Math.sqrt(options[0] / 2.0 * options[0] / 2.0 + options[1] / 2.0 * options[1] / 2.0);
        Texture texture = new Texture("sticker_s_" + System.currentTimeMillis(), bitmap);
        texture.shouldRecycle(true);
        mCircleRadius = w;
        mCircleWidth = options[0];
        mCircleHeight = options[1];
        updateTexture(texture);
        return texture;
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public ATexture updateTexture(ATexture texture, int circleWidth, int circleHeight) {
        // Same half-diagonal rule as the other overloads, but using the given sizes instead of the
        // texture's own dimensions.
        float radius = (float) Math.sqrt(circleWidth / 2.0 * circleWidth / 2.0 + circleHeight / 2.0 * circleHeight / 2.0);
        texture.shouldRecycle(true);
        mCircleRadius = radius;
        mCircleWidth = circleWidth;
        mCircleHeight = circleHeight;
        updateTexture(texture);
        return texture;
    }

    private void updateTexture(ATexture texture) {
        // Deferred so that the material change happens on the thread that calls render, not on the
        // caller's thread.
        internalOfferTask(new Runnable() {
            @Override
            public void run() {
                ATexture old = mTexture;
                // Detaches the current textures before the new one is added, so the material holds
                // only the new texture.
                clearTextures(getMaterial());
                try {
                    mTexture = texture;
                    getMaterial().addTexture(mTexture);
                } catch (ATexture.TextureException e) {
                    Log.e(TAG, e.getMessage());
                }

                // The old texture is marked recyclable and removed from the texture manager only
                // after the material no longer uses it.
                if (old != null) {
                    old.shouldRecycle(true);
                    TextureManager.getInstance().removeTexture(old);
                }
            }
        });
    }

    @Override
    public boolean isLogoMode() {
        return false;
    }

    /**
     * Left empty, so base-class calls to update vertices or UVs leave the grid built by init
     * unchanged.
     */
    @Override
    protected void updateVertices() {

    }

    @Override
    protected void updateUVs() {

    }


    private void performFrameTasks() {
        Runnable nextTask;
        do {
            // The lock covers only the poll; each task runs outside it, so a task, or another
            // thread, can queue more work without blocking. Work queued while draining runs in the
            // same pass, and an empty queue ends the loop at once.
            synchronized (mFrameTaskQueue) {
                nextTask = mFrameTaskQueue.poll();
            }
            if (nextTask == null) {
                break;
            }
            nextTask.run();
        } while (true);
    }

    private boolean internalOfferTask(Runnable runnable) {
        synchronized (mFrameTaskQueue) {
            return mFrameTaskQueue.offer(runnable);
        }
    }

    @Override
    public void render(Camera camera, Matrix4 vpMatrix, Matrix4 projMatrix, Matrix4 vMatrix, Material sceneMaterial) {
        // Pending texture swaps run before drawing, so this frame already uses the newest texture.
        performFrameTasks();
        super.render(camera, vpMatrix, projMatrix, vMatrix, sceneMaterial);
    }

    protected void init() {
        int i, j;

        int verticalSegments = mSegmentsW;
        int horizontalSegments = mSegmentsH;

        // The grid has (segments + 1) points along each side, and each cell becomes two triangles
        // of three indices.
        int numVertices = (verticalSegments + 1) * (horizontalSegments + 1);
        int numIndices = verticalSegments * horizontalSegments * 6;

        float[] vertices = new float[numVertices * 3];
        float[] textureCoords = mCreateTextureCoords ? new float[numVertices * 2] : null;
        float[] normals = new float[numVertices * 3];
        float[] colors = mCreateVertexColorBuffer ? new float[numVertices * 4] : null;
        int[] indices = new int[numIndices];

        int index = 0, indexUV = 0;
        for (i = 0; i <= verticalSegments; ++i) {
            for (j = 0; j <= horizontalSegments; ++j) {
                // i sweeps x from -mWidth/2 to +mWidth/2 and j sweeps the second coordinate from
                // -mHeight/2 to +mHeight/2, which centers the plane on the origin.
                float x = ((float) (i) / verticalSegments - .5f) * mWidth;
                float z = ((float) j / horizontalSegments - .5f) * mHeight;

                if (mUpAxis == Axis.X) {
                    vertices[index] = 0;
                    vertices[index + 1] = x;
                    vertices[index + 2] = z;
                } else if (mUpAxis == Axis.Y) {
                    vertices[index] = x;
                    vertices[index + 1] = 0;
                    vertices[index + 2] = z;
                } else if (mUpAxis == Axis.Z) {
                    vertices[index] = x;
                    vertices[index + 1] = z;
                    vertices[index + 2] = 0;
                }
                if (mCreateTextureCoords) {
                    // Both coordinates are reversed, so vertex (0, 0) samples texture coordinate
                    // (1, 1) and the last vertex samples (0, 0).
                    textureCoords[indexUV++] = 1 - (i / (float) verticalSegments);
                    textureCoords[indexUV++] = 1 - (j / (float) horizontalSegments);
                }
                // Each normal is the unit vector along the up axis, the same for every vertex
                // because the plane is flat.
                normals[index] = mUpAxis == Axis.X ? 1 : 0;
                normals[index + 1] = mUpAxis == Axis.Y ? 1 : 0;
                normals[index + 2] = mUpAxis == Axis.Z ? 1 : 0;
                index += 3;
            }
        }
        // build the index list
        index = 0;
        int topRowOffset, bottomRowOffset;
        // Vertices were stored with j varying fastest, so index i * offset + j addresses grid
        // point (i, j). With offset 51, cell (0, 0) yields triangles (51, 52, 0) and (52, 1, 0).
        int offset = horizontalSegments + 1; // per row

        for (i = 0; i < verticalSegments; ++i) {
            topRowOffset = (i * offset);
            bottomRowOffset = (i + 1) * offset;

            for (j = 0; j < horizontalSegments; ++j) {
                if (mUpAxis == Axis.X || mUpAxis == Axis.Z) {
                    indices[index++] = (bottomRowOffset + j);
                    indices[index++] = bottomRowOffset + j + 1;
                    indices[index++] = (topRowOffset + j);
                    indices[index++] = bottomRowOffset + j + 1;
                    indices[index++] = (topRowOffset + j + 1);
                    indices[index++] = (topRowOffset + j);
                } else {
                    indices[index++] = (bottomRowOffset + j);
                    indices[index++] = (topRowOffset + j);
                    indices[index++] = bottomRowOffset + j + 1;
                    indices[index++] = bottomRowOffset + j + 1;
                    indices[index++] = (topRowOffset + j);
                    indices[index++] = (topRowOffset + j + 1);
                }
            }
        }

        if (mCreateVertexColorBuffer) {
            // Every vertex gets opaque white, which is used only on the debug path.
            for (i = 0; i < numVertices * 4; i += 4) {
                colors[i] = 1.0f;
                colors[i + 1] = 1.0f;
                colors[i + 2] = 1.0f;
                colors[i + 3] = 1.0f;
            }
        }

        setData(vertices, normals, textureCoords, colors, indices, true);
    }
}
