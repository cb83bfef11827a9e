package com.melsatra.insta360.sdk.render.util;

import java.util.Map;
import java.util.WeakHashMap;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.math.Matrix4;

/**
 * The texture matrix of each texture: the transform from a model's UVs to the texture's own
 * coordinates (a video frame's transform, a flip). It is the identity unless set.
 */
public class TextureMatrices {

    private static final Map<ATexture, Matrix4> sMatrices = new WeakHashMap<>();

    public static synchronized Matrix4 get(ATexture texture) {
        Matrix4 matrix = sMatrices.get(texture);
        if (matrix == null) {
            matrix = new Matrix4();
            sMatrices.put(texture, matrix);
        }
        return matrix;
    }

    public static synchronized void set(ATexture texture, Matrix4 matrix) {
        sMatrices.put(texture, matrix);
    }
}
