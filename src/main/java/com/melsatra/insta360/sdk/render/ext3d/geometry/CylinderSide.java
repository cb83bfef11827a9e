/*
 * Builds an open cylinder wall, or an arc of one, as a flat list of unshared triangles and hands
 * it to setData. The constructors store the shape settings and call init once. init walks the arc
 * in equal angle steps and writes six vertices per step, with matching UVs, sequential indices,
 * radial normals and optional white colors. The DEBUG branch runs before init and switches to a
 * white line-strip wireframe with no UVs, so those overrides decide which buffers get built.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import com.melsatra.insta360.sdk.render.ext3d.ExtObject3D;
import android.opengl.GLES20;
import android.util.Log;

import org.rajawali3d.Object3D;

public class CylinderSide extends ExtObject3D {

    private float mRadius;
    private int mSegmentsW;
    private float mHeight;
    /**
     * Fraction of a full turn the wall covers: 1 gives a closed tube, 0.5 a half tube.
     */
    private float mAnglePercent;
    private boolean mCreateVertexColorBuffer;
    private boolean mCreateTextureCoords;

    /**
     * Defaults to texture coordinates on, no color buffer and VBOs on.
     */
    public CylinderSide(float radius, int segmentsW, float height, float useAnglePercent) {
        this(radius, segmentsW, height, useAnglePercent, true, false, true);
    }

    public CylinderSide(float radius, int segmentsW, float height, float useAnglePercent, boolean createTextureCoords,
                        boolean createVertexColorBuffer,
                        boolean createVBOs) {
        mRadius = radius;
        mSegmentsW = segmentsW;
        mHeight = height;
        mAnglePercent = useAnglePercent;
        mCreateTextureCoords = createTextureCoords;
        mCreateVertexColorBuffer = createVertexColorBuffer;
        if (DEBUG) {
            mDrawingMode = GLES20.GL_LINE_STRIP;
            mCreateTextureCoords = false;
            mCreateVertexColorBuffer = true;
            setTransparent(false);
            setColor(0xffffff);
        }
        init(createVBOs);
    }

    protected void init(boolean createVBOs) {

        int twoTriangle = 2 * 3;
        int triangleCoordinate = 3;
        int trianglePerSquare = 2;

        // Step in degrees: 0.5 of a turn over 4 segments gives 2 * 180 * 0.5 / 4 = 45°.
        float angleIncrement = 2 * 180 * mAnglePercent / mSegmentsW;
        float angleStart = 0;
        int vCount = mSegmentsW * twoTriangle * trianglePerSquare;
        float vertices[] = new float[vCount * triangleCoordinate];
        float textureCoords[] = new float[vCount * 2];
        int indices[] = new int[vCount];
        Log.i("eeeeeee", "vCount:" + vCount);

        int count = 0;
        int indCount = 0;
        int uvCount = 0;

        float halfHeight = mHeight / 2;
        int singleUVSize = 1;
        // Half a step of margin stops the loop when float drift leaves the angle just below the end (for example
        // 179.99998 against 180), which would otherwise add a segment. mSegmentsW must be above 0,
        // and a percent of 0 or below emits nothing.
        while (angleStart + angleIncrement / 2 < 360 * mAnglePercent) {
            // Positions use x = -r·sin(a) and z = -r·cos(a), so angle 0 sits at (0, y, -r) and 90°
            // at (-r, y, 0).
            double angleStartInRadians = Math.toRadians(angleStart);
            angleStart += angleIncrement;
            double angleEndInRadians = Math.toRadians(angleStart);

            // First triangle: bottom at the start angle, top at the end angle, top at the start
            // angle.
            vertices[count++] = (float) (-mRadius * Math.sin(angleStartInRadians));
            vertices[count++] = -halfHeight;
            vertices[count++] = (float) (-mRadius * Math.cos(angleStartInRadians));

            // U is the angle as a share of the covered arc, so it runs 0 to 1 across the arc
            // whatever the percent; with 0.5 and 4 segments the last end angle gives π / π = 1. V
            // is 1 on the bottom edge and 0 on the top.
            textureCoords[uvCount++] =
                    (float) (angleStartInRadians / (2 * Math.PI * mAnglePercent));
            textureCoords[uvCount++] = singleUVSize;

            vertices[count++] = (float) (-mRadius * Math.sin(angleEndInRadians));
            vertices[count++] = halfHeight;
            vertices[count++] = (float) (-mRadius * Math.cos(angleEndInRadians));

            textureCoords[uvCount++] =
                    (float) (angleEndInRadians / (2 * Math.PI * mAnglePercent));
            textureCoords[uvCount++] = 0;

            vertices[count++] = (float) (-mRadius * Math.sin(angleStartInRadians));
            vertices[count++] = halfHeight;
            vertices[count++] = (float) (-mRadius * Math.cos(angleStartInRadians));

            textureCoords[uvCount++] =
                    (float) (angleStartInRadians / (2 * Math.PI * mAnglePercent));
            textureCoords[uvCount++] = 0;

            // Second triangle: bottom start, bottom end, top end; with the first it closes the
            // quad between the two angles.
            vertices[count++] = (float) (-mRadius * Math.sin(angleStartInRadians));
            vertices[count++] = -halfHeight;
            vertices[count++] = (float) (-mRadius * Math.cos(angleStartInRadians));

            textureCoords[uvCount++] =
                    (float) (angleStartInRadians / (2 * Math.PI * mAnglePercent));
            textureCoords[uvCount++] = 1;

            vertices[count++] = (float) (-mRadius * Math.sin(angleEndInRadians));
            vertices[count++] = -halfHeight;
            vertices[count++] = (float) (-mRadius * Math.cos(angleEndInRadians));

            textureCoords[uvCount++] = (float) (angleEndInRadians  / (2 * Math.PI *
                    mAnglePercent));
            textureCoords[uvCount++] = 1;

            vertices[count++] = (float) (-mRadius * Math.sin(angleEndInRadians));
            vertices[count++] = halfHeight;
            vertices[count++] = (float) (-mRadius * Math.cos(angleEndInRadians));

            textureCoords[uvCount++] = (float) (angleEndInRadians / (2 * Math.PI *
                    mAnglePercent));
            textureCoords[uvCount++] = 0;

            // The array index is fixed before the increment, so each slot gets its own position
            // and indices run 0, 1, 2 … with every emitted vertex used once.
            indices[indCount] = indCount++;
            indices[indCount] = indCount++;
            indices[indCount] = indCount++;
            indices[indCount] = indCount++;
            indices[indCount] = indCount++;
            indices[indCount] = indCount++;
        }
        Log.i("eeeeeee", "indCount:" + indCount + " ,count" + count);

        // Normals copy x and z and zero y, so each points straight out from the axis with a length
        // equal to the radius rather than 1.
        float normals[] = new float[vertices.length];
        for (int i = 0; i < vertices.length; i++) {
            if (i % 3 == 1) {
                normals[i] = 0;
                continue;
            }
            normals[i] = vertices[i];
        }

        float colors[] = null;
        // Opaque white, four floats per vertex.
        if (mCreateVertexColorBuffer) {
            int vertCount = vCount * 4;
            colors = new float[vertCount];
            for (int i = 0; i < vertCount; i += 4) {
                colors[i] = 1.0f;
                colors[i + 1] = 1.0f;
                colors[i + 2] = 1.0f;
                colors[i + 3] = 1.0f;
            }
        }

        // UVs are passed as null when disabled, which DEBUG always forces.
        setData(vertices, normals, mCreateTextureCoords ? textureCoords : null, colors, indices,
                createVBOs);
    }
}
