/*
 * Builds stickers for a sphere or a plane from a drawable resource, an image file or a ready
 * texture, and also builds the serializable StickerInfo records that describe one. Each full
 * builder reads the image size with a bounds-only decode and takes half the image diagonal as the
 * circle radius. It decodes the pixels into a texture whose name carries the current time in
 * milliseconds, picks the logo or ordinary model class by logoMode, then sets rotation center,
 * transparency and blending. The shorter overloads only fill in defaults before delegating: center
 * Vector3.NEG_Y, rotation 0, alpha 1 and, for planes, width 4 and height 2.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;
import android.text.TextUtils;
import android.util.Log;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.io.File;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;

public class StickerFactory {

    private static final String TAG = StickerFactory.class.getSimpleName();

    /**
     * inJustDecodeBounds makes BitmapFactory fill only outWidth and outHeight without allocating
     * pixels; both overloads return {width, height}.
     */
    public static int[] getImageOptions(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    public static int[] getImageOptions(String file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Resource-based StickerInfo overloads, mirrored by the file-based ones below. A missing alpha
     * becomes 1, and a missing center becomes the shared Vector3.NEG_Y instance, which StickerInfo
     * stores by reference.
     */
    public static StickerInfo createStickerInfo(int resId, int angle, Vector3 center, int rotation, boolean logoMode) {
        return createStickerInfo(resId, angle, center, rotation, 1F, logoMode);
    }

    public static StickerInfo createStickerInfo(int resId, int angle, int rotation, boolean logoMode) {
        return createStickerInfo(resId, angle, Vector3.NEG_Y, rotation, logoMode);
    }

    public static StickerInfo createStickerInfo(int resId, int angle, Vector3 center, int rotation, float alpha, boolean logoMode) {
        return new StickerInfo(resId, angle, center, rotation, alpha, logoMode);
    }

    public static StickerInfo createStickerInfo(int resId, int angle, int rotation, float alpha, boolean logoMode) {
        return createStickerInfo(resId, angle, Vector3.NEG_Y, rotation, alpha, logoMode);
    }

    public static StickerInfo createStickerInfo(String file, int angle, Vector3 center, int rotation, boolean logoMode) {
        return createStickerInfo(file, angle, center, rotation, 1F, logoMode);
    }

    public static StickerInfo createStickerInfo(String file, int angle, int rotation, boolean logoMode) {
        return createStickerInfo(file, angle, Vector3.NEG_Y, rotation, logoMode);
    }

    public static StickerInfo createStickerInfo(String file, int angle, Vector3 center, int rotation, float alpha, boolean logoMode) {
        return new StickerInfo(file, angle, center, rotation, alpha, logoMode);
    }

    public static StickerInfo createStickerInfo(String file, int angle, int rotation, float alpha, boolean logoMode) {
        return createStickerInfo(file, angle, Vector3.NEG_Y, rotation, alpha, logoMode);
    }

    /**
     * resId -1 is the same "no resource" marker that StickerInfo uses as its default, and here it
     * is rejected before any decoding.
     */
    public static ISticker createSphericalSticker(Context context, String identify, int resId, double angle, Vector3 center, float rotation, float alpha, boolean logoMode) {
        Log.i("StickerFactory", "resId:" + resId);
        if (resId == -1) {
            throw new RuntimeException("the resId is null!!!");
        }

        int[] options = getImageOptions(context, resId);
        int imageWidth = options[0];
        int imageHeight = options[1];
        // Half the image diagonal, i.e. the radius of the circle that encloses the image around
        // its center. A 200×100 image gives sqrt(100² + 50²) ≈ 111.8, which is passed as the
        // models' circleRadius.
        float maxLength = (float) Math.sqrt(imageWidth / 2d * imageWidth / 2d + imageHeight / 2d * imageHeight / 2d);

        // Full decode, separate from the bounds-only pass. shouldRecycle lets Rajawali recycle the
        // bitmap after it has been uploaded.
        final Texture texture = new Texture("sticker_s_" + System.currentTimeMillis(), BitmapFactory.decodeResource(context.getResources(), resId));
        texture.shouldRecycle(true);

        ISticker stickerRelative;
        // Both model classes take identical arguments, so logoMode alone decides which class is
        // built.
        if (logoMode) {
            stickerRelative = new SphericalLogoModel(identify, RenderModel.DEFAULT_RADIUS, 100, imageWidth, imageHeight, maxLength, angle, rotation, alpha, texture);
        } else {
            stickerRelative = new SphericalStickerModel(identify, RenderModel.DEFAULT_RADIUS, 100, imageWidth, imageHeight, maxLength, angle, rotation, alpha, texture);
        }
        // These settings are applied after construction; for SphericalLogoModel, setRotationCenter
        // also rebuilds the offset matrix sent to its shader. GL_ONE with GL_ONE_MINUS_SRC_ALPHA
        // is premultiplied-alpha blending: the source color is added unscaled, and the destination
        // is scaled by 1 minus source alpha.
        stickerRelative.setRotationCenter(center);
        stickerRelative.setTransparent(true);
        stickerRelative.setBlendingEnabled(true);
        stickerRelative.setBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA);
        return stickerRelative;
    }

    public static ISticker createSphericalSticker(Context context, String identify, int resId, double angle, float rotation, boolean logoMode) {
        return createSphericalSticker(context, identify, resId, angle, Vector3.NEG_Y, rotation, 1F, logoMode);
    }

    public static ISticker createSphericalSticker(Context context, String identify, int resId, double angle, boolean logoMode) {
        return createSphericalSticker(context, identify, resId, angle, Vector3.NEG_Y, 0F, 1F, logoMode);
    }

    public static ISticker createSphericalSticker(Context context, String identify, int resId, double angle, float rotation, float alpha, boolean logoMode) {
        return createSphericalSticker(context, identify, resId, angle, Vector3.NEG_Y, rotation, alpha, logoMode);
    }

    public static ISticker createSphericalSticker(Context context, String identity, String filePath, double angle, Vector3 modelCenter, float sphereRotation, float alpha, boolean logoMode) {
        Log.i("StickerFactory", "filePath:" + filePath);
        // An empty path, or one with no file behind it, throws before anything is decoded.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            throw new RuntimeException("filePath is null!!");
        }
        int[] imageOptions = getImageOptions(filePath);
        int imageWidth = imageOptions[0];
        int imageHeight = imageOptions[1];
        Log.i("tttt", "imageWidth:" + imageWidth + " imageHeight:" + imageHeight);
        float maxLength = (float) Math.sqrt(imageWidth / 2d * imageWidth / 2d + imageHeight / 2d * imageHeight / 2d);

        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        final Texture texture = new Texture("sticker_s_" + System.currentTimeMillis(), bitmap);
        texture.shouldRecycle(true);

        ISticker stickerSphere;
        if (logoMode) {
            stickerSphere = new SphericalLogoModel(identity, RenderModel.DEFAULT_RADIUS, 100, imageWidth, imageHeight, maxLength, angle, sphereRotation, alpha, texture);
        } else {
            stickerSphere = new SphericalStickerModel(identity, RenderModel.DEFAULT_RADIUS, 100, imageWidth, imageHeight, maxLength, angle, sphereRotation, alpha, texture);
        }
        stickerSphere.setRotationCenter(modelCenter);
        stickerSphere.setTransparent(true);
        stickerSphere.setBlendingEnabled(true);
        stickerSphere.setBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA);
        return stickerSphere;
    }

    public static ISticker createSphericalSticker(Context context, String identity, String filePath, double angle, float sphereRotation, boolean logoMode) {
        return createSphericalSticker(context, identity, filePath, angle, Vector3.NEG_Y, sphereRotation, 1F, logoMode);
    }

    public static ISticker createSphericalSticker(Context context, String identity, String filePath, double angle, boolean logoMode) {
        return createSphericalSticker(context, identity, filePath, angle, Vector3.NEG_Y, 0F, 1F, logoMode);
    }

    public static ISticker createSphericalSticker(Context context, String identity, String filePath, double angle, float sphereRotation, float alpha, boolean logoMode) {
        return createSphericalSticker(context, identity, filePath, angle, Vector3.NEG_Y, sphereRotation, alpha, logoMode);
    }

    /**
     * width and height are the plane's dimensions, passed straight to the model and separate from
     * the image's pixel size. Unlike the spherical builder, the bounds decode runs before the -1
     * check.
     */
    public static ISticker createPlanarSticker(Context context, String identify, int width, int height, int resId, double angle, Vector3 center, float rotation, float alpha, boolean logoMode) {
        int[] options = getImageOptions(context, resId);
        int imageWidth = options[0];
        int imageHeight = options[1];
        if (resId == -1) {
            throw new RuntimeException("the resId is null!!!");
        }
        float maxLength = (float) Math.sqrt(imageWidth / 2d * imageWidth / 2d + imageHeight / 2d * imageHeight / 2d);

        final Texture texture = new Texture("sticker_p_" + System.currentTimeMillis(), BitmapFactory.decodeResource(context.getResources(), resId));
        texture.shouldRecycle(true);

        ISticker plane;
        if (logoMode) {
            plane = new PlanarLogoModel(identify, width, height, imageWidth, imageHeight, maxLength, angle, rotation, alpha, texture);
        } else {
            plane = new PlanarStickerModel(identify, width, height, imageWidth, imageHeight, maxLength, angle, rotation, alpha, texture);
        }
        plane.setRotationCenter(center);
        plane.setTransparent(true);
        plane.setBlendingEnabled(true);
        plane.setBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA);
        return plane;
    }

    /**
     * Same order as the resource version: the file's bounds are read first, and only then does an
     * empty or missing path throw.
     */
    public static ISticker createPlanarSticker(Context context, String identify, int width, int height, String filePath, double angle, Vector3 center, float rotation, float alpha, boolean logoMode) {
        int[] imageOptions = getImageOptions(filePath);
        int imageWidth = imageOptions[0];
        int imageHeight = imageOptions[1];
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            throw new RuntimeException("filePath is null!");
        }
        float maxLength = (float) Math.sqrt(imageWidth / 2d * imageWidth / 2d + imageHeight / 2d * imageHeight / 2d);

        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        final Texture texture = new Texture("sticker_p_" + System.currentTimeMillis(), bitmap);
        texture.shouldRecycle(true);

        ISticker plane;
        if (logoMode) {
            plane = new PlanarLogoModel(identify, width, height, imageWidth, imageHeight, maxLength, angle, rotation, alpha, texture);
        } else {
            plane = new PlanarStickerModel(identify, width, height, imageWidth, imageHeight, maxLength, angle, rotation, alpha, texture);
        }
        plane.setRotationCenter(center);
        plane.setTransparent(true);
        plane.setBlendingEnabled(true);
        plane.setBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA);
        return plane;
    }

    /**
     * Takes a ready texture, so nothing is decoded. imageWidth and imageHeight are used as given
     * to compute maxLength, and a null texture throws. The texture is still flagged for recycling,
     * so its bitmap is handled like the factory's own.
     */
    public static ISticker createPlanarSticker(Context context, String identity, int width, int height, ATexture texture, int imageWidth, int imageHeight, double angle, Vector3 center, float rotation, float alpha, boolean logoMode) {

        if (texture == null) {
            throw new RuntimeException("filePath is null!");
        }
        Log.i("tttt", "imageWidth:" + imageWidth + " imageHeight:" + imageHeight);
        float maxLength = (float) Math.sqrt(imageWidth / 2d * imageWidth / 2d + imageHeight / 2d * imageHeight / 2d);

        texture.shouldRecycle(true);

        ISticker plane;
        if (logoMode) {
            plane = new PlanarLogoModel(identity, width, height, imageWidth, imageHeight, maxLength, angle, rotation, alpha, texture);
        } else {
            plane = new PlanarStickerModel(identity, width, height, imageWidth, imageHeight, maxLength, angle, rotation, alpha, texture);
        }
        plane.setRotationCenter(center);
        plane.setTransparent(true);
        plane.setBlendingEnabled(true);
        plane.setBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA);
        return plane;
    }

    /**
     * Short planar overloads default the plane to width 4 and height 2.
     */
    public static ISticker createPlanarSticker(Context context, String identify, int resId, double angle, float rotation, boolean logoMode) {
        return createPlanarSticker(context, identify, 4, 2, resId, angle, Vector3.NEG_Y, rotation, 1F, logoMode);
    }

    public static ISticker createPlanarSticker(Context context, String identify, int resId, double angle, boolean logoMode) {
        return createPlanarSticker(context, identify, resId, angle, 0F, 1F, logoMode);
    }

    public static ISticker createPlanarSticker(Context context, String identify, int resId, double angle, float rotation, float alpha, boolean logoMode) {
        return createPlanarSticker(context, identify, 4, 2, resId, angle, Vector3.NEG_Y, rotation, alpha, logoMode);
    }

    public static ISticker createPlanarSticker(Context context, String identify, int resId, double angle, Vector3 center, float rotation, float alpha, boolean logoMode) {
        return createPlanarSticker(context, identify, 4, 2, resId, angle, center, rotation, alpha, logoMode);
    }

    public static ISticker createPlanarSticker(Context context, String identity, String filePath, double angle, float rotation, boolean logoMode) {
        return createPlanarSticker(context, identity, 4, 2, filePath, angle, Vector3.NEG_Y, rotation, 1F, logoMode);
    }

    public static ISticker createPlanarSticker(Context context, String identity, String filePath, double angle, boolean logoMode) {
        return createPlanarSticker(context, identity, filePath, angle, 0F, 1F, logoMode);
    }

    public static ISticker createPlanarSticker(Context context, String identity, String filePath, double angle, float rotation, float alpha, boolean logoMode) {
        return createPlanarSticker(context, identity, 4, 2, filePath, angle, Vector3.NEG_Y, rotation, alpha, logoMode);
    }

    public static ISticker createPlanarSticker(Context context, String identity, String filePath, double angle, Vector3 center, float rotation, float alpha, boolean logoMode) {
        return createPlanarSticker(context, identity, 4, 2, filePath, angle, center, rotation, alpha, logoMode);
    }

    public static ISticker createPlanarSticker(Context context, String identity, ATexture texture, int imageWidth, int imageHeight, double angle, Vector3 center, float rotation, float alpha, boolean logoMode) {
        return createPlanarSticker(context, identity, 4, 2, texture, imageWidth, imageHeight, angle, center, rotation, alpha, logoMode);
    }
}
