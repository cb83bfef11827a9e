/*
 * Turns one stored six-entry gyro sample into a fixed view orientation. Entries 3 to 5 are
 * remapped into a direction, and the rotation taking the default look direction (0,0,-1) onto it
 * is what the base class applies to the holders.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

import android.util.Log;

import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

class AImageGyroController extends BaseImageGyroController {

    private float[] gyro = null;

    public AImageGyroController(final float[] gyro) {
        this.gyro = gyro;
    }

    @Override
    public Quaternion getGyroQuaternion() {
        // Reads indices 3 to 5, so the array needs at least six entries; for example gyro[3]=1,
        // gyro[4]=0, gyro[5]=0 gives (0,-1,0).
        Vector3 vector = new Vector3(
                gyro[5],
                -gyro[3],
                gyro[4]
        );
        Vector3 camera = new Vector3(0, 0, -1);
        vector.normalize();
        Quaternion quaternion = Quaternion.createFromRotationBetween(camera, vector);
        Log.i("gyro222", gyro[0] + ";" + gyro[1] + ";" + gyro[2] + ";" + gyro[3] + ";" + gyro[4] + ";" + gyro[5]);
        return quaternion;
    }

    /**
     * Negates each axis, so (1,-2,3) becomes {-1,2,-3}.
     */
    public static float[] convertNanoGyro(float gx, float gy, float gz) {
        return new float[]{
                -gx, -gy, -gz
        };
    }

}
