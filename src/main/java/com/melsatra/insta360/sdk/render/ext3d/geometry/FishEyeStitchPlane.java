/*
 * Builds a flat grid mesh whose width is twice its height, and fills two texture coordinate sets
 * that map each grid point to a pixel in one of two fisheye lens images. Grid columns and rows are
 * treated as azimuth and polar angles on a sphere. Each resulting direction is rotated by the pre
 * matrix, the post matrix, a per-lens matrix and the lens orientation, then projected through the
 * lens model onto its image circle. The constructor runs init once to build positions, normals,
 * indices and both UV sets. After that, updateUVs regenerates both UV sets and writes them into
 * the existing buffers, and updateLens marks them dirty when the mode changes.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import com.melsatra.insta360.sdk.render.ext3d.ExtObject3D;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

public class FishEyeStitchPlane extends ExtObject3D {

    private final float PI = 3.1415927F;
    /**
     * Pre and post matrices are applied to every sphere direction in createUV; replacing them
     * through the setters affects only UVs computed afterwards.
     */
    private Matrix4 mPreMatrix;
    private Matrix4 mPostMatrix;
    private FishEyeMode mFishEyeMode;
    protected float mWidth;
    protected float mHeight;
    protected int mSegmentsW;
    protected int mSegmentsH;
    private Vector3.Axis mUpAxis;
    private boolean mCreateTextureCoords;
    private boolean mCreateVertexColorBuffer;
    protected int mNumTextureTiles;

    /**
     * Width is fixed at twice the height, matching the 2π by π angle ranges used in createUV. All
     * fields must be assigned before init runs, since init reads them. The DEBUG branch turns off
     * texture coordinates and turns on a vertex color buffer.
     */
    public FishEyeStitchPlane(FishEyeMode fishEyeMode, float height, int segmentsW, int segmentsH, Vector3.Axis upAxis, boolean createTextureCoords, boolean createVertexColorBuffer, int numTextureTiles, Matrix4 preMatrix, Matrix4 postMatrix) {
        this.mPreMatrix = preMatrix;
        this.mPostMatrix = postMatrix;
        this.mFishEyeMode = fishEyeMode;
        this.mWidth = 2.0F * height;
        this.mHeight = height;
        this.mSegmentsW = segmentsW;
        this.mSegmentsH = segmentsH;
        this.mUpAxis = upAxis;
        this.mCreateTextureCoords = createTextureCoords;
        this.mCreateVertexColorBuffer = createVertexColorBuffer;
        this.mNumTextureTiles = numTextureTiles;
        if (DEBUG) {
            this.mDrawingMode = 3;
            this.mCreateTextureCoords = false;
            this.mCreateVertexColorBuffer = true;
            setTransparent(false);
            setColor(16777215);
        }

        this.init();
    }

    /**
     * Defaults to a Z up axis, texture coordinates on, no vertex colors and one texture tile.
     */
    public FishEyeStitchPlane(FishEyeMode fishEyeMode, float height, int segmentsW, int segmentsH, Matrix4 preMatrix, Matrix4 postMatrix) {
        this(fishEyeMode, height, segmentsW, segmentsH, Vector3.Axis.Z, true, false, 1, preMatrix, postMatrix);
    }

    /**
     * Does not mark the UVs dirty, so the new matrix is used only at the next UV rebuild.
     */
    public void setPreMatrix(Matrix4 preMatrix) {
        this.mPreMatrix = preMatrix;
    }

    public void setPostMatrix(Matrix4 postMatrix) {
        this.mPostMatrix = postMatrix;
    }

    /**
     * The mode is replaced only when both the current and the new mode are non-null and differ. A
     * null argument is ignored, and a null current mode is never replaced here.
     */
    public void updateLens(FishEyeMode fishEyeMode) {
        if (this.mFishEyeMode != null && fishEyeMode != null && !this.mFishEyeMode.equals(fishEyeMode)) {
            this.mFishEyeMode = fishEyeMode;
            this.setUVsDirty(true);
        }
    }

    private void init() {
        // Example: segmentsW 4 and segmentsH 2 give 5 × 3 = 15 vertices, 45 position floats and 4
        // × 2 × 6 = 48 indices, two triangles per cell.
        int vertexCount = (this.mSegmentsW + 1) * (this.mSegmentsH + 1);
        float[] vertices = new float[vertexCount * 3];
        float[] normals = new float[vertexCount * 3];
        int[] indices = new int[this.mSegmentsW * this.mSegmentsH * 6];
        int vertexOffset = 0;

        int column;
        int row;
        // Vertices are stored column-major, so vertex index = column × (segmentsH + 1) + row; the
        // index loop and createUV both rely on this order.
        for (column = 0; column <= this.mSegmentsW; ++column) {
            for (row = 0; row <= this.mSegmentsH; ++row) {
                // u runs from -width/2 at column 0 to +width/2 at the last column; v does the same
                // over the height by row.
                float u = ((float) column / (float) this.mSegmentsW - 0.5F) * this.mWidth;
                float v = ((float) row / (float) this.mSegmentsH - 0.5F) * this.mHeight;
                // An up axis other than X, Y or Z leaves the position at zero.
                if (this.mUpAxis == Vector3.Axis.X) {
                    vertices[vertexOffset] = 0.0F;
                    vertices[vertexOffset + 1] = u;
                    vertices[vertexOffset + 2] = v;
                } else if (this.mUpAxis == Vector3.Axis.Y) {
                    vertices[vertexOffset] = u;
                    vertices[vertexOffset + 1] = 0.0F;
                    vertices[vertexOffset + 2] = v;
                } else if (this.mUpAxis == Vector3.Axis.Z) {
                    vertices[vertexOffset] = u;
                    vertices[vertexOffset + 1] = v;
                    vertices[vertexOffset + 2] = 0.0F;
                }

                // The normal is the unit vector along the up axis, the same for every vertex.
                normals[vertexOffset] = this.mUpAxis == Vector3.Axis.X ? 1.0F : 0.0F;
                normals[vertexOffset + 1] = this.mUpAxis == Vector3.Axis.Y ? 1.0F : 0.0F;
                normals[vertexOffset + 2] = this.mUpAxis == Vector3.Axis.Z ? 1.0F : 0.0F;
                vertexOffset += 3;
            }
        }

        float[] textureCoords = null;
        float[] textureCoords2 = null;
        // createUVs reads mFishEyeMode here, so the mode must be non-null when texture coordinates
        // are created.
        if (this.mCreateTextureCoords) {
            textureCoords = new float[vertexCount * 2];
            textureCoords2 = new float[vertexCount * 2];
            this.createUVs(textureCoords, textureCoords2);
        }

        // Example with segmentsH 2: stride 3, and the cell at column 1, row 0 uses topLeft 3,
        // bottomLeft 4, topRight 6 and bottomRight 7.
        int stride = this.mSegmentsH + 1;
        int indexOffset = 0;

        for (column = 0; column < this.mSegmentsW; ++column) {
            for (row = 0; row < this.mSegmentsH; ++row) {
                int topLeft = column * stride + row;
                int bottomLeft = topLeft + 1;
                int topRight = (column + 1) * stride + row;
                int bottomRight = topRight + 1;
                // winding order depends on the up axis
                if (this.mUpAxis != Vector3.Axis.X && this.mUpAxis != Vector3.Axis.Z) {
                    indices[indexOffset++] = topRight;
                    indices[indexOffset++] = topLeft;
                    indices[indexOffset++] = bottomRight;
                    indices[indexOffset++] = bottomRight;
                    indices[indexOffset++] = topLeft;
                    indices[indexOffset++] = bottomLeft;
                } else {
                    indices[indexOffset++] = topRight;
                    indices[indexOffset++] = bottomRight;
                    indices[indexOffset++] = topLeft;
                    indices[indexOffset++] = bottomRight;
                    indices[indexOffset++] = bottomLeft;
                    indices[indexOffset++] = topLeft;
                }
            }
        }

        // Every vertex gets opaque white RGBA.
        float[] colors = null;
        if (this.mCreateVertexColorBuffer) {
            colors = new float[vertexCount * 4];

            for (int i = 0; i < colors.length; i += 4) {
                colors[i] = 1.0F;
                colors[i + 1] = 1.0F;
                colors[i + 2] = 1.0F;
                colors[i + 3] = 1.0F;
            }
        }

        this.setData(vertices, normals, textureCoords, textureCoords2, colors, indices, true);
    }

    /**
     * Array sizes match the texture coordinate arrays built in init, two floats per vertex; it
     * returns fresh arrays ordered first set, then second set.
     */
    public float[][] createBuffer() {
        int size = (this.mSegmentsH + 1) * (this.mSegmentsW + 1) * 2;
        float[] uvs = new float[size];
        float[] uvs2 = new float[size];
        this.createUVs(uvs, uvs2);
        return new float[][]{uvs, uvs2};
    }

    @Override
    protected void updateUVs() {
        float[][] buffers = this.createBuffer();
        // Overwrites the existing texture coordinate buffers in place rather than rebuilding the
        // mesh.
        this.updateGeometry(buffers[0], buffers[1]);
    }

    private void createUVs(float[] uvs, float[] uvs2) {
        // The lens at index 1 fills the first UV set with an identity matrix, and the lens at
        // index 0 fills the second set.
        IFishEyeLens firstLens = this.mFishEyeMode.getLens(1);
        Matrix4 firstMatrix = new Matrix4();
        this.createUV(firstMatrix, firstLens, uvs);
        IFishEyeLens secondLens = this.mFishEyeMode.getLens(0);
        Matrix4 secondMatrix = new Matrix4();
        // the second lens faces the opposite direction
        secondMatrix.rotate(Vector3.Axis.Z, 180.0D);
        this.createUV(secondMatrix, secondLens, uvs2);
    }

    public void updateGeometry(float[] uvs, float[] uvs2) {
        // Each array is copied into a new direct buffer in native byte order, 4 bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(uvs.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(uvs);
        this.mGeometry.changeBufferData(this.mGeometry.getTexCoordBufferInfo(), buffer, 0);
        FloatBuffer buffer2 = ByteBuffer.allocateDirect(uvs2.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer2.put(uvs2);
        this.mGeometry.changeBufferData(getTexCoordBufferInfo2(), buffer2, 0);
    }

    private void createUV(Matrix4 matrix, IFishEyeLens lens, float[] uvs) {
        // orientation of the lens
        Matrix4 lensMatrix = new Matrix4();
        // Starts with a -90 degree turn about Y, then applies the negated pitch, yaw and roll of
        // the lens in that order.
        lensMatrix.rotate(Vector3.Y, -90.0D);
        lensMatrix.rotate(Vector3.Y, (double) (-lens.getPitchAngle()));
        lensMatrix.rotate(Vector3.Z, (double) (-lens.getYawAngle()));
        lensMatrix.rotate(Vector3.X, (double) (-lens.getRollAngle()));
        int offset = 0;

        for (int column = 0; column <= this.mSegmentsW; ++column) {
            for (int row = 0; row <= this.mSegmentsH; ++row) {
                // polar runs from 0 at row 0 to π at the last row, so z goes from -1 up to +1.
                // azimuth runs backwards, from 2π at column 0 to 0 at the last column.
                double polar = (double) row / (double) this.mSegmentsH * 3.1415927410125732D;
                double z = -Math.cos(polar);
                double sinPolar = Math.sin(polar);
                double azimuth = (1.0D - (double) column / (double) this.mSegmentsW) * 6.2831854820251465D;
                Vector3 direction = new Vector3(Math.cos(azimuth) * sinPolar, sinPolar * Math.sin(azimuth), z);
                // The rotation order is pre, post, per-lens matrix, then lens orientation, and
                // each call rotates the same vector in place.
                this.mPreMatrix.rotateVector(direction);
                this.mPostMatrix.rotateVector(direction);
                matrix.rotateVector(direction);
                lensMatrix.rotateVector(direction);
                // angle is the off-axis angle from +z in radians, 0 to π from atan2. It is then
                // capped by min with a bound from the blend width: for example, blendWidth 10
                // gives (10 + 180)/2 + 10 = 105.
                double angle = Math.min(Math.atan2(Math.sqrt(direction.x * direction.x + direction.y * direction.y), direction.z),
                        (lens.getBlendWidth() + 180.0F) / 2.0F + 10.0F);
                // angleAround is the direction's bearing around the optical axis, used to place
                // the point on the image circle.
                double angleAround = Math.atan2(direction.y, direction.x);
                // project the angle from the optical axis onto the fisheye image circle
                double radius = lens.map(angle / 3.141592653589793D * 180.0D) / lens.map((double) (lens.getFieldOfView() / 2)) * lens.getCenterR();
                double x = Math.cos(angleAround) * radius + (double) lens.getCenterX();
                double y = radius * Math.sin(angleAround) + (double) lens.getCenterY();
                // Pixel coordinates are divided by the source image size to get normalized texture
                // coordinates.
                uvs[offset++] = (float) x / lens.getOriginWidth();
                uvs[offset++] = (float) y / lens.getOriginHeight();
            }
        }

    }

    /**
     * Always twice the height given at construction.
     */
    public float getWidth() {
        return this.mWidth;
    }

    public float getHeight() {
        return this.mHeight;
    }
}
