/*
 * Retrofit declarations for the device endpoints. Activation is a form-encoded POST that sends
 * serial and device_type as body fields. The activation check is a GET that sends serial as a
 * query parameter. The upgrade lookup puts the firmware string into the URL path.
 */
package com.melsatra.insta360one2.camera.request;

import com.melsatra.insta360.frameworks.model.network.InstaApiResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface One2CameraRequestService {

    /**
     * 相机激活
     */
    @FormUrlEncoded
    @POST("/device/v1/common/activate")
    Observable<InstaApiResult> activate(@Field("serial") String serial, @Field("device_type") String deviceType);

    /**
     * 相机激活检查
     */
    @GET("/device/v1/common/isActivated")
    Observable<InstaApiResult> isActivate(@Query("serial") String serial);

    /**
     * 对应机型固件升级信息
     */
    @GET("/app/v1/common/upgrade/{firmware}")
    Observable<InstaApiResult> upgradeFirmware(@Path("firmware") String firmware);


}
