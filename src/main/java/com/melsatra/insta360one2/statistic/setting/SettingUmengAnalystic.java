/*
 * Translates settings-screen user actions into UmengAnalytics.count calls with a
 * SettingAnalyticsEvent constant, some adding a HashMap of string attributes. The class holds no
 * state, and callers invoke the matching static method when the action happens. settingselecttLogo
 * reads the current logo from LogoManager to build its attribute. A few methods choose the event
 * or attribute value from an int or boolean argument, and one may count nothing at all.
 */
package com.melsatra.insta360one2.statistic.setting;

import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;
import com.melsatra.insta360one2.model.logo.Logo;
import com.melsatra.insta360one2.model.logo.LogoManager;

import java.util.HashMap;
import java.util.List;

public class SettingUmengAnalystic {

    public static void settingSelectLogoComplete() {
        UmengAnalytics.count(SettingAnalyticsEvent.LogoPage_SelectComplete);
    }

    // 设置页，选中LOGO return
    public static void settingselecttLogo() {
        // The current logo must be non-null, because its methods are called right away and a null
        // would throw before anything is counted.
        Logo currentLogo = LogoManager.getInstance().getCurrentLogo();
        HashMap<String, String> traceMap = new HashMap<>();
        // A custom logo is reported by its 1-based position in the custom list rather than by its
        // id. For example, if the current logo is at index 2, "logo" is "3". A built-in logo
        // reports its id directly.
        if (currentLogo.isCustomLogo()) {
            List<Logo> customList = LogoManager.getInstance().getLogoList(Logo.LogoType.CUSTOM);
            for (int i = 0; i < customList.size(); i++) {
                Logo logo = customList.get(i);
                // break keeps the first match, so a duplicated id reports its earliest position.
                // If no entry matches, "logo" is never put and the event is counted with an empty
                // map.
                if (currentLogo.getLogoId().equals(logo.getLogoId())) {
                    traceMap.put("logo", (i + 1) + "");
                    break;
                }
            }
        } else {
            traceMap.put("logo", currentLogo.getLogoId());
        }

        UmengAnalytics.count(SettingAnalyticsEvent.SettingPage_SelectLogo, traceMap);
    }

    // 自定义LOGO while page
    public static void settingAddCustomLogo() {
        UmengAnalytics.count(SettingAnalyticsEvent.LogoChoosePage_AddLogo);
    }

    // EditCustomLogoActivity
    public static void settingSelectCustomLogoClickNextBtn(int rotation, int angle) {
        // Numbers become strings by concatenation with "", so a value of 90 is stored as "90".
        HashMap<String, String> traceMap = new HashMap<>();
        traceMap.put("Angle", rotation + ""); // 旋转
        traceMap.put("Rotation", angle + ""); // 角度
        UmengAnalytics.count(SettingAnalyticsEvent.LogoChoosePage_SelectPhoto_ClickNext, traceMap);
    }

    // 自定义LOGO edit while page
    public static void settingEditCustomLogo() {
        UmengAnalytics.count(SettingAnalyticsEvent.LogoChoosePage_ClickEditLogo);
    }

    // 自定义LOGO edit while page
    public static void settingDeleteCustomLogo() {
        UmengAnalytics.count(SettingAnalyticsEvent.LogoChoosePage_ClickDeleteLogo);
    }

    // 自定义LOGO edit choosepage
    public static void settingEditCustomLogoApply(int rotation, int angle, float alpha) {
        HashMap<String, String> traceMap = new HashMap<>();
        traceMap.put("Angle", rotation + ""); // 旋转
        traceMap.put("Rotation", angle + ""); // 角度
        // A float is converted the same way, so 0.5f is stored as "0.5".
        traceMap.put("Alpha", alpha + ""); // 透明度 0 - 1
        UmengAnalytics.count(SettingAnalyticsEvent.LogoChoosePage_EditLogo_Apply, traceMap);
    }

    // 设置页，进入三击相机设置页面
    public static void settingCameraTripleSettingEntered() {
        UmengAnalytics.count(SettingAnalyticsEvent.ClickTripleClickSetting);
    }

    // 设置页，设置相机三击模式，只上报除普通拍摄以外的其余4种
    public static void settingSwitchCameraTripleClickMode(int cameraType) {
        // Only the codes 8, 5, 7 and 9 produce an event. Any other value matches no case, and the
        // method returns without counting anything.
        switch (cameraType) {
            case 8: // 延时摄影
                UmengAnalytics.count(SettingAnalyticsEvent.SelectTripleClickIsTimelapse);
                break;
            case 5: // 定时拍摄
                UmengAnalytics.count(SettingAnalyticsEvent.SelectTripleClickIsTimerShooting);
                break;
            case 7: // 子弹时间
                UmengAnalytics.count(SettingAnalyticsEvent.SelectTripleClickIsBulletTime);
                break;
            case 9: // 间隔拍摄
                UmengAnalytics.count(SettingAnalyticsEvent.SelectTripleClickIsIntervalShooting);
                break;
        }
    }


    // 启动拼接，分享页
    public static void settingStitchEntered() {
        UmengAnalytics.count(SettingAnalyticsEvent.ClickCalibratePage);
    }

    // 启动拼接，分享页
    public static void settingDoStitch() {
        UmengAnalytics.count(SettingAnalyticsEvent.ClickStartCalibrate);
    }

    // 拼接结束，分享页
    public static void settingStitchSuccess() {
        UmengAnalytics.count(SettingAnalyticsEvent.CalibrateSuccess);
    }

    /**
     * Unlike the neighbouring stitch methods, this one counts a SharePage constant instead of a
     * calibrate one.
     */
    public static void settingStitchError() {
        UmengAnalytics.count(SettingAnalyticsEvent.SharePage_StitchError);
    }

    // 蓝牙遥控器配对，分享页
    public static void settingBleRemoteEntered() {
        UmengAnalytics.count(SettingAnalyticsEvent.SelectBluetooth);
    }

    // 蓝牙遥控器连接成功，分享页
    public static void settingBleRemoteConnected() {
        UmengAnalytics.count(SettingAnalyticsEvent.MatchBluetoothSuccess);
    }

    // 相机存储格式化
    public static void settingDoCameraSDCardFormat() {
        UmengAnalytics.count(SettingAnalyticsEvent.FormatSD);
    }

    // 相机存储格式化成功
    public static void settingCameraSDCardFormatSuccess() {
        UmengAnalytics.count(SettingAnalyticsEvent.FormatSDSuccess);
    }

    // 陀螺仪校准开始
    public static void settingGyroCalibrationEntered() {
        UmengAnalytics.count(SettingAnalyticsEvent.ClickGyroCalirate);
    }

    // 陀螺仪校准结束
    public static void settingGyroCalibrationSuccess() {
        UmengAnalytics.count(SettingAnalyticsEvent.GyroCalibrateComplete);
    }


    /**
     * Counts SettingPage_Enter on every settings tab click, so repeated clicks give repeated
     * counts.
     */
    public static void settingClickSettingTab() {
        UmengAnalytics.count(SettingAnalyticsEvent.SettingPage_Enter);
    }


    // 设置-版本信息，点击App升级
    public static void settingDoAppUpgrade() {
        UmengAnalytics.count(SettingAnalyticsEvent.AboutPage_AppUpdate);
    }

    // 设置-版本信息，点击固件升级
    public static void settingDoFirmwareUpgrade() {
        UmengAnalytics.count(SettingAnalyticsEvent.AboutPage_FirmwareUpdate);
    }

    // 设置-版本信息，固件升级成功
    public static void settingFirmwareUpgradeSuccess() {
        UmengAnalytics.count(SettingAnalyticsEvent.FirmwareUpdateSuccess);
    }

    // 设置-版本信息，购买One2
    public static void settingPurchase() {
        UmengAnalytics.count(SettingAnalyticsEvent.AboutPage_PurchaseOne);
    }

    // 点击切换
    public static void settingSwitchMode() {
        UmengAnalytics.count(SettingAnalyticsEvent.SwitchMode_Click);
    }

    // 请求连接相机成功
    public static void switchModeConnectBluetoothSuccess() {
        UmengAnalytics.count(SettingAnalyticsEvent.SwitchMode_ConnectCameraSuccess);
    }

    // 老固件，需要切换模式
    public static void switchModeNeedUpgradeFirmware() {
        UmengAnalytics.count(SettingAnalyticsEvent.SwitchMode_OldFirmware);
    }

    // 点击切换，比如切换到IOS，type是0，切换到Android type 是1
    public static void switchModeClickSwitchBtn(int type) {
        HashMap<String, String> map = new HashMap<>();
        // Only 1 maps to "android". Every other value, not just 0, is reported as "ios", so 2
        // gives "ios".
        if (type == 1) {
            map.put("toSwitchmode","android");
        }else {
            map.put("toSwitchmode","ios");
        }
        UmengAnalytics.count(SettingAnalyticsEvent.SwitchMode_ClickSwitch,map);
    }

    // 切换成功 0 代表android 1代表IOS
    public static void switchModeSwitchSuccess(int type) {
        HashMap<String, String> map = new HashMap<>();
        // The mapping here is the reverse of switchModeClickSwitchBtn: 0 reports "android" and
        // every other value "ios". Callers must therefore pass the code this method expects, not
        // the one used for the click event.
        if (type == 0) {
            map.put("toSwitchmode","android");
        }else {
            map.put("toSwitchmode","ios");
        }
        UmengAnalytics.count(SettingAnalyticsEvent.SwitchMode_Success,map);
    }

    // 设置-SD卡模式-点击格式化
    public static void sdCardSDClickFormatBtn() {
        UmengAnalytics.count(SettingAnalyticsEvent.SDMode_SettingPageClickFormat);
    }

    // 确认格式化弹框确认点击
    public static void sdCardConfirmFormat() {
        UmengAnalytics.count(SettingAnalyticsEvent.SDMode_ClickFormat);
    }

    // SD卡格式化结束
    public static void sdCardFormatSuccess() {
        UmengAnalytics.count(SettingAnalyticsEvent.SDMode_FormatSuccess);
    }


    // 设置里面60帧模式的切换，true代表切换到60fps
    public static void setting60FPS(boolean is60Fps) {
        // Exactly one event is counted per call: true counts the 2.5K 60fps selection and false
        // counts the 4K 30fps one.
        if (is60Fps) {
            UmengAnalytics.count(SettingAnalyticsEvent.VideoSelect2_5K60fps);
        }else {
            UmengAnalytics.count(SettingAnalyticsEvent.VideoSelect4K30fps);
        }
    }
}
