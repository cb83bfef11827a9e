/*
 * Starts an asynchronous remux of a file into mp4 and reports its end, error or cancel through
 * EventBus as a ShareMp4FormatConvertEvent. Each event carries the caller's eventId, so
 * subscribers can tell conversions apart. Progress is only logged. The caller gets the ReMuxer
 * back as a handle on the job.
 */
package com.melsatra.insta360.share.util;

import com.melsatra.arcompose.ReMuxer;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.share.event.ShareMp4FormatConvertEvent;

import org.greenrobot.eventbus.EventBus;

public class Mp4FormatConvertUtil {

    private static final Logger sLogger = Logger.getLogger(Mp4FormatConvertUtil.class);

    public static ReMuxer convertFormat(final int eventId, String inputPath, String outputPath, boolean isSphericalData) {
        ReMuxer reMuxer = new ReMuxer();
        reMuxer.setInputFile(inputPath);
        reMuxer.setOutputFile(outputPath);
        reMuxer.setOutputFormat("mp4");
        // Spherical input gets mono stereo type and equirectangular projection in the output;
        // otherwise no spherical settings are written.
        if (isSphericalData) {
            reMuxer.setOutputStereoType("mono");
            reMuxer.setOutputSphericalProjection("equirectangular");
        }
        reMuxer.setStateCallback(new ReMuxer.StateCallback() {
            @Override
            public void onState(int state, int param1, int param2) {
                // The error code tells the outcomes apart: SHARE_CONVERT_FORMAT_FAIL on error, 0
                // at end of stream, SHARE_CONVERT_FORMAT_CANCEL on cancel. Error and cancel events
                // also carry param1 as the error value.
                if (state == ReMuxer.StateError) {
                    sLogger.i("ReMuxer error: " + param1);
                    // 传入错误回调
                    ShareMp4FormatConvertEvent shareMp4FormatConvertEvent = new ShareMp4FormatConvertEvent(eventId);
                    shareMp4FormatConvertEvent.setErrorCode(ShareAppConstants.ErrorCode.SHARE_CONVERT_FORMAT_FAIL);
                    shareMp4FormatConvertEvent.setError(param1);
                    EventBus.getDefault().post(shareMp4FormatConvertEvent);
                } else if (state == ReMuxer.StateEos) {
                    sLogger.i("ReMuxer end");
                    // 传入结束回调
                    ShareMp4FormatConvertEvent shareMp4FormatConvertEvent = new ShareMp4FormatConvertEvent(eventId);
                    shareMp4FormatConvertEvent.setErrorCode(0);
                    EventBus.getDefault().post(shareMp4FormatConvertEvent);
                } else if (state == ReMuxer.StateProgress) {
                    // param1 is logged as a percentage; progress posts no event.
                    sLogger.i("ReMuxer progress: " + param1 + "%");
                } else if (state == ReMuxer.StateCanceled) {
                    sLogger.i("ReMuxer canceled");
                    ShareMp4FormatConvertEvent shareMp4FormatConvertEvent = new ShareMp4FormatConvertEvent(eventId);
                    shareMp4FormatConvertEvent.setErrorCode(ShareAppConstants.ErrorCode.SHARE_CONVERT_FORMAT_CANCEL);
                    shareMp4FormatConvertEvent.setError(param1);
                    EventBus.getDefault().post(shareMp4FormatConvertEvent);
                }
            }
        });
        // A nonzero result means the job did not start. It is only logged here, the ReMuxer is
        // released, and it is still returned to the caller.
        int res = reMuxer.remuxAsync();
        if (res != 0) { // remuxAsync启动失败
            sLogger.i("remuxer start failed: " + res);
            reMuxer.release();
        }
        return reMuxer;
    }


}
