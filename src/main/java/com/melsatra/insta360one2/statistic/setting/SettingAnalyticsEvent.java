/*
 * Defines the analytics events reported from the settings, logo, calibration, remote pairing,
 * storage formatting, upgrade and mode-switch screens. Each constant carries an event id string
 * exposed through IAnalyticsEvent.getEventId, and SettingUmengAnalystic passes these constants to
 * UmengAnalytics.count.
 */
package com.melsatra.insta360one2.statistic.setting;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;

public enum SettingAnalyticsEvent implements IAnalyticsEvent {
    /**
     * Every constant passes a string identical to its own name. getEventId returns that string,
     * not the enum name, so renaming a constant leaves the reported id unchanged unless the string
     * is edited too. setting60FPS picks between this constant and the next from its boolean.
     */
    VideoSelect2_5K60fps("VideoSelect2_5K60fps"),
    VideoSelect4K30fps("VideoSelect4K30fps"),
    SettingPage_Enter("SettingPage_Enter"),
    SettingPage_SelectLogo("SettingPage_SelectLogo"),
    LogoChoosePage_AddLogo("LogoChoosePage_AddLogo"),
    LogoChoosePage_SelectPhoto_ClickNext("LogoChoosePage_SelectPhoto_ClickNext"),
    LogoChoosePage_EditLogo_Apply("LogoChoosePage_EditLogo_Apply"),
    LogoChoosePage_ClickEditLogo("LogoChoosePage_ClickEditLogo"),
    LogoChoosePage_ClickDeleteLogo("LogoChoosePage_ClickDeleteLogo"),
    LogoPage_SelectComplete("LogoPage_SelectComplete"),   // 水印页点击选择
    ClickTripleClickSetting("ClickTripleClickSetting"),
    SelectTripleClickIsTimelapse("SelectTripleClickIsTimelapse"),
    SelectTripleClickIsTimerShooting("SelectTripleClickIsTimerShooting"),
    SelectTripleClickIsBulletTime("SelectTripleClickIsBulletTime"),
    SelectTripleClickIsIntervalShooting("SelectTripleClickIsIntervalShooting"),
    ClickCalibratePage("ClickCalibratePage"),
    ClickStartCalibrate("ClickStartCalibrate"),
    CalibrateSuccess("CalibrateSuccess"),
    SelectBluetooth("SelectBluetooth"),
    MatchBluetoothSuccess("MatchBluetoothSuccess"),
    FormatSD("FormatSD"),
    FormatSDSuccess("FormatSDSuccess"),
    ClickGyroCalirate("ClickGyroCalirate"),
    GyroCalibrateComplete("GyroCalibrateComplete"),
    AboutPage_AppUpdate("AboutPage_AppUpdate"),   // “设置-关于”，App升级
    AboutPage_FirmwareUpdate("AboutPage_FirmwareUpdate"), // 设置-关于-固件升级
    FirmwareUpdateSuccess("FirmwareUpdateSuccess"), // 设置-关于-固件升级-成功
    AboutPage_PurchaseOne("AboutPage_PurchaseOne"),  // 设置-关于-选购One 2

    SwitchMode_Click("SwitchMode_Click"),   // 设置切换页面点击切换
    SwitchMode_ConnectCamera("SwitchMode_ConnectCamera"),  // 设置切换页面连接相机页
    SwitchMode_ConnectCameraSuccess("SwitchMode_ConnectCameraSuccess"),  // 设置切换页面连接相机页请求相机连接成功
    SwitchMode_OldFirmware("SwitchMode_OldFirmware"),   // 设置切换-连接相机页：老固件需要切换模式
    SwitchMode_ClickSwitch("SwitchMode_ClickSwitch"),   // 选择去哪个模式，点击切换弹框的切换
    SwitchMode_Success("SwitchMode_Success"),  // 切换成功

    SDMode_SettingPageClickFormat("SDMode_SettingPageClickFormat"),    // 设置-SD卡模式-点击格式化
    SDMode_ClickFormat("SDMode_ClickFormat"),   // 确认格式化弹框
    SDMode_FormatSuccess("SDMode_FormatSuccess"),


    /**
     * This last constant ends with the semicolon that the enum needs before its field and
     * constructor, so new constants go above it.
     */
    SharePage_StitchError("SharePage_StitchError"); // 合成失败

    /**
     * Set once per constant by the constructor and never reassigned in this enum.
     */
    private String mEventId;

    /**
     * Enum constructors are implicitly private and run once for each constant when the enum class
     * initialises.
     */
    SettingAnalyticsEvent(String eventId) {
        mEventId = eventId;
    }

    @Override
    public String getEventId() {
        return mEventId;
    }

}
