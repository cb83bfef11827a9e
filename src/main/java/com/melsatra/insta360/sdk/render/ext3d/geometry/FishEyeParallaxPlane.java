/*
 * Builds a flat grid mesh, twice as wide as it is tall, whose texture coordinates unwrap one
 * fisheye lens image into a full-sphere panorama. Each grid column picks an azimuth and each row a
 * polar angle; that direction is turned by the lens pose and projected into the lens image circle.
 * The constructor builds every buffer once through init. updateLens reruns init in update mode,
 * which re-uploads only the vertex and texture-coordinate buffers, and only when a different lens
 * is supplied. A debug flag switches the mesh to a white line-strip wireframe without texture
 * coordinates.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import com.melsatra.insta360.sdk.render.ext3d.ExtObject3D;
import android.opengl.GLES20;

import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.math.vector.Vector3.Axis;

/**
 * A plane whose texture coordinates are mapped from a single fisheye lens.
 */
public class FishEyeParallaxPlane extends ExtObject3D {

    private final float PI = (float) Math.PI;
    /**
     * Supplies pose angles, image-circle centre and radius, field of view and the angle mapping.
     * init dereferences it while logging, so it must be non-null at construction.
     */
    private IFishEyeLens mLens;
    protected float mWidth;
    protected float mHeight;
    protected int mSegmentsW;
    protected int mSegmentsH;
    private Axis mUpAxis;

    private boolean mCreateTextureCoords;
    private boolean mCreateVertexColorBuffer;
    protected int mNumTextureTiles;

    public FishEyeParallaxPlane(IFishEyeLens lens, float height, int segmentsW, int segmentsH, Axis upAxis, boolean createTextureCoords,
                                boolean createVertexColorBuffer, int numTextureTiles, boolean enableDepthTest) {
        this.mLens = lens;
        // Width is fixed at twice the height, matching the 2π azimuth range across columns against
        // the π polar range down rows.
        this.mWidth = 2 * height;
        this.mHeight = height;
        this.mSegmentsW = segmentsW;
        this.mSegmentsH = segmentsH;
        this.mUpAxis = upAxis;
        mCreateTextureCoords = createTextureCoords;
        mCreateVertexColorBuffer = createVertexColorBuffer;
        mNumTextureTiles = numTextureTiles;

        // In debug builds texture coordinates are switched off, so a later updateLens re-uploads
        // vertex positions only.
        if (DEBUG) {
            this.mDrawingMode = GLES20.GL_LINE_STRIP;
            mCreateTextureCoords = false;
            mCreateVertexColorBuffer = true;
            setTransparent(false);
            setColor(0xffffff);
        }

        init(false);
    }

    public FishEyeParallaxPlane(IFishEyeLens lens, float height, int segmentsW, int segmentsH) {
        // Defaults: the grid lies in the XY plane with +Z normals, and texture coordinates and
        // white vertex colours are generated.
        this(lens, height, segmentsW, segmentsH, Axis.Z, true, true, 1, false);
    }

    public void updateLens(IFishEyeLens lens) {
        // Null lenses and a lens equal to the current one are ignored, so repeated calls with the
        // same lens rebuild nothing. A null current lens blocks every update.
        if (this.mLens != null && lens != null && !this.mLens.equals(lens)) {
            this.mLens = lens;
            // Update mode overwrites the existing GPU buffers instead of calling setData again.
            // Normals, colours and indices are left as they are because the grid size has not
            // changed.
            init(true);
        }
    }

    private void init(boolean fromUpdate) {
        // Vertices are stored column by column: vertex (i, j) sits at j + i*(mSegmentsH+1), so
        // with 4×2 segments vertex (1, 2) is index 5. The texture loop writes in the same i-then-j
        // order, so textureOffset always equals offset*2.
        int numVertices = (mSegmentsW + 1) * (mSegmentsH + 1);
        int i, j;

        float[] vertices = new float[numVertices * 3];
        float[] textureCoords = mCreateTextureCoords ? new float[numVertices * 2] : null;
        float[] normals = new float[numVertices * 3];
        float[] colors = mCreateVertexColorBuffer ? new float[numVertices * 4] : null;
        int[] indices = new int[(mSegmentsW) * (mSegmentsH) * 6];

        int offset, textureOffset;
        offset = textureOffset = 0;

        Insta360Log.i("FishEyeStitchPlane", "lens=" + mLens.toString() + ";" + mUpAxis);

        for (i = 0; i <= mSegmentsW; ++i) {
            for (j = 0; j <= mSegmentsH; ++j) {
                float u = (float) i / mSegmentsW;
                float v = (float) j / mSegmentsH;
                offset = j + i * (mSegmentsH + 1);

                // Centres the grid on the origin. With height 1 (width 2) and 4 width segments,
                // column 1 gives u=0.25 and x=(0.25-0.5)*2=-0.5.
                float x = (u - .5f) * mWidth;
                float y = (v - .5f) * mHeight;

                // The grid lies in the plane perpendicular to mUpAxis. For X and Y the horizontal
                // value goes to the second or first component and the vertical value to Z.
                if (mUpAxis == Axis.X) {
                    vertices[offset * 3] = 0;
                    vertices[offset * 3 + 1] = x;
                    vertices[offset * 3 + 2] = y;
                } else if (mUpAxis == Axis.Y) {
                    vertices[offset * 3] = x;
                    vertices[offset * 3 + 1] = 0;
                    vertices[offset * 3 + 2] = y;
                } else if (mUpAxis == Axis.Z) {
                    vertices[offset * 3] = x;
                    vertices[offset * 3 + 1] = y;
                    vertices[offset * 3 + 2] = 0;
                }

                if (mCreateTextureCoords) {
                    // Nav Matrix
                    Matrix4 navMatrix = new Matrix4();
                    // Lens pose: a fixed -90° turn about Y, then the negated pitch, yaw and roll,
                    // composed in that order.
                    navMatrix.rotate(Vector3.Y, -90);
                    navMatrix.rotate(Vector3.Y, -mLens.getPitchAngle());
                    navMatrix.rotate(Vector3.Z, -mLens.getYawAngle());
                    navMatrix.rotate(Vector3.X, -mLens.getRollAngle());

                    // Sphere Coordinate
                    double theta = (double) j / mSegmentsH * PI;
                    // Row j sweeps the polar angle from 0 to π and column i sweeps the azimuth
                    // from 2π down to 0. Before rotation, every column of the first row maps to
                    // the same direction (0,0,-1).
                    double phi = (1.0 - (double) i / mSegmentsW) * (PI * 2);
                    double z0 = -Math.cos(theta);
                    double x0 = Math.sin(theta) * Math.cos(phi);
                    double y0 = Math.sin(theta) * Math.sin(phi);
                    Vector3 spherePoint = new Vector3(x0, y0, z0);
                    navMatrix.rotateVector(spherePoint);

                    // Sphere Coordinate -> Texture Coordinate
                    double lambda = Math.atan2(Math.sqrt(spherePoint.x * spherePoint.x +
                            spherePoint.y * spherePoint.y), spherePoint.z);
                    double fi = Math.atan2(spherePoint.y, spherePoint.x);
                    // The mapped angle is scaled so that half the field of view lands exactly on
                    // the image-circle radius getCenterR. It is then offset by the circle centre
                    // and divided by the source image size to give texture coordinates.
                    double rLambda = mLens.map(lambda / Math.PI * 180) / mLens.map(mLens.getFieldOfView() / 2) * mLens.getCenterR();
                    double xLambda = rLambda * Math.cos(fi);
                    double yLambda = rLambda * Math.sin(fi);
                    double x1 = xLambda + mLens.getCenterX();
                    double y1 = yLambda + mLens.getCenterY();
                    float xw = (float) x1 / mLens.getOriginWidth();
                    float yw = (float) y1 / mLens.getOriginHeight();

                    textureCoords[textureOffset++] = xw;
                    textureCoords[textureOffset++] = yw;
                }

                // Every normal is the unit vector along the up axis, since the grid is flat.
                normals[offset * 3] = (mUpAxis == Axis.X) ? 1 : 0;
                normals[offset * 3 + 1] = (mUpAxis == Axis.Y) ? 1 : 0;
                normals[offset * 3 + 2] = (mUpAxis == Axis.Z) ? 1 : 0;
            }
        }

        offset = 0;

        for (i = 0; i < mSegmentsW; ++i) {
            for (j = 0; j < mSegmentsH; ++j) {
                int i1 = i * (mSegmentsH + 1) + j;
                int i2 = i * (mSegmentsH + 1) + j + 1;
                int i3 = (i + 1) * (mSegmentsH + 1) + j;
                int i4 = (i + 1) * (mSegmentsH + 1) + j + 1;

                // Each cell splits into two triangles over its corners i1=(i,j), i2=(i,j+1),
                // i3=(i+1,j) and i4=(i+1,j+1). The Y-axis plane uses the reverse winding of the X
                // and Z cases.
                if (mUpAxis == Axis.X || mUpAxis == Axis.Z) {
                    indices[offset++] = i3;
                    indices[offset++] = i4;
                    indices[offset++] = i1;

                    indices[offset++] = i4;
                    indices[offset++] = i2;
                    indices[offset++] = i1;
                } else {
                    indices[offset++] = i3;
                    indices[offset++] = i1;
                    indices[offset++] = i4;

                    indices[offset++] = i4;
                    indices[offset++] = i1;
                    indices[offset++] = i2;
                }

            }
        }

        if (mCreateVertexColorBuffer) {
            int bufferSize = numVertices * 4;
            for (i = 0; i < bufferSize; i += 4) {
                colors[i] = 1.0f;
                colors[i + 1] = 1.0f;
                colors[i + 2] = 1.0f;
                colors[i + 3] = 1.0f;
            }
        }

        if (fromUpdate) {
            if (mCreateTextureCoords) {
                // Direct, native-order buffers of 4 bytes per float. Each replaces its buffer's
                // contents from offset 0, which fits because the vertex count is unchanged.
                FloatBuffer uvBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                uvBuffer.put(textureCoords);
                mGeometry.changeBufferData(mGeometry.getTexCoordBufferInfo(), uvBuffer, 0);
            }
            FloatBuffer fBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            fBuffer.put(vertices);
            mGeometry.changeBufferData(mGeometry.getVertexBufferInfo(), fBuffer, 0);
        } else {
            setData(vertices, normals, textureCoords, colors, indices, true);
        }
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }
}
