/*
 * Checks a camera's activation against the locally stored record for its serial and reports the
 * result straight to the camera object. A serial with no stored record passes. A record flagged
 * illegal fails with error type -14001 and code -9999. Any other record has its stored activation
 * time copied onto the camera before success is reported.
 */
package com.melsatra.insta360one2.camera.check;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.model.dbstruct.DBCameraActivationInfo;
import com.melsatra.insta360one2.model.dbstruct.DBOne2Helper;

public class One2CameraCheckActivation extends One2CameraCheck {

    private static final Logger sLogger = Logger.getLogger(One2CameraCheckActivation.class);

    private One2Camera mOne2Camera;

    public One2CameraCheckActivation(One2Camera one2Camera) {
        mOne2Camera = one2Camera;
    }

    @Override
    public void startCheck(boolean over4GCard) {
        sLogger.d("activate startCheck, active time is " + mOne2Camera.getActiveTime());

        // 查询数据库，判断摄像机非法
        DBCameraActivationInfo dbCameraActivationInfo = DBOne2Helper.queryDBCameraActivationInfo(mOne2Camera.getSerial());
        // A missing record is not treated as an error, so a serial that was never stored passes
        // the check.
        if (dbCameraActivationInfo == null) {
            sLogger.d("activate check success for dbCameraActivationInfo is null and skip");
            mOne2Camera.onCheckSuccess();
        } else if (dbCameraActivationInfo.realmGet$isIllegal()) {
            sLogger.d("activate check fail, the camera serial is illegal");
            mOne2Camera.onCheckFail(-14001, -9999);
        } else {
            sLogger.d("activate check success and update camera activate time");
            // The time is set before onCheckSuccess so that the camera already holds the stored
            // value when success handlers run.
            mOne2Camera.setActiveTime(dbCameraActivationInfo.realmGet$activationTime());
            mOne2Camera.onCheckSuccess();
        }

    }

}
