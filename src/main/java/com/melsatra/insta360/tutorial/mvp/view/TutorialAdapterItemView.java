/*
 * Renders one tutorial entry as a list row with a cover image, a title, an optional subtitle, a
 * new tag and a like toggle, plus a looping cover video for video entries that plays from a local
 * cache file. display() binds a view model. If the video is not cached yet, it starts a download,
 * and the completion listener shows and plays the video. mDownloaded records whether a playable
 * file exists for the bound model. Window visibility changes then start or pause that video and
 * report the time it was on screen through the model's action listener. The row and the like icon
 * share one click handler, which tells them apart by the clicked view.
 */
package com.melsatra.insta360.tutorial.mvp.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.DownloadManager2;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.tutorial.Constants;
import com.melsatra.insta360.tutorial.R;
import com.melsatra.insta360.tutorial.mvp.model.ITutorialViewModel;
import com.melsatra.insta360.tutorial.mvp.view.widget.TutorialCoverVideoView;
import com.bumptech.glide.Glide;

import java.io.File;

public class TutorialAdapterItemView extends RelativeLayout implements View.OnClickListener {

    private static final Logger sLogger = Logger.getLogger(TutorialAdapterItemView.class);

    private TutorialCoverVideoView mVideoView;
    private TextView mTitleTv;
    private TextView mSubTitleTv;
    private ImageView mImageView;
    private ImageView mLikeIv;
    private ImageView mTagIv;
    private ITutorialViewModel mViewModel;
    /**
     * Set only once the cache file for the current model's video exists or its download has
     * completed; display() clears it on every bind so a rebound row does not play as if the new
     * model's video were ready.
     */
    private boolean mDownloaded = false;
    /**
     * Id of the latest download started by this row; completions carrying any other id are
     * ignored, so a rebound row does not show a video requested for an earlier model.
     */
    private int mDownloadId;
    /**
     * Wall-clock time when playback last started on window visibility; 0 means there is no open
     * watch interval to report.
     */
    private long mStartTime;

    public TutorialAdapterItemView(Context context) {
        this(context, null);
    }

    public TutorialAdapterItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TutorialAdapterItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createView();
    }

    public void display(ITutorialViewModel viewModel) {
        // Does nothing but log when the model is null or the layout views were not found.
        if (viewModel == null || mImageView == null) {
            sLogger.e("param is null");
            return;
        }
        mDownloaded = false;
        // The cover is reloaded only on the first bind or when the URL differs from the previous
        // model's, so binding the same entry again keeps the image already loaded.
        if (mViewModel == null || !mViewModel.getCoverImageUrl().equals(viewModel.getCoverImageUrl())) {
            Glide.with(getContext())
                    .load(viewModel.getCoverImageUrl())
                    .into(mImageView);
        }
        mViewModel = viewModel;
        mTitleTv.setText(mViewModel.getTitle());
        if (TextUtils.isEmpty(mViewModel.getSubTitle())) {
            mSubTitleTv.setVisibility(View.GONE);
        } else {
            mSubTitleTv.setVisibility(View.VISIBLE);
            mSubTitleTv.setText(mViewModel.getSubTitle());
        }
        mTagIv.setVisibility(mViewModel.isNew() ? View.VISIBLE : View.GONE);
        mLikeIv.setSelected(mViewModel.isLike());
        displayVideo();
    }

    @Override
    public void onClick(View v) {
        // The row's own click opens the item; any other view sent here, which createView makes
        // only the like icon, toggles like. The icon is flipped at once from the model's current
        // value before the listener is told.
        if (mViewModel == null || v == null || mViewModel.getActionListener() == null) {
            sLogger.e("onClick Error: param is null");
            return;
        }
        if (v == this) {
            mViewModel.getActionListener().onItemClicked();
        } else {
            mLikeIv.setSelected(!mViewModel.isLike());
            mViewModel.getActionListener().onLikeBtnClicked();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Acts only for video models whose file is ready. On hide, the time since the last start
        // is reported; e.g. started at 10000 ms and hidden at 13500 ms reports 3500, then
        // mStartTime goes back to 0 so a second hide reports nothing.
        if (mViewModel == null || !mViewModel.isVideo() || mVideoView == null || !mDownloaded) {
            return;
        }
        if (visibility == View.VISIBLE) {
            mVideoView.start();
            mStartTime = System.currentTimeMillis();
        } else {
            mVideoView.pause();
            if (mStartTime > 0) {
                mViewModel.getActionListener().onItemDismiss(System.currentTimeMillis() - mStartTime);
                mStartTime = 0;
            }
        }
    }

    private void createView() {
        // Inflates into this layout itself, so the lookups below find views inside the row.
        LayoutInflater.from(getContext()).inflate(R.layout.item_tutorial_view, this);
        mImageView = (ImageView) findViewById(R.id.item_image);
        mTagIv = (ImageView) findViewById(R.id.item_tag_new);
        mTitleTv = (TextView) findViewById(R.id.item_title);
        mSubTitleTv = (TextView) findViewById(R.id.item_sub_title);
        mLikeIv = (ImageView) findViewById(R.id.item_like);
        mVideoView = (TutorialCoverVideoView) findViewById(R.id.item_video_view);
        mLikeIv.setOnClickListener(this);
        setOnClickListener(this);
    }

    private void displayVideo() {
        // Models that are not videos, or have no video path, get no video view. Otherwise the URL
        // maps to a cache file: an existing file is shown at once and marks the row downloaded,
        // while a missing one keeps the view hidden and starts a download into that path.
        if (!mViewModel.isVideo() || TextUtils.isEmpty(mViewModel.getVideoPath())) {
            mVideoView.setVisibility(View.GONE);
            return;
        }
        String videoPath = getVideoPath(mViewModel.getVideoPath());
        File videoFile = new File(videoPath);
        // Creates the cache folder so the download has a directory to write into.
        if (videoFile.getParentFile() != null && !videoFile.getParentFile().exists()) {
            videoFile.getParentFile().mkdirs();
        }
        if (videoFile.exists()) {
            mDownloaded = true;
            mVideoView.setVisibility(View.VISIBLE);
            mVideoView.setVideoPath(videoPath);
        } else {
            mVideoView.setVisibility(View.GONE);
            downloadVideo(videoPath);
        }
    }

    private void downloadVideo(final String videoPath) {
        DownloadParams params = new DownloadParams();
        params.mFilePath = videoPath;
        params.mUri = Uri.parse(mViewModel.getVideoPath());
        params.mOnlyDownloadWithWifi = false;
        // Each download gets a fresh id from the application, so the completion check below can
        // tell this request apart from earlier ones started by the same row.
        mDownloadId = FrameworksApplication.getInstance().getEventId();
        DownloadManager2.getInstance().startDownload(mDownloadId, params, new DownloadManager2.OnDownloadListener() {
            @Override
            public void completed(int taskId) {
                if (taskId != mDownloadId) {
                    return;
                }
                mDownloaded = true;
                // Plays right away only when the row is visible; otherwise only mDownloaded is
                // set.
                if (getVisibility() == View.VISIBLE) {
                    mVideoView.setVisibility(View.VISIBLE);
                    mVideoView.setVideoPath(videoPath);
                    mVideoView.start();
                }
            }

            @Override
            public void progress(int taskId, long downloadSize, long allSize) {

            }

            @Override
            public void error(int taskId, int statusCode) {

            }
        });
    }

    private String getVideoPath(String videoUrl) {
        // Combines the current storage root, the cache folder constant and the MD5 of the URL plus
        // .mp4, so the same URL maps to the same file on every bind while the storage root stays
        // the same.
        return FrameworksSystemUtils.getCurrentStoragePath() + Constants.ITEM_VIDEO_CACHE + MD5Util.getMD5String(videoUrl) + ".mp4";
    }

}
