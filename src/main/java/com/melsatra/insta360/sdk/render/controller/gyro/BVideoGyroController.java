/*
 * Drives the first holder's orientation from per-frame acceleration strings of the form "x_y_z".
 * Each sample is remapped to (y,-x,-z) and compared with a captured base direction, and the holder
 * eases 10% of the way toward the resulting rotation. When the controller is disabled or has no
 * usable sample, the holder eases back toward identity instead.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

import android.text.TextUtils;

import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class BVideoGyroController extends BaseVideoGyroController {

    @Override
    public void update(String gyro) {
        // An empty argument falls back to the getter's string, if a getter is set.
        String s = gyro;
        if (TextUtils.isEmpty(s)){
            if (mVideoGyroGetter != null){
                s = mVideoGyroGetter.getVideoGyro();
            }
        }
        if (mEnabled && !TextUtils.isEmpty(s) && s.contains("_")) {
            String[] g = s.split("_");
            // A string with an underscore but fewer than three parts leaves the orientation
            // unchanged, unlike the else branch. Float.parseFloat throws NumberFormatException on
            // a non-numeric part.
            if (g != null && g.length >= 3) {
                // After setBaseVectorReset, the current sample becomes the reference direction;
                // for example "0_-9.8_0" gives (-9.8,0,0), which normalizes to (-1,0,0).
                if (this.mBaseVectorReset) {
                    mBaseVector = new Vector3(
                            Float.parseFloat(g[1]),
                            -Float.parseFloat(g[0]),
                            -Float.parseFloat(g[2])
                    );
                    mBaseVector.normalize();
                    this.mBaseVectorReset = false;
                }
                if (getHolder(0) != null) {
                    Quaternion result = accelerationToQuaternion(mBaseVector,
                            getHolder(0).getOrientation(), g, 0.1f);
                    getHolder(0).setOrientation(result);
                }
            }
        } else if (getHolder(0) != null) {
            Quaternion result = Quaternion.slerpAndCreate(getHolder(0).getOrientation(), new Quaternion(), 0.1f);
            getHolder(0).setOrientation(result);
        }

    }

    /**
     * Builds the rotation that takes the remapped sample onto accelB, then slerps from
     * currentQuaternion by t. With t=0.1, each call covers a tenth of the remaining angle.
     */
    @Override
    public Quaternion accelerationToQuaternion(Vector3 accelB, Quaternion currentQuaternion, String[] g, float t) {
        Vector3 vector = new Vector3(
                Float.parseFloat(g[1]),
                -Float.parseFloat(g[0]),
                -Float.parseFloat(g[2])
        );
        vector.normalize();
        Quaternion accelQuaternion = Quaternion.createFromRotationBetween(vector, accelB);
        Quaternion add = Quaternion.slerpAndCreate(currentQuaternion, accelQuaternion, t);
        return add;
    }

}
