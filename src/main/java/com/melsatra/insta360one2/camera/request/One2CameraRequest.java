/*
 * Static shortcuts for the three device requests: activating a camera, checking whether a serial
 * is activated, and fetching upgrade information for a firmware name. Each call gets a
 * One2CameraRequestService proxy from ApiFactory.getInstaOpenApi and returns that service's
 * Observable unchanged.
 */
package com.melsatra.insta360one2.camera.request;

import com.melsatra.insta360.frameworks.model.network.ApiFactory;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;

import rx.Observable;

public class One2CameraRequest {

    // 机身激活
    public static Observable<InstaApiResult> activate(String serial, String deviceType) {
        return ApiFactory.getInstaOpenApi(One2CameraRequestService.class).activate(serial, deviceType);
    }

    // 机身是否激活
    public static Observable<InstaApiResult> isActivate(String serial) {
        return ApiFactory.getInstaOpenApi(One2CameraRequestService.class).isActivate(serial);
    }

    // 机身固件升级信息
    public static Observable<InstaApiResult> upgradeFirmware(String firmware) {
        return ApiFactory.getInstaOpenApi(One2CameraRequestService.class).upgradeFirmware(firmware);
    }

}
