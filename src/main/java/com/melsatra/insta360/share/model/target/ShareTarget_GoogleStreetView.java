/*
 * Shares only 360 content to Google Street View. Before a video share it validates the video: it
 * rejects time-lapse videos and videos whose width is too small, then loads the video's GPS track
 * asynchronously, cuts the track to the trimmed playback window and drops samples with repeated
 * timestamps. It then either flags a gap of more than one second against the video duration or
 * pads the end of the track with copies of the last sample, storing the resulting list in
 * ShareManager. Every path past the single-work check reports one code through the listener, 0 or
 * an error, and photos pass at once.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;

import com.melsatra.extradata.protobuf.GpsData;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.util.ShareAppConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShareTarget_GoogleStreetView extends ShareTarget {

    private static Logger sLogger = Logger.getLogger(ShareTarget_GoogleStreetView.class);

    public ShareTarget_GoogleStreetView() {
        super("google_street_view", R.string.google_street_view, R.drawable.share_ic_googlestreet, "com.google.android.street");
    }

    /**
     * Both source checks give the same answer: any panoramic photo or video is accepted and every
     * flat one is rejected.
     */
    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        return isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        return isPano;
    }

    @Override
    protected void shareAsResources(int tag, Activity activity, ShareParams shareParams, ShareType shareType) {
        IShareDependency.ShareResourcesParams buildShareResourcesParams = buildShareResourcesParams(shareParams, shareType);
        // Unlike the Moments target, which passes SHARE_RESOURCE, this one passes
        // UPLOAD_TO_THIRD_PLATFORM_STAY_INSTA as the result to the third-platform path.
        shareAsResourcesByThirdPlatformImpl(tag, activity, buildShareResourcesParams, ShareSingleUtils.ShareResult.UPLOAD_TO_THIRD_PLATFORM_STAY_INSTA);
    }

    @Override
    public void checkSupportShare(final FrameworksActivity activity, List<IWork> workList, final ICheckSupportShareListener checkSupportShareListener) {
        // Exactly one work is required; a null, empty or multi-item list returns without calling
        // the listener, so the caller gets no code at all.
        if (workList == null || workList.size() != 1) {
            return;
        }
        final IWork work = workList.get(0);
        if (work.isVideo()) {
            if (work.isTimeLapse()) {
                // 不支持延时摄影
                if (checkSupportShareListener != null) {
                    checkSupportShareListener.onCheckFinish(ShareAppConstants.ErrorCode.SHARE_VIDEO_GOOGLE_STREET_VIEW_NOT_SUPPORT_TIMELAPSE);
                }
            } else if (!isMoreThan3K(work)) {
                // 分辨率小于3K
                if (checkSupportShareListener != null) {
                    checkSupportShareListener.onCheckFinish(ShareAppConstants.ErrorCode.SHARE_VIDEO_GOOGLE_STREET_VIEW_LESS_THAN_3K);
                }
            } else {
                // 加载 GPS
                activity.showLoading();
                work.loadGps(new IWork.ILoadGpsListener() {
                    @Override
                    public void onGpsDataLoadFinish(int errorCode, byte[] gpsData) {
                        sLogger.d("onGpsDataLoadFinish errorCode: " + errorCode);
                        activity.hideLoading();
                        if (errorCode == 0) {
                            // 过滤GPS
                            INewPlayerView.PlayerParams currentPlayerParams = ShareManager.getInstance().getPlayerParams();
                            // The filter window starts at the first GPS timestamp plus the trim
                            // start, and ends at that timestamp plus the trim end or the full
                            // duration. For example, a first timestamp of 1000, trim start 2000
                            // and trim end 5000 give 3000 to 6000, while no trim on a 10000 ms
                            // video gives 1000 to 11000.
                            long utcCreateTime = work.getFirstGpsTimeStamp();
                            long start = utcCreateTime;
                            if (currentPlayerParams.containsTrimStartData()) {
                                start += currentPlayerParams.getTrimStart();
                            }
                            long end = utcCreateTime + work.getDurationInMs();
                            if (currentPlayerParams.containsTrimEndData()) {
                                end = utcCreateTime + currentPlayerParams.getTrimEnd();
                            }
                            // The raw GPS bytes are parsed into samples limited to that window,
                            // then converted into the dependency's GPSData type.
                            List<GpsData> gpsDataList = GpsData.getGpsDataListFormatted(gpsData, start, end);
                            List<IShareDependency.GPSData> filteredGpsDataList = Share.getInstance().getShareDependency().convertGPSData(gpsDataList);
                            // 检查GPS
                            if (filteredGpsDataList == null || filteredGpsDataList.isEmpty()) {
                                if (checkSupportShareListener != null) {
                                    checkSupportShareListener.onCheckFinish(ShareAppConstants.ErrorCode.SHARE_VIDEO_GOOGLE_STREET_VIEW_WITHOUT_GPS);
                                }
                            } else {
                                // Adjacent samples sharing a timestamp are removed before the list
                                // is measured and stored.
                                filteredGpsDataList = removeRepeatedGPSData(filteredGpsDataList);
                                if (isGPSDataInComplete(work, filteredGpsDataList)) {
                                    sLogger.d("GPS data is incomplete!");
                                    // 记录GPS数据，返回错误码
                                    ShareManager.getInstance().setGPSData(filteredGpsDataList);
                                    if (checkSupportShareListener != null) {
                                        checkSupportShareListener.onCheckFinish(ShareAppConstants.ErrorCode.SHARE_VIDEO_GOOGLE_STREET_VIEW_GPS_DATA_INCOMPLETE);
                                    }
                                } else {
                                    // Only a list whose gap is within one second reaches this
                                    // point; the padded copy, not the filtered list, is what gets
                                    // stored.
                                    filteredGpsDataList = getAutoCompleteGPSData(work, filteredGpsDataList);
                                    // 记录GPS数据
                                    ShareManager.getInstance().setGPSData(filteredGpsDataList);
                                    if (checkSupportShareListener != null) {
                                        checkSupportShareListener.onCheckFinish(0);
                                    }
                                }
                            }
                        } else {
                            if (checkSupportShareListener != null) {
                                checkSupportShareListener.onCheckFinish(ShareAppConstants.ErrorCode.SHARE_VIDEO_GOOGLE_STREET_VIEW_LOAD_GPS_DATA_ERROR);
                            }
                        }
                    }
                });
            }
        } else {
            if (checkSupportShareListener != null) {
                // Photos skip all GPS checks and pass with code 0.
                checkSupportShareListener.onCheckFinish(0);
            }
        }
    }

    /**
     * Walks the list once and removes each sample whose timestamp equals that of the sample kept
     * just before it, so only the first of each run survives; times 0, 0, 100, 100, 200 become 0,
     * 100, 200. Removal happens in place through the iterator, only adjacent repeats are caught,
     * and the same list object is returned.
     */
    private List<IShareDependency.GPSData> removeRepeatedGPSData(List<IShareDependency.GPSData> gpsDataList) {
        IShareDependency.GPSData preGpsData = null;
        Iterator<IShareDependency.GPSData> iterator = gpsDataList.iterator();
        while (iterator.hasNext()) {
            if (preGpsData == null) {
                preGpsData = iterator.next();
                continue;
            }
            IShareDependency.GPSData curGpsData = iterator.next();
            if (preGpsData.mUTCTime == curGpsData.mUTCTime) {
                sLogger.d("remove repeated gps data");
                iterator.remove();
                continue;
            }
            preGpsData = curGpsData;
        }
        return gpsDataList;
    }

    /**
     * Flat output is refused for video here and for photos below, so Street View always receives
     * panoramic media.
     */
    @Override
    public boolean isSupportVideoUnPanorama() {
        return false;
    }

    /**
     * The incoming params are ignored and fresh empty ones are returned, so trim values set in the
     * player are not carried into the share.
     */
    @Override
    public INewPlayerView.PlayerParams formatData(INewPlayerView.PlayerParams playerParams) {
        // 不能裁剪
        return new INewPlayerView.PlayerParams();
    }

    /**
     * True only when the width is greater than 3008; a false result gives the LESS_THAN_3K error
     * in checkSupportShare.
     */
    private boolean isMoreThan3K(IWork work) {
        // 大于3K
        return work.getWidth() > 3008 && work.getWidth() > 1504;
    }

    /**
     * Compares the full work duration with the span from the first to the last sample. A 10000 ms
     * video with an 8500 ms span leaves 1500, which is over 1000 and so incomplete, while a 9500
     * ms span leaves 500 and passes. A null or empty list returns false.
     */
    private boolean isGPSDataInComplete(IWork work, List<IShareDependency.GPSData> gpsDataList) {
        if (gpsDataList == null || gpsDataList.size() == 0) {
            sLogger.e("GPS data is null or size = 0!");
            return false;
        }
        IShareDependency.GPSData startUtcTime = gpsDataList.get(0);
        IShareDependency.GPSData endUtcTime = gpsDataList.get(gpsDataList.size() - 1);
        long gpsDuration = endUtcTime.mUTCTime - startUtcTime.mUTCTime;
        long notMatchTime = work.getDurationInMs() - gpsDuration;
        return notMatchTime > 1000;
    }

    /**
     * Copies the list into a new one and, when the work outlasts the GPS span, appends one sample
     * per whole 100 ms of the difference, each 100 ms after the previous. Each added sample
     * repeats the last sample's latitude, longitude, speed, course and geoid undulation. A 500 ms
     * gap adds five samples at last+100 through last+500, and a 50 ms gap adds none.
     */
    private List<IShareDependency.GPSData> getAutoCompleteGPSData(IWork work, List<IShareDependency.GPSData> gpsDataList) {
        if (gpsDataList == null || gpsDataList.size() == 0) {
            sLogger.e("GPS data is null or size = 0!");
            return null;
        }
        List<IShareDependency.GPSData> result = new ArrayList<>();
        result.addAll(gpsDataList);
        IShareDependency.GPSData startUtcTime = gpsDataList.get(0);
        IShareDependency.GPSData endUtcTime = gpsDataList.get(gpsDataList.size() - 1);
        long gpsDuration = endUtcTime.mUTCTime - startUtcTime.mUTCTime;
        long notMatchTime = work.getDurationInMs() - gpsDuration;
        // A span longer than the work returns the unpadded copy, and an exact match computes a
        // size of zero, so nothing is appended.
        if (notMatchTime < 0) {
            sLogger.d("work duration is shorter than gps duration");
            return result;
        }
        int autoCompleteSize = (int) (notMatchTime / 100);
        sLogger.d("last UTCTime: " + endUtcTime.mUTCTime + ", first UTCTime: " + startUtcTime.mUTCTime + ", auto complete size: " + autoCompleteSize);
        for (int i = 0; i < autoCompleteSize; i++) {
            IShareDependency.GPSData gpsData = new IShareDependency.GPSData();
            gpsData.mUTCTime = endUtcTime.mUTCTime + 100 * (i + 1);
            gpsData.mGeoidUndulation = endUtcTime.mGeoidUndulation;
            gpsData.mGroundCrouse = endUtcTime.mGroundCrouse;
            gpsData.mGroundSpeed = endUtcTime.mGroundSpeed;
            gpsData.mLatitude = endUtcTime.mLatitude;
            gpsData.mLongitude = endUtcTime.mLongitude;
            result.add(gpsData);
        }
        return result;
    }

    @Override
    public boolean isSupportPhotoUnPanorama() {
        return false;
    }

    @Override
    public boolean isSupportPhotoVr180Mirror() {
        return false;
    }
}
