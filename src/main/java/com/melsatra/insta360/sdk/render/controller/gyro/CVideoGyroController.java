/*
 * Follows the same per-frame flow as BVideoGyroController but maps axes as (-x,y,-z) and computes
 * the blend with QuaternionUtils.accelerationToQuaternionC. Each sample and each result is logged.
 * Without a usable sample, it eases the first holder back toward identity by 10% per call.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

import android.text.TextUtils;

import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class CVideoGyroController extends BaseVideoGyroController {

    public CVideoGyroController(){
    }

    /**
     * Sets the fallback source at construction instead of through setVideoGyroGetter.
     */
    public CVideoGyroController(OnVideoGyroGetter getter){
        mVideoGyroGetter = getter;
    }

    @Override
    public void update(String gyro) {
        String s = gyro;
        if (TextUtils.isEmpty(s)){
            if (mVideoGyroGetter != null){
                s = mVideoGyroGetter.getVideoGyro();
            }
        }
        // Only holder 0 is driven here, while reset in the base class covers every holder.
        if (mEnabled && !TextUtils.isEmpty(s) && s.contains("_")) {
            Insta360Log.i("xym", "gyro:" + s);
            String[] g = s.split("_");
            // Parts beyond the third are ignored; a split with fewer than three parts, such as
            // "1_2_", leaves the orientation unchanged for this call.
            if (g != null && g.length >= 3) {
                if (this.mBaseVectorReset) {
                    // For example, "0_9.8_0" captures (-0,9.8,-0), which normalizes to (0,1,0).
                    mBaseVector = new Vector3(
                            -Float.parseFloat(g[0]),
                            Float.parseFloat(g[1]),
                            -Float.parseFloat(g[2])
                    );
                    mBaseVector.normalize();
                    this.mBaseVectorReset = false;
                }
                if (getHolder(0) != null) {
                    Quaternion result = QuaternionUtils.accelerationToQuaternionC(mBaseVector
                            , getHolder(0).getOrientation(), g, 0.1f);
                    Insta360Log.i("xym", "result:" + result);
                    getHolder(0).setOrientation(result);
                }
            }
        } else if (getHolder(0) != null) {
            // Each call keeps about 90% of the remaining angle to identity, so the holder
            // approaches identity gradually rather than snapping to it.
            Quaternion result = Quaternion.slerpAndCreate(getHolder(0).getOrientation(), new Quaternion(), 0.1f);
            getHolder(0).setOrientation(result);
        }
    }

    @Override
    public Quaternion accelerationToQuaternion(Vector3 accelB, Quaternion currentQuaternion, String[] g, float t) {
        Vector3 vector = new Vector3(
                -Float.parseFloat(g[0]),
                Float.parseFloat(g[1]),
                -Float.parseFloat(g[2])
        );
        vector.normalize();
        Quaternion accelQuaternion = Quaternion.createFromRotationBetween(vector, accelB);
        Quaternion add = Quaternion.slerpAndCreate(currentQuaternion, accelQuaternion, t);
        return add;
    }

}
