/*
 * Declares the contract the album module uses to reach the rest of the app: reading and refreshing
 * work and sample lists, camera connection and storage state, playback, trimming, sharing,
 * downloads, AR metadata appending and thumbnail export. Long-running work is started with a
 * callback object that receives progress and outcome, and several start methods are paired with a
 * stop method keyed either by the same work or by the id the start call returns. List-change,
 * camera-state and storage-state listeners come in register/unregister pairs. The nested enums
 * pick album location, media type, select mode and camera states, and ExportParams is a mutable
 * holder of export settings.
 */
package com.melsatra.insta360.album;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.IDependency;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.rajawali3d.math.Matrix4;

/**
 * Album 相关类都会对接该管理模块
 */
public interface IAlbumDependency extends IDependency {

    /**
     * Preview constants: a result code value and the key under which a work id is passed.
     */
    int RESULT_CODE_PREVIEW_FINISH = 100;
    String KEY_WORK_ID = "key_work_id";
    /**
     * These two values are what AlbumSelectMode stores, so SINGLE.getStartFrom() gives 300 and
     * MULTI.getStartFrom() gives 301; changing them changes the startFrom value that reaches play,
     * previewForResult and startTrim.
     */
    int START_FROM_SINGLE_SELECT = 300;
    int START_FROM_MULTI_SELECT = 301;

    /**
     * The trim outcome codes differ (201 finish, 202 cancel) so a receiver can tell them apart,
     * and the two keys name the begin and end bounds that startTrim and startTrimDownload take as
     * longs.
     */
    int RESULT_CODE_TRIM_FINISH = 201;
    int RESULT_CODE_TRIM_CANCEL = 202;
    String KEY_TRIM_BEGIN = "key_trim_begin";
    String KEY_TRIM_END = "key_trim_end";

    /**
     * Key for the list of works selected in preview, the selectList that previewForResult
     * receives.
     */
    String KEY_PREVIEW_SELECTED_LIST = "key_preview_selected_list";
    //共享相册单选跳转到trim
    int REQUEST_CODE_FOR_ALBUM_ITEM_SINGLE_SELECTED = 400;

    /**
     * 获取账号邮箱.
     *
     * @return AccountEmail 邮箱地址
     */
    Object getAccountEmail();
    /**
     * 获取 拍摄方 产品数据本地化
     */
    String getAnalyticsLocal();

    /**
     * 是否好帧.
     */
    boolean isSample(IWork work);

    /**
     * 从相机端刷新相册列表.
     *
     * @param listener 回调
     */
    void refreshSampleList(IRefreshSampleListListener listener);

    /**
     * 获取好帧列表.
     *
     * @return 列表
     */
    List<IWork> getSampleList(AlbumType albumType);

    /**
     * 注册好帧列表更新的 Listener.
     *
     * @param listener 监听器
     */
    void registerSampleUpdatedListener(ISampleListUpdatedListener listener);

    /**
     * 取消注册好帧列表更新的 Listener.
     *
     * @param listener 监听器
     */
    void unregisterSampleUpdatedListener(ISampleListUpdatedListener listener);

    /**
     * 获取好片预览前的自定义 View
     *
     * @return PreviewHeadView
     */
   IEmptyView getAlbumSampleEmptyView();

    /**
     * 从相机端刷新作品列表.
     *
     * @param listener 回调
     */
    void refreshWorkList(IRefreshWorkListListener listener);

    /**
     * 获取作品列表.
     *
     * @return 列表
     */
    List<IWork> getWorkList(AlbumLocation location, AlbumType albumType);

    /**
     * 通过Id获取作品列表.
     *
     * @return 列表
     */
    List<IWork> getWorkListById(int[] ids);

    /**
     * 注册作品列表更新的 Listener.
     *
     * @param listener 监听器
     */
    void registerWorkUpdatedListener(IWorkListUpdatedListener listener);

    /**
     * 取消注册作品列表更新的 Listener.
     *
     * @param listener 监听器
     */
    void unregisterWorkUpdatedListener(IWorkListUpdatedListener listener);

    /**
     * 删除作品.
     *
     * @param works      待删除作品列表
     * @param phone      是否删除手机端
     * @param camera     是否删除相机端
     */
    void deleteWorkList(List<IWork> works, boolean phone, boolean camera);

    /**
     * 获取作品精准打点需要的trim临时文件夹.
     *
     * @return String 地址
     */
    String getTrimDownloadCacheDir();

    /**
     * WiFi 连接图标
     *
     * @return 图标资源
     */
    int getWifiConnectIcon();

    /**
     * @return 获取连接相机为空空白的底部view
     */
    IEmptyView getCameraConnectEmptyView(AlbumType albumType);

    /**
     * @return 获取连接相机为空未连接的底部view
     */
    IEmptyView getCameraDisconnectEmptyView(FrameworksActivity activity);

    /**
     * @return 手机端为空的底部view
     */
    IEmptyView getPhoneAlbumEmptyView(FrameworksActivity activity, ViewGroup parent);

    /**
     * Takes an AlbumType, so the phone-side directory is looked up separately for PHOTO, VIDEO and
     * BULLET_TIME.
     */
    String getPhoneAlbumDir(AlbumType albumType);

    /**
     * 点击作品；对于好帧点击的逻辑不一样。
     * <p/>
     * 【特别注意】作品有时候为空，是假数据
     *
     * @param context      上下文
     * @param startFrom    点击来源
     * @param albumLocation 相册位置
     * @param work         作品
     * @param list         作品列表
     */
    void play(Context context, int startFrom, AlbumLocation albumLocation, IWork work,
              List<IWork> list, IOnPlayResultListener listener);

    /**
     * 通过startActivityForResult启动预览界面
     *
     */
    void previewForResult(FrameworksActivity activity, IWork selectWork, List<IWork> selectList,
                          List<IWork> dataList, int startFrom, int requestCode);

    /**
     * 点击选择了分享的平台.
     *
     * @param context       上下文
     * @param work          作品
     * @param targetId      平台 Id
     * @param listener      监听器
     */
    void selectShareTarget(FrameworksActivity context, IWork work, String targetId,
                           IOnShareTargetSelectListener listener);

    /**
     * 分享作品到不同平台.
     *
     * @param context          上下文
     * @param work             作品
     * @param targetId         分享平台
     * @param listener         监听器
     */
    void share(FrameworksActivity context, IWork work,
               String targetId, IOnShareListener listener);

    /**
     * 分享作品到不同平台.
     *
     * @param context          上下文
     * @param selectList             作品
     * @param workList             作品
     * @param listener         监听器
     */
    void shareAlbum(FrameworksActivity context, List<IWork> selectList,
                    List<IWork> workList, IOnShareAlbumResultListener listener);

    /**
    * 相机已连接.
    *
    * @return 是否已连接
    */
    boolean isCameraReady();

    /**
     * 通过相机加载作品
     *
     * @param work IWork
     */
    void startLoadThumbnail(IWork work, ILoadThumbnailListener listener);

    /**
     * Counterpart of startLoadThumbnail, identified by the same work.
     */
    void stopLoadThumbnail(IWork work);

    /**
     * 获取 Exif 信息
     *
     * @param work IWork
     * @return GPS Exif 信息
     */
    JSONObject getWorkGpsJsonObject(IWork work);


    /**
     * 相机连接状态.
     *
     * @return 连接方式
     */
    CameraConnectedState getCameraConnectedState();

    /**
     * Progress and error go to the callback together with the camera file paths, while completion
     * delivers the local save paths instead.
     */
    void startFullDownload(IWork work, ArrayList<String> destNameCameraFiles, IOneWorkDownloadCallback downloadCallback);

    /**
     * Takes no argument, so it does not name which work's full download it stops.
     */
    void stopFullDownloadCameraWork();

    /**
     * 获取作品缩略图路径工具.
     *
     * @return String 地址
     */
    String getAlbumThumbnailPath(IWork work);

    /**
     * 作品缩略图是否已存在.
     *
     * @return 是否存在
     */
    boolean isAlbumThumbnailExist(IWork work);

    /**
     * 加载作品额外数据.
     *
     * @param work 作品
     * @param listener  额外数据监听器
     */
    void loadExtraData(IWork work, ILoadExtraDataListener listener);

    /**
     * 尝试连接相机
     */
    void tryConnectCamera(FrameworksActivity activity);

    /**
     * Builds a work from an array of file paths; addWork accepts such a work.
     */
    IWork createWork(String[] paths);

    void addWork(IWork work);

    /**
     * Each register method has a matching unregister below that takes the same listener object;
     * states arrive as CameraStatus and CameraCardState.
     */
    void registerCameraStateChangeListener(IOnCameraStateChangeListener cameraStatusChangeListener);

    void unRegisterCameraStateChangeListener(IOnCameraStateChangeListener cameraStatusChangeListener);

    void registerCameraStorageStateChangeListener(IOnCameraStorageStateChangeListener storageCardStatusChangeListener);

    void unRegisterCameraStorageStateChangeListener(IOnCameraStorageStateChangeListener storageCardStatusChangeListener);
    /**
     * 跳转到 trim
     */
    void startTrim(FrameworksActivity activity, IWork albumWork, long trimBegin, long trimEnd, AlbumSelectMode selectMode, int startFrom,
                   IOnTrimPlayResultListener trimPlayResultListener);
    /**
     * 下载本地
     */

    int startTrimDownload(ArrayList<String> downloadPathList, ArrayList<String> destNameCameraFiles, long trimBegin, long trimEnd, ITrimDownloadCallback downloadCallback);

    /**
     * Takes the int id returned by startTrimDownload, the same id every ITrimDownloadCallback
     * method receives.
     */
    void stopTrimDownload(int downloadId);

    /**
     * 依附metadata
     */
    void startAppendARObjectInfo(IWork albumWork, IWork destAlbumWork, long[] trimTimeLapseParam, long trimTimelapseParamTimestamp, IAppendARObjectInfoListener appendARObjectInfoListener);
    /**
     * Keyed by the source work, the first argument to startAppendARObjectInfo, not by the
     * destination work.
     */
    void stopAppendARObjectInfo(IWork albumWork);

    /**
     * Outcomes are reported through IExportThumbnailCallback; stopExportThumbnail below is keyed
     * by the same work.
     */
    void startExportThumbnail(IWork albumWork, String sharePath, IExportThumbnailCallback exportThumbnailCallback);
    void stopExportThumbnail(IWork albumWork);

    /**
     * The refresh outcome arrives as a bare int result code.
     */
    interface IRefreshSampleListListener {
        void onRefreshResult(int result);
    }

    interface ISampleListUpdatedListener {
        void onSampleUpdated();
    }

    interface IRefreshWorkListListener {
        void onRefreshResult(int result);
    }

    interface IWorkListUpdatedListener {
        void onWorkUpdated();
    }

    /**
     * Every method gets the download id so a receiver can match events to the startTrimDownload
     * call that produced them; progress is a double and completion carries the resulting path list
     * plus a long time-lapse value.
     */
    interface ITrimDownloadCallback {
        void onProgressChange(int id, double progress);

        void onComplete(int id, ArrayList<String> path, long timeLaspe);

        void onCanceled(int id);

        void onError(int id, int errorCode, String errorMessage);
    }

    //自定义状态，图片、视频、不存在、没连接、加载转圈、没wifi，没联网，刷新状态，错误状态
    interface IEmptyView {
        /**
         * Empty states are supplied as RecyclerView.ViewHolder objects so they can be placed in
         * the album list like any other item.
         */
        RecyclerView.ViewHolder getViewHolder();
    }

    /**
     * 作品播放结果.
     */
    interface IOnPlayResultListener {
        /**
         * The prepare outcome is a bare int, and work may be a placeholder, as the play Javadoc
         * warns.
         */
        void onPrepareResult(int result);
    }

    interface IOnTrimPlayResultListener {
        void onPrepareResult(int result);
    }

    /**
     * 选择了某个平台进行分享.
     */
    interface IOnShareTargetSelectListener {
        /**
         * Reports both the chosen target id and a package name for it.
         */
        void onShareTargetSelected(String targetId, String targetPackage);
    }

    /**
     * 分享作品到不同平台.
     */
    interface IOnShareListener {
        /**
         * Share progress arrives in stages: support check, prepare, login and final share result,
         * the share result being the only one that adds a message string.
         */
        void onCheckSupportShareResult(int checkSupportShareResult, String targetId, String targetPackage);

        void onPrepareResult(int prepareResult);

        void onLoginResult(int loginResult, String targetId, String targetPackage);

        void onShareResult(int shareResult, String targetId, String targetPackage, String message);
    }

    interface IOnShareAlbumResultListener {
        void onPrepareResult(int result);
    }

    /**
     * Both outcomes hand back the work the load was started for.
     */
    interface ILoadThumbnailListener {
        void onSuccess(IWork work);
        void onFail(IWork work);
    }

    /**
     * The payload is raw bytes whose meaning depends on the int type.
     */
    interface ILoadExtraDataListener {
        /**
         * 获取摄像机或者本地资源，包括图片和视频
         *
         * @param work IWork
         * @param type 获取类型
         * @param data 数据信息
         */
        void onExtraDataLoadFinish(IWork work, int type, byte[] data);
    }

    /**
     * Receives the new CameraStatus, READY or ABSENT.
     */
    interface IOnCameraStateChangeListener {
        void onCameraStateChangeListener(CameraStatus cameraStatus);
    }

    interface IOnCameraStorageStateChangeListener {
        void onCameraStorageStateChange(CameraCardState state);
    }

    /**
     * Reports the append outcome as an int error code and progress as two ints.
     */
    interface IAppendARObjectInfoListener {
        /**
         * 作品 AR Object Info 拼装结果
         *
         * @param errorCode            拼装结果
         */
        void onAppendARObjectInfoResult(int errorCode);

        /**
         * 作品 AR Object Info 拼装进度
         *
         * @param processIndex 当前进度
         * @param current         总进度
         */
        void onAppendARObjectInfoProgress(int processIndex, int current);

        /**
         * Interface fields are implicitly public static final; this is the errorCode value
         * onAppendARObjectInfoResult sees for a cancelled append.
         */
        int ERROR_CODE_APPEND_AROBJECT_INFO_CANCELED = -100;

    }

    /**
     * Progress here is an int, unlike the double used by ITrimDownloadCallback.
     */
    interface IOneWorkDownloadCallback {
        void onProgress(IWork work, ArrayList<String> cameraFilePath, int progress);
        void onComplete(IWork albumWork, ArrayList<String> savePath);
        void onError(IWork work, ArrayList<String> cameraFilePath, int errorCode);
    }

    /**
     * Each outcome carries the int task id so concurrent exports can be told apart.
     */
    interface ExportListener {
        /**
         * 导出成功
         *
         * @param taskId
         * @param filePath
         */
        void onComplete(int taskId, String filePath);

        /**
         * 导出失败
         *
         * @param taskId
         * @param errorCode
         */
        void onError(int taskId, int errorCode);

        /**
         * 导出取消
         *
         * @param taskId
         */
        void onCancel(int taskId);
    }

    /**
     * Every outcome repeats the thumbnail path and destination work id so the receiver needs no
     * extra state to match it to a request.
     */
    interface IExportThumbnailCallback {
        void exportThumbnailSuccess(String thumbnailPath, String destAlbumWorkId);

        void exportThumbnailCancel(String thumbnailPath, String destAlbumWorkId);

        void exportThumbnailError(String thumbnailPath, String destAlbumWorkId, int errorCode);
    }

    /**
     * Passed to getWorkList and play to say which side's album is meant.
     */
    enum AlbumLocation {
        /**
         * 手机相册.
         */
        PHONE,

        /**
         * 相机相册.
         */
        CAMERA,
    }

    /**
     * Selects the media kind for getSampleList, getWorkList, getPhoneAlbumDir and
     * getCameraConnectEmptyView.
     */
    enum AlbumType {
        PHOTO,
        VIDEO,
        BULLET_TIME,
    }


    /**
     * Each mode carries its startFrom code through the constructor, so the mode and the int code
     * stay in step.
     */
    enum AlbumSelectMode {
        SINGLE(START_FROM_SINGLE_SELECT),
        MULTI(START_FROM_MULTI_SELECT);

        /**
         * Set once in the constructor; no member changes it later.
         */
        private int mStartFrom;

        AlbumSelectMode(int startFrom) {
            mStartFrom = startFrom;
        }

        public int getStartFrom() {
            return mStartFrom;
        }
    }

    /**
     * 状态.
     */
    enum CameraStatus {
        /**
         * 不在线状态.
         */
        ABSENT,

        /**
         * 正常在线.
         */
        READY,
    }

    /**
     * Delivered by IOnCameraStorageStateChangeListener when the camera's card state changes.
     */
    enum CameraCardState {
        /**
         * 正常.
         */
        STOR_CS_PASS,

        /**
         * 无卡.
         */
        STOR_CS_NOCARD,
    }
    /**
     * Returned by getCameraConnectedState; NONE stands for no connection, WIFI and ADAPTER for the
     * connected kinds.
     */
    enum CameraConnectedState {
        WIFI,
        ADAPTER,
        /**
         * 未连接.
         */
        NONE,
    }

    /**
     * Plain field holder with no constructor, so every numeric field starts at 0 and every
     * reference at null until the caller sets it.
     */
    class ExportParams {
        /**
        * 全景线程质量
        */
        public int mQuality;
        /**
        * 源路径
        */
        public String[] mSourcePath;
        /**
        * 源像素高度
        */
        public int mSourceHeight;
        /**
        * 源像素宽度
        */
        public int mSourceWidth;
        /**
        * 目标拼接完成路径
        */
        public String mTargetPath;
        /**
        * 目标图像像素高度
        */
        public int mHeight;
        /**
        * 目标图像像素宽度
        */
        public int mWidth;
        /**
        * FOV
        */
        public double mFov;
        /**
        * 距离
        */
        public double mDistance;
        /**
        * 预设置变换矩阵
        */
        public Matrix4 mPreMatrix;
        /**
        * 拼接后的变换矩阵
        */
        public Matrix4 mPostMatrix;
        /**
        * LUT 配置...
        */
        public LutFilter mLutFilter;
        /**
        * 风格配置..
        */
        public StyleFilter mStyleFilter;
        /**
        * 磨皮程度索引
        */
        public int mBeautyFilterLevel;
        /**
        * 时间偏移量
        */
        public int mBiasTimeMs;
        /**
        * sweepTime
        */
        public float mSweepTimeMs;
        /**
        * 视频播放进度
        */
        public float mSeekPosition;
        /**
        * 视频时长
        */
        public long mOriginDuration;

        @Override
        public String toString() {
            // Arrays.toString prints the path elements of mSourcePath rather than the array's
            // identity; the matrices and filters print through their own toString.
            return "ExportParams{" + ", mSourcePath=" + Arrays.toString(mSourcePath)
                    + ", mSourceHeight=" + mSourceHeight
                    + ", mSourceWidth=" + mSourceWidth
                    + ", mTargetPath=" + mTargetPath
                    + ", mHeight=" + mHeight
                    + ", mWidth=" + mWidth
                    + ", mFov=" + mFov
                    + ", mDistance=" + mDistance
                    + ", mPreMatrix=" + mPreMatrix
                    + ", mPostMatrix=" + mPostMatrix
                    + ", mLutFilter=" + mLutFilter
                    + ", mStyleFilter=" + mStyleFilter
                    + ", mBeautyFilterLevel=" + mBeautyFilterLevel
                    + ", mQuality=" + mQuality
                    + ", mSeekPosition=" + mSeekPosition
                    + ", mOriginDuration=" + mOriginDuration
                    + '}';
        }
    }
}
