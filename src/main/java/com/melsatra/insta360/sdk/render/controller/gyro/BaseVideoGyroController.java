/*
 * Base for video controllers that receive one gyro string per frame through onUpdate and pass it
 * to the subclass's update. Turning off resets every holder to identity, while turning on applies
 * nothing until the next update. Subclasses use a base direction that can be set directly or
 * recaptured from the next sample through setBaseVectorReset.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

import com.melsatra.insta360.sdk.render.controller.PanoramaController;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

/**
 * 视频陀螺仪控制器，基本功能
 * 包括启用、禁用、重置
 */
public abstract class BaseVideoGyroController extends PanoramaController {

    /**
     * When true, the next parsed sample in a subclass's update replaces mBaseVector and clears
     * this flag.
     */
    protected boolean mBaseVectorReset = false;
    /**
     * Supplies a gyro string when update receives an empty one.
     */
    protected OnVideoGyroGetter mVideoGyroGetter;
    protected Vector3 mBaseVector = new Vector3(0, -1, 0);

    public BaseVideoGyroController() {
        mFlags = 2;
    }

    public void setVideoGyroGetter(OnVideoGyroGetter getter) {
        this.mVideoGyroGetter = getter;
    }

    public OnVideoGyroGetter getVideoGyroGetter() {
        return mVideoGyroGetter;
    }

    public void setBaseVector(Vector3 vector) {
        this.mBaseVector = vector;
    }

    public void setBaseVectorReset() {
        this.mBaseVectorReset = true;
    }

    @Override
    public void onUpdate(int action, Object... params) {
        // params[0] must be a String: another type throws ClassCastException, and an empty params
        // array throws ArrayIndexOutOfBoundsException.
        if (mEnabled && getHolders() != null && updateEnabled(action)) {
            String gyro = (String) params[0];
            this.update(gyro);
        }
    }

    public abstract void update(String gyro);
    
    /**
     * Returns null here; BVideoGyroController and CVideoGyroController override it.
     */
    public Quaternion accelerationToQuaternion(Vector3 m, Quaternion old, String[] g, float t) {
        return null;
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        boolean original = mEnabled;
        super.setEnabled(enabled);
        if (!mEnabled && original) {
            this.reset();
        }
    }

    private void setHolderQuaternion(Quaternion quaternion) {
        ATransformable3D[] holders = getHolders();
        if (holders != null) {
            for (ATransformable3D holder : holders) {
                if (holder != null) holder.setOrientation(quaternion);
            }
        }
    }

    @Override
    public void reset() {
        setHolderQuaternion(new Quaternion());
    }

    @Override
    public void destroy() {
        super.destroy();
        mVideoGyroGetter = null;
        mBaseVector = null;
    }

}
