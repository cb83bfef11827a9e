package com.melsatra.insta360one2.app;

import com.melsatra.insta360.frameworks.app.FrameworksConfig;
import com.melsatra.insta360one2.BuildConfig;
import com.melsatra.insta360one2.camera.One2CameraUtils;

/**
 * The app's FrameworksConfig: its names and directory, its channel, the login token that requests carry and the
 * camera it last connected. Platform keys keep FrameworksConfig's placeholders.
 */
public class One2FrameworksConfig extends FrameworksConfig {

    @Override
    public String getAppDirectory() {
        return "/One2/";
    }

    @Override
    public String getAppName() {
        return "One2";
    }

    @Override
    public String getAppNameForRequest() {
        return "one2";
    }

    @Override
    public String getFirmwareNameForRequest() {
        return "one2_firmware";
    }

    @Override
    public String getUmengAnalyticsChannelId() {
        return BuildConfig.FLAVOR;
    }

    @Override
    public String getUserToken() {
        return ApiFactory.getInstance().getAccountApi().getUserToken();
    }

    @Override
    public String getCameraLastConnectSerial() {
        return One2CameraUtils.getCameraLastConnectedSerial();
    }

    @Override
    public String getCameraLastConnectedFirmwareVersion() {
        return One2CameraUtils.getCameraLastConnectedFirmwareVersion();
    }
}
