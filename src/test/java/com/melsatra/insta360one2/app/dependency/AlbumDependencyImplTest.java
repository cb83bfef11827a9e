/*
 * Checks that AlbumDependencyImpl.startAppendARObjectInfo reports WORK_PARSE_EXTRA_DATA_ERROR when
 * the camera-side work's extra data can't be decoded. The camera-side OneWork answers every load
 * at once with code 0. Its exposure, time-lapse and GPS loads return empty arrays and its gyro
 * load returns null, so only the extra-data bytes can make the append fail. The downloaded copy is
 * a real local work written to the cache folder, so the failure can't come from reading that file.
 */
package com.melsatra.insta360one2.app.dependency;

import static org.junit.Assert.assertEquals;

import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.album.AlbumTestSupport;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360one2.model.work.LocalWork;
import com.melsatra.insta360one2.model.work.OneWork;
import com.melsatra.insta360one2.utils.One2AppConstants;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlbumDependencyImplTest {

    @Test
    public void appendingToATrimmedCopyWhoseExtraDataDoesNotDecodeReportsTheExtraDataError() {
        // A camera video whose loads all succeed, but whose extra data is not valid metadata.
        OneWork inCamera = new OneWork() {
            @Override
            public void loadExtraData(ILoadExtraDataListener listener) {
                // Passing 0 reports the load as successful, so the error must come from decoding
                // the single byte, not from the load.
                listener.onExtraDataLoadFinish(0, new byte[]{(byte) 0xff});
            }

            @Override
            public void loadExposureTime(ILoadExposureTimeListener listener) {
                listener.onLoadExposureTimeFinish(0, new byte[0]);
            }

            @Override
            public void loadGyroSegment(ILoadGyroSegmentListener listener) {
                listener.onGyroSegmentLoadFinish(0, null);
            }

            @Override
            public void loadTimeLapseTimeStamp(ILoadTimeLapseTimeStampListener listener) {
                listener.onTimeLapseTimeStampLoadFinish(0, new byte[0]);
            }

            @Override
            public void loadGps(ILoadGpsListener listener) {
                listener.onGpsDataLoadFinish(0, new byte[0]);
            }
        };
        File copy = AlbumTestSupport.writeLocalWork(RuntimeEnvironment.getApplication().getCacheDir().getPath(),
                "VID_20230601_101010_00_001.insv", ExtraMetadata.SubMediaType.VIDEO_NORMAL);
        OneWork downloaded = new OneWork();
        // The copy is linked to the file just written, giving the append a local file to work on.
        downloaded.setLocalWork(new LocalWork(copy.getAbsolutePath()));
        // Held in a one-element array so the anonymous listener can write it. The starting value 1
        // is overwritten by whatever error code the listener receives.
        final int[] result = {1};

        // The assertion follows straight after this call with no waiting, so the test relies on
        // the result listener being called before startAppendARObjectInfo returns.
        new AlbumDependencyImpl().startAppendARObjectInfo(inCamera, downloaded, new long[]{0, 12000}, 0,
                new IAlbumDependency.IAppendARObjectInfoListener() {
                    @Override
                    public void onAppendARObjectInfoResult(int errorCode) {
                        result[0] = errorCode;
                    }

                    @Override
                    public void onAppendARObjectInfoProgress(int processIndex, int current) {
                    }
                });

        assertEquals(One2AppConstants.ErrorCode.WORK_PARSE_EXTRA_DATA_ERROR, result[0]);
    }
}
