/*
 * Turns one stored three-float sample into a fixed view orientation, with the axis order and signs
 * chosen by the camera's GyroType. The base class applies the result to the holders when the
 * controller is enabled.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

import android.util.Log;

import com.melsatra.extradata.Gyro;

import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class CImageGyroController extends BaseImageGyroController {

    @Deprecated
    public CImageGyroController(float[] gyro) {
        // Assumes the ONE layout.
        this(gyro, Gyro.GyroType.ONE);
    }

    /**
     * @param gyro     gyro data
     * @param gyroType gyro type
     */
    public CImageGyroController(float[] gyro, Gyro.GyroType gyroType) {
        this.gyro = gyro;
        this.gyroType = gyroType;
    }

    public CImageGyroController(Gyro gyro) {
        // Takes both the samples and the type from the Gyro object.
        this(gyro.getGyro(), gyro.getGyroType());
    }

    private float[] gyro;
    private Gyro.GyroType gyroType;

    @Override
    public Quaternion getGyroQuaternion() {
        Vector3 vector;
        // A null gyroType throws NullPointerException at this switch, and any type not listed
        // falls to the default mapping.
        switch (gyroType) {
            case ONEX:
                vector = new Vector3(
                        -gyro[1],
                        gyro[2],
                        gyro[0]
                );
                break;
            case ONE:
                // For example, gyro {0,0,-9.8} gives (-0,9.8,-0), which normalizes to (0,1,0).
                vector = new Vector3(
                        -gyro[1],
                        -gyro[2],
                        -gyro[0]
                );
                break;
            case EVO_Z90:
                vector = new Vector3(
                        gyro[2],
                        gyro[0],
                        -gyro[1]
                );
                break;
            case EVO_3D:
                vector = new Vector3(
                        -gyro[2],
                        -gyro[0],
                        -gyro[1]
                );
                break;
            default:
                vector = new Vector3(
                        -gyro[2],
                        gyro[0],
                        -gyro[1]
                );
                break;
        }
        Vector3 camera = new Vector3(0, 0, -1);
        vector.normalize();
        // Rotates the sample direction onto the look direction (0,0,-1); AImageGyroController uses
        // the opposite order and rotates (0,0,-1) onto its vector.
        Quaternion quaternion = Quaternion.createFromRotationBetween(vector, camera);
        // The log reads the same three entries that set the rotation.
        Log.i("gyro222", gyro[0] + ";" + gyro[1] + ";" + gyro[2]);
        return quaternion;
    }

}
