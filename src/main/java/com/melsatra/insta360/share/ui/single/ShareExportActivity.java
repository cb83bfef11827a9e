/*
 * Shows a full-screen progress and result page for sharing or exporting one work, driven by a
 * ShareExportController and by EventBus events handled on the main thread. initData reads the
 * target, type and parameters from ShareManager and starts the controller with a fresh event id.
 * Each of the four subscribers ignores any event whose id differs from mEventId. Progress,
 * export-success, optional-upload and overall-result events update the status, progress and error
 * fields, and updateUI then redraws the titles, icons, progress bar and two buttons from those
 * fields. The retry and cancel buttons change meaning with the status, and each finish in this
 * class goes through finishActivity, which returns a result code and an optional toast text.
 */
package com.melsatra.insta360.share.ui.single;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.analytics.server.ShareServerAnalyticsUtils;
import com.melsatra.insta360.share.analytics.umeng.ShareUmengAnalytics;
import com.melsatra.insta360.share.event.ShareSingleExportSuccessEvent;
import com.melsatra.insta360.share.event.ShareSingleOverAllProgressEvent;
import com.melsatra.insta360.share.event.ShareSingleOverAllResultEvent;
import com.melsatra.insta360.share.event.ShareSingleUploadToInstaServerOptionalResultEvent;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.model.target.ShareTarget_Community;
import com.melsatra.insta360.share.model.target.ShareTarget_Facebook;
import com.melsatra.insta360.share.model.target.ShareTarget_GoogleStreetView;
import com.melsatra.insta360.share.model.target.ShareTarget_Local;
import com.melsatra.insta360.share.model.target.ShareTarget_QQ;
import com.melsatra.insta360.share.util.ShareAppConstants;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareExportActivity extends FrameworksActivity {
    /**
     * Closes the page when the work being shared becomes invalid. The check uses identity (==)
     * against mShareParams.mWork, so a change reported for any other work object is ignored. The
     * controller is stopped before the activity finishes with SHARE_SHARE_FAIL_WORK_INVALID. The
     * listener is registered at the end of initData and unregistered in onDestroyByFrameworks.
     */
    private IShareDependency.IWorkValidChangeListener mWorkValidChangeListener = new IShareDependency.IWorkValidChangeListener() {
        @Override
        public void onWorkValidChange(IWork work) {
            if (mShareParams.mWork == work && !mShareParams.mWork.isValid()) {
                if (mShareExportController != null) {
                    mShareExportController.stop();
                }
                finishActivity(ShareAppConstants.ErrorCode.SHARE_SHARE_FAIL_WORK_INVALID, null);
            }
        }
    };
    private static Logger sLogger = Logger.getLogger(ShareExportActivity.class);
    private TextView mTextViewTitleOne;
    private TextView mTextViewTitleTwo;
    private TextView mTextViewTitleThree;

    private ImageView mImageViewIcon;
    private ImageView mImageIconOne;
    private ImageView mImageIconTwo;
    private ProgressBar mProgressBar;
    private TextView mTextViewDescription;
    private Button mButtonRetry;
    private Button mButtonCancel;

    /**
     * Top-level state that selects the branch in updateUI, onRetryClicked and onCancelClicked. It
     * must be non-null before updateUI runs, because a switch on a null enum throws
     * NullPointerException; that is why initData sets it first.
     */
    private ExportStatus mStatus;
    private ShareTarget mShareTarget;
    private ShareType mShareType;
    private ShareParams mShareParams;
    /**
     * Assigned by the overall result handler on success and read by the SHARE_SUCCESS branch of
     * updateUI, which is only reached after the handler has set it.
     */
    private ShareSingleUtils.ShareResult mShareResult;

    /**
     * Percent value taken from progress events. It is shown as text and scaled by 10 for the
     * progress bar, so 37.5 gives the label suffix "37.5%" and the bar value 375. It is reset to 0
     * on retry.
     */
    private float mProgress;
    /**
     * Together with mErrorCode and mErrorMsg, holds the failure details copied from the overall
     * result event. mErrorCode picks the message family on the failure page, and mError is
     * compared with FrameworksAppConstants.ErrorCode.ERROR to decide whether a detail suffix is
     * appended.
     */
    private int mError;
    private int mErrorCode;
    private String mErrorMsg;
    private ShareExportController mShareExportController;
    /**
     * Id of the current controller run. Every subscriber drops events carrying a different id, so
     * replacing it on retry silences the previous run, and setting it to EVENT_ID_INVALID on
     * cancel silences the stopped run.
     */
    private int mEventId;
    /**
     * Set to true once the export stage reports success. Only the video-to-third-party branch of
     * updateUI reads it, switching the label from exporting to uploading. It is also passed to the
     * cancel analytics.
     */
    private boolean mExportSuccess;

    /**
     * State of the optional upload step. It stays UNKNOWN until the optional result event arrives,
     * and SUCCESS or FAIL then decides whether updateUI shows step one as running or finished.
     */
    private UploadInstaServerState mUploadToInstaServerOptionalState;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        // Keeps the screen awake for the whole export; onDestroyByFrameworks turns this off again.
        setScreenAlwaysWaked(true);

        setContentView(R.layout.activity_share_export);

        ((TextView) findViewById(R.id.activity_share_export_title_one)).setText(FrameworksStringUtils.getInstance().getString(R.string.exporting));
        ((TextView) findViewById(R.id.activity_share_export_retry)).setText(FrameworksStringUtils.getInstance().getString(R.string.retry));
        ((TextView) findViewById(R.id.activity_share_export_cancel)).setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        ((TextView) findViewById(R.id.activity_share_export_title_two)).setText(FrameworksStringUtils.getInstance().getString(R.string.exporting));
        mTextViewTitleOne = findViewById(R.id.activity_share_export_title_one);
        mTextViewTitleTwo = findViewById(R.id.activity_share_export_title_two);
        mTextViewTitleThree = findViewById(R.id.activity_share_export_title_three);

        mImageIconOne = findViewById(R.id.activity_share_export_title_icon_one);
        mImageIconTwo = findViewById(R.id.activity_share_export_title_icon_two);

        mImageViewIcon = findViewById(R.id.activity_share_export_icon);
        mProgressBar = findViewById(R.id.activity_share_export_progress_bar);
        mTextViewDescription = findViewById(R.id.activity_share_export_description);
        mButtonRetry = findViewById(R.id.activity_share_export_retry);
        mButtonCancel = findViewById(R.id.activity_share_export_cancel);

        // The two buttons are reused across states. updateUI relabels them per status, and their
        // handlers branch on mStatus, so the same button can mean retry, open the target app or
        // check the post.
        mButtonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClicked();
            }
        });
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });

        // Both calls need every view field bound above, since initData configures the title rows
        // and calls updateUI, which dereferences them.
        initUI();
        initData();
    }

    @Override
    protected void onDestroyByFrameworks() {
        // The work listener is removed before the controller is destroyed, so no later validity
        // callback reaches the controller after destroy. The collected share analytics are then
        // written to a file.
        setScreenAlwaysWaked(false);
        Share.getInstance().getShareDependency().unregisterWorkValidChangeListener(mWorkValidChangeListener);
        mShareExportController.destroy();
        ShareServerAnalyticsUtils.saveShareDataToFile();
        super.onDestroyByFrameworks();
    }

    /**
     * Empty hook that runs before initData with all views already bound; a subclass can override
     * it to adjust them.
     */
    protected void initUI() {
    }

    protected void initData() {
        // The target, type and params must already be stored in the ShareManager singleton when
        // this page starts. They are read once here and kept for the life of the page.
        mShareTarget = ShareManager.getInstance().getShareTarget();
        mShareType = ShareManager.getInstance().getShareType();
        mShareParams = ShareManager.getInstance().getShareParams();

        sLogger.d("share export params: " + mShareParams);

        // Status and optional-upload state are set before the first updateUI call, which switches
        // on both.
        mStatus = ExportStatus.SHARING;
        mUploadToInstaServerOptionalState = UploadInstaServerState.UNKNOWN;

        // When the optional upload applies, both step titles and their numbered icons are shown in
        // white as a two-step list, and updateUI later recolours the active step yellow.
        if (ShareSingleUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
            mTextViewTitleOne.setVisibility(View.VISIBLE);
            mTextViewTitleTwo.setVisibility(View.VISIBLE);
            mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.post_to_insta_community));
            mTextViewTitleTwo.setText(FrameworksStringUtils.getInstance().getString(R.string.upload_to_third_server, mShareTarget.getName()));
            mTextViewTitleOne.setTextColor(getResources().getColor(R.color.white));
            mTextViewTitleTwo.setTextColor(getResources().getColor(R.color.white));
            mImageIconOne.setVisibility(View.VISIBLE);
            mImageIconTwo.setVisibility(View.VISIBLE);
            mImageIconOne.setImageResource(R.drawable.ic_01_white);
            mImageIconTwo.setImageResource(R.drawable.ic_02_white);
        }

        updateUI();

        // The event id is fetched before start, so events from this run already match mEventId
        // when the handlers compare them.
        mShareExportController = new ShareExportController(this, mShareTarget, mShareType, mShareParams);
        mEventId = FrameworksApplication.getInstance().getEventId();
        mShareExportController.start(mEventId);
        Share.getInstance().getShareDependency().registerWorkValidChangeListener(mWorkValidChangeListener);

        // Seeds the server analytics record for this share. setShareDataReturnResult in the result
        // handler adds the outcome, and saveShareDataToFile in onDestroyByFrameworks writes it
        // out.
        ShareServerAnalyticsUtils.initBaseData(mShareParams.mWork, mShareType, mShareTarget);
    }

    /**
     * Redraws the page purely from fields: mStatus picks one of three layouts, and within SHARING
     * the target class and the share way pick which title carries the progress. Branches that show
     * progress write the label as text plus mProgress plus "%" and set the bar to (int)(mProgress
     * * 10), so 12.34 shows "12.34%" and a bar value of 123. Every handler that changes state
     * calls this except the optional-upload handler, which draws step one itself.
     */
    private void updateUI() {
        switch (mStatus) {
            case SHARING: {
                mImageViewIcon.setImageResource(R.drawable.share_ic_export);
                mProgressBar.setVisibility(View.VISIBLE);
                //分享联合全景的时候进行提示
                if (mShareParams.mWork.is5p7K() && mShareType == ShareType.PANORAMA360_CAPTURE) {
                    // A Street View target gets its own title string here, and every other target
                    // gets the panorama export description.
                    mTextViewDescription.setVisibility(View.VISIBLE);
                    mTextViewDescription.setText(
                            mShareTarget instanceof ShareTarget_GoogleStreetView ?
                                    FrameworksStringUtils.getInstance().getString(R.string.share_google_street_view_sharing_title) :
                                    FrameworksStringUtils.getInstance().getString(R.string.share_export_5_7_k_pano_desc)
                    );
                } else {
                    mTextViewDescription.setVisibility(View.GONE);
                }
                // While sharing, retry is INVISIBLE, so it keeps its layout space, and cancel
                // opens the confirm dialog in onCancelClicked.
                mButtonRetry.setVisibility(View.INVISIBLE);
                mButtonCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
                mButtonCancel.setVisibility(View.VISIBLE);
                mTextViewTitleThree.setVisibility(View.GONE);
                // Community and Local targets skip the share-way logic and show a single progress
                // title; only the wording differs, posting versus exporting.
                if (mShareTarget instanceof ShareTarget_Community) {
                    mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.posting) + mProgress + "%");
                    mProgressBar.setProgress((int) (mProgress * 10));
                    mTextViewTitleOne.setVisibility(View.VISIBLE);
                    mTextViewTitleTwo.setVisibility(View.GONE);
                } else if (mShareTarget instanceof ShareTarget_Local) {
                    mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.exporting) + mProgress + "%");
                    mProgressBar.setProgress((int) (mProgress * 10));
                    mTextViewTitleOne.setVisibility(View.VISIBLE);
                    mTextViewTitleTwo.setVisibility(View.GONE);
                } else {
                    // For other targets the share way decides the layout. RESOURCE splits further
                    // by the upload flag and by photo versus video output, and LINK shows a single
                    // sharing title.
                    switch (ShareSingleUtils.getShareWay(mShareTarget, mShareType, mShareParams.mWork)) {
                        case RESOURCE: {
                            if (mShareParams.mUploadToInstaServer) {
                                //是否是可变传Insta服务器
                                if (ShareSingleUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
                                    // In the two-step case both rows stay visible, and the
                                    // UNKNOWN, SUCCESS or FAIL state chooses which row is active.
                                    mTextViewTitleOne.setVisibility(View.VISIBLE);
                                    mTextViewTitleTwo.setVisibility(View.VISIBLE);
                                    mImageIconOne.setVisibility(View.VISIBLE);
                                    mImageIconTwo.setVisibility(View.VISIBLE);

                                    switch (mUploadToInstaServerOptionalState) {
                                        // The optional upload is still running, so step one
                                        // carries the progress in yellow; at 40.0 its text is the
                                        // post title followed by "...40.0%".
                                        case UNKNOWN: {
                                            // 文本更新
                                            mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.post_to_insta_community) + "..." + mProgress + "%");
                                            //Title1显示黄色
                                            mTextViewTitleOne.setTextColor(getResources().getColor(R.color.yellow));

                                            // 图标更新为黄色图标
                                            mImageIconOne.setImageResource(R.drawable.ic_01_yellow);

                                            mProgressBar.setProgress((int) (mProgress * 10));
                                            break;
                                        }
                                        // Once the optional upload has a result, step one loses
                                        // its progress and shows a success or failure icon. The
                                        // progress moves to step two only when the work also goes
                                        // to the third-party server; otherwise this branch leaves
                                        // the bar at its last value.
                                        case SUCCESS:
                                        case FAIL: {
                                            //文本去掉进度
                                            mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.post_to_insta_community));
                                            mTextViewTitleOne.setTextColor(getResources().getColor(R.color.white));
                                            // 图标更新
                                            mImageIconOne.setImageResource(mUploadToInstaServerOptionalState == UploadInstaServerState.SUCCESS ? R.drawable.ic_success : R.drawable.ic_failed);

                                            //检测是否需要分享到第三方平台，如果需要的话，更新第三方的状态
                                            if (ShareSingleUtils.isUploadToThirdServer(mShareTarget, mShareType, mShareParams.mWork)) {
                                                //文本更新
                                                mTextViewTitleTwo.setText(FrameworksStringUtils.getInstance().getString(R.string.upload_to_third_server, mShareTarget.getName()) + "..." + mProgress + "%");
                                                //Title2显示黄色
                                                mTextViewTitleTwo.setTextColor(getResources().getColor(R.color.yellow));

                                                // 图标更新为黄色图标
                                                mImageIconTwo.setImageResource(R.drawable.ic_02_yellow);

                                                mProgressBar.setProgress((int) (mProgress * 10));
                                            }
                                            break;
                                        }
                                    }
                                } else {
                                    // Without the optional step, only title two is updated, with
                                    // the third-party upload progress in yellow; title one is not
                                    // touched here.
                                    mTextViewTitleTwo.setText(FrameworksStringUtils.getInstance().getString(R.string.upload_to_third_server, mShareTarget.getName()) + "..." + mProgress + "%");
                                    //文本显示黄色
                                    mTextViewTitleTwo.setTextColor(getResources().getColor(R.color.yellow));

                                    // 图标更新为黄色图标
                                    mImageIconTwo.setImageResource(R.drawable.ic_02_yellow);

                                    mProgressBar.setProgress((int) (mProgress * 10));
                                }
                            } else if (!ShareSingleUtils.isOutputAsPhoto(mShareType, mShareParams.mWork)) {
                                //如果是视频分享，则只考虑是分享到第三方还是本地
                                if (ShareSingleUtils.isUploadToThirdServer(mShareTarget, mShareType, mShareParams.mWork)) {
                                    // Before the export-success event the work is still being
                                    // exported. After it, the same title shows uploading with the
                                    // progress values that follow.
                                    if (!mExportSuccess) {
                                        mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.exporting) + mProgress + "%");
                                        mProgressBar.setProgress((int) (mProgress * 10));
                                        mTextViewTitleOne.setVisibility(View.VISIBLE);
                                        mTextViewTitleTwo.setVisibility(View.GONE);
                                    } else {
                                        mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.share_uploading) + mProgress + "%");
                                        mProgressBar.setProgress((int) (mProgress * 10));
                                        mTextViewTitleOne.setVisibility(View.VISIBLE);
                                        mTextViewTitleTwo.setVisibility(View.GONE);
                                    }
                                } else {
                                    mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.exporting) + mProgress + "%");
                                    mProgressBar.setProgress((int) (mProgress * 10));
                                    mTextViewTitleOne.setVisibility(View.VISIBLE);
                                    mTextViewTitleTwo.setVisibility(View.GONE);
                                }
                            } else {
                                //如果是图片分享，则在传输的时候统一归属于分享的过程
                                mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.sharing) + mProgress + "%");
                                mProgressBar.setProgress((int) (mProgress * 10));
                                mTextViewTitleOne.setVisibility(View.VISIBLE);
                                mTextViewTitleTwo.setVisibility(View.GONE);
                            }

                            break;
                        }
                        case LINK: {
                            //如果是第三方链接分享
                            mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.sharing) + mProgress + "%");
                            mProgressBar.setProgress((int) (mProgress * 10));
                            mTextViewTitleOne.setVisibility(View.VISIBLE);
                            mTextViewTitleTwo.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
                break;
            }
            case SHARE_SUCCESS: {
                // Success layout: the progress bar and both step rows are hidden, and title three
                // plus the description carry the result. The buttons are relabelled per result.
                mImageViewIcon.setImageResource(R.drawable.dialog_ic_success_old);
                mProgressBar.setVisibility(View.GONE);
                mTextViewTitleOne.setVisibility(View.GONE);
                mTextViewTitleTwo.setVisibility(View.GONE);
                mImageIconOne.setVisibility(View.GONE);
                mImageIconTwo.setVisibility(View.GONE);
                mTextViewTitleTwo.setVisibility(View.GONE);
                sLogger.d("air test ui: UPLOAD_TO_THIRD_PLATFORM_OPEN_APP");
                // updateUI reaches this branch only from the result handler's four-case branch, so
                // the four cases below cover every value that can arrive here.
                switch (mShareResult) {
                    case LOCAL_SHARE_OPEN_APP: {
                        sLogger.d("air test ui: LOCAL_SHARE_OPEN_APP");
                        // A local share that needs the target app opened. The text says photo or
                        // video according to isOutputAsPhoto, retry becomes "open" with the target
                        // name, and cancel becomes stay.
                        mTextViewTitleThree.setText(
                                FrameworksStringUtils.getInstance().getString(
                                        R.string.share_open_app_desc,
                                        FrameworksStringUtils.getInstance().getString(
                                                ShareSingleUtils.isOutputAsPhoto(mShareType, mShareParams.mWork) ?
                                                        R.string.share_photo : R.string.share_video)
                                ));
                        mTextViewTitleThree.setVisibility(View.VISIBLE);

                        mTextViewDescription.setText(
                                FrameworksStringUtils.getInstance().getString(
                                        R.string.share_open_app_title,
                                        mShareTarget.getName(),
                                        FrameworksStringUtils.getInstance().getString(
                                                ShareSingleUtils.isOutputAsPhoto(mShareType, mShareParams.mWork) ?
                                                        R.string.share_photo : R.string.share_video)
                                ));
                        mTextViewDescription.setVisibility(View.VISIBLE);

                        mButtonRetry.setText(FrameworksStringUtils.getInstance().getString(R.string.share_open_app, mShareTarget.getName()));
                        mButtonRetry.setVisibility(View.VISIBLE);
                        mButtonCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.stay_insta));
                        mButtonCancel.setVisibility(View.VISIBLE);
                        break;
                    }
                    case UPLOAD_TO_THIRD_PLATFORM_OPEN_APP: {
                        // Upload finished, with an offer to open the target app. Retry triggers
                        // the open-app path in onRetryClicked, and cancel finishes with result 0.
                        sLogger.d("air test ui: UPLOAD_TO_THIRD_PLATFORM_OPEN_APP");
                        mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.share_sucess));
                        mTextViewTitleThree.setVisibility(View.VISIBLE);
                        mTextViewDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.open_app_dec, mShareTarget.getName()));
                        mTextViewDescription.setVisibility(View.VISIBLE);
                        mButtonCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.stay_insta));
                        mButtonCancel.setVisibility(View.VISIBLE);
                        mButtonRetry.setText(FrameworksStringUtils.getInstance().getString(R.string.share_open_app, mShareTarget.getName()));
                        mButtonRetry.setVisibility(View.VISIBLE);
                        break;
                    }
                    case UPLOAD_TO_THIRD_PLATFORM_STAY_INSTA: {
                        sLogger.d("air test ui: UPLOAD_TO_THIRD_PLATFORM_STAY_INSTA");
                        // Upload finished with nothing to open. Only Facebook and Street View
                        // targets set a description here, and other targets leave the description
                        // text unchanged. Retry is hidden, so only the confirm button remains,
                        // which finishes with result 0.
                        mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.share_sucess));
                        mTextViewTitleThree.setVisibility(View.VISIBLE);

                        if (mShareTarget instanceof ShareTarget_Facebook) {
                            mTextViewDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.open_fb_dec_video));
                        } else if (mShareTarget instanceof ShareTarget_GoogleStreetView) {
                            mTextViewDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.open_google_map_dec_photo));
                        }
                        mTextViewDescription.setVisibility(View.VISIBLE);

                        mButtonCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
                        mButtonCancel.setVisibility(View.VISIBLE);

                        mButtonRetry.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case SHARE_LINK_TO_INSTA_COMMUNITY: {
                        sLogger.d("air test ui: SHARE_LINK_TO_INSTA_COMMUNITY");
                        // Community post done. Retry is relabelled check; onRetryClicked opens the
                        // user home page for Community targets and otherwise asks the controller
                        // to open the target app.
                        mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.share_insta_community_success_title));
                        mTextViewTitleThree.setVisibility(View.VISIBLE);
                        mTextViewDescription.setVisibility(View.INVISIBLE);

                        mButtonRetry.setText(FrameworksStringUtils.getInstance().getString(R.string.check));
                        mButtonRetry.setVisibility(View.VISIBLE);

                        mButtonCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
                        mButtonCancel.setVisibility(View.VISIBLE);
                        break;
                    }
                }
                break;
            }
            case SHARE_FAIL: {
                mImageIconOne.setVisibility(View.GONE);
                mImageIconTwo.setVisibility(View.GONE);
                mTextViewTitleTwo.setVisibility(View.GONE);
                mTextViewTitleOne.setVisibility(View.GONE);
                // The failure message is chosen by code family: network codes use the
                // network_error text, and other codes use memory_not_enough, export_fail or
                // share_fail. The code is always appended, plus a detail suffix when mError is not
                // ERROR.
                mImageViewIcon.setImageResource(R.drawable.dialog_ic_problem_old);
                mTextViewTitleThree.setVisibility(View.VISIBLE);
                // 网络相关的错误码
                if (mErrorCode == ShareAppConstants.ErrorCode.SHARE_REQUEST_KEY_FAIL
                        || mErrorCode == FrameworksAppConstants.ErrorCode.UPLOAD_CHECK_ALIYUN_FAIL
                        || mErrorCode == FrameworksAppConstants.ErrorCode.UPLOAD_SIMPLE_FAIL) {
                    // mError equal to ERROR means no detail suffix. Otherwise, code 5, message
                    // "abc" and error 7 give the network_error text followed by "5(abc7)". Java
                    // string concatenation prints a null mErrorMsg as "null".
                    if (mError == FrameworksAppConstants.ErrorCode.ERROR) {
                        mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.network_error)
                                + mErrorCode);
                    } else {
                        mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.network_error)
                                + mErrorCode + "(" + mErrorMsg + mError + ")");
                    }
                } else {
                    if (mError == FrameworksAppConstants.ErrorCode.ERROR) {
                        // The memory message is used only when mError equals ERROR; with any other
                        // mError the memory code falls through to the generic export or share text
                        // with the detail suffix.
                        if(mErrorCode == ShareAppConstants.ErrorCode.SHARE_EXPORT_NOT_ENOUGH_MEMORY){
                            mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.memory_not_enough)
                                    + mErrorCode);
                        }else {
                            // Target id "local" picks the export wording, and any other id picks
                            // the share wording.
                            if (mShareTarget.getId().equals("local")) {
                                mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.export_fail)
                                        + mErrorCode);
                            } else {
                                mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.share_fail)
                                        + mErrorCode);
                            }
                        }

                    } else {
                        if (mShareTarget.getId().equals("local")) {
                            mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.export_fail)
                                    + mErrorCode + "(" + mErrorMsg + mError + ")");
                        } else {
                            mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.share_fail)
                                    + mErrorCode + "(" + mErrorMsg + mError + ")");
                        }
                    }
                }
                mProgressBar.setVisibility(View.GONE);
                mTextViewDescription.setVisibility(View.GONE);
                // On failure, retry restarts the controller through onRetryClicked, and cancel
                // finishes with SHARE_SHARE_CANCEL.
                mButtonRetry.setText(FrameworksStringUtils.getInstance().getString(R.string.retry));
                mButtonRetry.setVisibility(View.VISIBLE);
                mButtonCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
                mButtonCancel.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * The toast text, possibly null, travels back in the result Intent under "share_result_toast",
     * with the given code as the result. Success paths pass 0, while cancels and the invalid-work
     * path pass error codes. finish() does not end the calling method, so statements after this
     * call still run.
     */
    private void finishActivity(int result, String toast) {
        Intent intent = new Intent();
        intent.putExtra("share_result_toast", toast);
        setResult(result, intent);
        finish();
    }

    /**
     * Toast for the open-app action: QQ with type PANORAMA360 gets a management hint, Local gets
     * the gallery export message, and any other target gets an empty string.
     */
    private String getShareSuccessToastRes() {
        if (mShareTarget instanceof ShareTarget_QQ && mShareType.equals(ShareType.PANORAMA360)) {
            return FrameworksStringUtils.getInstance().getString(R.string.share_sucess_management);
        } else if (mShareTarget instanceof ShareTarget_Local) {
            return FrameworksStringUtils.getInstance().getString(R.string.media_export_finish,
                    FrameworksStringUtils.getInstance().getString(R.string.phone_gallery));
        }
        return "";
    }

    private void onRetryClicked() {
        // After success the retry button is the follow-up action; in any other status it starts a
        // new run.
        if (mStatus == ExportStatus.SHARE_SUCCESS) {
            // Community targets go to the user home page and finish without a toast. Other targets
            // open the target app through the controller, then finish with the toast from
            // getShareSuccessToastRes.
            if (mShareTarget instanceof ShareTarget_Community) {
                Share.getInstance().getShareDependency().launchUserHomeActivity(this, "ShareExportActivity");
                finishActivity(0, null);
            } else {
                ShareUmengAnalytics.countSharePageOpenApp(mShareTarget, mShareParams);
                mShareExportController.openShareTargetApp();
                finishActivity(0, getShareSuccessToastRes());
            }
        } else {
            // A new event id is taken before start, so late events from the failed run no longer
            // match. Progress resets to 0, so the first redraw shows "0.0%" instead of the old
            // percentage.
            mEventId = FrameworksApplication.getInstance().getEventId();
            mShareExportController.start(mEventId);
            mStatus = ExportStatus.SHARING;
            mProgress = 0;
            updateUI();
        }
    }

    private void onCancelClicked() {
        // Cancel depends on status. While sharing it asks first. After success it finishes with
        // result 0, so the share still counts as done. After failure it finishes with
        // SHARE_SHARE_CANCEL.
        switch (mStatus) {
            case SHARING: {
                new ConfirmDialog().setIcon(R.drawable.camera_update)
                        .setTitle(R.string.cancel_share)
                        .setDescriptionVisible(false)
                        .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                            @Override
                            public void onBtnPrimaryClicked() {
                                // The controller is stopped and mEventId invalidated before
                                // finishing, so any event still in flight is dropped by the id
                                // checks.
                                ShareUmengAnalytics.countSharePageCancel(mExportSuccess, mShareTarget, mShareParams);
                                mShareExportController.stop();
                                mEventId = FrameworksAppConstants.Constants.EVENT_ID_INVALID;
                                finishActivity(ShareAppConstants.ErrorCode.SHARE_SHARE_CANCEL, null);
                            }

                            // The secondary button only closes the dialog, and the run keeps
                            // going.
                            @Override
                            public void onBtnSecondaryClicked() {
                                // ignore
                            }
                        })
                        .show(getSupportFragmentManager(), "");
                break;
            }
            case SHARE_SUCCESS: {
                ShareUmengAnalytics.countOpenAppCancel(mShareTarget, mShareParams);
                finishActivity(0, null);
                break;
            }
            case SHARE_FAIL: {
                finishActivity(ShareAppConstants.ErrorCode.SHARE_SHARE_CANCEL, null);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareSingleOverAllProgressEvent(ShareSingleOverAllProgressEvent event) {
        // Keeps the status at SHARING and redraws. Apart from the retry reset, this is the only
        // place mProgress changes.
        if (mEventId == event.getEventId()) {
            mStatus = ExportStatus.SHARING;
            mProgress = event.getProgress();
            sLogger.v("share export activity progress:  " + mProgress);
            updateUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareSingleExportSuccessEvent(ShareSingleExportSuccessEvent event) {
        // Marks the end of the export stage. Only code 0 matters; a nonzero code changes nothing
        // here. The status stays SHARING, and the redraw switches the video label to uploading.
        if (mEventId != event.getEventId()) {
            return;
        }
        if (event.getErrorCode() == 0) {
            mStatus = ExportStatus.SHARING;
            mExportSuccess = true;
            updateUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareSingleUploadToInstaServerOptionalResultEvent(ShareSingleUploadToInstaServerOptionalResultEvent event) {
        // Records the optional upload outcome and redraws step one directly, not through updateUI:
        // white title without progress, a success or failure icon, and the bar set to the fixed
        // value 100 rather than a scaled mProgress. The next progress event redraws through
        // updateUI, whose two-step layout shows step one in the same result state.
        if (mEventId != event.getEventId()) {
            return;
        }

        if (event.getErrorCode() != 0) {
            mUploadToInstaServerOptionalState = UploadInstaServerState.FAIL;
        } else {
            mUploadToInstaServerOptionalState = UploadInstaServerState.SUCCESS;
        }
        mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.post_to_insta_community));
        mTextViewTitleOne.setTextColor(getResources().getColor(R.color.white));
        // 图标更新
        mImageIconOne.setImageResource(mUploadToInstaServerOptionalState == UploadInstaServerState.SUCCESS ? R.drawable.ic_success : R.drawable.ic_failed);

        mProgressBar.setProgress(100);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareSingleOverAllResultEvent(ShareSingleOverAllResultEvent event) {
        // Final outcome of a run. With code 0, the four display results show the success page, and
        // the other results finish at once, with a toast for SHARE_LINK_WITH_CALLBACK and
        // LOCAL_EXPORT. With a nonzero code, the two cancel codes finish with that code, and any
        // other code shows the failure page. The analytics calls at the end run in both cases,
        // even after finishActivity.
        if (mEventId != event.getEventId()) {
            return;
        }
        if (event.getErrorCode() == 0) {
            ShareUmengAnalytics.countShareSuccess(mShareType, mShareParams, mShareTarget);
            mStatus = ExportStatus.SHARE_SUCCESS;
            mShareResult = event.getShareResult();
            mStatus = ExportStatus.SHARE_SUCCESS;
            switch (event.getShareResult()) {
                case LOCAL_SHARE_OPEN_APP:
                case UPLOAD_TO_THIRD_PLATFORM_OPEN_APP:
                case UPLOAD_TO_THIRD_PLATFORM_STAY_INSTA:
                case SHARE_LINK_TO_INSTA_COMMUNITY: {
                    mStatus = ExportStatus.SHARE_SUCCESS;
                    //更新成功提示
                    updateUI();
                    // Reports whether the result was LOCAL_SHARE_OPEN_APP and whether the output
                    // is a video rather than a photo.
                    ShareUmengAnalytics.countShareShareFacebookPanoVideo(
                            mShareTarget.getId(),
                            mShareType,
                            event.getShareResult() == ShareSingleUtils.ShareResult.LOCAL_SHARE_OPEN_APP,
                            !ShareSingleUtils.isOutputAsPhoto(mShareType, mShareParams.mWork));
                    break;
                }
                //如果回调是链接分享，那么直接结束界面就可以了
                case SHARE_LINK: {
                    sLogger.d("share as SHARE_LINK");
                    finishActivity(0, null);
                    break;
                }
                case SHARE_LINK_WITH_CALLBACK: {
                    sLogger.d("share as SHARE_LINK_WITH_CALLBACK");
                    finishActivity(0, FrameworksStringUtils.getInstance().getString(R.string.share_sucess_link_tip));
                    break;
                }
                case SHARE_RESOURCE: {
                    sLogger.d("share as SHARE_RESOURCE");
                    finishActivity(0, null);
                    break;
                }
                case LOCAL_EXPORT: {
                    //本地导出成功的toast的展示
                    finishActivity(0, FrameworksStringUtils.getInstance().getString(R.string.media_export_finish,
                            FrameworksStringUtils.getInstance().getString(R.string.phone_gallery)));
                    break;
                }
            }
        } else {
            mStatus = ExportStatus.SHARE_FAIL;
            mErrorCode = event.getErrorCode();
            // A cancellation by the third-party app or of the export is not shown as an error; the
            // code goes straight back to the caller as the activity result.
            if (mErrorCode == ShareAppConstants.ErrorCode.SHARE_THIRD_PARTY_APP_CANCEL
                    || mErrorCode == ShareAppConstants.ErrorCode.SHARE_EXPORT_CANCEL) {
                finishActivity(mErrorCode, null);
            } else {
                mError = event.getError();
                mErrorMsg = event.getErrorMsg();
                updateUI();
            }
            ShareUmengAnalytics.countShareShareError(mErrorCode, mError);
            ShareUmengAnalytics.countShareFailed(mShareType, mShareParams, mShareTarget, mErrorCode, mErrorCode);
        }
        // Both outcomes end here. mErrorCode goes to the server analytics record that is saved on
        // destroy, and the page-result analytics gets the raw event code and error.
        ShareServerAnalyticsUtils.setShareDataReturnResult(mErrorCode);
        ShareUmengAnalytics.countSharePageResult(mShareTarget, mShareParams, event.getErrorCode(), event.getError());
    }

    /**
     * Three page states. SHARING covers both the export and upload stages, which mExportSuccess
     * and the optional upload state tell apart.
     */
    private enum ExportStatus {
        SHARING,
        SHARE_SUCCESS,
        SHARE_FAIL
    }

    /**
     * Result of the optional upload step; only the optional result event moves it off UNKNOWN.
     */
    private enum UploadInstaServerState {
        UNKNOWN,
        SUCCESS,
        FAIL
    }
}
