/*
 * Two small helpers: a title chosen by the current language, and a count rounded down to a
 * multiple of four.
 */
package com.melsatra.insta360.share.util;

import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;

public class ShareSystemUtils {

    /**
     * 当前语言为简体中文时返回中文标题，否则返回其他语言标题
     */
    public static String getShareLinkTitle(String cnContent, String otherContent) {
        return LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE) ? cnContent : otherContent;
    }

    /**
     * 去掉余数，凑为4的倍数
     */
    public static int convertToFourMultipleSize(int count) {
        // Rounds toward zero: 10 gives 8, 7 gives 4, and -6 gives -4 because Java's remainder
        // keeps the sign of count.
        return count - count % 4;
    }

}
