/*
 * Copies a text to the clipboard through ClipboardUtil and reads its length back, to check that
 * the copy reached the application's clipboard.
 */
package com.melsatra.insta360.nim.uikit.common.util.sys;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipboardUtilTest {

    @Test
    public void copiedTextReachesTheClipboard() {
        Context context = RuntimeEnvironment.getApplication();
        // The clipboard of a fresh test application holds no text, so the length starts at 0.
        assertEquals(0, ClipboardUtil.clipboardTextLength(context));
        ClipboardUtil.clipboardCopyText(context, "hello chat");
        // "hello chat" has 10 characters, and the space is one of them.
        assertEquals(10, ClipboardUtil.clipboardTextLength(context));
    }
}
