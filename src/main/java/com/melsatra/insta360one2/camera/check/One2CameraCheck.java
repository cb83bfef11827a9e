/*
 * Declares a camera check that is started with a flag for cards over 4G, plus a callback interface
 * for success or failure.
 */
package com.melsatra.insta360one2.camera.check;

public abstract class One2CameraCheck {

    public abstract void startCheck(boolean over4GCard);

    public interface IOne2CameraCheckResult {

        void onCheckSuccess();

        void onCheckFail(int errorType, int errorCode);

    }

}
