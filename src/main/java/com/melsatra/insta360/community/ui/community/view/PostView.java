/*
 * Renders one community post as a list row: a cover sized to the post's aspect shape, author
 * details, a title with clickable hashtags, up to two inline comments, like and comment buttons,
 * and extras that depend on the Mode. The caller binds data with setPost or setFeed, picks a Mode
 * and a listener, and calls updateUI with a PAYLOAD_* key to redraw only the parts that changed.
 * For post types 1 and 2 it starts a Wi-Fi-only download of the media into a local cache. Download
 * results return as EventBus DownloadResultEvents, matched by URL or by event id; they set the
 * cache flags and redraw the media icon and spinner. The view registers on the default EventBus in
 * its constructor, and unregister detaches it. The visibility helpers let a scrolling list choose
 * which row should play its 2D video through play2DVideo and stop2DVideo.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.analytics.ProfilePageUmengAnalytics;
import com.melsatra.insta360.community.event.CommunityPostDeleteEvent;
import com.melsatra.insta360.community.model.struct.Comment;
import com.melsatra.insta360.community.model.struct.Feed;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.model.struct.User;
import com.melsatra.insta360.community.statistics.CommunityStatisticsRealTimeUtil;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.CommentActivity;
import com.melsatra.insta360.community.ui.community.CommunitySingleSelectDialog;
import com.melsatra.insta360.community.ui.community.TagActivity;
import com.melsatra.insta360.community.ui.community.bean.MenuItem;
import com.melsatra.insta360.community.ui.community.listener.SpannableClickListener;
import com.melsatra.insta360.community.ui.community.listener.TextClickableSpan;
import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360.community.ui.view.popupwindow.PopupMenuWindow;
import com.melsatra.insta360.community.util.CommunityAppConstants;
import com.melsatra.insta360.community.util.CommunityDiskLruCache;
import com.melsatra.insta360.community.util.CommunityPathUtils;
import com.melsatra.insta360.community.util.CommunitySystemUtils;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.DownloadResultEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.DownloadManager;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.CircularProgress;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A RelativeLayout whose children come from one inflated layout; its state describes the single
 * post or feed entry bound to it.
 */
public class PostView extends RelativeLayout {

    private static final Logger sLogger = Logger.getLogger(PostView.class);

    /**
     * Keys for updateUI. ALL restarts the cache download and redraws images, data and media state.
     * DATA redraws text and state only. RELOAD_RESOURCES restarts the download and redraws the
     * media icon. MEDIATYPE_AND_LOADING redraws only the media icon and spinner.
     */
    public static final String PAYLOAD_ALL = "all";
    public static final String PAYLOAD_DATA = "data";
    public static final String PAYLOAD_MEDIATYPE_AND_LOADING = "mediatype_and_loading";
    public static final String PAYLOAD_RELOAD_RESOURCES = "reload_resources";

    /**
     * Fragment tags used when the report, delete and unpublish dialogs are shown through the host
     * activity's support FragmentManager.
     */
    private static final String DIALOG_TAG_COMMUNITY_REPORT = "community_report";
    private static final String DIALOG_TAG_COMMUNITY_DELETE = "community_delete";
    private static final String DIALOG_TAG_COMMUNITY_UNSUBMIT = "community_unsubmit";

    /**
     * Mode selects what the row shows. FOLLOW builds the header from mFeed and shows the feed
     * time. FAVOURITE, USER_MINE and USER_CUSTOM show the post time and hide the follow button.
     * USER_MINE also adds the lock icon, the visitor count and the publish and delete menu
     * entries, and hides the device icon. DEFAULT shows the follow button for other users and
     * hides the timestamp.
     */
    public enum Mode {
        DEFAULT,
        FOLLOW,
        FAVOURITE,
        USER_MINE,
        USER_CUSTOM
    }

    private Context mContext;
    private Mode mMode;
    /**
     * Passed to the title view as 1 for expanded or 0 for collapsed on each title redraw;
     * setTitleExpanded restores it when a row is rebound.
     */
    private boolean mIsTitleExpanded;
    /**
     * Set only by setFeed and read in FOLLOW mode; setFeed also binds the feed's target as mPost.
     */
    private Feed mFeed;
    private Post mPost;
    /**
     * The cache flags: downloadCache sets downloading to true and exist to false.
     * onDownloadResultEvent clears downloading and sets exist from the result.
     * updateMediaTypeAndLoading turns them into an icon and a spinner.
     */
    private boolean mIsCacheExist;
    private boolean mIsCacheDownloading;
    /**
     * Id of the current cache download. stopDownload cancels it by this id. For post types with no
     * URL the result event is matched on this id, not on a URL.
     */
    private int mDownloadCacheEventId;
    /**
     * Id of the share-thumbnail download; onDownloadResultEvent finishes the share when an event
     * carries this id.
     */
    private int mDownloadThumbnailEventId;
    /**
     * Id of the last delete request, so onCommunityPostDeleteEvent reacts only to its own request.
     */
    private int mPostDeleteEventId;
    /**
     * Created once in initView and refilled on each share; a thumbnail download result adds its
     * file path to this object before shareLink runs.
     */
    private ICommunityDependency.ShareParamsLink mShareParamsLink;
    private String mShareTargetId;
    /**
     * Width handed to the expandable text views. It stays 0 until updateTitle's posted runnable
     * reads the title width after layout, so the first bind of a row passes 0.
     */
    private int mExpandableTextViewWidth;
    /**
     * Cover size in pixels from updateImages. play2DVideo falls back to it when the post has no
     * video size, and the visibility helpers use half the cover height.
     */
    private int mCoverWidth;
    private int mCoverHeight;
    /**
     * Reused by the visibility helpers so each scroll check does not allocate a new Rect.
     */
    private final Rect mCurrentViewRect = new Rect();
    /**
     * The Glide target of the current cover load; setPost clears it so a slow load for the
     * previous post cannot land in this row.
     */
    private Target mCoverTarget;

    /**
     * Badge image spans supplied by the caller through setSpans. They are placed over the "_"
     * placeholder characters in the comment and feed header text, kol first and official second.
     */
    private ImageSpan mKolSpan;
    private ImageSpan mOfficialSpan;

    public FrameLayout mMedia;
    public ImageView mIvMediaType;
    public ImageView mIvMediaTypeCenter;
    public ImageView mIvMedia;
    public CircularProgress mCpMediaProgress;
    public CircularProgress mCpMediaProgressCenter;
    public ExpandableTextView mTvTitle;
    public ImageView mIvAvatar;
    public TextView mTvUsername;
    public ImageView mIvKol;
    public TextView mTvTimestamp;
    public ImageView mIvDevice;
    public ImageView mIvMore;
    public TextView mTvLike;
    public TextView mTvComment;
    public TextView mTvCommentMore;
    public FollowView mFollowView;
    public TextView mTvVisitor;
    public ImageView mIvLock;
    public LinearLayout mLlHowToMakeTag;
    public ImageView mIvBadge;
    public TextView mTvTagTitle;
    public TextView mTvLocation;
    public LinearLayout mBtnLike;
    public LinearLayout mBtnComment;
    public ExpandableTextView mTvCommentTwo;
    public ExpandableTextView mTvCommentOne;
    public ImageView mIvFlag;
    public View mCommentDivider;
    public LinearLayout mLlBottom;
    public LinearLayout mLlAccessory;
    public TextView mTvAccessory;
    public ImageView mIvAccessory;

    /**
     * Passed to every analytics call and to UserHomeActivity as the source of the action.
     */
    private String mAdapterName;
    private IOnPostViewListener mOnPostViewListener;

    /**
     * All three constructors end in initView, so each instance registers on the EventBus and
     * inflates its layout the same way.
     */
    public PostView(Context context) {
        super(context);
        initView(context);
    }

    public PostView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        initView(context);
    }

    public PostView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Set these before binding data: the comment and feed texts read the spans when they are
     * built, not when they are drawn.
     */
    public void setSpans(ImageSpan kolSpan, ImageSpan officialSpan) {
        mKolSpan = kolSpan;
        mOfficialSpan = officialSpan;
    }

    public void clearSpans() {
        mKolSpan = null;
        mOfficialSpan = null;
    }

    /**
     * Registers on the EventBus, inflates the row layout into this view, looks up the child views
     * and attaches click listeners. Most listeners read mPost when clicked, so a post has to be
     * bound before the user can tap.
     */
    private void initView(Context context) {
        // EventBus throws if an already registered subscriber is registered again, so the call is
        // guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        sLogger.i("ldh register");

        setBackgroundColor(Color.WHITE);

        mContext = context;
        mMode = Mode.DEFAULT;
        mIsTitleExpanded = false;
        mShareParamsLink = new ICommunityDependency.ShareParamsLink();
        // Inflating with this as the root attaches the layout's children directly to this
        // RelativeLayout.
        LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_community_post, this);

        ((TextView) findViewById(R.id.community_post_view_tv_comment_more)).setText(FrameworksStringUtils.getInstance().getString(R.string.comment_more));
        ((TextView) findViewById(R.id.community_post_view_tv_tag)).setText(FrameworksStringUtils.getInstance().getString(R.string.how_to_make_tag));
        mIvAvatar = (ImageView) findViewById(R.id.community_post_view_iv_avatar);
        mFollowView = (FollowView) findViewById(R.id.community_post_view_follow);
        mTvTagTitle = (TextView) findViewById(R.id.community_post_view_tv_tag);
        mLlBottom = (LinearLayout) findViewById(R.id.community_post_view_bottom);
        mTvCommentOne = (ExpandableTextView) findViewById(R.id.community_post_view_tv_comment_two);
        mLlHowToMakeTag = (LinearLayout) findViewById(R.id.community_post_view_ll_how_to_make_tag);
        mIvDevice = (ImageView) findViewById(R.id.community_post_view_iv_device);
        mIvMore = (ImageView) findViewById(R.id.community_post_view_iv_more);
        mTvTimestamp = (TextView) findViewById(R.id.community_post_view_tv_timestamp);
        mTvLike = (TextView) findViewById(R.id.community_post_view_tv_like);
        mCommentDivider = findViewById(R.id.community_post_view_divider);
        mIvBadge = (ImageView) findViewById(R.id.community_post_view_iv_badge);
        mTvCommentMore = (TextView) findViewById(R.id.community_post_view_tv_comment_more);
        mTvVisitor = (TextView) findViewById(R.id.community_post_view_tv_visitor);
        mTvUsername = (TextView) findViewById(R.id.community_post_view_tv_username);
        mIvKol = (ImageView) findViewById(R.id.community_post_view_iv_kol);
        mTvComment = (TextView) findViewById(R.id.community_post_view_tv_comment);
        mCpMediaProgress = (CircularProgress) findViewById(R.id.community_post_view_cp_media_progress);
        mCpMediaProgressCenter = (CircularProgress) findViewById(R.id.community_post_view_cp_media_progress_center);
        mTvCommentTwo = (ExpandableTextView) findViewById(R.id.community_post_view_tv_comment_one);
        mTvTitle = (ExpandableTextView) findViewById(R.id.community_post_view_tv_title);
        mIvMediaType = (ImageView) findViewById(R.id.community_post_view_iv_media_type);
        mIvMediaTypeCenter = (ImageView) findViewById(R.id.community_post_view_iv_media_type_center);
        mIvMedia = (ImageView) findViewById(R.id.community_post_view_iv_media);
        mMedia = (FrameLayout) findViewById(R.id.community_post_view_media);
        mBtnLike = (LinearLayout) findViewById(R.id.community_post_view_btn_like);
        mIvLock = (ImageView) findViewById(R.id.community_post_view_iv_lock);
        mTvLocation = (TextView) findViewById(R.id.community_post_view_tv_location);
        mBtnComment = (LinearLayout) findViewById(R.id.community_post_view_btn_comment);
        mIvFlag = (ImageView) findViewById(R.id.community_post_view_iv_flag);
        mLlAccessory = (LinearLayout) findViewById(R.id.community_post_view_ll_accessory);
        mTvAccessory = (TextView) findViewById(R.id.community_post_view_tv_accessory);
        mIvAccessory = (ImageView) findViewById(R.id.community_post_view_iv_accessory);

        // Default avatar click; updateAvatar replaces this listener on each bind with one bound to
        // the user it shows.
        mIvAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPost.getUser() != null) {
                    UserHomeActivity.launch(mContext, mPost.getUser().getUserId(), mPost.getUser().getUsername(), mAdapterName);
                }
            }
        });

        // Follow state picks the request: NO_FOLLOW and FOLLOWED send a follow, FOLLOWING and
        // FOLLOW_EACH_OTHER send an unfollow. Any other state does nothing, and so does a post
        // with no user.
        mFollowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPost.getUser() != null) {
                    switch (mPost.getUser().getFollowState()) {
                        case CommunityAppConstants.FollowState.NO_FOLLOW:
                        case CommunityAppConstants.FollowState.FOLLOWED:
                            follow();
                            break;
                        case CommunityAppConstants.FollowState.FOLLOWING:
                        case CommunityAppConstants.FollowState.FOLLOW_EACH_OTHER:
                            unFollow();
                            break;
                    }
                }
            }
        });


        // Reports expand and collapse to the owner so it can store the state per item and restore
        // it through setTitleExpanded.
        mTvTitle.setExpandListener(new ExpandableTextView.OnExpandListener() {
            @Override
            public void onExpand(ExpandableTextView view) {
                if (mOnPostViewListener != null) {
                    mOnPostViewListener.onTitleExpandChanged(true);
                }
            }

            @Override
            public void onShrink(ExpandableTextView view) {
                if (mOnPostViewListener != null) {
                    mOnPostViewListener.onTitleExpandChanged(false);
                }
            }
        });

        // Chooses like or unlike from the current isLiking flag. Neither call changes mPost or the
        // button here; the row changes only when the owner rebinds updated data.
        mBtnLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPost.isLiking()) {
                    unLike();
                } else {
                    like();
                }
            }
        });

        mBtnComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment button and the comment texts open the same screen; they differ only
                // in the final flag, which is true here and false elsewhere.
                CommentActivity.launch((Activity) mContext, mPost.getId(), getUserId(), mAdapterName, true);
                CommunityUmengAnalytics.Community_ClickCommentButton(mAdapterName, getUserId());
                CommunityStatisticsRealTimeUtil.getInstance().comment(mPost.getId());
            }
        });

        mTvCommentMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // launch returns whether the screen opened, and the analytics event is logged only
                // in that case.
                boolean isOpen = CommentActivity.launch((Activity) mContext, mPost.getId(), getUserId(), mAdapterName, false);
                if (isOpen) {
                    CommunityUmengAnalytics.Community_ClickViewMoreCommentButton(mAdapterName, getUserId());
                }
            }
        });

        mIvMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });

        // Visible only when the post has a campaign tag (see updateGeneral). A handle type of
        // "share_tag" records a tag entry and opens the tag screen. Any other type, including
        // null, opens the tag's link in the web view.
        mLlHowToMakeTag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPost.getCampaignTag().getHandle_type() != null && mPost.getCampaignTag().getHandle_type().equals("share_tag")){
                    CommunityController.getInstance().tagEntry(FrameworksApplication.getInstance().getEventId(), mPost.getCampaignTag().getTagValue(), "post_campaign_button", mPost.getId());
                    TagActivity.launch(mContext, mPost.getCampaignTag().getTagValue(), mPost.getCampaignTag().getTitle());
                } else {
                    Community.getInstance().getCommunityDependency().openWebLink((FrameworksActivity) mContext, mPost.getCampaignTag().getTitle(),  CommunityUtils.appendParamsForTagUrl(mPost.getCampaignTag().getLink()));
                }
                CommunityUmengAnalytics.Community_ClickHowtomake(mPost.getCampaignTag().getTitle(), mPost.getCampaignTag().getTagValue());
            }
        });

        // The media frame and both media-type icons all forward clicks to the same listener
        // callback with this row.
        mMedia.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPostViewListener != null) {
                    mOnPostViewListener.onMediaClick(PostView.this);
                }
            }
        });

        mIvMediaType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPostViewListener != null) {
                    mOnPostViewListener.onMediaClick(PostView.this);
                }
            }
        });

        mIvMediaTypeCenter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPostViewListener != null) {
                    mOnPostViewListener.onMediaClick(PostView.this);
                }
            }
        });
    }

    /**
     * Cancels the running cache download and invalidates its id, so a late result for that id no
     * longer matches the id-based branch of onDownloadResultEvent.
     */
    public void stopDownload() {
        DownloadManager.getInstance().stopDownload(mDownloadCacheEventId);
        mDownloadCacheEventId = FrameworksAppConstants.Constants.EVENT_ID_INVALID;
    }

    /**
     * The only place this view leaves the EventBus; onDetachedFromWindow does not do it.
     */
    public void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * FOLLOW mode needs a bound feed and the other modes need a bound post; otherwise nothing is
     * redrawn. Unknown payload strings fall through the switch and do nothing.
     */
    public void updateUI(String what) {
        switch (mMode) {
            case FOLLOW:
                if (mFeed == null) {
                    return;
                }
                break;
            default:
                if (mPost == null) {
                    return;
                }
                break;
        }

        switch (what) {
            // downloadCache runs first so the cache flags are set before updateMediaTypeAndLoading
            // chooses the icon and spinner.
            case PAYLOAD_ALL:
                downloadCache();
                updateImages();
                updateDatas();
                updateMediaTypeAndLoading();
                break;
            case PAYLOAD_DATA:
                updateDatas();
                break;
            case PAYLOAD_RELOAD_RESOURCES:
                downloadCache();
                updateMediaTypeAndLoading();
                break;
            case PAYLOAD_MEDIATYPE_AND_LOADING:
                updateMediaTypeAndLoading();
                break;
        }
    }

    /**
     * Starts a fresh cache attempt with a new event id. Types 1 and 2 download their URL over
     * Wi-Fi only. Types 3 to 5 post an immediate result with the same id; because getUrl returns
     * null for them, onDownloadResultEvent matches it by id and marks the cache as present. For
     * any other type both flags stay in the downloading state.
     */
    private void downloadCache() {
        mIsCacheDownloading = true;
        mIsCacheExist = false;
        mDownloadCacheEventId = FrameworksApplication.getInstance().getEventId();

        switch (mPost.getType()) {
            case 1:
            case 2: {
                String url = getUrl();
                sLogger.d("download url is " + url);
                sLogger.d("ldh downloadCache:" + getPost().getId());
                DownloadParams downloadParams = new DownloadParams();
                downloadParams.mUri = Uri.parse(url);
                // The target file path is derived from the URL, so rows showing the same URL share
                // one file.
                downloadParams.mFilePath = CommunityPathUtils.getCommunityResourcesDownloadPath(url);
                downloadParams.mOnlyDownloadWithWifi = true;
                DownloadManager.getInstance().startDownload(mDownloadCacheEventId, downloadParams);
                break;
            }
            case 3:
            case 4:
            case 5: {
                // Nothing to cache: report an immediate successful result
                DownloadResultEvent event = new DownloadResultEvent(mDownloadCacheEventId);
                event.setDownloadParams(DownloadParams.getNullDownloadParams());
                event.setErrorCode(0);
                // When posted from the main thread, EventBus calls a MAIN-mode subscriber straight
                // away, so the flags are already final when updateUI goes on.
                EventBus.getDefault().post(event);
                break;
            }
        }
    }

    /**
     * Returns the origin URL for type 1 and the video preview URL for type 2. Every other type
     * gets null, which routes download results to the event-id check.
     */
    private String getUrl() {
        switch (mPost.getType()) {
            case 1:
                return mPost.getOriginUrl();
            case 2:
                return mPost.getVideoPreviewUrl();
            default:
                return null;
        }
    }

    /**
     * Sizes the media frame to the screen width and a height taken from the cover shape, then
     * loads the cover and the location flag. Example with a 1080 px screen: SHAPE_16_9 gives
     * 1080*9/16 = 607 (integer division), SHAPE_47_20 gives 459, and SHAPE_9_16 uses the 3:4
     * drawable with a height of 1080*4/3 = 1440.
     */
    private void updateImages() {
        int shape;
        // The cast requires the media frame's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mMedia.getLayoutParams();
        mCoverWidth = CommunityUtils.getScreenSize()[0];
        if (mPost.getCover_shape() == null) {
            // A null shape is written back into the post as SHAPE_1_1, so later binds of the same
            // post see that value.
            mPost.setCover_shape("SHAPE_1_1");
        }
        switch (mPost.getCover_shape()) {
            case "SHAPE_1_1":
                shape = R.drawable.daily_recommend_shape_1_1;
                mCoverHeight = mCoverWidth * 1;
                break;
            case "SHAPE_3_1":
                shape = R.drawable.daily_recommend_shape_3_1;
                mCoverHeight = mCoverWidth / 3;
                break;
            case "SHAPE_4_3":
                shape = R.drawable.daily_recommend_shape_4_3;
                mCoverHeight = mCoverWidth * 3 / 4;
                break;
            case "SHAPE_16_9":
                shape = R.drawable.daily_recommend_shape_16_9;
                mCoverHeight = mCoverWidth * 9 / 16;
                break;
            case "SHAPE_9_16":
                shape = R.drawable.daily_recommend_shape_3_4;
                mCoverHeight = mCoverWidth * 4 / 3;
                break;
            case "SHAPE_47_20":
                shape = R.drawable.daily_recommend_shape_47_20;
                mCoverHeight = mCoverWidth * 20 / 47;
                break;
            default:
                sLogger.e("post cover shape is invalid!!!");
                shape = R.drawable.daily_recommend_shape_1_1;
                mCoverHeight = mCoverWidth * 1;
                break;
        }
        layoutParams.width = mCoverWidth;
        layoutParams.height = mCoverHeight;
        mMedia.setLayoutParams(layoutParams);

        // Replaces the cover ImageView on each full bind, so no image or background from the
        // previous post remains. Adding it at index 0 keeps it under the icons and spinners in the
        // frame.
        mMedia.removeView(mIvMedia);
        mIvMedia = new ImageView(mContext);
        mIvMedia.setLayoutParams(new ViewGroup.LayoutParams(CommunityUtils.getScreenSize()[0], ViewGroup.LayoutParams.MATCH_PARENT));
        mIvMedia.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mMedia.addView(mIvMedia, 0);

        if (!TextUtils.isEmpty(mPost.getCover())) {
            // The shape drawable serves as both placeholder and error image, and the target is
            // kept so setPost can cancel the load.
            mCoverTarget = Glide.with(mContext)
                    .load(mPost.getCover())
                    .apply(
                            new RequestOptions()
                                    .placeholder(shape)
                                    .error(shape))
                    .into(mIvMedia);
        } else {
            // With no cover URL the target is cleared and the shape drawable becomes the
            // background.
            mCoverTarget = null;
            mIvMedia.setBackgroundResource(shape);
        }

        if (!TextUtils.isEmpty(mPost.getLocation_flag())) {
            Glide.with(mContext)
                    .load(mPost.getLocation_flag())
                    .apply(
                            new RequestOptions()
                                    .placeholder(R.color.white)
                                    .error(R.color.white)
                    .dontAnimate()
                    )
                    .into(mIvFlag);
        } else {
            // An empty flag URL shows the add icon instead.
            mIvFlag.setImageResource(R.drawable.community_ic_add);
        }
    }

    /**
     * Redraws every text and state element from mPost (and mFeed in FOLLOW mode) without touching
     * images or the cache download.
     */
    private void updateDatas() {
        updateGeneral();
        updateAvatar();
        updateUserName();
        updateFollow();
        updateTimestamp();
        updateLock();
        updateDevice();
        updateVisit();
        updateTitle();
    }

    private void updateGeneral() {
        // When the dependency reports isMainLand, the like and comment buttons are hidden.
        if (Community.getInstance().getCommunityDependency().isMainLand()) {
            mBtnComment.setVisibility(View.GONE);
            mBtnLike.setVisibility(View.GONE);
        } else {
            mBtnComment.setVisibility(View.VISIBLE);
            mBtnLike.setVisibility(View.VISIBLE);
        }

        mTvComment.setText(CommunityUtils.getCommunityCommentsCountFormat(mPost.getCommentCount()));

        // The bottom block is hidden only when the post uses its default title and has a non-null,
        // empty comment list. A null list leaves it visible.
        if (mPost.isUsingDefaultTitle() && mPost.getComments() != null && mPost.getComments().size() == 0) {
            mLlBottom.setVisibility(View.GONE);
        } else {
            mLlBottom.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(mPost.getLocation())) {
            mTvLocation.setText("");
        } else {
            // Simplified Chinese shows the location as stored; every other language shows the
            // English location.
            if (LanguageManager.getInstance().getCurrentLanguage().equals(Language.SIMPLIFIED_CHINESE)) {
                mTvLocation.setText(mPost.getLocation());
            } else {
                mTvLocation.setText(mPost.getLocationEn());
            }
        }

        // A post marked as liked shows at least one like. Example: liking with a count of 0 writes
        // 1 back into the post and displays 1.
        if (mPost.isLiking() && mPost.getLikeCount() == 0) {
            mPost.setLikeCount(1);
        }
        mTvLike.setText(CommunityUtils.getCommunityLikesCountFormat(mPost.getLikeCount()));

        if (mPost.isHasBadge()) {
            mIvBadge.setVisibility(VISIBLE);
        } else {
            mIvBadge.setVisibility(GONE);
        }

        setCommentList();

        if (mPost.isLiking()) {
            mBtnLike.setBackgroundResource(R.drawable.btn_community_yellow);
        } else {
            mBtnLike.setBackgroundResource(R.drawable.btn_communtiy_background);
        }

        // A campaign tag with empty text gets the default label; otherwise the tag's title is
        // shown.
        if(mPost.getCampaignTag() != null){
            mLlHowToMakeTag.setVisibility(VISIBLE);
            if(TextUtils.isEmpty(mPost.getCampaignTag().getText())){
                mTvTagTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.how_to_make_tag));
            } else {
                mTvTagTitle.setText(mPost.getCampaignTag().getTitle());
            }
        } else {
            mLlHowToMakeTag.setVisibility(View.GONE);
        }


        // The accessory row is hidden when the post has none and in USER_MINE and FAVOURITE modes.
        if(mPost.getAccessory() == null || mMode == Mode.USER_MINE || mMode == Mode.FAVOURITE){
            mLlAccessory.setVisibility(View.GONE);
        } else {
            mLlAccessory.setVisibility(VISIBLE);
            mTvAccessory.setText(mPost.getAccessory().getName());
            Glide.with(mContext).load(mPost.getAccessory().getIcon())
                    .apply(new RequestOptions()
                    .placeholder(R.color.white))
                    .into(mIvAccessory);

            // The lambda reads mPost when clicked, so it follows the post currently bound.
            mLlAccessory.setOnClickListener(v -> {
                Community.getInstance().getCommunityDependency().openWebLink((FrameworksActivity) mContext, mPost.getAccessory().getName(), mPost.getAccessory().getData());
            });
        }
    }

    /**
     * FOLLOW mode shows the first feed subject and the other modes show the post author. The
     * avatar is hidden when there is no user or no avatar URL, and the click listener is rebuilt
     * around the user shown.
     */
    private void updateAvatar() {
        User user = null;
        switch (mMode) {
            case FOLLOW:
                if (mFeed.getSubjects() != null && mFeed.getSubjects().size() > 0) {
                    user = mFeed.getSubjects().get(0);
                }
                break;
            default:
                user = mPost.getUser();
        }

        if (user != null && !TextUtils.isEmpty(user.getAvatarUrl())) {
            mIvAvatar.setVisibility(VISIBLE);
            CommunityUtils.setAvatar(mContext, user.getAvatarUrl(), mIvAvatar, 24);

            final User finalUser = user;
            mIvAvatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserHomeActivity.launch(mContext, finalUser.getUserId(), finalUser.getUsername(), mAdapterName);
                }
            });
        } else {
            mIvAvatar.setVisibility(GONE);
        }
    }

    private void updateUserName() {
        // In FOLLOW mode the name line becomes the feed sentence. The click listener is cleared
        // and a touch listener sends taps to the clickable spans. In the other modes the line
        // shows the author name, opens the profile on click and drops the touch listener.
        switch (mMode) {
            case FOLLOW:
                SpannableString spannableString = getFeedSpannable(mFeed);
                mTvUsername.setOnClickListener(null);
                mTvUsername.setText(spannableString);
                mTvUsername.setTextColor(getResources().getColor(R.color.replay_text_gray));
                mTvUsername.setOnTouchListener(new SpannableClickListener(spannableString));
                mIvKol.setVisibility(View.GONE);
                break;
            default:
                mTvUsername.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPost.getUser() != null) {
                            UserHomeActivity.launch(mContext, mPost.getUser().getUserId(), mPost.getUser().getUsername(), mAdapterName);
                        }
                    }
                });

                if (mPost.getUser() == null) {
                    mTvUsername.setText(FrameworksStringUtils.getInstance().getString(R.string.unknown_people));
                } else {
                    mTvUsername.setText(mPost.getUser().getUsername());
                }
                mTvUsername.setTextColor(getResources().getColor(R.color.community_black_dark));
                mTvUsername.setOnTouchListener(null);
                if (mPost.getUser() == null) {
                    mIvKol.setVisibility(GONE);
                } else {
                    // The kol badge takes priority over the official badge when a user has both.
                    if (CommunityUtils.isUserKol(mPost.getUser())) {
                        mIvKol.setVisibility(View.VISIBLE);
                        mIvKol.setImageResource(R.drawable.ic_v);
                    } else if (mPost.getUser().isOfficial()) {
                        mIvKol.setVisibility(View.VISIBLE);
                        mIvKol.setImageResource(R.drawable.ic_official);
                    } else {
                        mIvKol.setVisibility(View.GONE);
                    }
                }
        }
    }

    /**
     * The follow button shows only when isMainLand is false, the mode is DEFAULT, and the post has
     * an author who is not the current user.
     */
    private void updateFollow() {
        if (Community.getInstance().getCommunityDependency().isMainLand()) {
            mFollowView.setVisibility(View.GONE);
        } else {
            switch (mMode) {
                case FOLLOW:
                case FAVOURITE:
                case USER_MINE:
                case USER_CUSTOM:
                    mFollowView.setVisibility(View.GONE);
                    break;
                default:
                    if (mPost.getUser() != null && !CommunityUtils.isMySelf(mPost.getUser().getUserId())) {
                        mFollowView.setVisibility(VISIBLE);
                        mFollowView.setState(mPost.getUser().getFollowState());
                    } else {
                        mFollowView.setVisibility(GONE);
                    }
                    break;
            }
        }
    }

    /**
     * FOLLOW shows the feed's creation time, and FAVOURITE, USER_MINE and USER_CUSTOM show the
     * post's timestamp. DEFAULT hides the field and empties it.
     */
    private void updateTimestamp() {
        switch (mMode) {
            case FOLLOW:
            case FAVOURITE:
            case USER_MINE:
            case USER_CUSTOM:
                mTvTimestamp.setVisibility(View.VISIBLE);
                if (mMode == Mode.FOLLOW) {
                    mTvTimestamp.setText(FrameworksSystemUtils.getDefaultTimeFormat(mFeed.getCreateTime()));
                } else {
                    mTvTimestamp.setText(FrameworksSystemUtils.getDefaultTimeFormat(mPost.getTimestamp()));
                }
                break;
            default:
                mTvTimestamp.setVisibility(View.GONE);
                mTvTimestamp.setText("");
                break;
        }
    }

    /**
     * Only USER_MINE shows the lock, and only for a post that is not public.
     */
    private void updateLock() {
        switch (mMode) {
            case USER_MINE:
                if (mPost.isPublic()) {
                    mIvLock.setVisibility(GONE);
                } else {
                    mIvLock.setVisibility(VISIBLE);
                    mIvLock.setImageResource(R.drawable.ic_public_lock);
                }
                break;
            default:
                mIvLock.setVisibility(GONE);
                break;
        }
    }

    /**
     * Outside USER_MINE a remote share-source icon is preferred. Without one, a local icon is
     * looked up from the share source, and a result of 0 means there is no icon to show.
     */
    private void updateDevice() {
        switch (mMode) {
            case USER_MINE:
                mIvDevice.setVisibility(GONE);
                break;
            default:
                if (!TextUtils.isEmpty(mPost.getShareSourceIcon())) {
                    Glide.with(mContext)
                            .load(mPost.getShareSourceIcon())
                            .apply(
                                    new RequestOptions()
                                            .placeholder(R.color.white)
                                            .error(R.color.white)
                                    .dontAnimate()
                            )
                            .into(mIvDevice);
                } else {
                    int shareMipmap = CommunityUtils.getDeviceMipmap(mPost.getShareSource());
                    if (shareMipmap != 0) {
                        mIvDevice.setVisibility(View.VISIBLE);
                        mIvDevice.setImageResource(shareMipmap);
                    } else {
                        mIvDevice.setVisibility(GONE);
                    }
                }
                break;
        }
    }

    /**
     * The visitor count appears only in USER_MINE; every other mode empties the text.
     */
    private void updateVisit() {
        switch (mMode) {
            case USER_MINE:
                mTvVisitor.setText(FrameworksStringUtils.getInstance().getString(R.string.view_accounts, CommunityUtils.getCommunityCountFormat(mPost.getVisit_count())));
                break;
            default:
                mTvVisitor.setText("");
                break;
        }
    }

    /**
     * Posts with the default title hide the title. Otherwise the title is chosen by language and
     * given clickable hashtags.
     */
    private void updateTitle() {

        if (mPost.isUsingDefaultTitle()) {
            mTvTitle.setVisibility(GONE);
        } else {
            mTvTitle.setVisibility(VISIBLE);
            SpannableString titleSpannable;
            if (LanguageManager.getInstance().getCurrentLanguage().equals(Language.SIMPLIFIED_CHINESE)) {
                titleSpannable = getTitleSpan(mPost.getTitle());
            } else {
                titleSpannable = getTitleSpan(mPost.getTitle_en());
            }
            // The width is unknown until layout, so it is read in a posted runnable. This bind
            // still passes 0, and binds after layout use the measured width.
            if (mExpandableTextViewWidth == 0) {
                mTvTitle.post(new Runnable() {
                    @Override
                    public void run() {
                        mExpandableTextViewWidth = mTvTitle.getWidth();
                    }
                });
            }
            mTvTitle.updateForRecyclerView(titleSpannable, mExpandableTextViewWidth, mIsTitleExpanded ? 1 : 0);
        }
    }

    /**
     * Type 1 uses the corner icon and corner spinner; type 2 uses the center icon and center
     * spinner. Type 3 hides both; type 4 shows a center play icon; type 5 shows a corner album
     * icon. For types 1 and 2 the icon variant reflects whether the cache exists, and the spinner
     * shows while it downloads. Other types leave the views unchanged.
     */
    private void updateMediaTypeAndLoading() {
        switch (mPost.getType()) {
            case 1: {
                if (mIsCacheExist) {
                    mIvMediaType.setImageResource(R.drawable.community_ic_360photo_n);
                } else {
                    mIvMediaType.setImageResource(R.drawable.community_ic_360photo_d);
                }
                mIvMediaType.setVisibility(View.VISIBLE);
                mIvMediaTypeCenter.setVisibility(View.GONE);
                mCpMediaProgress.setVisibility(mIsCacheDownloading ? VISIBLE : GONE);
                mCpMediaProgressCenter.setVisibility(GONE);
                break;
            }
            case 2: {
                if (mIsCacheExist) {
                    mIvMediaTypeCenter.setImageResource(R.drawable.community_ic_panovideo_n);
                } else {
                    mIvMediaTypeCenter.setImageResource(R.drawable.community_ic_panovideo_d);
                }
                mIvMediaTypeCenter.setVisibility(View.VISIBLE);
                mIvMediaType.setVisibility(View.GONE);
                mCpMediaProgressCenter.setVisibility(mIsCacheDownloading ? VISIBLE : GONE);
                mCpMediaProgress.setVisibility(GONE);
                break;
            }
            case 3: {
                mIvMediaType.setVisibility(View.GONE);
                mCpMediaProgress.setVisibility(GONE);
                mIvMediaTypeCenter.setVisibility(View.GONE);
                mCpMediaProgressCenter.setVisibility(GONE);
                break;
            }
            case 4: {
                mIvMediaTypeCenter.setImageResource(R.drawable.community_ic_videoplay_n);
                mIvMediaTypeCenter.setVisibility(View.VISIBLE);
                mIvMediaType.setVisibility(View.GONE);
                mCpMediaProgress.setVisibility(GONE);
                mCpMediaProgressCenter.setVisibility(GONE);
                break;
            }
            case 5: {
                mIvMediaType.setImageResource(R.drawable.community_ic_albums_n);
                mIvMediaType.setVisibility(View.VISIBLE);
                mIvMediaTypeCenter.setVisibility(View.GONE);
                mCpMediaProgress.setVisibility(GONE);
                mCpMediaProgressCenter.setVisibility(GONE);
                break;
            }
        }
    }

    /**
     * When isMainLand is true the whole comment preview is hidden. Otherwise the "more" link
     * appears only when the post has at least 3 comments and exactly 2 are loaded. Examples: count
     * 5 with 2 loaded shows both comments and "more"; count 2 with 2 loaded shows both without
     * "more"; count 5 with 1 loaded shows one comment; none loaded hides the divider as well.
     */
    private void setCommentList() {

        if (Community.getInstance().getCommunityDependency().isMainLand()) {
            mCommentDivider.setVisibility(GONE);
            mTvCommentTwo.setVisibility(GONE);
            mTvCommentOne.setVisibility(GONE);
            mTvCommentMore.setVisibility(GONE);
        } else {

            List<Comment> comments = mPost.getComments();
            int commentCount = mPost.getCommentCount();
            // A null comment list counts as empty.
            int listSize = comments == null ? 0 : comments.size();
            if (commentCount < 3 || listSize != 2) {
                mCommentDivider.setVisibility(VISIBLE);
                mTvCommentMore.setVisibility(GONE);
                if (listSize == 2) {
                    mTvCommentTwo.setVisibility(VISIBLE);
                    mTvCommentOne.setVisibility(VISIBLE);
                    // The comment at index 1 goes into mTvCommentTwo and index 0 into
                    // mTvCommentOne, in both branches.
                    updateCommentUI(mTvCommentTwo, comments.get(1));
                    updateCommentUI(mTvCommentOne, comments.get(0));
                } else {
                    mTvCommentTwo.setVisibility(GONE);
                    if (listSize == 1) {
                        mTvCommentOne.setVisibility(VISIBLE);
                        updateCommentUI(mTvCommentOne, comments.get(0));
                    } else {
                        mCommentDivider.setVisibility(GONE);
                        mTvCommentOne.setVisibility(GONE);
                    }
                }
            } else {
                mCommentDivider.setVisibility(VISIBLE);
                mTvCommentTwo.setVisibility(VISIBLE);
                mTvCommentOne.setVisibility(VISIBLE);
                mTvCommentMore.setVisibility(VISIBLE);
                updateCommentUI(mTvCommentTwo, comments.get(1));
                updateCommentUI(mTvCommentOne, comments.get(0));
            }
        }
    }

    /**
     * A null comment hides its row. Otherwise the row is drawn collapsed, using the shared
     * measured width, which may still be 0 on the first bind. A tap on the trailing end opens the
     * comment screen.
     */
    private void updateCommentUI(ExpandableTextView expandableTextView, final Comment comment) {
        if (comment != null) {
            expandableTextView.setVisibility(VISIBLE);
            expandableTextView.setOnClickEndListener(new ExpandableTextView.IOnClickEndListener() {
                @Override
                public void onClickEnd(int index) {
                    CommentActivity.launch((Activity) mContext, mPost.getId(), getUserId(), mAdapterName, false);
                }
            });
            expandableTextView.updateForRecyclerView(getCommentSpan(comment), mExpandableTextViewWidth, 0);
        } else {
            expandableTextView.setVisibility(GONE);
        }
    }

    /**
     * Opens the profile of the user captured at construction; the feed header spans use it so each
     * name opens its own user.
     */
    private class UserClickListener implements OnClickListener {

        private User mUser;

        UserClickListener(User user) {
            mUser = user;
        }

        @Override
        public void onClick(View v) {
            UserHomeActivity.launch(mContext, mUser.getUserId(), mUser.getUsername(), mAdapterName);
        }
    }

    /**
     * Builds "name[_] [reply toName[_]] content" and moves start and end through it in the same
     * order. Example: kol "Ann" replying to "Bob" with "hi" gives "Ann_ reply Bob hi", with Ann at
     * 0-3, the badge at 3-4, Bob at 11-14 and the content at 15-17. The comment's user and content
     * must be non-null.
     */
    private SpannableString getCommentSpan(final Comment comment) {

        // Clicking the comment body opens the comment screen and logs analytics only if it opened.
        OnClickListener onClickComment = new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isOpen = CommentActivity.launch((Activity) mContext, mPost.getId(), getUserId(), mAdapterName, false);
                if (isOpen) {
                    CommunityUmengAnalytics.Community_ClickCommetText(mAdapterName, getUserId());
                }
            }
        };

        OnClickListener onClickUser = new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHomeActivity.launch(mContext, comment.getUser().getUserId(), comment.getUser().getUsername(), mAdapterName);
            }
        };

        OnClickListener onClickToUser = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comment.getToUser() != null) {
                    UserHomeActivity.launch(mContext, comment.getToUser().getUserId(), comment.getToUser().getUsername(), mAdapterName);
                }
            }
        };

        boolean isKolCreate = false;
        boolean isOfficialCreate = false;
        boolean isKolReply = false;
        boolean isOfficialReply = false;

        // Each name gets a badge slot if it is kol or official; the kol span is chosen when both
        // are true.
        isKolCreate = CommunityUtils.isUserKol(comment.getUser());
        if (comment.getUser().isOfficial()) {
            isOfficialCreate = true;
        }
        if (comment.getToUser() != null) {
            isKolReply = CommunityUtils.isUserKol(comment.getToUser());
            if (comment.getToUser() != null && comment.getToUser().isOfficial()) {
                isOfficialReply = true;
            }
        }

        // "_" marks the position of the kol/official badge span
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(comment.getUser().getUsername());
        if (isKolCreate || isOfficialCreate) {
            stringBuilder.append("_");
        }
        if (comment.getToUser() != null) {
            stringBuilder.append(" ");
            stringBuilder.append(FrameworksStringUtils.getInstance().getString(R.string.reply));
            stringBuilder.append(" ");
            stringBuilder.append(comment.getToUser().getUsername());
            if (isKolReply || isOfficialReply) {
                stringBuilder.append("_");
            }
        }
        stringBuilder.append(" ");
        stringBuilder.append(comment.getContent());
        SpannableString spannableString = new SpannableString(stringBuilder.toString());

        // The reply word is read again here so its length matches the text appended above, and the
        // offsets move past it.
        String replyText = FrameworksStringUtils.getInstance().getString(R.string.reply);
        int start = 0;
        int end = comment.getUser().getUsername().length();
        spannableString.setSpan(new TextClickableSpan(onClickUser, mContext.getResources().getColor(R.color.username_text_dark)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isKolCreate || isOfficialCreate) {
            start = end;
            end = start + 1;
            spannableString.setSpan(isKolCreate ? mKolSpan : mOfficialSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (comment.getToUser() != null) {
            start = end + 1;
            end = start + replyText.length();
            spannableString.setSpan(null, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end + 1;
            end = start + comment.getToUser().getUsername().length();
            spannableString.setSpan(new TextClickableSpan(onClickToUser, mContext.getResources().getColor(R.color.username_text_dark)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (isKolReply || isOfficialReply) {
                start = end;
                end = start + 1;
                spannableString.setSpan(isKolReply ? mKolSpan : mOfficialSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // end + 1 skips the space that always comes before the content.
        start = end + 1;
        end = start + comment.getContent().length();
        spannableString.setSpan(
                new TextClickableSpan(
                        onClickComment,
                        mContext.getResources().getColor(R.color.replay_text_gray)
                ),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannableString;
    }

    /**
     * Makes each hashtag in the title clickable. The appended "," lets a tag at the very end still
     * meet the required terminator. Each match is '#', a lazy run of characters that are not '#',
     * '|' or whitespace, and one terminator character such as a space or punctuation, including
     * '_'. Empty or null titles give an empty span string.
     */
    private SpannableString getTitleSpan(final String title) {
        if (TextUtils.isEmpty(title)) {
            return new SpannableString("");
        }
        String comma_title = title + ",";
        SpannableString spannableString = new SpannableString(title);
        Pattern regEx = Pattern.compile("#([^#|\\s]+?)[\\s\\《\\》\\、\\】\\【\\）\\（\\…\\……\\￥\\！\\，\\。\\？\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]\\{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\,\\.\\|?]");
        Matcher m = regEx.matcher(comma_title);
        while (m.find()) {
            final int start = m.start();
            // Match offsets in the comma-extended string are valid in the original title, since
            // the added comma lies past its end and the span stops one character early.
            final int end = m.end();
            spannableString.setSpan(new TextClickableSpan(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag value keeps the '#' and drops the terminator. Example: "Sunset
                    // #beach" matches "#beach," at 7-14, the span covers 7-13, and the value is
                    // "#beach".
                    String tagsValue = title.substring(start, end - 1);
                    CommunityController.getInstance().tagEntry(FrameworksApplication.getInstance().getEventId(), tagsValue, "post_title", mPost.getId());
                    TagActivity.launch(mContext, tagsValue, null);
                }
            }, mContext.getResources().getColor(R.color.follow)), start, end - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Returns the bound post's author id, or else the author of the feed's target post, or -1 when
     * neither exists.
     */
    public int getUserId() {
        if (mPost != null && mPost.getUser() != null) {
            return mPost.getUser().getUserId();
        } else if (mFeed != null && mFeed.getTarget() != null && mFeed.getTarget() instanceof Post) {
            if (((Post) mFeed.getTarget()).getUser() != null) {
                return ((Post) mFeed.getTarget()).getUser().getUserId();
            }
        }
        return -1;
    }

    /**
     * The feed target is cast to Post, so a feed whose target is another type throws here. mFeed
     * is set before setPost so the FOLLOW check in updateUI passes.
     */
    public void setFeed(Feed feed) {
        mFeed = feed;
        setPost((Post) mFeed.getTarget());
    }

    /**
     * Stops the previous cache download and cancels the previous cover load before switching
     * posts, then redraws everything with the new post.
     */
    public void setPost(Post post) {
        stopDownload();
        if (mCoverTarget != null) {
            Glide.with(mContext).clear(mCoverTarget);
        }

        mPost = post;
        updateUI(PAYLOAD_ALL);
    }

    public void setAdapterName(String adapterName) {
        mAdapterName = adapterName;
    }

    /**
     * Changing the mode redraws data only; the cover and cache state stay as they were.
     */
    public void setMode(Mode mode) {
        mMode = mode;
        updateUI(PAYLOAD_DATA);
    }

    /**
     * Redraws only the title, so expanding a row does not restart downloads or reload images.
     */
    public void setTitleExpanded(boolean isTitleExpanded) {
        mIsTitleExpanded = isTitleExpanded;
        updateTitle();
    }

    public void notifyDataChanged() {
        updateUI(PAYLOAD_DATA);
    }

    public void notifyReloadResources() {
        sLogger.d("notifyReloadResources() in " + mAdapterName);
        updateUI(PAYLOAD_RELOAD_RESOURCES);
    }

    public Post getPost() {
        return mPost;
    }

    /**
     * The position comes from the owner's listener; with no listener the result is -1.
     */
    public int getPosition() {
        if (mOnPostViewListener != null) {
            return mOnPostViewListener.getPosition();
        } else {
            return -1;
        }
    }

    public interface IOnPostViewListener {
        int getPosition();

        void onMediaClick(PostView postView);

        void onTitleExpandChanged(boolean isTitleExpanded);
    }

    /**
     * True once the cache exists; for types 3 to 5 the immediate result from downloadCache makes
     * this true.
     */
    public boolean isLoadCompleted() {
        return mIsCacheExist;
    }

    /**
     * The current user's own post gets Share, plus in USER_MINE Publish or Unpublish by visibility
     * and Delete; other posts get Share and Report. Clicks are dispatched by each item's drawable
     * id, not its position.
     */
    private void showPopupMenu(View view) {
        List<MenuItem> menuItems = new ArrayList<>();
        final PopupMenuWindow popupWindow = new PopupMenuWindow(mContext);
        if (mPost.getUser() != null && CommunityUtils.isMySelf(mPost.getUser().getUserId())) {
            menuItems.add(new MenuItem(FrameworksStringUtils.getInstance().getString(R.string.share), R.drawable.ic_share_n));
            if (mMode == Mode.USER_MINE) {
                if (!mPost.isPublic()) {
                    menuItems.add(new MenuItem(FrameworksStringUtils.getInstance().getString(R.string.post_submit), R.drawable.ic_unlock_n));
                } else {
                    menuItems.add(new MenuItem(FrameworksStringUtils.getInstance().getString(R.string.post_un_submit), R.drawable.ic_lock_n));
                }
                menuItems.add(new MenuItem(FrameworksStringUtils.getInstance().getString(R.string.delete), R.drawable.ic_delete_n));
            }
            popupWindow.setItems(menuItems);
        } else {
            menuItems.add(new MenuItem(FrameworksStringUtils.getInstance().getString(R.string.share), R.drawable.ic_share_n));
            menuItems.add(new MenuItem(FrameworksStringUtils.getInstance().getString(R.string.report), R.drawable.ic_report_n));
            popupWindow.setItems(menuItems);
        }
        popupWindow.setOnItemClickListener(new PopupMenuWindow.onClickItemListener() {
            @Override
            public void onClickItem(int position, MenuItem item) {
                popupWindow.dismiss();
                if (item.getResourceId() == R.drawable.ic_share_n) {
                    // When isMainLand is true, sharing goes through the mini-program path and the
                    // share record is sent only in onShareResult. Otherwise the share target
                    // picker opens.
                    if (Community.getInstance().getCommunityDependency().isMainLand()) {
                        ICommunityDependency.ShareParamsMiniProgram shareParamsMiniProgram = new ICommunityDependency.ShareParamsMiniProgram();
                        shareParamsMiniProgram.mTitle = mPost.getTitle();
                        shareParamsMiniProgram.mThumbnailUrl = mPost.getCover();
                        shareParamsMiniProgram.mPostId = mPost.getId();
                        shareParamsMiniProgram.mDes = "";
                        Community.getInstance().getCommunityDependency().shareMiniProgram((FrameworksActivity) mContext, shareParamsMiniProgram, new ICommunityDependency.IOnShareListener() {
                            @Override
                            public void onCheckSupportShareResult(int eventId, String msg, String msg2) {

                            }

                            @Override
                            public void onLoginResult(int eventId, String msg, String msg2) {

                            }

                            @Override
                            public void onLoadExtraDataResult(IWork iWork, int eventId, byte[] msg) {

                            }

                            @Override
                            public void onShareResult(int eventId, String msg, String msg2, String msg3) {
                                CommunityUmengAnalytics.Community_ClickShare(mAdapterName, getUserId(), msg2);
                                CommunityController.getInstance().addRecordShareOut(FrameworksApplication.getInstance().getEventId(), mPost.getId(), msg2);
                            }
                        });
                    } else {
                        showSharePopupWindow();
                    }
                } else if (item.getResourceId() == R.drawable.ic_delete_n) {
                    delete();
                } else if (item.getResourceId() == R.drawable.ic_report_n) {
                    report();
                } else if (item.getResourceId() == R.drawable.ic_lock_n) {
                    unSubmit();
                } else if (item.getResourceId() == R.drawable.ic_unlock_n) {
                    submit();
                }
            }
        });


        // The menu opens upward when its estimated height of 48 dp per item plus 24 dp fits above
        // the anchor's on-screen top. Example at 3 px per dp with two items: 2*144+72 = 360 px, so
        // an anchor at top 500 opens upward and one at 300 opens downward.
        Rect mRect = new Rect();
        view.getGlobalVisibleRect(mRect);
        if (menuItems.size() * FrameworksSystemUtils.dp2px(48) + FrameworksSystemUtils.dp2px(24) < mRect.top) {
            popupWindow.showAsDropDown(view, 0, -menuItems.size() * FrameworksSystemUtils.dp2px(48) - FrameworksSystemUtils.dp2px(24));
        } else {
            popupWindow.showAsDropDown(view);
        }
    }

    /**
     * After a target is chosen, the link parameters are filled: the thumbnail comes from the thumb
     * type (types 1 and 2 count as 3D style) and both titles are prefixed with the app name. If
     * the thumbnail file for this post is missing, it is downloaded under a loading indicator and
     * onDownloadResultEvent finishes the share. Otherwise the link is shared at once. Analytics
     * and the share record are sent at selection time in both cases.
     */
    private void showSharePopupWindow() {
        Community.getInstance().getCommunityDependency().selectShareTargetForCommunity((FrameworksActivity) mContext, null, new ICommunityDependency.IOnShareTargetSelectListener() {
            @Override
            public void onShareTargetSelected(String targetId, String msg) {
                mShareTargetId = targetId;

                mShareParamsLink.mUrl = mPost.getShareUrl();

                boolean is3dStyle = (mPost.getType() == 2 || mPost.getType() == 1);
                // A thumb type not listed here leaves the thumbnail URL from the previous share in
                // the reused params object.
                switch (Community.getInstance().getCommunityDependency().getShareThumbType(mShareTargetId, is3dStyle)) {
                    case MAGIC_BALL:
                        mShareParamsLink.mThumbnailUrl = mPost.getBall_image();
                        break;
                    case LITTLE_STAR:
                        mShareParamsLink.mThumbnailUrl = mPost.getStar_image();
                        break;
                    case THUMB_2D:
                        mShareParamsLink.mThumbnailUrl = mPost.getThumb_2d_image();
                        break;
                }

                mShareParamsLink.mTitle_cn = FrameworksApplication.getInstance().getFrameworksConfig().getAppName() + " " + mPost.getTitle();
                mShareParamsLink.mTitle_en = FrameworksApplication.getInstance().getFrameworksConfig().getAppName() + " " + mPost.getTitle_en();

                // The thumbnail file is named after the post id, so a second share of the same
                // post skips the download.
                File bm = new File(CommunityPathUtils.getSharePostThumbnailPath() + mPost.getId() + ".jpg");
                if (!bm.exists()) {
                    File[] bms = bm.listFiles();
                    if (bms != null) {
                        for (int i = 0; i < bms.length; i++) {
                            bms[i].delete();
                        }
                    }

                    mDownloadThumbnailEventId = FrameworksApplication.getInstance().getEventId();
                    DownloadParams downloadParams = new DownloadParams();
                    downloadParams.mUri = Uri.parse(mShareParamsLink.mThumbnailUrl);
                    downloadParams.mFilePath = CommunityPathUtils.getSharePostThumbnailPath() + mPost.getId() + ".jpg";
                    DownloadManager.getInstance().startDownload(mDownloadThumbnailEventId, downloadParams);
                    ((FrameworksActivity) mContext).showLoading();
                } else {
                    Community.getInstance().getCommunityDependency().shareLink((FrameworksActivity) mContext, mShareTargetId, mShareParamsLink, null);
                }

                CommunityUmengAnalytics.Community_ClickShare(mAdapterName, getUserId(), msg);
                CommunityController.getInstance().addRecordShareOut(FrameworksApplication.getInstance().getEventId(), mPost.getId(), msg);
            }
        });
    }

    /**
     * Asks for confirmation first. The primary button stores a fresh event id and sends the delete
     * request; only a failure result is handled in this view.
     */
    private void delete() {
        ConfirmDialog confirmDialog = new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setTitle(R.string.delete_post)
                .setDescription(R.string.delete_post_desc)
                .setButtonSecondary(R.string.cancel)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        mPostDeleteEventId = FrameworksApplication.getInstance().getEventId();
                        CommunityController.getInstance().deletePost(mPostDeleteEventId, mPost.getId());
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                    }
                });
        confirmDialog.show(((FrameworksActivity) mContext).getSupportFragmentManager(), DIALOG_TAG_COMMUNITY_DELETE);
    }

    /**
     * The chosen localized reason text is sent as the report reason, and the success toast shows
     * right after the request is sent, without waiting for a result.
     */
    private void report() {
        final String[] titles = {
                FrameworksStringUtils.getInstance().getString(R.string.report_reason1),
                FrameworksStringUtils.getInstance().getString(R.string.report_reason2),
                FrameworksStringUtils.getInstance().getString(R.string.report_reason3),
                FrameworksStringUtils.getInstance().getString(R.string.report_reason4)
        };
        CommunitySingleSelectDialog singleSelectDialog = new CommunitySingleSelectDialog()
                .setTitles(titles)
                .setOnClickItemListener(new CommunitySingleSelectDialog.IOnClickItemListener() {
                    @Override
                    public void onClickItem(int position) {
                        CommunityController.getInstance().report(FrameworksApplication.getInstance().getEventId(), "post", mPost.getId(), titles[position]);
                        ((FrameworksActivity) mContext).showToast(new InstaToast().setInfoText(R.string.report_success).setType(InstaToast.Type.Success));
                        CommunityUmengAnalytics.Community_ClickReport(mAdapterName, titles[position]);
                    }
                });
        singleSelectDialog.show(((FrameworksActivity) mContext).getSupportFragmentManager(), DIALOG_TAG_COMMUNITY_REPORT);
    }

    /**
     * Publishing goes straight to the request; unpublishing below asks for confirmation, and its
     * analytics event is logged before the dialog opens, even if the user cancels.
     */
    private void submit() {
        ProfilePageUmengAnalytics.ProfilePage_ClickPublicPostToCommunity(mAdapterName);
        CommunityController.getInstance().setPublic(FrameworksApplication.getInstance().getEventId(), mPost.getId(), true);
    }

    private void unSubmit() {
        ProfilePageUmengAnalytics.ProfilePage_ClickCancelPublicPost(mAdapterName);
        ConfirmDialog confirmDialog = new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setTitle(R.string.un_submit_title)
                .setButtonSecondary(R.string.cancel)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        CommunityController.getInstance().setPublic(FrameworksApplication.getInstance().getEventId(), mPost.getId(), false);
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                    }
                });
        confirmDialog.show(((FrameworksActivity) mContext).getSupportFragmentManager(), DIALOG_TAG_COMMUNITY_UNSUBMIT);
    }

    private void like() {
        CommunityController.getInstance().doLike(FrameworksApplication.getInstance().getEventId(), mPost.getId());
        CommunityUmengAnalytics.Community_ClickLike(mAdapterName, getUserId(), mPost.getType());
        CommunityStatisticsRealTimeUtil.getInstance().like(mPost.getId());
    }

    private void unLike() {
        CommunityController.getInstance().unLike(FrameworksApplication.getInstance().getEventId(), mPost.getId());
        CommunityUmengAnalytics.Community_CancelLike(mAdapterName, getUserId(), mPost.getType());
    }

    /**
     * The request is sent only when the login check passes, but the analytics event is logged
     * either way; unFollow behaves the same.
     */
    private void follow() {
        if (CommunityUtils.checkLogin((Activity) mContext)) {
            CommunityController.getInstance().doFollow(FrameworksApplication.getInstance().getEventId(), mPost.getUser().getUserId());
        }
        CommunityUmengAnalytics.Community_ClickFollowButton(mAdapterName, getUserId());
    }

    private void unFollow() {
        if (CommunityUtils.checkLogin((Activity) mContext)) {
            CommunityController.getInstance().unFollow(FrameworksApplication.getInstance().getEventId(), mPost.getUser().getUserId());
        }

        CommunityUmengAnalytics.Community_ClickCancelFollowButton(mAdapterName, getUserId());
    }

    /**
     * Returns the first 2D player inside the media frame, or null when no video is playing in this
     * row.
     */
    public Community2DVideoPlayerView getCommunity2DVideoPlayerView() {

        int childCount = mMedia.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = mMedia.getChildAt(i);
            if (view instanceof Community2DVideoPlayerView) {
                return (Community2DVideoPlayerView) view;
            }
        }
        return null;
    }

    /**
     * Adds a new player under the cover at index 0 and shows the center spinner. When loading
     * completes, the player is brought to the front and the spinner hidden. The video size falls
     * back to the cover size when the post reports 0. Each call adds another player, so
     * stop2DVideo is the way to remove them.
     */
    public void play2DVideo(float volume) {
        final Community2DVideoPlayerView community2DVideoPlayerView = new Community2DVideoPlayerView(mContext);
        mMedia.addView(community2DVideoPlayerView, 0);
        int width = (mPost.getVideoWidth() != 0) ? mPost.getVideoWidth() : mCoverWidth;
        int height = (mPost.getVideoHeight() != 0) ? mPost.getVideoHeight() : mCoverHeight;
        sLogger.d("play2DVideo " + this + width + "," + height);
        community2DVideoPlayerView.play(mPost.getOriginUrl(), width, height, volume, new Community2DVideoPlayerView.INormalVideoPlayerListener() {
            @Override
            public void onPlay() {
                CommunityUmengAnalytics.Community_ClickNormalVideoPlay(mAdapterName, getUserId());
            }

            @Override
            public void onPause() {
                CommunityUmengAnalytics.Community_ClickNormalVideoPause(mAdapterName, getUserId());
            }

            @Override
            public void onLoadingComplete() {
                community2DVideoPlayerView.bringToFront();
                mCpMediaProgressCenter.setVisibility(View.GONE);
            }

            @Override
            public void onClickSoundBtn(float volume) {
                CommunityUmengAnalytics.Community_ClickNormalSound(mAdapterName, getUserId(), volume == 1);
            }
        });
        // A volume of exactly 1 is logged as an explicit play; every call also logs a non-360
        // video play.
        if (volume == 1.0f) {
            CommunityUmengAnalytics.Community_ClickPlayNormalVideo(mAdapterName, getUserId());
        }
        CommunityUmengAnalytics.Community_PlayNon360video(mAdapterName, getUserId());
        mCpMediaProgressCenter.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both spinners, then stops each 2D player found in the media frame with the post id and
     * removes it.
     */
    public void stop2DVideo() {
        sLogger.d("stop2DVideo " + this);
        mCpMediaProgress.setVisibility(GONE);
        mCpMediaProgressCenter.setVisibility(GONE);

        for (int i = 0; i < mMedia.getChildCount(); i++) {
            View view = mMedia.getChildAt(i);
            if (view instanceof Community2DVideoPlayerView) {
                final Community2DVideoPlayerView community2DVideoPlayerView = (Community2DVideoPlayerView) view;
                community2DVideoPlayerView.stop(mPost.getId());
                mMedia.removeView(community2DVideoPlayerView);
            }
        }
    }

    /**
     * Every PostView on the bus receives every download result. Without a URL the event must carry
     * this row's cache id. With a URL, any result for the same URI updates this row, even if
     * another row started that download. Result 0 or DOWNLOAD_FILE_EXISTED adds the file to the
     * disk LRU cache under a key derived from the URL.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadResultEvent(DownloadResultEvent event) {
        if (mPost == null) {
            return;
        }
        if (getUrl() == null) {
            if (mDownloadCacheEventId == event.getEventId()) {
                mIsCacheExist = true;
                mIsCacheDownloading = false;
                updateUI(PAYLOAD_MEDIATYPE_AND_LOADING);
            }
        } else {
            if (event.getDownloadParams() != null && event.getDownloadParams().mUri != null && getUrl().equals(event.getDownloadParams().mUri.toString())) {
                mIsCacheDownloading = false;
                // -13002: the file already exists
                if (event.getErrorCode() == 0 || event.getErrorCode() == FrameworksAppConstants.ErrorCode.DOWNLOAD_FILE_EXISTED) {
                    mIsCacheExist = true;
                    CommunityDiskLruCache.getInstance().add(CommunitySystemUtils.generateKeyByUrl(event.getDownloadParams().mUri.toString()), new File(event.getDownloadParams().mFilePath));
                } else {
                    mIsCacheExist = false;
                }
                updateUI(PAYLOAD_MEDIATYPE_AND_LOADING);
            }
        }

        // Finishes a pending share: the loading indicator is hidden, and the downloaded path is
        // attached only on success. The link is shared even when the download failed, then without
        // a local thumbnail.
        if (mDownloadThumbnailEventId == event.getEventId()) {
            ((FrameworksActivity) mContext).hideLoading();
            if (event.getErrorCode() == 0) {
                DownloadParams downloadParams = event.getDownloadParams();
                mShareParamsLink.mThumbnailPath = downloadParams.mFilePath;
            }
            Community.getInstance().getCommunityDependency().shareLink((FrameworksActivity) mContext, mShareTargetId, mShareParamsLink, null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityPostDeleteEvent(CommunityPostDeleteEvent event) {
        // The toast appears only for this view's own request, for the same post, with a non-zero
        // error code.
        if (mPostDeleteEventId == event.getEventId() && mPost.getId().equals(event.getPostId()) && event.getErrorCode() != 0) {
            ((FrameworksActivity) mContext).showToast(new InstaToast().setInfoText(R.string.delete_fail));
        }
    }

    //
    // Feed
    //

    private SpannableString getFeedSpannable(Feed feed) {
        // Builds the FOLLOW-mode header sentence. It returns an empty string when the feed has no
        // subjects, no target, or a target that is not a Post, and also for an action other than
        // publish_post, comment_post or like_post. Types 1, 3 and 5 count as photos and every
        // other type as a video.
        SpannableString spannableString = new SpannableString("");
        if (feed == null || feed.getSubjects() == null || feed.getSubjects().size() <= 0 || feed.getTarget() == null || (!(feed.getTarget() instanceof Post))) {
            return spannableString;
        }

        Post post = (Post) feed.getTarget();
        List<User> subjects = feed.getSubjects();
        User object = post.getUser();

        StringBuilder stringBuilder = new StringBuilder();

        switch (feed.getAction()) {
            case "publish_post": {
                String postTypeStr;
                if (post.getType() == 1 || post.getType() == 3 || post.getType() == 5) {
                    postTypeStr = FrameworksStringUtils.getInstance().getString(R.string.post_photo);
                } else {
                    postTypeStr = FrameworksStringUtils.getInstance().getString(R.string.post_video);
                }
                User user = subjects.get(0);
                boolean isOfficial = user.isOfficial();
                boolean isKol = CommunityUtils.isUserKol(user);
                // Example: official "Ann" gives "Ann_ " plus the post-type text; the name spans
                // 0-3, the badge 3-4, and the type text starts at 5, after the space.
                stringBuilder.append(user.getUsername());
                if (isOfficial || isKol) {
                    stringBuilder.append("_");
                }
                stringBuilder.append(" ");
                stringBuilder.append(postTypeStr);
                spannableString = new SpannableString(stringBuilder.toString());
                int end = subjects.get(0).getUsername().length();
                spannableString.setSpan(new TextClickableSpan(new UserClickListener(subjects.get(0)), mContext.getResources().getColor(R.color.username_text_dark)), 0, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                int iconIndex = end;
                if (isKol || isOfficial) {
                    iconIndex = end + 1;
                    spannableString.setSpan(isKol ? mKolSpan : mOfficialSpan, end, iconIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                int start = iconIndex + 1;
                spannableString.setSpan(new TextClickableSpan(null, mContext.getResources().getColor(R.color.replay_text_gray)), start, start + postTypeStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                break;
            }
            case "comment_post": {
                int subSize = subjects.size();
                User user2 = subjects.get(0);
                User user3 = null;
                if (subjects.size() >= 2) {
                    user3 = subjects.get(1);
                }
                // Subjects beyond the first two are summarized as a count. Example: 4 subjects
                // give a rest of 2; with 1 subject the rest is -1 and no suffix is added.
                int restSize = subSize - 2;
                boolean isKol1 = user2 != null && CommunityUtils.isUserKol(user2);
                boolean isOfficial1 = user2 != null && user2.isOfficial();
                boolean isKol2 = user3 != null && CommunityUtils.isUserKol(user3);
                boolean isOfficial2 = user3 != null && user3.isOfficial();
                boolean isKolTarget = object != null && CommunityUtils.isUserKol(object);
                boolean isOfficialTarget = object != null && object.isOfficial();
                // The two names are joined by "," with no space, so the second name starts at
                // strIndex + 1.
                stringBuilder.append(user2 != null ? user2.getUsername() : "").append((isKol1 || isOfficial1) ? "_" : "").append(user3 != null ? "," + user3.getUsername() : "").append((isKol2 || isOfficial2) ? "_" : "");
                String str = "";
                if (restSize > 0) {
                    str = FrameworksStringUtils.getInstance().getString(R.string.and_num_other_people, Integer.valueOf(restSize));
                }
                stringBuilder.append(str);
                String targetName = object != null ? object.getUsername() : "Unknown";
                if (isKolTarget || isOfficialTarget) {
                    targetName = targetName + "_";
                }
                // The target name sits at a spot inside a localized template, so its span is found
                // later by searching the final text rather than by counting offsets.
                String text = stringBuilder.append(FrameworksStringUtils.getInstance().getString((post.getType() == 1 || post.getType() == 3 || post.getType() == 5) ? R.string.commented_photo : R.string.commented_video, targetName)).toString();
                spannableString = new SpannableString(text);
                int strIndex = user2 != null ? user2.getUsername().length() : 0;
                spannableString.setSpan(new TextClickableSpan(new UserClickListener(user2), mContext.getResources().getColor(R.color.username_text_dark)), 0, strIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                if (isKol1 || isOfficial1) {
                    spannableString.setSpan(isKol1 ? mKolSpan : mOfficialSpan, strIndex, strIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    strIndex = strIndex + 1;
                }
                if (user3 != null) {
                    // Example: "Ann" without a badge and kol "Bob" give "Ann,Bob_": Ann covers
                    // 0-3, Bob 4-7 and the badge 7-8, so the search for the target name begins at
                    // 8.
                    int start = strIndex + 1;
                    int end = start + user3.getUsername().length();
                    spannableString.setSpan(new TextClickableSpan(new UserClickListener(user3), mContext.getResources().getColor(R.color.username_text_dark)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    strIndex = end;
                    if (isKol2 || isOfficial2) {
                        spannableString.setSpan(isKol2 ? mKolSpan : mOfficialSpan, end, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        strIndex = end + 1;
                    }
                }
                if (object != null) {
                    // Searching from strIndex skips the subject names, so a target whose name
                    // equals a subject's name is matched after them.
                    int start = text.indexOf(object.getUsername(), strIndex);
                    int end = start + object.getUsername().length();
                    spannableString.setSpan(new TextClickableSpan(new UserClickListener(object), mContext.getResources().getColor(R.color.username_text_dark)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    if (isKolTarget || isOfficialTarget) {
                        spannableString.setSpan(isKolTarget ? mKolSpan : mOfficialSpan, end, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                break;
            }
            case "like_post": {
                int subSize1 = subjects.size();
                User user4 = subjects.get(0);
                User user5 = null;
                if (subjects.size() >= 2) {
                    user5 = subjects.get(1);
                }
                int restSize2 = subSize1 - 2;
                boolean isKol3 = user4 != null && CommunityUtils.isUserKol(user4);
                boolean isOfficial3 = user4 != null && user4.isOfficial();
                boolean isKol4 = user5 != null && CommunityUtils.isUserKol(user5);
                boolean isOfficial4 = user5 != null && user5.isOfficial();
                boolean isKolTarget = object != null && CommunityUtils.isUserKol(object);
                boolean isOfficialTarget = object != null && object.isOfficial();
                // Same layout as comment_post, with the rest-count suffix added inline and the
                // like templates in place of the comment templates.
                stringBuilder.append(user4 != null ? user4.getUsername() : "").append((isKol3 || isOfficial3) ? "_" : "").append(user5 != null ? "," + user5.getUsername() : "").append((isKol4 || isOfficial4) ? "_" : "").append(restSize2 > 0 ? FrameworksStringUtils.getInstance().getString(R.string.and_num_other_people, Integer.valueOf(restSize2)) : "");
                String str3 = object != null ? object.getUsername() : "Unknown";
                if (isKolTarget || isOfficialTarget) {
                    str3 = str3 + "_";
                }
                String text = stringBuilder.append(FrameworksStringUtils.getInstance().getString((post.getType() == 1 || post.getType() == 3 || post.getType() == 5) ? R.string.like_photo : R.string.like_video, str3)).toString();
                spannableString = new SpannableString(text);
                int strIndex = user4 != null ? user4.getUsername().length() : 0;
                spannableString.setSpan(new TextClickableSpan(new UserClickListener(user4), mContext.getResources().getColor(R.color.username_text_dark)), 0, strIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                if (isKol3 || isOfficial3) {
                    spannableString.setSpan(isKol3 ? mKolSpan : mOfficialSpan, strIndex, strIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    strIndex = strIndex + 1;
                }
                if (user5 != null) {
                    int start = strIndex + 1;
                    int end = start + user5.getUsername().length();
                    spannableString.setSpan(new TextClickableSpan(new UserClickListener(user5), mContext.getResources().getColor(R.color.username_text_dark)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    if (isKol4 || isOfficial4) {
                        spannableString.setSpan(isKol4 ? mKolSpan : mOfficialSpan, end, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        strIndex = end + 1;
                    } else {
                        strIndex = end;
                    }
                }
                if (object != null) {
                    int start = text.indexOf(object.getUsername(), strIndex);
                    int end = start + object.getUsername().length();
                    spannableString.setSpan(new TextClickableSpan(new UserClickListener(object), mContext.getResources().getColor(R.color.username_text_dark)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    if (isKolTarget || isOfficialTarget) {
                        spannableString.setSpan(isKolTarget ? mKolSpan : mOfficialSpan, end, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                break;
            }
        }
        return spannableString;
    }

    /**
     * [0~100]
     */
    public int getVisibilityPercents() {
        // Splits the row into an upper part of height - M and a lower part of M, where M is half
        // the cover height plus 56 dp; each part is worth 50 percent. Example: height 1000 and M
        // 400 (600 px cover, 100 px for 56 dp). A top clip at 500 leaves 500 visible, which is
        // under 600, giving 50*500/600 = 41. A bottom clip at 700 hides 300, giving 100 -
        // 50*300/400 = 63.
        int currentVisibilityPercents;
        getLocalVisibleRect(mCurrentViewRect);
        int height = getHeight();
        int coverHeightWithMedia = height - mCoverHeight / 2 - FrameworksSystemUtils.dp2px(56);
        if (mCurrentViewRect.top > 0) {
            int visibilityHeight = height - mCurrentViewRect.top;
            if (visibilityHeight < coverHeightWithMedia) {
                currentVisibilityPercents = 50 * visibilityHeight / coverHeightWithMedia;
            } else {
                currentVisibilityPercents = 50 + 50 * (visibilityHeight - coverHeightWithMedia) / (mCoverHeight / 2 + FrameworksSystemUtils.dp2px(56));
            }
        } else if (mCurrentViewRect.bottom > 0 && mCurrentViewRect.bottom < height) {
            int gone = height - mCurrentViewRect.bottom;
            int goneTag;
            if (gone > (mCoverHeight / 2 + FrameworksSystemUtils.dp2px(56))) {
                goneTag = 50 + 50 * (gone - (mCoverHeight / 2 + FrameworksSystemUtils.dp2px(56))) / (height - mCoverHeight / 2 - FrameworksSystemUtils.dp2px(56));
            } else {
                goneTag = 50 * gone / (mCoverHeight / 2 + FrameworksSystemUtils.dp2px(56));
            }
            currentVisibilityPercents = 100 - goneTag;
        } else {
            // An unclipped rect, with top 0 and bottom equal to the height, counts as fully
            // visible.
            currentVisibilityPercents = 100;
        }
        return currentVisibilityPercents;
    }

    /**
     * Tells whether the point M below the top of the row is on screen, with M as in
     * getVisibilityPercents. Example with height 1000 and M 400: top 0 with bottom 450 is true;
     * top 300 with bottom 1000 shows 700, which is more than 600, so it is true.
     */
    public boolean isCoverCenterVisible() {
        sLogger.i("top:" + mCurrentViewRect.top + ", bottom:" + mCurrentViewRect.bottom);
        getLocalVisibleRect(mCurrentViewRect);
        int height = getHeight();
        int coverHeightWithMedia = height - mCoverHeight / 2 - FrameworksSystemUtils.dp2px(56);
        if (mCurrentViewRect.top == 0) {
            return mCurrentViewRect.bottom > (mCoverHeight / 2 + FrameworksSystemUtils.dp2px(56));
        } else {
            return (mCurrentViewRect.bottom - mCurrentViewRect.top) > coverHeightWithMedia;
        }
    }

    public void setOnPostViewListener(IOnPostViewListener onPostViewListener) {
        mOnPostViewListener = onPostViewListener;
    }

    /**
     * A row leaving the window stops and removes any 2D player it holds; its EventBus registration
     * stays until unregister is called.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getCommunity2DVideoPlayerView() != null) {
            stop2DVideo();
        }
    }
}
