/*
 * Builds one editing session's analytics record in static state and saves it to a JSON file.
 * initBaseData creates the NewPlayerEditData and fills in the camera serial, user id, start time
 * and phone model. Editing screens then call setters and add* methods, which append operations to
 * a list and bump usage counters. setFuntionalities copies those counters, plus values from the
 * player parameters, into a summary object. saveNewPlayerEditDataToFile writes the record into the
 * cache directory and resets every field. Setters that touch the record do nothing before
 * initBaseData or after a save, while the timestamp, filter and beauty setters update the statics
 * at any time.
 */
package com.melsatra.insta360one2.statistic.player.newplayer.serverAnalytics;

import android.os.Build;
import android.os.SystemClock;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.app.ApiFactory;
import com.melsatra.insta360one2.statistic.player.newplayer.serverAnalytics.model.NewPlayerEditData;
import com.melsatra.insta360one2.utils.One2AppConstants;

import java.io.File;
import java.util.ArrayList;

/**
 * 剪辑的编辑数据工具类
 */
public class NewPlayerServerAnalyticsUtils {
    private static Logger sLogger = Logger.getLogger(NewPlayerServerAnalyticsUtils.class);
    /**
     * The record being built. It is null before initBaseData and again after a save, which turns
     * every record-writing method into a no-op.
     */
    private static NewPlayerEditData sNewPlayerEditData;
    /**
     * A value of -1 means not yet recorded. The operation builders copy these values as they are,
     * so an operation can carry -1 if its setter was never called.
     */
    private static long mFreeCaptureOperationStartTime = -1;//自由拍摄操作的开始时间
    private static long mFreeCaptureOperationEndTime = -1;//自由拍摄操作的结束时间
    private static long mFreeCaptureOperationEnterTime = -1;//自由拍摄进入viewfinder活动时间
    private static long mFreeCaptureOperationExitTime = -1;//自由拍摄退出viewfinder活动时间
    private static long mSmartTrackOperationStartTime = -1;//智能拍摄操作的开始时间

    /**
     * The counters keep growing across operations until resetData clears them. setFuntionalities
     * reads them, so it must be called before the save.
     */
    private static int mLookHereNum = 0;//使用LookHereOperation的次数
    private static int mSmartTrackNum = 0;//使用SmartTrackOperation的次数
    private static int mFreeCapturNum = 0;//使用FreeCaptureOperation的次数
    /**
     * The filter and beauty values are held here until setFuntionalities copies them into the
     * summary.
     */
    private static String mHasFilter = "";
    private static int mHasBeauty = 0;

    /**
     * A record still waiting to be saved is reused, not replaced. Calling this twice keeps the
     * earlier operations but overwrites the four base fields.
     */
    public static void initBaseData() {
        //初始化基本数据，进入编辑界面的时候初始化
        //初始化setNewPlayerEditDataCameraID、setsNewPlayerEditDataUserIDUser、setsNewPlayerEditDataStartTime、setsNewPlayerEditDataPhoneType这几个函数的内容
        if (sNewPlayerEditData == null) {
            sNewPlayerEditData = new NewPlayerEditData();
        }
        setNewPlayerEditDataCameraID();
        setsNewPlayerEditDataUserIDUser();
        setsNewPlayerEditDataStartTime();
        setsNewPlayerEditDataPhoneType();
    }

    private static void setNewPlayerEditDataCameraID() {
        //最近连接相机的sn
        if (sNewPlayerEditData == null) {
            return;
        }
        // Null if no serial has been stored under that preference key.
        sNewPlayerEditData.mCameraID = SharedPreferenceUtils.getString("camera_last_connect_serial", null);
    }

    private static void setsNewPlayerEditDataUserIDUser() {
        //setsNewPlayerEditDataUserIDUser
        if (sNewPlayerEditData == null) {
            return;
        }
        sNewPlayerEditData.mUserIDUser = ApiFactory.getInstance().getAccountApi().getUid();
    }

    private static void setsNewPlayerEditDataStartTime() {
        //setsNewPlayerEditDataStartTime
        if (sNewPlayerEditData == null) {
            return;
        }
        sNewPlayerEditData.mStartTime = System.currentTimeMillis();//进入编辑界面的时候初始化
    }

    public static void setsNewPlayerEditDataEndTime() {
        //setsNewPlayerEditDataEndTime
        if (sNewPlayerEditData == null) {
            return;
        }
        sNewPlayerEditData.mEndTime = System.currentTimeMillis();//响应编辑完成按钮时调用
    }

    public static void setsNewPlayerEditDataExitType(String str) {
        //setsNewPlayerEditDataExitType
        if (sNewPlayerEditData == null) {
            return;
        }
        // Only the first exit type given is kept; later calls are ignored until a save clears the
        // record.
        if (sNewPlayerEditData.mExitType == null) {
            sNewPlayerEditData.mExitType = str;
        }
    }

    /**
     * Trim values are in ms and the results are truncated to seconds. For example, trims
     * 2,000–12,500 give 10. Only a start of 3,000 on a 20,000 ms work gives 17. Only an end of
     * 8,999 gives 8. params must be non-null, and so must work in the branches that use it.
     */
    public static void setsNewPlayerEditDataVideoDuration(INewPlayerView.PlayerParams params, IWork work) {
        //setsNewPlayerEditDataVideoDuration
        if (sNewPlayerEditData == null) {
            return;
        }
        if (params.containsTrimEndData() && params.containsTrimStartData()) {
            sNewPlayerEditData.mVideoDuration = (params.getTrimEnd() - params.getTrimStart()) / 1000L;
        } else if (params.containsTrimStartData()) {
            sNewPlayerEditData.mVideoDuration = (work.getDurationInMs() - params.getTrimStart()) / 1000L;
        } else if (params.containsTrimEndData()) {
            sNewPlayerEditData.mVideoDuration = params.getTrimEnd() / 1000L;
        } else {
            sNewPlayerEditData.mVideoDuration = work.getDurationInMs() / 1000L;
        }
    }

    private static void setsNewPlayerEditDataPhoneType() {
        //setsNewPlayerEditDataPhoneType
        if (sNewPlayerEditData == null) {
            return;
        }
        sNewPlayerEditData.mPhoneType = Build.MODEL;
    }

    public static void setsNewPlayerEditDataFileLocationAndFileIdentifier(IWork work) {
        if (sNewPlayerEditData == null) {
            return;
        }
        // work must be non-null here, because it is dereferenced without a check.
        sNewPlayerEditData.mFileIdentifier = work.getName();//进入编辑界面的时候初始化
        // A work that has a local copy is recorded as "phone"; any other work is recorded as "sd".
        if (work.containLocalWork()) {//进入编辑界面的时候初始化
            sNewPlayerEditData.mFileLocation = "phone";
        } else {
            sNewPlayerEditData.mFileLocation = "sd";
        }
    }

    public static void addLookHereOperation() {
        //lookhereOperation
        if (sNewPlayerEditData == null) {
            return;
        }
        // The operation list is created lazily by whichever add method runs first.
        if (sNewPlayerEditData.mOpterationList == null) {
            sNewPlayerEditData.mOpterationList = new ArrayList<>();
        }

        NewPlayerEditData.LookHereOperation lookHereOperation = new NewPlayerEditData.LookHereOperation();
        // Only the start is stamped; no end time is set for this operation.
        lookHereOperation.mOperationStartTime = System.currentTimeMillis();//在进入lookhere界面的时候设置
        sNewPlayerEditData.mOpterationList.add(lookHereOperation);
        mLookHereNum++;
    }

    public static void addPreviewOperation() {
        //previewOperation
        if (sNewPlayerEditData == null) {
            return;
        }
        if (sNewPlayerEditData.mOpterationList == null) {
            sNewPlayerEditData.mOpterationList = new ArrayList<>();
        }

        NewPlayerEditData.PreviewOperation previewOperation = new NewPlayerEditData.PreviewOperation();
        previewOperation.mOperationStartTime = System.currentTimeMillis();//在进入预览界面的时候设置
        sNewPlayerEditData.mOpterationList.add(previewOperation);
    }

    /**
     * This and the next three setters only store a wall-clock timestamp. They do not check for a
     * record, so they work even before initBaseData.
     */
    public static void setFreeCaptureOperationStartTime() {
        //统计自由拍摄操作的开始时间
        mFreeCaptureOperationStartTime = System.currentTimeMillis();
    }

    public static void setFreeCaptureOperationEndTime() {
        //统计自由拍摄操作的结束时间
        mFreeCaptureOperationEndTime = System.currentTimeMillis();
    }

    public static void setFreeCaptureOperationEnterTime() {
        //统计自由拍摄viewfinder进入时间
        mFreeCaptureOperationEnterTime = System.currentTimeMillis();
    }

    public static void setFreeCaptureOperationExitTime() {
        //统计自由拍摄viewfinder退出时间
        mFreeCaptureOperationExitTime = System.currentTimeMillis();
    }

    public static void addFreeCaptureOperation(boolean isSuccess) {
        //FreeCaptureOperation
        if (sNewPlayerEditData == null) {
            return;
        }
        if (sNewPlayerEditData.mOpterationList == null) {
            sNewPlayerEditData.mOpterationList = new ArrayList<>();
        }

        NewPlayerEditData.FreeCaptureOperation freeCaptureOperation = new NewPlayerEditData.FreeCaptureOperation();
        freeCaptureOperation.mOperationStartTime = mFreeCaptureOperationStartTime;
        freeCaptureOperation.mOperationEndTime = mFreeCaptureOperationEndTime;
        if (isSuccess) {
            // Viewfinder time in ms; for example, entering at 1,000 and exiting at 4,500 gives
            // 3,500.
            freeCaptureOperation.mDuration = mFreeCaptureOperationExitTime - mFreeCaptureOperationEnterTime;
        } else {
            // A cancelled capture records a duration of 0 and the result "cancel".
            freeCaptureOperation.mDuration = 0;
        }
        if (isSuccess) {
            freeCaptureOperation.mOperationResult = "success";
        } else {
            freeCaptureOperation.mOperationResult = "cancel";
        }
        sNewPlayerEditData.mOpterationList.add(freeCaptureOperation);
        // The counter counts both successful and cancelled captures.
        mFreeCapturNum++;
    }

    public static void setSmartTrackOperationStartTime() {
        //统计智能拍摄开始时间
        mSmartTrackOperationStartTime = System.currentTimeMillis();
    }

    public static void addSmartTrackOperation() {
        //SmartTrackOperation
        if (sNewPlayerEditData == null) {
            return;
        }
        if (sNewPlayerEditData.mOpterationList == null) {
            sNewPlayerEditData.mOpterationList = new ArrayList<>();
        }

        NewPlayerEditData.SmartTrackOperation smartTrackOperation = new NewPlayerEditData.SmartTrackOperation();
        // The start comes from setSmartTrackOperationStartTime and the end is the moment the
        // operation is added.
        smartTrackOperation.mOperationStartTime = mSmartTrackOperationStartTime;
        smartTrackOperation.mOperationEndTime = System.currentTimeMillis();
        sNewPlayerEditData.mOpterationList.add(smartTrackOperation);
        mSmartTrackNum++;
    }

    public static void addDeleteOperation(INewPlayerView.Record record) {
        //DeleteOperation
        if (sNewPlayerEditData == null) {
            return;
        }
        if (sNewPlayerEditData.mOpterationList == null) {
            sNewPlayerEditData.mOpterationList = new ArrayList<>();
        }

        // The null check runs after the list is created, so a null record still leaves an empty
        // list behind.
        if (record == null) {
            sLogger.e("record is null!");
            return;
        }

        NewPlayerEditData.DeleteOperation deleteOperation = new NewPlayerEditData.DeleteOperation();
        // A record type other than these three leaves mDeleteOperation unassigned, but the
        // operation is still added.
        switch (record.getType()) {
            case PIVOTPOINT:
                deleteOperation.mDeleteOperation = "LookHere";
                break;
            case SMARTTRACK:
                deleteOperation.mDeleteOperation = "SmartTrack";
                break;
            case VIEWFINDER:
                deleteOperation.mDeleteOperation = "FreeCapture";
                break;
            default:
                break;
        }
        deleteOperation.mOperationStartTime = System.currentTimeMillis();
        sNewPlayerEditData.mOpterationList.add(deleteOperation);
    }

    public static void setHasFilter(String str) {
        mHasFilter = str;
    }

    public static void setHasBeauty(int i) {
        mHasBeauty = i;
    }

    public static void setFuntionalities(INewPlayerView.PlayerParams params) {
        //Funtionalities
        if (sNewPlayerEditData == null) {
            return;
        }
        // A new summary replaces any earlier one, so only the last call before the save counts.
        NewPlayerEditData.Funtionalities funtionalities = new NewPlayerEditData.Funtionalities();

        funtionalities.mLookHere = mLookHereNum;
        funtionalities.mSmartTrack = mSmartTrackNum;
        funtionalities.mFreeCapture = mFreeCapturNum;
        // When params is null, only the three counters are filled in.
        if (params != null) {
            // Keeps the last path segment of the background music URL. For example, "a/b/song.mp3"
            // gives "song.mp3", and a URL with no '/' is kept whole. getBgmUrl must not return
            // null here.
            String[] strings = params.getBgmUrl().split("/");
            funtionalities.mHasMusic = strings[strings.length - 1];
            funtionalities.mHasTrim = params.containsTrimEndData() || params.containsTrimStartData();
            funtionalities.mHasFilter = mHasFilter;
            // The screen ratio array is written as "first:second"; for example, {16, 9} becomes
            // "16:9".
            funtionalities.mHasCorp = params.getViewMode().getScreenRatio()[0] + ":" + params.getViewMode().getScreenRatio()[1];
            funtionalities.mHasBeauty = mHasBeauty;
        }
        sNewPlayerEditData.mFuntionalities = funtionalities;
    }

    public static void setsNewPlayerEditDataChangeMultiView() {
    }

    /**
     * Restores every static field to its initial value. It is called only after a save, so the
     * next session starts with nothing left over.
     */
    private static void resetData() {
        //重置数据
        sNewPlayerEditData = null;
        mFreeCaptureOperationStartTime = -1;//自由拍摄操作的开始时间
        mFreeCaptureOperationEndTime = -1;//自由拍摄操作的结束时间
        mFreeCaptureOperationEnterTime = -1;//自由拍摄进入viewfinder
        mFreeCaptureOperationExitTime = -1;//自由拍摄退出viewfinder
        mSmartTrackOperationStartTime = -1;//智能拍摄操作的开始时间

        mLookHereNum = 0;//使用LookHereOperation的次数
        mSmartTrackNum = 0;//使用SmartTrackOperation的次数
        mFreeCapturNum = 0;//使用FreeCaptureOperation的次数
        mHasFilter = "";
        mHasBeauty = 0;
    }

    public static void saveNewPlayerEditDataToFile() {
        //将新剪辑界面的剪辑数据以json文件形式保存下来
        if (sNewPlayerEditData == null) {
            return;
        }
        String saveDir = NewPlayerServerAnalyticsUtils.getNewPlayerEditDataCacheDir();//保存路径
        File file = new File(saveDir);
        if (!file.exists()) {
            // mkdir creates only the last directory in the path, so the parent must already exist.
            // Its result is ignored.
            file.mkdir();
        }
        // The file name is the current thread's CPU time in ms, not wall-clock time.
        File file1 = new File(file, "" + SystemClock.currentThreadTimeMillis());
        FileUtils.saveToFile(file1, sNewPlayerEditData.toJSON().toString());

        //保存之后重置数据，避免退出剪辑界面进入数据混乱
        resetData();
    }

    public static String getNewPlayerEditDataCacheDir() {
        // The constant is appended directly, with no separator added here.
        return FrameworksSystemUtils.getCurrentStoragePath() + One2AppConstants.Constants.DIR_MAIN_CACHE_SERVER_ANALYTICS_NEW_PLAYER;
    }
}
