/*
 * Copies text to the system clipboard and reads the clipboard text's length through
 * android.text.ClipboardManager, doing nothing or returning 0 when the service is absent.
 */
package com.melsatra.insta360.nim.uikit.common.util.sys;

import android.content.Context;
import android.text.ClipboardManager;

/**
 * 剪切板相关操作接口类
 */

public class ClipboardUtil {
    /**
     * 复制文本到系统剪切板
     *
     * @param context
     * @param text
     */
    public final static void clipboardCopyText(Context context, CharSequence text) {
        ClipboardManager copy = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (copy != null) {
            copy.setText(text);
        }
    }

    /**
     * 获取当前剪切板文本长度
     *
     * @param context
     */
    public final static int clipboardTextLength(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence text = manager != null ? manager.getText() : null;
        // Returns 0 both for an empty clipboard and when it holds no text.
        return text != null ? text.length() : 0;
    }
}
