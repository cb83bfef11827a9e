/*
 * Shows a panorama in a little-star view with a logo sticker placed at the bottom (negative Y) of
 * the sphere. resetSettings and setLogoEnabled either build the sticker through setLogo or remove
 * it from the render model. setLogo keeps one sticker under the key "logo_name" and remembers the
 * sticker it created. The angle, rotation and alpha setters then change that stored sticker, but
 * only while LogoManager's current logo is a custom one. Gesture control runs without a camera
 * attached.
 */
package com.melsatra.insta360one2.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.SphericalStickerModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360one2.model.logo.Logo;
import com.melsatra.insta360one2.model.logo.LogoManager;
import com.melsatra.insta360one2.utils.ApplyAttributeUtils;

import org.rajawali3d.math.vector.Vector3;

public class ChooseLogoPlayerView extends BasePlayerView {

    private static final Logger sLogger = Logger.getLogger(ChooseLogoPlayerView.class);

    private SphericalStickerModel mSphericalStickerModel;

    public ChooseLogoPlayerView(Context context) {
        super(context);
    }

    public ChooseLogoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChooseLogoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChooseLogoPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        return new LittleStarStrategy(100.0, 650.0);
    }

    @Override
    public boolean isLogoEnabledDefault() {
        return true;
    }

    @Override
    protected boolean isGestureControllerNeedCamera() {
        return false;
    }

    @Override
    protected void resetSettings() {
        // The default is true here, so a reset always rebuilds the logo sticker from
        // getLogoDefault().
        setLogoEnabled(isLogoEnabledDefault());
    }

    @Override
    public void setLogoEnabled(boolean enabled) {
        // The flag is stored whatever happens next, so it follows the caller even when setLogo
        // cannot run because the renderer or model is not ready yet.
        mIsLogoEnabled = enabled;
        if (mIsLogoEnabled) {
            setLogo(getLogoDefault());
        } else if (ApplyAttributeUtils.hasLogo(mRenderModel)) {
            // Removal only happens when a logo is present, so disabling twice does nothing the
            // second time.
            ApplyAttributeUtils.removeLogo(mRenderModel);
        }
    }

    public void setLogo(Logo logo) {
        // Both the renderer and the model must exist, because the sticker is built for the
        // renderer's id and stored in the model; otherwise the call only logs.
        if (mRenderer != null && mRenderModel != null) {
            if (logo.isCustomLogo()) {
                String lastPath = logo.getLogoId();
                // Custom logos load from the path held in getLogoId and keep their own rotation
                // and alpha. Their angle is scaled by 0.65, so an angle of 50 gives 32.5, the
                // fixed size that built-in logos use.
                mSphericalStickerModel = (SphericalStickerModel) StickerFactory.createSphericalSticker(
                        FrameworksApplication.getInstance(),
                        mRenderer.getId(),
                        lastPath,
                        logo.getAngle() * 0.65,
                        Vector3.NEG_Y,
                        logo.getRotation(),
                        logo.getAlpha(),
                        true);
            } else {
                // Built-in logos come from a resource id with a fixed angle of 32.5, no rotation
                // and full opacity.
                int logoName = logo.getLogoResId();
                mSphericalStickerModel = (SphericalStickerModel) StickerFactory.createSphericalSticker(
                        FrameworksApplication.getInstance(),
                        mRenderer.getId(),
                        logoName,
                        32.5,
                        Vector3.NEG_Y,
                        0.0F,
                        1.0F,
                        true);
            }
            // Removing before adding means each call leaves only the new sticker under this key,
            // not the previous one.
            mRenderModel.getStickerManager().removeSticker("logo_name");
            mRenderModel.getStickerManager().addSticker("logo_name", mSphericalStickerModel);
        } else {
            sLogger.e("setLogo, but mRenderer or mRenderModel is null");
        }
    }

    public void setLogoAngle(int angle) {
        // Built-in logos keep their fixed values, so changes only apply to custom logos, and only
        // once setLogo has created a sticker.
        if (LogoManager.getInstance().getCurrentLogo().isCustomLogo()) {
            if (mSphericalStickerModel == null) {
                return;
            }
            mSphericalStickerModel.setAngleAndUpdate(angle);
        }
    }

    public void setLogoRotation(int rotation) {
        if (LogoManager.getInstance().getCurrentLogo().isCustomLogo()) {
            if (mSphericalStickerModel == null) {
                return;
            }
            mSphericalStickerModel.setRotationAndUpdate(rotation);
        }
    }

    public void setLogoAlpha(int alpha) {
        if (LogoManager.getInstance().getCurrentLogo().isCustomLogo()) {
            if (mSphericalStickerModel == null) {
                return;
            }
            // The value is treated as a percentage, so 40 becomes 0.4; the float cast keeps the
            // division from truncating to 0.
            mSphericalStickerModel.setShaderAlpha(((float) alpha) / 100);
        }
    }

}
