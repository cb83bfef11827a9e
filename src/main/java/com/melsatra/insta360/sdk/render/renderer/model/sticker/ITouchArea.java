package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import org.rajawali3d.math.vector.Vector3;

/**
 * A part of the picture that takes touches itself (a sticker being moved or scaled).
 */
public interface ITouchArea {

    /**
     * Whether the touch at (touchX, touchY), which lands on the sphere at screenVector, hits this
     * area.
     */
    boolean contains(int[] viewportSize, float touchX, float touchY, Vector3 screenVector);

    /**
     * 1: the area took the event; 2: it took it and the view's gestures get it too; anything
     * else: the area ignored it.
     */
    int onAreaTouched(MotionEvent event, RenderModel model, int[] viewportSize);

    boolean onAreaMultiTouched(MotionEvent event);

    void setUnselected();

    /**
     * Areas with a higher z-index are asked first; all areas are 0 unless they say otherwise.
     */
    default int getZIndex() {
        return 0;
    }
}
