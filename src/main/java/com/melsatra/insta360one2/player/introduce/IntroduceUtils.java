/*
 * Builds the asset URL of the bundled tutorial page, passing the current language's file prefix as
 * the lang query parameter.
 */
package com.melsatra.insta360one2.player.introduce;

import com.melsatra.insta360.frameworks.model.manager.LanguageManager;

public class IntroduceUtils {
    public static String getIntroduceIndexResource() {
        return "file:///android_asset/new_player_introduce/index.html?lang=" + LanguageManager.getInstance().getCurrentLanguage().getFilePreName();
    }
}
