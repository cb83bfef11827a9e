/*
 * Holds one watermark logo's id, type and placement values (angle, rotation, alpha), maps the
 * built-in ids to drawable resources, and turns itself into JSON text. LogoManager builds
 * instances either from an id string or from stored JSON. It uses toString output both as the
 * saved text and as the key for finding an entry when it rewrites the saved list, so an unchanged
 * logo must always produce the same text. The type is not written to JSON; code that reads it back
 * supplies the type.
 */
package com.melsatra.insta360one2.model.logo;

import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360one2.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Logo {

    public enum LogoType {
        INSTA,
        CUSTOM,
        NONE
    }

    /**
     * Set only by the constructors; isCustomLogo is its only reader.
     */
    private LogoType mType;

    /**
     * For built-in logos this is one of the LogoManager id constants; for custom logos LogoManager
     * treats it as a file path.
     */
    private String mLogoId;

    private int mAngle;
    private int mRotation;
    private float mAlpha;

    /**
     * New logos start at angle 50, rotation 0 and full opacity (alpha 1).
     */
    public Logo(LogoType mType, String mLogoId) {
        this.mType = mType;
        this.mLogoId = mLogoId;

        mAngle = 50;
        mRotation = 0;
        mAlpha = 1f;
    }

    /**
     * Reads the four keys that toJason writes. If a key is missing or has the wrong type, the
     * exception is printed and that field and every later one keep Java defaults; for example, a
     * missing "rotation" leaves both rotation and alpha at 0.
     */
    public Logo(LogoType mType, JSONObject jsonObject) {
        try {
            this.mType = mType;
            mLogoId = jsonObject.getString("logoId");

            mAngle = jsonObject.getInt("angle");
            mRotation = jsonObject.getInt("rotation");
            mAlpha = (float) jsonObject.getDouble("alpha");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Logo(LogoType mType, String mLogoId, int mAngle, int mRotation, float mAlpha) {
        this.mType = mType;
        this.mLogoId = mLogoId;
        this.mAngle = mAngle;
        this.mRotation = mRotation;
        this.mAlpha = mAlpha;
    }

    public String getLogoId() {
        return mLogoId;
    }

    public int getAngle() {
        return mAngle;
    }

    public void setAngle(int angle) {
        this.mAngle = angle;
    }

    public int getRotation() {
        return mRotation;
    }

    public void setRotation(int rotation) {
        this.mRotation = rotation;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(float alpha) {
        this.mAlpha = alpha;
    }

    public boolean isCustomLogo() {
        return mType == LogoType.CUSTOM;
    }

    /**
     * Returns the small settings image for a built-in id, choosing the zh or en variant of the two
     * insta360 logos from the current language. Any other id, such as a custom file path, yields
     * 0.
     */
    public int getLogoThumbnailResId() {
        boolean isZh = LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE);
        switch (mLogoId) {
            case LogoManager.DEFAULT_LOGO_BLACK_INSTA360:
                return isZh ? R.drawable.ic_setting_logo_black_insta360_zh : R.drawable.ic_setting_logo_black_insta360_en;
            case LogoManager.DEFAULT_LOGO_WHITE_INSTA360:
                return isZh ? R.drawable.ic_setting_logo_white_insta360_zh : R.drawable.ic_setting_logo_white_insta360_en;
            case LogoManager.DEFAULT_LOGO_BLACK:
                return R.drawable.ic_setting_logo_black;
            case LogoManager.DEFAULT_LOGO_WHITE:
                return R.drawable.ic_setting_logo_white;
            case LogoManager.DEFAULT_LOGO_BABY:
                return R.drawable.ic_setting_logo_baby;
            case LogoManager.DEFAULT_LOGO_CAMERA:
                return R.drawable.ic_setting_logo_camera;
            case LogoManager.DEFAULT_LOGO_NONE:
                return R.drawable.ic_setting_logo_none;
        }
        return 0;
    }

    /**
     * Uses the same mapping as getLogoThumbnailResId but returns the full-size drawable; callers
     * must treat 0 as meaning no resource.
     */
    public int getLogoResId() {
        boolean isZh = LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE);
        switch (mLogoId) {
            case LogoManager.DEFAULT_LOGO_BLACK_INSTA360:
                return isZh ? R.drawable.logo_black_insta360_zh : R.drawable.logo_black_insta360_en;
            case LogoManager.DEFAULT_LOGO_WHITE_INSTA360:
                return isZh ? R.drawable.logo_white_insta360_zh : R.drawable.logo_white_insta360_en;
            case LogoManager.DEFAULT_LOGO_BLACK:
                return R.drawable.logo_black;
            case LogoManager.DEFAULT_LOGO_WHITE:
                return R.drawable.logo_white;
            case LogoManager.DEFAULT_LOGO_BABY:
                return R.drawable.logo_baby;
            case LogoManager.DEFAULT_LOGO_CAMERA:
                return R.drawable.logo_camera;
            case LogoManager.DEFAULT_LOGO_NONE:
                return R.drawable.logo_none;
        }
        return 0;
    }

    /**
     * LogoManager stores this JSON text and later searches for it with String.replace, so two
     * calls on an unchanged logo must give the same text.
     */
    @Override
    public String toString() {
        return toJason().toString();
    }

    private JSONObject toJason() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("logoId", mLogoId);
            jsonObject.put("angle", mAngle);
            jsonObject.put("rotation", mRotation);
            jsonObject.put("alpha", mAlpha);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

}
