/*
 * Debug-only check that a framebuffer has stayed filled with a marker colour. onRender hands the
 * target to DefaultCheckStrategy, which reads 2x2 pixel patches at the four corners and near the
 * centre, at most once every 3 seconds per framebuffer id. When all patches match on more than
 * four checks in a row, it returns a message that DefaultReportStrategy logs. All checks go
 * through GLES20, so onRender must run on a thread with a current GL context.
 */
package com.melsatra.insta360.sdk.render.checker;

import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;

import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

public class RenderChecker {
    /**
     * With DEBUG false every onRender call returns at once; ownerIdentity becomes the log tag.
     */
    public RenderChecker(String ownerIdentity, boolean DEBUG) {
        mOwnerIdentity = ownerIdentity;
        mNeedStop = !DEBUG;
    }

    public void onRender(String errorMsg, int targetWidth, int targetHeight, int targetFb, int checkerColor) {
        if (mNeedStop) {
            return;
        }

        // Null comes back for a skipped check, a mismatch, or a streak still too short.
        String error = mCheckStrategy.checkFrameBuffer(targetWidth, targetHeight, targetFb, checkerColor);
        if (!TextUtils.isEmpty(error)) {
            mReportStrategy.report("error:" + errorMsg + " \n" + error);
        }
    }

    private boolean mNeedStop;

    private CheckStrategy mCheckStrategy = new DefaultCheckStrategy();
    private ReportStrategy mReportStrategy = new DefaultReportStrategy();
    private String mOwnerIdentity;

    /**
     * 检测规则:
     * 四角和中心都按标志色绘制
     */
    class DefaultCheckStrategy implements CheckStrategy {
        /**
         * Five matching checks at 0, 3.1, 6.2, 9.3 and 12.4 s take the counter to 5, which exceeds
         * 4, so a message is built and the count restarts.
         */
        @Override
        public String checkFrameBuffer(int targetWidth, int targetHeight, int targetFb, int checkColor) {
            // 每个帧缓冲3秒内只检测一次
            if (!isTimeForChecker(targetFb)) {
                return null;
            }

            String error = null;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFb);
            // Read coordinates start bottom-left, so patches sit at (0,0), (0,h-2), (w-2,0),
            // (w-2,h-2) and just below-left of centre; the || stops at the first differing patch.
            if (!checkColor(0, 0, WIDTH_CHECKER, WIDTH_CHECKER, checkColor)
                    || !checkColor(0, targetHeight - WIDTH_CHECKER, WIDTH_CHECKER, WIDTH_CHECKER, checkColor)
                    || !checkColor(targetWidth - WIDTH_CHECKER, 0, WIDTH_CHECKER, WIDTH_CHECKER, checkColor)
                    || !checkColor(targetWidth - WIDTH_CHECKER, targetHeight - WIDTH_CHECKER, WIDTH_CHECKER, WIDTH_CHECKER, checkColor)
                    || !checkColor(targetWidth / 2 - WIDTH_CHECKER, targetHeight / 2 - WIDTH_CHECKER, WIDTH_CHECKER, WIDTH_CHECKER, checkColor)) {
                mCounterMaps.put(targetFb, 0);
            } else {
                addCounter(targetFb);
                if (mCounterMaps.get(targetFb) > COUNTER_FOR_REPORT) {
                    error = "targetFb:" + targetFb + " color:" + Integer.toHexString(checkColor)
                            + " counter:" + String.valueOf(mCounterMaps.get(targetFb));
                    mCounterMaps.put(targetFb, 0);
                }
            }
            // Framebuffer 0 is bound on return, so callers that keep rendering must bind their own
            // target again.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            return error;
        }

        private void addCounter(int targetFb) {
            // A missing key starts from 0, so the first matching check stores 1.
            Integer count = mCounterMaps.get(targetFb) == null ? 0 : mCounterMaps.get(targetFb);
            ++count;
            mCounterMaps.put(targetFb, count);
        }

        private boolean isTimeForChecker(int targetFb) {
            // A framebuffer's first check always runs; later ones need more than 3000 ms since the
            // last one that ran, e.g. after 0 ms, 3001 ms runs but 3000 ms does not.
            if (mLastTimeMaps.get(targetFb) == null ||
                    System.currentTimeMillis() - mLastTimeMaps.get(targetFb) > TIME_FOR_CHECKER) {
                mLastTimeMaps.put(targetFb, System.currentTimeMillis());
                return true;
            }
            return false;
        }

        /**
         * True only if every pixel of the patch equals the low 24 bits of CheckColor; alpha is
         * ignored.
         */
        public boolean checkColor(int x, int y, int width, int height, int CheckColor) {
            try {
                int bitmapBuffer[] = new int[(y + height) * width];
                IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
                intBuffer.position(0);
                GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, intBuffer);

                for (int i = 0; i < height; i++) {
                    for (int j = 0; j < width; j++) {
                        // 交换红蓝通道并去掉透明度后与标志色比较
                        int pix = bitmapBuffer[i * width + j];
                        // On little-endian devices each int reads 0xAABBGGRR, e.g. opaque red
                        // 0xFF0000FF becomes 0xFF0000, matching colour 0xFFFF0000.
                        int pb = (pix >> 16) & 0xff;
                        int pr = (pix << 16) & 0x00ff0000;
                        int pix1 = (pix & 0xff00) | pr | pb;

                        if (pix1 != (0xffffff & CheckColor)) {
                            return false;
                        }
                    }
                }

                return true;
            } catch (Throwable e) {
            }
            // Any Throwable lands here, so a failed read counts as a mismatch and resets the
            // streak.
            return false;
        }

        final int TIME_FOR_CHECKER = 3000;
        final int COUNTER_FOR_REPORT = 4;

        Map<Integer, Integer> mCounterMaps = new HashMap<>();
        Map<Integer, Long> mLastTimeMaps = new HashMap<>();

        final int WIDTH_CHECKER = 2;
    }

    class DefaultReportStrategy implements ReportStrategy {

        final int TYPE_FILE = 1;
        final int TYPE_TOAST = 2;
        final int TYPE_UPLOAD = 3;
        final int TYPE_NETWORK_INTERFACE = 4;

        int mType = TYPE_TOAST;

        @Override
        public void report(String error) {
            switch (mType) {
                case TYPE_TOAST:
                    Log.e("error", "=================================");
                    Log.e("error", "=================================");
                    Log.e(mOwnerIdentity, error);
                    Log.e("error", "=================================");
                    Log.e("error", "=================================");
                    break;
                case TYPE_FILE:
                    break;
                case TYPE_UPLOAD:
                    break;
                case TYPE_NETWORK_INTERFACE:
                    break;
            }
        }
    }
}
