/*
 * Static helpers that expand a camera file name into the list of related file names to look up,
 * extract a file's base name, format an int IPv4 address, warn when the camera is reached through
 * its Wi-Fi AP, and sync WebView cookies with the login state. The methods are independent except
 * that getUrlsFromRepresentativeFileUrl relies on getFileUrlName for its parsing.
 */
package com.melsatra.insta360one2.utils;

import android.webkit.CookieManager;

import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.One2CameraDetector;

import java.io.File;

public class One2SystemUtils {

    /**
     * Leading dot so the cookie applies to the domain and its subdomains.
     */
    private static final String INSTA360_DOMAIN = ".insta360.com";

    /**
     * 通过代表性文件名获取一组文件名，一般用于查找时使用
     */
    public static String[] getUrlsFromRepresentativeFileUrl(String url){
        String fileUrlName = getFileUrlName(url);
        // The base name is the last '/' segment up to its first '.', split on '_'.
        String[] keyArray = fileUrlName.split("_");
        // Only names with exactly five '_' parts are expanded; anything else returns just the
        // input.
        if (keyArray.length != 5){
            return new String[]{url};
        }else {
            String prefix;
            // File.separator is '/' on Android, matching the split in getFileUrlName; without a
            // separator the prefix has no directory.
            if (url.lastIndexOf(File.separator) >= 0) {
                prefix = url.substring(0, url.lastIndexOf(File.separator) + 1) + keyArray[0] + "_" + keyArray[1] + "_" + keyArray[2];
            } else {
                prefix = keyArray[0] + "_" + keyArray[1] + "_" + keyArray[2];
            }
            String suffix;
            if (url.lastIndexOf(".") >= 0) {
                // The extension comes from the last '.' of the whole url and is re-attached after
                // the fifth part.
                suffix = keyArray[4] + url.substring(url.lastIndexOf("."));
            } else {
                suffix = keyArray[4];
            }
            int AB_FLAG;
            // Example: "/d/V_A_B_10_C.insv" gives prefix "/d/V_A_B", suffix "C.insv" and flag 2,
            // so the result is {"/d/V_A_B_00_C.insv", url}. "11" likewise yields the "_01_"
            // sibling first. "00", "01" and unknown values return only url.
            switch (keyArray[3]) {
                case "00":
                    AB_FLAG = 0;
                    break;
                case "01":
                    AB_FLAG = 1;
                    break;
                case "10":
                    AB_FLAG = 2;
                    break;
                case "11":
                    AB_FLAG = 3;
                    break;
                default:
                    AB_FLAG = -1;
                    break;
            }
            switch (AB_FLAG){
                case 0:
                case 1:
                    return new String[]{url};
                case 2:
                    return new String[]{prefix + "_00_" + suffix, url};
                case 3:
                    return new String[]{prefix + "_01_" + suffix, url};
                default:
                    // 未知情况
                    return new String[]{url};
            }
        }
    }

    public static String getFileUrlName(String url) {
        // "/" splits to an empty array, and a name starting with '.' has an empty first part; both
        // give "". Example: "a/b/c.tar.gz" gives "c".
        String fileUrlName = "";
        String[] array = url.split("/");
        if (array.length != 0) {
            String[] nameArray = array[array.length - 1].split("\\.");
            if (nameArray.length != 0) {
                fileUrlName = nameArray[0];
            }
        }
        return fileUrlName;
    }

    /**
     * 将int型ip转成正常显示的字符串型ip.
     */
    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
                + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    /**
     * @return 是否通过AP连接了Camera且提示过了错误
     */
    public static boolean checkApConnectAndToast(FrameworksActivity frameworksActivity) {
        // Shows a warning toast and returns true when connected through the AP; otherwise no UI is
        // shown and it returns false.
        if (One2CameraDetector.isConnectCameraWithWifiAP()) {
            frameworksActivity.showToast(new InstaToast().setInfoText(R.string.ap_network_error_toast_when_create_live).setType(InstaToast.Type.Warn));
            return true;
        }
        return false;
    }

    /**
     * 将与网络相关的cookie信息都加到cookie中
     */
    public static void initToken() {
        // A null user is treated as logged out and every WebView cookie is removed, not only this
        // domain's. The callback logs the boolean result.
        if (LoginUser.getInstance() == null) {
            //移除wevView中的cookie
            CookieManager.getInstance().removeAllCookies(b -> Logger.getLogger(One2SystemUtils.class).i("removeCookies" + b));
        } else {
            CookieManager manager = CookieManager.getInstance();
            // Five name=value cookies are set on the domain. Values are concatenated as-is, so a
            // null value is sent as the text "null".
            manager.setCookie(INSTA360_DOMAIN, "insta_access_token" + "="
                    + FrameworksApplication.getInstance().getFrameworksConfig().getUserToken());
            manager.setCookie(INSTA360_DOMAIN, "insta_app_name" + "="
                    + FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest());
            manager.setCookie(INSTA360_DOMAIN, "insta_app_version" + "="
                    + FrameworksSystemUtils.getAppVersionName());
            manager.setCookie(INSTA360_DOMAIN, "insta_app_language" + "="
                    + LanguageManager.getInstance().getCurrentLanguage().getAbbreviation());
            manager.setCookie(INSTA360_DOMAIN, "insta_app_country" + "="
                    + FrameworksApplication.getInstance().mCountry);
        }
    }
}
