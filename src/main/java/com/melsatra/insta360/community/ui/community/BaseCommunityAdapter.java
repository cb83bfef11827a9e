/*
 * Drives a RecyclerView over an AdapterData list of mixed community rows (posts, feed entries,
 * image-grid cells, banners, comments, users, notifications, tags, tips, empty, footer and sync
 * states), choosing a view holder for each item type and binding it from the item's content
 * object. Binding honours string payloads, so a partial refresh redraws only the rows of one type.
 * Clicks are passed to optional listener interfaces that the hosting screen sets. From
 * construction until unregister(), the adapter listens on the default EventBus: update events
 * start refetches whose replies are matched by stored event ids and patched into the rows in
 * place, and delete events remove rows directly. A three-column image grid and sticky section
 * headers are derived from each item's sub-position and header id.
 */
package com.melsatra.insta360.community.ui.community;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.event.CommunityCommentDeleteEvent;
import com.melsatra.insta360.community.event.CommunityGetUserEvent;
import com.melsatra.insta360.community.event.CommunityGetUserInfoEvent;
import com.melsatra.insta360.community.event.CommunityPostBeanEvent;
import com.melsatra.insta360.community.event.CommunityPostDeleteEvent;
import com.melsatra.insta360.community.event.CommunityPostUpdateEvent;
import com.melsatra.insta360.community.event.CommunityUserUpdateEvent;
import com.melsatra.insta360.community.model.struct.Banner;
import com.melsatra.insta360.community.model.struct.Comment;
import com.melsatra.insta360.community.model.struct.Notification;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.model.struct.User;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.adapter.RecommendUserAdapter;
import com.melsatra.insta360.community.ui.community.bean.TagInfoBean;
import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.BannerData;
import com.melsatra.insta360.community.ui.community.data.CommentData;
import com.melsatra.insta360.community.ui.community.data.ContentPublishedData;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.EmptySyncData;
import com.melsatra.insta360.community.ui.community.data.FeedData;
import com.melsatra.insta360.community.ui.community.data.FollowData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.GroupHeaderData;
import com.melsatra.insta360.community.ui.community.data.NotificationData;
import com.melsatra.insta360.community.ui.community.data.PostData;
import com.melsatra.insta360.community.ui.community.data.PostImageData;
import com.melsatra.insta360.community.ui.community.data.RecommendUserData;
import com.melsatra.insta360.community.ui.community.data.SearchData;
import com.melsatra.insta360.community.ui.community.data.TagData;
import com.melsatra.insta360.community.ui.community.data.TipData;
import com.melsatra.insta360.community.ui.community.data.UserData;
import com.melsatra.insta360.community.ui.community.listener.TextClickableSpan;
import com.melsatra.insta360.community.ui.community.view.ContentPublishedView;
import com.melsatra.insta360.community.ui.community.view.FooterView;
import com.melsatra.insta360.community.ui.community.view.NotificationView;
import com.melsatra.insta360.community.ui.community.view.PostImageView;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.community.ui.community.view.UserView;
import com.melsatra.insta360.community.ui.community.viewholder.BannerViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.CommentViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.CommunityHeaderViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.ContentPublishedEntryViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.ContentPublishedViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.EmptySyncViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.EmptyViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.FollowViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.FooterViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.GroupHeaderViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.NotificationViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.PostImageViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.PostViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.RecommendUsersRecyclerViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.SearchViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.TagInfoViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.TipViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.UserViewHolder;
import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.widget.EmptyView;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses share the protected data, context and adapter name. The adapter name is handed to
 * every PostView, passed to UserHomeActivity launches from tag rows, and written into every bind
 * log line, so it identifies which list a row belongs to.
 */
public class BaseCommunityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Payload tags, one per item type. A bind with a non-empty payload list redraws a row only
     * when the list holds the tag for that row's type, so
     * notifyDataSetChangedWithPayload(PAYLOAD_USER) leaves every non-user row as it was. Feed rows
     * answer to PAYLOAD_FEED rather than PAYLOAD_POST, even though they share PostViewHolder with
     * post rows, so refreshing both needs both tags.
     */
    public static final String PAYLOAD_CONTENT_PUBLISHED = "PAYLOAD_CONTENT_PUBLISHED";
    public static final String PAYLOAD_CONTENT_PUBLISHED_ENTRY = "PAYLOAD_CONTENT_PUBLISHED_ENTRY";
    public static final String PAYLOAD_POST = "PAYLOAD_POST";
    public static final String PAYLOAD_POST_IMAGE = "PAYLOAD_POST_IMAGE";
    public static final String PAYLOAD_BANNER = "PAYLOAD_BANNER";
    public static final String PAYLOAD_FOOTER = "PAYLOAD_FOOTER";
    public static final String PAYLOAD_EMPTY = "PAYLOAD_EMPTY";
    public static final String PAYLOAD_SEARCH = "PAYLOAD_SEARCH";
    public static final String PAYLOAD_FEED = "PAYLOAD_FEED";
    public static final String PAYLOAD_USER = "PAYLOAD_USER";
    public static final String PAYLOAD_GROUP_HEADER = "PAYLOAD_GROUP_HEADER";
    public static final String PAYLOAD_EMPTY_SYNC = "PAYLOAD_EMPTY_SYNC";
    public static final String PAYLOAD_TIP = "PAYLOAD_TIP";
    public static final String PAYLOAD_COMMENT = "PAYLOAD_COMMENT";
    public static final String PAYLOAD_TAG_INFO = "PAYLOAD_TAG_INFO";
    public static final String PAYLOAD_NOTIFICATION = "PAYLOAD_NOTIFICATION";
    public static final String PAYLOAD_FOLLOW = "PAYLOAD_FOLLOW";
    public static final String PAYLOAD_RECOMMEND_USERS = "PAYLOAD_RECOMMEND_USERS";

    /**
     * Receives one line per bind with the adapter name, the position and the elapsed milliseconds,
     * plus a line for each PostView released in clear().
     */
    private static final Logger sLogger = Logger.getLogger(BaseCommunityAdapter.class);

    /**
     * Every listener field is optional. Each place that calls one first checks it for null and
     * does nothing when none is set, so a screen only needs to set the callbacks it cares about.
     */
    private IBaseCommunityAdapterListener mBaseCommunityAdapterListener;
    private IOnClickPostViewListener mOnClickPostViewListener;
    private IOnClickBannerListener mOnClickBannerListener;

    /**
     * onBeforeDataSetChanged and onAfterDataSetChanged surround each full refresh made through
     * notifyDataSetChangedWithCallback, including those that follow setData and the delete events.
     * onItemDeleted fires once for each row a delete event removes. onEmptyViewClickListener fires
     * when the empty view's error state is tapped.
     */
    public interface IBaseCommunityAdapterListener {
        void onBeforeDataSetChanged();

        void onAfterDataSetChanged();

        void onItemDeleted();

        void onEmptyViewClickListener();
    }

    /**
     * Receives the PostView whose media was tapped. Post rows and feed rows both report through
     * it.
     */
    public interface IOnClickPostViewListener {
        void onPostViewClick(PostView postView);
    }

    /**
     * Forwards a BGABanner item tap with the banner view, the tapped ImageView, its Banner model
     * and its index within the banner.
     */
    public interface IOnClickBannerListener {
        void onBannerClick(BGABanner banner, ImageView itemView, Banner model, int position);
    }

    private IOnClickPostImageViewListener mOnClickPostImageViewListener;

    /**
     * Both callbacks receive the adapter position read when the tap happens and the AdapterItem
     * that was captured when the cell was last fully bound.
     */
    public interface IOnClickPostImageViewListener {
        void onPostImageViewClick(int position, AdapterData.AdapterItem data);

        void onPostImageViewLongClick(int position, AdapterData.AdapterItem data);
    }

    private IOnClickGroupTitleExtraBtnListener mOnClickGroupTitleExtraBtnListener;

    /**
     * Fired by the extra button in a group header row. It carries no data, so the listener cannot
     * tell which header was tapped.
     */
    public interface IOnClickGroupTitleExtraBtnListener {
        void onGroupHeaderExtraBtnClick();
    }

    private IOnClickEmptySyncViewListener mOnClickEmptySyncViewListener;

    /**
     * Fired by the sync button of an empty-sync row.
     */
    public interface IOnClickEmptySyncViewListener {
        void onEmptySyncClick();
    }

    private IOnClickTipViewListener mOnClickTipViewListener;

    /**
     * Fired by the close icon of a tip row. Removing the tip is up to the listener.
     */
    public interface IOnClickTipViewListener {
        void onCloseClick();
    }

    private IOnClickCommentViewListener mOnClickCommentViewListener;

    /**
     * Each callback gets the Comment captured when the row was bound. onMoreClick also receives
     * the more icon view that was tapped.
     */
    public interface IOnClickCommentViewListener {
        void onReplyClick(Comment comment);

        void onAvatarClick(Comment comment);

        void onMoreClick(Comment comment, View view);
    }

    private IOnClickFollowViewListener mOnClickFollowViewListener;

    /**
     * Receives the User of the tapped follow row.
     */
    public interface IOnClickFollowViewListener {
        void onUserClick(User user);
    }

    private IOnClickEmptyViewExtraListener mOnClickEmptyViewExtraListener;

    /**
     * Fired by the bottom button of an empty row, which is shown only when the item carries button
     * text.
     */
    public interface IOnClickEmptyViewExtraListener {
        void onClickExtraBtn();
    }

    private IOnClickContentPublishedListener mOnClickContentPublishedListener;

    /**
     * Both callbacks receive the Post of the content-published item bound to the row.
     */
    public interface IOnClickContentPublishedListener {
        void onClick(Post post);
        void onLongClick(Post post);
    }

    /**
     * mData is replaced only through setData. The event handlers below read and change the current
     * instance in place, removing rows and editing the objects inside them.
     */
    protected AdapterData mData;
    protected Context mContext;
    protected String mAdapterName;

    /**
     * Event ids of the getPost, getUserInfo and getUser requests this adapter started. A reply
     * event is applied only when its id is in the matching list, so replies to requests made
     * elsewhere are ignored here. Each id is removed when its reply arrives, whether the request
     * succeeded or failed.
     */
    private List<Integer> mGetPostEventIdList = new ArrayList<>();
    private List<Integer> mGetUserInfoEventIdList = new ArrayList<>();
    private List<Integer> mGetUserEventIdList = new ArrayList<>();

    /**
     * Badge image spans created once and shared by every PostView and every comment title this
     * adapter builds. clear() asks each recorded PostView to clear them.
     */
    private ImageSpan mKolSpan;
    private ImageSpan mOfficialSpan;

    /**
     * Loads both badge drawables, sizes them, and registers with the default EventBus. Subscribers
     * are delivered on the main thread, so the handlers below can touch views and data without
     * further synchronisation.
     */
    public BaseCommunityAdapter(Context context, String adapterName) {
        mContext = context;
        mData = new AdapterData();
        mAdapterName = adapterName;
        mKolSpan = new ImageSpan(context.getResources().getDrawable(R.drawable.ic_v));
        // The left bound is 4 raw pixels, not dp, and the right and bottom bounds are 18 dp in
        // pixels. ImageSpan reserves width up to bounds.right, so each badge takes 18 dp of text
        // width and leaves a 4 px gap before the drawn image.
        mKolSpan.getDrawable().setBounds(4, 0, FrameworksSystemUtils.dp2px(18.0F), FrameworksSystemUtils.dp2px(18.0F));
        mOfficialSpan = new ImageSpan(context.getResources().getDrawable(R.drawable.ic_official));
        mOfficialSpan.getDrawable().setBounds(4, 0, FrameworksSystemUtils.dp2px(18.0F), FrameworksSystemUtils.dp2px(18.0F));
        // This must be paired with unregister(). Until then, the default bus holds a reference to
        // this adapter, and through it to the context passed in.
        EventBus.getDefault().register(this);
    }

    /**
     * Returns the live AdapterData, not a copy. Changes made through it show only after a notify
     * call.
     */
    public AdapterData getData() {
        return mData;
    }

    /**
     * Null, and the instance already held, are ignored. Edits made in place to the current
     * AdapterData need an explicit notifyDataSetChangedWithCallback() instead of setData.
     */
    public void setData(AdapterData adapterData) {
        if (adapterData != null && mData != adapterData) {
            mData = adapterData;
            notifyDataSetChangedWithCallback();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's mType. A null item maps to -1.
        return mData.getItem(position) == null ? -1 : mData.getItem(position).mType;
    }

    /**
     * Creates one holder for each view type. Custom views are built in code, and layout-based rows
     * are inflated against the parent without being attached, so the parent's layout params apply.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case AdapterData.TYPE_EMPTY:
                viewHolder = new EmptyViewHolder(new EmptyView(parent.getContext()));
                break;
            case AdapterData.TYPE_POST:
            // Post and feed rows share PostView. Each PostView created here gets the shared badge
            // spans and the adapter name, and is recorded in mPostViewList so clear() can later
            // stop its download and unregister it.
            case AdapterData.TYPE_FEED: {
                PostView postView = new PostView(parent.getContext());
                postView.setSpans(mKolSpan, mOfficialSpan);
                postView.setAdapterName(mAdapterName);
                viewHolder = new PostViewHolder(postView);
                mPostViewList.add(postView);
                break;
            }
            case AdapterData.TYPE_POST_IMAGE: {
                PostImageView postImageView = new PostImageView(parent.getContext());
                viewHolder = new PostImageViewHolder(postImageView);
                break;
            }
            case AdapterData.TYPE_BANNER:
                viewHolder = new BannerViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recyclerview_item_community_banner, parent, false));
                break;
            case AdapterData.TYPE_FOOTER:
                FooterView footerView = new FooterView(parent.getContext());
                viewHolder = new FooterViewHolder(footerView);
                break;
            case AdapterData.TYPE_SEARCH:
                viewHolder = new SearchViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recyclerview_item_community_search, parent, false));
                break;
            case AdapterData.TYPE_USER:
                viewHolder = new UserViewHolder(new UserView(parent.getContext()));
                break;
            case AdapterData.TYPE_GROUP_HEADER:
                viewHolder = new GroupHeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_community_list_sticky_header, parent, false));
                break;
            case AdapterData.TYPE_EMPTY_SYNC:
                viewHolder = new EmptySyncViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recyclerview_item_community_empty_sync, parent, false));
                break;
            case AdapterData.TYPE_TIP:
                viewHolder = new TipViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recyclerview_item_community_tip, parent, false));
                break;
            case AdapterData.TYPE_TAG_INFO:
                viewHolder = new TagInfoViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recyclerview_item_tag_info, parent, false));
                break;
            case AdapterData.TYPE_FADE_LINE:
                // A fade line is a bare LinearLayout, as wide as the list and one pixel high,
                // wrapped in an anonymous holder. Binding does nothing for it.
                LinearLayout linearLayout = new LinearLayout(parent.getContext());
                linearLayout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 1));
                viewHolder = new RecyclerView.ViewHolder(linearLayout) {
                };
                break;
            case AdapterData.TYPE_COMMENT:
                viewHolder = new CommentViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_community_comment, parent, false));
                break;
            case AdapterData.TYPE_NOTIFICATION:
                viewHolder = new NotificationViewHolder(new NotificationView(parent.getContext()));
                break;
            case AdapterData.TYPE_FOLLOW:
                viewHolder = new FollowViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recyclerview_item_follow, parent, false));
                break;
            case AdapterData.TYPE_CONTENT_PUBLISHED:
                viewHolder = new ContentPublishedViewHolder(new ContentPublishedView(parent.getContext()));
                break;
            case AdapterData.TYPE_CONTENT_PUBLISHED_ENTRY:
                viewHolder = new ContentPublishedEntryViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recyclerview_item_community_content_published_entry, parent, false));
                break;
            case AdapterData.TYPE_RECOMMEND_USERS:
                // The recommend-users row holds its own horizontal RecyclerView with a
                // RecommendUserAdapter made once per holder. Binding only hands that inner adapter
                // a new user list.
                final RecommendUsersRecyclerViewHolder recommendUsersViewHolder = new RecommendUsersRecyclerViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recyclerview_item_community_recommend_recycler_users, parent, false));
                recommendUsersViewHolder.mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                recommendUsersViewHolder.mAdapter = new RecommendUserAdapter(mContext);
                recommendUsersViewHolder.mRecyclerView.setAdapter(recommendUsersViewHolder.mAdapter);
                viewHolder = recommendUsersViewHolder;
                break;
            default:
                viewHolder = null;
                break;
        }
        return viewHolder;
    }

    /**
     * RecyclerView binds through the payload overload, which is overridden below, so this overload
     * has nothing to do.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Each case follows one rule: a full bind when payloads is null or empty, and otherwise a
     * redraw only when the list holds that type's tag. For example, PAYLOAD_POST redraws post rows
     * and leaves a banner row as it was. Listeners that need a position read getAdapterPosition()
     * at tap time, because the position passed here goes stale after inserts and removals. Most
     * cases then log the bind time in milliseconds.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        final long startMs = System.currentTimeMillis();
        final int type = getItemViewType(position);
        switch (type) {
            case AdapterData.TYPE_FADE_LINE: {
                break;
            }
            case AdapterData.TYPE_EMPTY: {
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_EMPTY)) {
                    final EmptyViewHolder viewHolder = (EmptyViewHolder) holder;
                    final EmptyData.EmptyInfo info = (EmptyData.EmptyInfo) mData.getItem(position).mContent;
                    // The extra button is shown only when the item carries button text, and it is
                    // hidden otherwise, so a recycled empty view never keeps another item's
                    // button.
                    if (!TextUtils.isEmpty(info.getExtraBtnText())) {
                        viewHolder.mEmptyView.mBottomBtn.setVisibility(View.VISIBLE);
                        viewHolder.mEmptyView.mBottomBtn.setText(info.getExtraBtnText());
                        viewHolder.mEmptyView.mBottomBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mOnClickEmptyViewExtraListener != null) {
                                    mOnClickEmptyViewExtraListener.onClickExtraBtn();
                                }
                            }
                        });
                    } else {
                        viewHolder.mEmptyView.mBottomBtn.setVisibility(View.GONE);
                    }
                    // Height and status come from the item's EmptyInfo on every full bind.
                    viewHolder.mEmptyView.setHeight(info.getHeight());
                    viewHolder.mEmptyView.setStatus(info.getStatus());
                    // A tap on the error state hands control to the adapter listener and switches
                    // the view to EMPTY straight away. With no adapter listener set, the tap
                    // changes nothing.
                    viewHolder.mEmptyView.setOnErrorClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mBaseCommunityAdapterListener != null) {
                                mBaseCommunityAdapterListener.onEmptyViewClickListener();
                                viewHolder.mEmptyView.setStatus(EmptyView.Status.EMPTY);
                            }
                        }
                    });
                }
                final long endMs = System.currentTimeMillis();
                sLogger.i("onBind TYPE_EMPTY:" + mAdapterName + "," + position + "," + (endMs - startMs));
                break;
            }
            case AdapterData.TYPE_FOOTER: {
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_FOOTER)) {
                    final FooterViewHolder viewHolder = (FooterViewHolder) holder;
                    // Footer status and background colour come from the item's FooterInfo.
                    final FooterData.FooterInfo info = (FooterData.FooterInfo) mData.getItem(position).mContent;
                    viewHolder.mFooterView.setStatus(info.getStatus());
                    viewHolder.mFooterView.setFooterBackgroundColor(info.getBackgroundColor());
                }
                final long endMs = System.currentTimeMillis();
                sLogger.i("onBind TYPE_FOOTER:" + mAdapterName + "," + position + "," + (endMs - startMs));
                break;
            }
            case AdapterData.TYPE_POST: {
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_POST)) {
                    final PostViewHolder viewHolder = (PostViewHolder) holder;
                    final PostData.PostInfo info = (PostData.PostInfo) mData.getItem(position).mContent;
                    // Post, mode and title expansion all come from PostInfo, so a recycled
                    // PostView shows this item's state rather than the previous item's.
                    viewHolder.mPostView.setPost(info.getPost());
                    viewHolder.mPostView.setMode(info.getMode());
                    viewHolder.mPostView.setTitleExpanded(info.isTitleExpanded());
                    viewHolder.mPostView.setOnPostViewListener(new PostView.IOnPostViewListener() {
                        @Override
                        public int getPosition() {
                            return viewHolder.getAdapterPosition();
                        }

                        // Writes the new expansion state back into the PostInfo of the item at the
                        // current adapter position, so scrolling away and back restores it, then
                        // applies it to the view.
                        @Override
                        public void onTitleExpandChanged(boolean isTitleExpanded) {
                            final int position = viewHolder.getAdapterPosition();
                            final PostData.PostInfo info = (PostData.PostInfo) mData.getItem(position).mContent;
                            info.setTitleExpanded(isTitleExpanded);
                            viewHolder.mPostView.setTitleExpanded(isTitleExpanded);
                        }

                        @Override
                        public void onMediaClick(PostView postView) {
                            if (mOnClickPostViewListener != null) {
                                mOnClickPostViewListener.onPostViewClick(postView);
                            }
                        }
                    });
                }
                final long endMs = System.currentTimeMillis();
                sLogger.i("onBind TYPE_POST:" + mAdapterName + "," + position + "," + (endMs - startMs));
                break;
            }
            case AdapterData.TYPE_POST_IMAGE: {
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_POST_IMAGE)) {
                    final PostImageViewHolder viewHolder = (PostImageViewHolder) holder;
                    // adapterItem is captured here and passed unchanged to both image callbacks,
                    // while the position they receive is read again on each tap.
                    final AdapterData.AdapterItem adapterItem = mData.getItem(position);
                    final PostImageData.PostImageInfo info = (PostImageData.PostImageInfo) adapterItem.mContent;
                    viewHolder.mPostImageView.setSelectMode(info.getSelectMode());
                    viewHolder.mPostImageView.setMode(info.getMode());
                    viewHolder.mPostImageView.setSelected(info.isSelected());
                    viewHolder.mPostImageView.setPost(info.getPost());
                    viewHolder.mPostImageView.setOnPostImageViewListener(new PostImageView.IOnPostImageViewListener() {
                        @Override
                        public void onClick(View view) {
                            if (mOnClickPostImageViewListener != null) {
                                mOnClickPostImageViewListener.onPostImageViewClick(viewHolder.getAdapterPosition(), adapterItem);
                            }
                        }

                        @Override
                        public boolean onLongClick(View view) {
                            if (mOnClickPostImageViewListener != null) {
                                mOnClickPostImageViewListener.onPostImageViewLongClick(viewHolder.getAdapterPosition(), adapterItem);
                                return true;
                            }
                            return false;
                        }
                    });
                    // Sizes the cell after its content is set. The size depends only on the item's
                    // sub-position, its header id and the size of its group.
                    calculatePostImageLayout(adapterItem, viewHolder);
                }
                final long endMs = System.currentTimeMillis();
                sLogger.i("onBind TYPE_POST_IMAGE:" + mAdapterName + "," + position + "," + (endMs - startMs));
                break;
            }
            case AdapterData.TYPE_BANNER: {
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_BANNER)) {
                    final BannerViewHolder viewHolder = (BannerViewHolder) holder;
                    final BannerData.BannerInfo bannerInfo = (BannerData.BannerInfo) mData.getItem(position).mContent;
                    // The banner width and height come from the data item rather than from the
                    // layout. The existing layout params are changed and set back so the new size
                    // takes effect.
                    final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.mBgaBanner.getLayoutParams();
                    layoutParams.width = bannerInfo.getBannerWidth();
                    layoutParams.height = bannerInfo.getBannerHeight();
                    viewHolder.mBgaBanner.setLayoutParams(layoutParams);

                    // The same drawable serves as the Glide placeholder and the error image.
                    // Banners whose cover URL is empty skip the load entirely.
                    final int defaultImg = R.drawable.daily_recommend_shape_3_1;
                    viewHolder.mBgaBanner.setAdapter(new BGABanner.Adapter<ImageView, Banner>() {
                        @Override
                        public void fillBannerItem(BGABanner banner, ImageView itemView, Banner model, int position) {
                            final String coverUrl = model.getCover();
                            if (!TextUtils.isEmpty(coverUrl)) {
                                Glide.with(mContext).load(coverUrl)
                                        .apply(new RequestOptions()
                                                .centerCrop()
                                                .dontAnimate()
                                                .placeholder(defaultImg)
                                                .error(defaultImg)).into(itemView);
                            }
                        }
                    });
                    // Builds one empty caption per banner, so the caption list has the same size
                    // as the banner list passed to setData.
                    List<String> tips = new ArrayList<>();
                    for (Banner banner : bannerInfo.getBanners()) {
                        tips.add("");
                    }
                    viewHolder.mBgaBanner.setData(bannerInfo.getBanners(), tips);
                    viewHolder.mBgaBanner.setAutoPlayInterval(3000);
                    // Auto-play, every 3000 ms, is turned off when there is exactly one banner and
                    // turned on for any other count.
                    if (bannerInfo.getBanners().size() == 1) {
                        viewHolder.mBgaBanner.setAutoPlayAble(false);
                    } else {
                        viewHolder.mBgaBanner.setAutoPlayAble(true);
                    }
                    viewHolder.mBgaBanner.setDelegate(new BGABanner.Delegate<ImageView, Banner>() {
                        @Override
                        public void onBannerItemClick(BGABanner banner, ImageView itemView, Banner model, int position) {
                            if (mOnClickBannerListener != null) {
                                mOnClickBannerListener.onBannerClick(banner, itemView, model, position);
                            }
                        }
                    });
                }
                final long endMs = System.currentTimeMillis();
                sLogger.i("onBind TYPE_BANNER:" + mAdapterName + "," + position + "," + (endMs - startMs));
                break;
            }
            case AdapterData.TYPE_SEARCH: {
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_SEARCH)) {
                    final SearchViewHolder viewHolder = (SearchViewHolder) holder;
                    final SearchData.SearchInfo info = (SearchData.SearchInfo) mData.getItem(position).mContent;
                    // The search row needs no data. A tap on it starts SearchActivity from the
                    // adapter's context.
                    viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Intent intent = new Intent(mContext, SearchActivity.class);
                            mContext.startActivity(intent);
                        }
                    });
                }
                final long endMs = System.currentTimeMillis();
                sLogger.i("onBind TYPE_SEARCH:" + mAdapterName + "," + position + "," + (endMs - startMs));
                break;
            }
            case AdapterData.TYPE_COMMENT: {
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_COMMENT)) {
                    final CommentViewHolder viewHolder = (CommentViewHolder) holder;
                    final CommentData.CommentInfo info = (CommentData.CommentInfo) mData.getItem(position).mContent;
                    // The listeners below close over this Comment object, so they report the
                    // comment that was bound here.
                    final Comment comment = info.getComment();
                    viewHolder.mTvContent.setText(comment.getContent());
                    // The author's avatar is loaded at size 32, and the time stamp uses the
                    // framework's default format for the comment's creation time.
                    CommunityUtils.setAvatar(mContext, comment.getUser().getAvatarUrl(), viewHolder.mIvAvatar, 32);
                    viewHolder.mTvTimeStamp.setText(FrameworksSystemUtils.getDefaultTimeFormat(comment.getCreateTime()));
                    // The title holds clickable names and badge images. LinkMovementMethod is
                    // needed for its clickable spans to receive taps.
                    viewHolder.mTvTitle.setText(getCommentSpan(comment));
                    viewHolder.mTvTitle.setMovementMethod(LinkMovementMethod.getInstance());
                    viewHolder.mIvAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnClickCommentViewListener != null) {
                                mOnClickCommentViewListener.onAvatarClick(comment);
                            }
                        }
                    });
                    // The reply action is hidden on comments whose author id equals the login user
                    // id reported by the community dependency, and shown on every other comment.
                    if (comment.getUser().getUserId() == Community.getInstance().getCommunityDependency().getLoginUserId()) {
                        viewHolder.mTvReply.setVisibility(View.GONE);
                    } else {
                        viewHolder.mTvReply.setVisibility(View.VISIBLE);
                    }
                    viewHolder.mTvReply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnClickCommentViewListener != null) {
                                mOnClickCommentViewListener.onReplyClick(comment);
                            }
                        }
                    });
                    viewHolder.mIvMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnClickCommentViewListener != null) {
                                mOnClickCommentViewListener.onMoreClick(comment, viewHolder.mIvMore);
                            }
                        }
                    });
                } else {
                    final long endMs = System.currentTimeMillis();
                    sLogger.i("onBind TYPE_COMMENT:" + mAdapterName + "," + position + "," + (endMs - startMs));
                }
                break;
            }
            case AdapterData.TYPE_CONTENT_PUBLISHED: {
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_CONTENT_PUBLISHED)) {
                    final ContentPublishedViewHolder viewHolder = (ContentPublishedViewHolder) holder;
                    final ContentPublishedData.ContentPublishedInfo info = (ContentPublishedData.ContentPublishedInfo) mData.getItem(position).mContent;
                    // Both click handlers read the Post from the info captured at bind time. The
                    // long click always returns true, so the press is consumed even when no
                    // listener is set.
                    viewHolder.mContentPublishedView.setPost(info.getPost());
                    viewHolder.mContentPublishedView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnClickContentPublishedListener != null) {
                                mOnClickContentPublishedListener.onClick(info.getPost());
                            }
                        }
                    });
                    viewHolder.mContentPublishedView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (mOnClickContentPublishedListener != null) {
                                mOnClickContentPublishedListener.onLongClick(info.getPost());
                            }
                            return true;
                        }
                    });
                }
                final long endMs = System.currentTimeMillis();
                sLogger.i("onBind TYPE_CONTENT_PUBLISHED:" + mAdapterName + "," + position + "," + (endMs - startMs));
                break;
            }
            case AdapterData.TYPE_CONTENT_PUBLISHED_ENTRY: {
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_CONTENT_PUBLISHED_ENTRY)) {
                    final ContentPublishedEntryViewHolder viewHolder = (ContentPublishedEntryViewHolder) holder;
                    // The entry row needs no data. A tap on it opens ContentPublishedActivity from
                    // the adapter's context.
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Intent intent = new Intent(mContext, ContentPublishedActivity.class);
                            mContext.startActivity(intent);
                        }
                    });
                }
                final long endMs = System.currentTimeMillis();
                sLogger.i("onBind TYPE_CONTENT_PUBLISHED_ENTRY:" + mAdapterName + "," + position + "," + (endMs - startMs));
                break;
            }
            case AdapterData.TYPE_TIP: {
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_TIP)) {
                    final TipViewHolder viewHolder = (TipViewHolder) holder;
                    final TipData.TipInfo info = (TipData.TipInfo) mData.getItem(position).mContent;
                    // The tip text comes from TipInfo. The close icon only notifies the listener
                    // and does not remove the row itself.
                    viewHolder.mTvTip.setText(info.getTip());
                    viewHolder.mTipClose.setOnClickListener(view -> {
                        if (mOnClickTipViewListener != null) {
                            mOnClickTipViewListener.onCloseClick();
                        }
                    });
                }
                final long endMs = System.currentTimeMillis();
                sLogger.i("onBind TYPE_TIP:" + mAdapterName + "," + position + "," + (endMs - startMs));
                break;
            }
            case AdapterData.TYPE_TAG_INFO: {
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_TAG_INFO)) {
                    final TagInfoViewHolder viewHolder = (TagInfoViewHolder) holder;
                    final TagData.TagDataInfo info = (TagData.TagDataInfo) mData.getItem(position).mContent;
                    final TagInfoBean tagInfoBean = info.getTagInfoBean();
                    // The cover is shown only when the tag has a campaign tag with content. For
                    // example, a tag without a campaign hides the cover and sets no description or
                    // click handler.
                    if (tagInfoBean.getCampaignTag() == null || tagInfoBean.getCampaignTag().getContent() == null) {
                        viewHolder.mIvTagCover.setVisibility(View.GONE);
                    } else {
                        viewHolder.mIvTagCover.setVisibility(View.VISIBLE);
                        Glide.with(mContext).load(tagInfoBean.getCampaignTag().getContent().getCover()).apply(new RequestOptions()
                                .centerCrop()
                                .placeholder(R.color.color_grey))
                                .into(viewHolder.mIvTagCover);
                        String strDescription = tagInfoBean.getCampaignTag().getContent().getDescription();
                        // A null description becomes an empty string before it reaches the holder.
                        // TextUtils.isEmpty treats null and "" alike.
                        strDescription = TextUtils.isEmpty(strDescription) ? "" : tagInfoBean.getCampaignTag().getContent().getDescription();
                        viewHolder.setDescription(strDescription);
                        viewHolder.mIvTagCover.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Casts mContext to FrameworksActivity, so this adapter must be
                                // built with such an activity for a cover tap to work. The tap
                                // opens the campaign content's link titled with its text, then
                                // logs a banner click with the campaign tag's link and tag value.
                                Community.getInstance().getCommunityDependency().openWebLink((FrameworksActivity) mContext,
                                        tagInfoBean.getCampaignTag().getContent().getText(),
                                        tagInfoBean.getCampaignTag().getContent().getLink());
                                CommunityUmengAnalytics.Community_SearchPageClickBanner(tagInfoBean.getCampaignTag().getLink(),
                                        tagInfoBean.getCampaignTag().getTagValue());
                            }
                        });
                    }
                    // Without an initiator, the whole initiator row is hidden. Otherwise the
                    // avatar, at size 24, and the nickname both open the initiator's user home
                    // page, tagged with this adapter's name.
                    if (tagInfoBean.getInitiator() == null) {
                        viewHolder.mRlInitiator.setVisibility(View.GONE);
                    } else {
                        viewHolder.mRlInitiator.setVisibility(View.VISIBLE);
                        CommunityUtils.setAvatar(mContext, tagInfoBean.getInitiator().getAvatarUrl(), viewHolder.mIvAvatar, 24);
                        viewHolder.mTvNickName.setText(tagInfoBean.getInitiator().getUsername());
                        viewHolder.mIvAvatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UserHomeActivity.launch(mContext, tagInfoBean.getInitiator().getUserId(),
                                        tagInfoBean.getInitiator().getUsername(), mAdapterName);
                            }
                        });
                        viewHolder.mTvNickName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UserHomeActivity.launch(mContext, tagInfoBean.getInitiator().getUserId(),
                                        tagInfoBean.getInitiator().getUsername(), mAdapterName);
                            }
                        });
                    }
                }
                final long endMs = System.currentTimeMillis();
                sLogger.i("onBind TYPE_TAG_INFO:" + mAdapterName + "," + position + "," + (endMs - startMs));
                break;
            }
            case AdapterData.TYPE_FEED: {
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_FEED)) {
                    final PostViewHolder viewHolder = (PostViewHolder) holder;
                    final FeedData.FeedInfo info = (FeedData.FeedInfo) mData.getItem(position).mContent;
                    // Feed rows reuse PostView in FOLLOW mode whatever the item holds. Their title
                    // expansion is kept in FeedInfo, in the same way PostInfo keeps it for post
                    // rows.
                    viewHolder.mPostView.setFeed(info.getFeed());
                    viewHolder.mPostView.setMode(PostView.Mode.FOLLOW);
                    viewHolder.mPostView.setTitleExpanded(info.isTitleExpanded());
                    viewHolder.mPostView.setOnPostViewListener(new PostView.IOnPostViewListener() {
                        @Override
                        public int getPosition() {
                            return viewHolder.getAdapterPosition();
                        }

                        @Override
                        public void onTitleExpandChanged(boolean isTitleExpanded) {
                            final int position = viewHolder.getAdapterPosition();
                            // Looks up FeedInfo again by the current adapter position, because
                            // this row may have moved since it was bound.
                            final FeedData.FeedInfo info = (FeedData.FeedInfo) mData.getItem(position).mContent;
                            info.setTitleExpanded(isTitleExpanded);
                            viewHolder.mPostView.setTitleExpanded(isTitleExpanded);
                        }

                        @Override
                        public void onMediaClick(PostView postView) {
                            if (mOnClickPostViewListener != null) {
                                mOnClickPostViewListener.onPostViewClick(postView);
                            }
                        }
                    });
                }
                final long endMs = System.currentTimeMillis();
                sLogger.i("onBind TYPE_FEED:" + mAdapterName + "," + position + "," + (endMs - startMs));
                break;
            }
            case AdapterData.TYPE_NOTIFICATION: {
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_NOTIFICATION)) {
                    final NotificationViewHolder viewHolder = (NotificationViewHolder) holder;
                    final NotificationData.NotificationInfo info = (NotificationData.NotificationInfo) mData.getItem(position).mContent;
                    // A notification row only hands its Notification to the view. Taps are handled
                    // inside NotificationView.
                    viewHolder.mNotificationView.setNotification(info.getNotification());
                }
                final long endMs = System.currentTimeMillis();
                sLogger.i("onBind TYPE_NOTIFICATION:" + mAdapterName + "," + position + "," + (endMs - startMs));
                break;
            }
            case AdapterData.TYPE_USER: {
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_USER)) {
                    final UserViewHolder viewHolder = (UserViewHolder) holder;
                    final UserData.UserInfo info = (UserData.UserInfo) mData.getItem(position).mContent;
                    // A user row only hands its UserHomeInfoBean to the view.
                    // onCommunityGetUserInfoEvent replaces that bean and redraws with
                    // PAYLOAD_USER.
                    viewHolder.mUserView.setUserHomeInfoBean(info.getUserHomeInfoBean());
                }
                final long endMs = System.currentTimeMillis();
                sLogger.i("onBind TYPE_USER:" + mAdapterName + "," + position + "," + (endMs - startMs));
                break;
            }
            case AdapterData.TYPE_GROUP_HEADER: {
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_GROUP_HEADER)) {
                    final GroupHeaderViewHolder viewHolder = (GroupHeaderViewHolder) holder;
                    final GroupHeaderData.GroupHeaderInfo info = (GroupHeaderData.GroupHeaderInfo) mData.getItem(position).mContent;
                    viewHolder.mTvTitle.setText(info.getTitle());
                    // INVISIBLE rather than GONE keeps the button's space in the header, so the
                    // title does not shift when the button is hidden.
                    viewHolder.mIvExtraBtn.setVisibility(info.isExtraBtnVisible() ? View.VISIBLE : View.INVISIBLE);
                    viewHolder.mIvExtraBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnClickGroupTitleExtraBtnListener != null) {
                                mOnClickGroupTitleExtraBtnListener.onGroupHeaderExtraBtnClick();
                            }
                        }
                    });
                }
                final long endMs = System.currentTimeMillis();
                sLogger.i("onBind TYPE_GROUP_HEADER:" + mAdapterName + "," + position + "," + (endMs - startMs));
                break;
            }
            case AdapterData.TYPE_EMPTY_SYNC: {
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_EMPTY_SYNC)) {
                    final EmptySyncViewHolder viewHolder = (EmptySyncViewHolder) holder;
                    final EmptySyncData.EmptySyncInfo info = (EmptySyncData.EmptySyncInfo) mData.getItem(position).mContent;
                    // The row height comes from the item's EmptySyncInfo and is applied through
                    // the item view's existing layout params.
                    ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
                    layoutParams.height = info.getHeight();
                    viewHolder.mEmptySyncView.setLayoutParams(layoutParams);
                    viewHolder.mBtnSync.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mOnClickEmptySyncViewListener != null) {
                                mOnClickEmptySyncViewListener.onEmptySyncClick();
                            }
                        }
                    });
                }
                final long endMs = System.currentTimeMillis();
                sLogger.i("onBind TYPE_EMPTY_SYNC:" + mAdapterName + "," + position + "," + (endMs - startMs));
                break;
            }
            case AdapterData.TYPE_FOLLOW: {
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_FOLLOW)) {
                    final FollowViewHolder viewHolder = (FollowViewHolder) holder;
                    final FollowData.FollowInfo info = (FollowData.FollowInfo) mData.getItem(position).mContent;
                    viewHolder.tvUserName.setText(info.getUser().getUsername());
                    CommunityUtils.setAvatar(mContext, info.getUser().getAvatarUrl(), viewHolder.ivAvatar, 32);
                    // Badge precedence: a KOL user gets the V badge even when also official, a
                    // non-KOL official user gets the official badge, and any other user hides the
                    // badge.
                    if (CommunityUtils.isUserKol(info.getUser())) {
                        viewHolder.ivKol.setVisibility(View.VISIBLE);
                        viewHolder.ivKol.setImageResource(R.drawable.ic_v);
                    } else {
                        if (info.getUser().isOfficial()) {
                            viewHolder.ivKol.setVisibility(View.VISIBLE);
                            viewHolder.ivKol.setImageResource(R.drawable.ic_official);
                        } else {
                            viewHolder.ivKol.setVisibility(View.GONE);
                        }
                    }
                    // The whole row forwards taps with the User from the info captured at this
                    // bind.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnClickFollowViewListener != null) {
                                mOnClickFollowViewListener.onUserClick(info.getUser());
                            }
                        }
                    });
                }
                final long endMs = System.currentTimeMillis();
                sLogger.i("onBind TYPE_FOLLOW:" + mAdapterName + "," + position + "," + (endMs - startMs));
                break;
            }
            case AdapterData.TYPE_RECOMMEND_USERS: {
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_RECOMMEND_USERS)) {
                    final RecommendUsersRecyclerViewHolder viewHolder = (RecommendUsersRecyclerViewHolder) holder;
                    final RecommendUserData.RecommendUser recommendUser = (RecommendUserData.RecommendUser) mData.getItem(position).mContent;

                    // With null content, the inner adapter keeps its previous users but is still
                    // told to redraw.
                    if (recommendUser != null) {
                        viewHolder.mAdapter.setUsers(recommendUser.getUsers());
                    }
                    viewHolder.mAdapter.notifyDataSetChanged();
                }
                final long endMs = System.currentTimeMillis();
                sLogger.i("onBind TYPE_RECOMMEND_USERS:" + mAdapterName + "," + position + "," + (endMs - startMs));
                break;
            }
        }
    }

    /**
     * The grid has three columns. Image cells take one column and every other row type spans all
     * three, as getSpanByPosition returns.
     */
    public int getSpanCount() {
        return 3;
    }

    public int getSpanByPosition(int position) {
        if (getItemViewType(position) != AdapterData.TYPE_POST_IMAGE) {
            return 3;
        }
        return 1;
    }

    /**
     * Gives the column of an image cell from its sub-position within its group. For example,
     * sub-position 7 gives 7 % 3 = 1, the middle column. Non-image rows report column 0.
     */
    public int getItemIndexInRow(int position) {
        final int type = getItemViewType(position);
        if (type != AdapterData.TYPE_POST_IMAGE) {
            return 0;
        } else {
            return mData.getItem(position).mSubPosition % getSpanCount();
        }
    }

    @Override
    public int getItemCount() {
        // The count is the total across all of AdapterData's contents, which getItem indexes as
        // one flat list.
        return mData.totalSize();
    }

    /**
     * Marks every row as changed with a single payload. Rows whose type does not match the tag
     * skip their bind, so only one kind of row is redrawn.
     */
    public void notifyDataSetChangedWithPayload(String payload) {
        notifyItemRangeChanged(0, getItemCount(), payload);
    }

    /**
     * Surrounds the full refresh with the adapter listener's before and after callbacks, so the
     * host can save and restore list state around it.
     */
    public void notifyDataSetChangedWithCallback() {
        if (mBaseCommunityAdapterListener != null) {
            mBaseCommunityAdapterListener.onBeforeDataSetChanged();
        }
        notifyDataSetChanged();
        if (mBaseCommunityAdapterListener != null) {
            mBaseCommunityAdapterListener.onAfterDataSetChanged();
        }
    }

    /**
     * Stops event delivery to the handlers below. Rows that are still shown keep the data they
     * already had.
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public String getAdapterName() {
        return mAdapterName;

    }

    public void setAdapterName(String name) {
        mAdapterName = name;
    }

    /**
     * The sticky header for a row comes from its item's mHeaderId, so neighbouring rows with the
     * same id share one header.
     */
    @Override
    public long getHeaderId(int position) {
        return mData.getItem(position).mHeaderId;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new CommunityHeaderViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_item_community_sticker_header, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the popular and recent header ids set a title. Any other id leaves the header text
        // as it was.
        final CommunityHeaderViewHolder viewHolder = (CommunityHeaderViewHolder) holder;
        final long headerId = getHeaderId(position);
        if (headerId == AdapterData.HEADER_ID_POPULAR) {
            viewHolder.mTvTagHeader.setText(FrameworksStringUtils.getInstance().getString(R.string.hot_topic));
        } else if (headerId == AdapterData.HEADER_ID_RECENT) {
            viewHolder.mTvTagHeader.setText(FrameworksStringUtils.getInstance().getString(R.string.most_recent));
        }
    }

    /**
     * Returns the Post behind a post, image, feed or content-published row, and null for any other
     * type or a position out of range. Feed targets are cast to Post, so a feed row's target must
     * be a Post. The event handlers use this to find every row showing a given post.
     */
    public Post getPost(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        final int type = getItemViewType(position);
        switch (type) {
            case AdapterData.TYPE_CONTENT_PUBLISHED: {
                return ((ContentPublishedData.ContentPublishedInfo) mData.getItem(position).mContent).getPost();
            }
            case AdapterData.TYPE_POST: {
                return ((PostData.PostInfo) mData.getItem(position).mContent).getPost();
            }
            case AdapterData.TYPE_POST_IMAGE: {
                return ((PostImageData.PostImageInfo) mData.getItem(position).mContent).getPost();
            }
            case AdapterData.TYPE_FEED: {
                return (Post) ((FeedData.FeedInfo) mData.getItem(position).mContent).getFeed().getTarget();
            }
        }
        return null;
    }

    /**
     * Returns the Comment of a comment row, and null for other types or a position out of range.
     */
    public Comment getComment(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        final int type = getItemViewType(position);
        if (type == AdapterData.TYPE_COMMENT) {
            return ((CommentData.CommentInfo) mData.getItem(position).mContent).getComment();
        }
        return null;
    }

    /**
     * Returns the Notification of a notification row, and null for other types or a position out
     * of range.
     */
    public Notification getNotification(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        final int type = getItemViewType(position);
        if (type == AdapterData.TYPE_NOTIFICATION) {
            return ((NotificationData.NotificationInfo) mData.getItem(position).mContent).getNotification();
        }
        return null;
    }

    /**
     * Returns the UserHomeInfoBean of a user row, and null for other types or a position out of
     * range.
     */
    public UserHomeInfoBean getUserHomeInfoBean(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        final int type = getItemViewType(position);
        if (type == AdapterData.TYPE_USER) {
            return ((UserData.UserInfo) mData.getItem(position).mContent).getUserHomeInfoBean();
        }
        return null;
    }

    /**
     * Collects cover URLs for the preLoadCount - 1 positions after position, not for position
     * itself. For example, position 10 with preLoadCount 4 checks 11, 12 and 13. Rows without a
     * post, and positions past the end, are skipped but still use up a slot, so the list can be
     * shorter. A preLoadCount of 1 or less gives an empty list.
     */
    public List<String> getPreLoadUrls(int position, int preLoadCount) {
        final List<String> preloadUrls = new ArrayList<>();
        for (int i = 1; i < preLoadCount; i++) {
            final Post post = getPost(position + i);
            if (post != null) {
                preloadUrls.add(post.getCover());
            }
        }
        return preloadUrls;
    }

    /**
     * Only String payloads are compared, using equals. RecyclerView can merge several
     * notifications into one list, so a single matching entry is enough.
     */
    private boolean containsPayLoad(@NonNull List<Object> payloads, String payload) {
        for (Object object : payloads) {
            if (object instanceof String) {
                if (object.equals(payload)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every PostView this adapter has created, kept until clear(). Entries are never removed one
     * at a time.
     */
    private List<PostView> mPostViewList = new ArrayList<>();

    // Cell height and image margins depend on the cell's row and column in the three-column grid.
    private void calculatePostImageLayout(AdapterData.AdapterItem adapterItem, PostImageViewHolder viewHolder) {
        // Height changes are turned into pixels at once, while marginTop and marginLeft stay in dp
        // until setMargins below. Recommend-list cells (header id -1) grow in the first and last
        // rows, with a 16 dp top margin on the first row, and shrink by 8 dp in middle rows. Cells
        // in other lists shrink by 16 dp with no top margin on the first row, and by 8 dp with an
        // 8 dp top margin elsewhere.
        boolean isFirstRow;
        boolean isLastRow;
        int spanCount = getSpanCount();
        // spanIndex and row use a literal 3, which matches getSpanCount(). For example,
        // sub-position 4 is row 1, column 1.
        final int spanIndex = adapterItem.mSubPosition % 3;
        final int row = adapterItem.mSubPosition / 3;
        // Each cell is a third of the screen width and starts square. A 1080 px wide screen gives
        // 360 by 360 before the row adjustments.
        int screenWidth = CommunityUtils.getScreenSize()[0];
        int itemWidth = screenWidth / 3;
        int viewHeight = CommunityUtils.getScreenSize()[0] / 3;
        isFirstRow = row == 0;
        // The last row comes from the size of the group list that mData holds under this item's
        // key. A group of 7 cells has last row (7 - 1) / 3 = 2, which holds only sub-position 6. A
        // group of one to three cells is both first and last.
        isLastRow = row == (mData.get(adapterItem.mKey).size() - 1) / spanCount;
        final int SPACING = 8;
        final int HEADER_BORDER_RADIUS = 16;
        final int MIDDLE_BORDER_RADIUS = 4;
        int marginTop = MIDDLE_BORDER_RADIUS;
        int marginLeft = SPACING;
        boolean isRecommendList = adapterItem.mHeaderId == -1;
        if (isRecommendList) {
            // A recommend list with a single row gains 16 dp of height and gets a 16 dp top
            // margin.
            if (isFirstRow && isLastRow) {
                viewHeight += FrameworksSystemUtils.dp2px(SPACING * 2);
                marginTop = HEADER_BORDER_RADIUS;
            }
            else if (isFirstRow) {
                viewHeight += FrameworksSystemUtils.dp2px(MIDDLE_BORDER_RADIUS);
                marginTop = HEADER_BORDER_RADIUS;
            }
            else if (isLastRow) {
                viewHeight += FrameworksSystemUtils.dp2px(MIDDLE_BORDER_RADIUS);
            } else {
                // A middle row of a recommend list shrinks by 8 dp and keeps the default 4 dp top
                // margin. For example, if dp2px(8) is 24, a 360 px cell becomes 336 px tall.
                viewHeight -= FrameworksSystemUtils.dp2px(SPACING);
            }
        } else {
            if (isFirstRow) {
                viewHeight -= FrameworksSystemUtils.dp2px(SPACING * 2);
                marginTop = 0;
            } else {
                viewHeight -= FrameworksSystemUtils.dp2px(SPACING);
                marginTop = SPACING;
            }
        }

        // Column margins: the left column gets 16 dp, the middle column keeps the 8 dp default,
        // and the right column gets none.
        switch (spanIndex) {
            case 0: {
                marginLeft = SPACING * 2;
                break;
            }
            case 1: {
                break;
            }
            default: {
                marginLeft = 0;
                break;
            }
        }

        // The outer background takes the full cell size. The inner image is a square of a third of
        // the screen minus 16 dp, offset by the margins. For example, on a 1080 px screen where
        // dp2px(16) is 48, the image is 312 px square.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, viewHeight);
        viewHolder.mPostImageView.mLlBackground.setLayoutParams(layoutParams);
        final int imageSize = CommunityUtils.getScreenSize()[0] / 3 - FrameworksSystemUtils.dp2px(SPACING * 2);
        LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
        newLayoutParams.setMargins(FrameworksSystemUtils.dp2px(marginLeft), FrameworksSystemUtils.dp2px(marginTop), 0, 0);
        viewHolder.mPostImageView.mFlBackground.setLayoutParams(newLayoutParams);
    }

    /**
     * Builds the text "author, badge placeholder, reply, target, badge placeholder", with each
     * name clickable and opening that user's home page tagged COMMENT_PAGE. The span offsets
     * repeat the order in which the string is built, so the appends and the offsets must change
     * together. Example: author userA with a KOL badge, a reply word of length r, and target userB
     * with no badge give a name span 0 to 5, a badge 5 to 6, the reply word from 7, and a target
     * span from 8 + r to 13 + r.
     */
    private SpannableString getCommentSpan(Comment comment) {
        View.OnClickListener usernameClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHomeActivity.launch(mContext, comment.getUser().getUserId(),
                        comment.getUser().getUsername(), "COMMENT_PAGE");
            }
        };
        View.OnClickListener toUsernameClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A comment without a target user has no target text, so this listener is never
                // attached in that case. The null check guards the launch anyway.
                if (comment.getToUser() != null) {
                    UserHomeActivity.launch(mContext, comment.getToUser().getUserId(),
                            comment.getToUser().getUsername(), "COMMENT_PAGE");
                }
            }
        };
        final boolean isKol = CommunityUtils.isUserKol(comment.getUser());
        final boolean isOfficial = comment.getUser().isOfficial();
        // The target's badge flags are false when the comment has no target user, so no
        // placeholder or badge is added for it.
        final boolean toUsernameIsKol = comment.getToUser() != null && CommunityUtils.isUserKol(comment.getToUser());
        final boolean toUsernameIsOfficial = comment.getToUser() != null && comment.getToUser().isOfficial();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(comment.getUser().getUsername());
        // "_" reserves one character that is later covered by the badge image span
        if (isKol || isOfficial) {
            stringBuilder.append("_");
        }
        if (comment.getToUser() != null) {
            stringBuilder.append(" ");
            stringBuilder.append(FrameworksStringUtils.getInstance().getString(R.string.reply));
            stringBuilder.append(" ");
            stringBuilder.append(comment.getToUser().getUsername());
            if (toUsernameIsKol || toUsernameIsOfficial) {
                stringBuilder.append("_");
            }
        }
        final SpannableString spannableString = new SpannableString(stringBuilder.toString());
        final String reply = FrameworksStringUtils.getInstance().getString(R.string.reply);
        final int usernameLength = comment.getUser().getUsername().length();
        spannableString.setSpan(new TextClickableSpan(usernameClickListener, mContext.getResources().getColor(R.color.username_text_dark)), 0, usernameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // usernameAppendIndex ends up just past the author's name and, when there is one, the
        // author's badge placeholder.
        int usernameAppendIndex = usernameLength;
        if (isKol || isOfficial) {
            ++usernameAppendIndex;
            spannableString.setSpan(isKol ? mKolSpan : mOfficialSpan, usernameLength, usernameAppendIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (comment.getToUser() != null) {
            // The +1 skips the space appended before the reply word, and the next +1 skips the
            // space after it.
            final int replyStartIndex = 1 + usernameAppendIndex;
            final int replyEndIndex = replyStartIndex + reply.length();
            spannableString.setSpan(null, replyStartIndex, replyEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            final int toUsernameStartIndex = 1 + replyEndIndex;
            final int toUsernameLength = comment.getToUser().getUsername().length();
            final int toUsernameEndIndex = toUsernameStartIndex + toUsernameLength;
            spannableString.setSpan(new TextClickableSpan(toUsernameClickListener, mContext.getResources().getColor(R.color.username_text_dark)), toUsernameStartIndex, toUsernameEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            if (toUsernameIsKol || toUsernameIsOfficial) {
                // The target's badge covers the single placeholder character appended right after
                // the target's name.
                spannableString.setSpan(toUsernameIsKol ? mKolSpan : mOfficialSpan, toUsernameEndIndex, toUsernameEndIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Stops each recorded PostView's download, unregisters it and removes the shared badge spans
     * from it, then forgets them all. PostViews created after this call are recorded again.
     */
    public void clear() {
        for (PostView postView : mPostViewList) {
            if (postView != null) {
                postView.stopDownload();
                postView.unregister();
                postView.clearSpans();
                sLogger.i("ldh unregister");
            }
        }
        mPostViewList.clear();
    }

    /**
     * Handles the reply to a getPost request started by onCommunityPostUpdateEvent or
     * onCommunityUserUpdateEvent. On success, the fresh post's like state and count, comment count
     * and list, visibility, user and accessory are copied into every matching Post in the rows.
     * This keeps the objects the rows already hold. Post, image and feed rows are then redrawn by
     * payload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityPostBeanEvent(CommunityPostBeanEvent event) {
        if (mGetPostEventIdList.contains(event.getEventId())) {
            mGetPostEventIdList.remove(Integer.valueOf(event.getEventId()));
            // A non-zero error code only removes the id, and the rows keep their old data.
            if (event.getErrorCode() == 0) {
                for (int i = getItemCount() - 1; i >= 0; i--) {
                    final Post post = getPost(i);
                    final Post postEvent = event.getPostBean().getPost();
                    // Posts are matched by id with equals, so one reply updates every row that
                    // shows the same post, such as its post row and its image cell.
                    if (post != null && post.getId().equals(event.getPostBean().getPost().getId())) {
                        post.setLiking(postEvent.isLiking());
                        post.setLikeCount(postEvent.getLikeCount());
                        post.setCommentCount(postEvent.getCommentCount());
                        post.setComments(postEvent.getComments());
                        post.setPublic(postEvent.isPublic());
                        post.setUser(postEvent.getUser());
                        post.setAccessory(postEvent.getAccessory());
                    }
                }
                notifyDataSetChangedWithPayload(PAYLOAD_POST);
                notifyDataSetChangedWithPayload(PAYLOAD_POST_IMAGE);
                notifyDataSetChangedWithPayload(PAYLOAD_FEED);
            }
        }
    }

    /**
     * Handles the reply to a getUserInfo request from onCommunityUserUpdateEvent. It replaces the
     * UserHomeInfoBean on every user row with the same mUserId, then redraws only user rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetUserInfoEvent(CommunityGetUserInfoEvent event) {
        if (mGetUserInfoEventIdList.contains(event.getEventId())) {
            mGetUserInfoEventIdList.remove(Integer.valueOf(event.getEventId()));
            if (event.getErrorCode() == 0) {
                for (int i = getItemCount() - 1; i >= 0; i--) {
                    final UserHomeInfoBean userHomeInfoBean = getUserHomeInfoBean(i);
                    final UserHomeInfoBean userHomeInfoBeanEvent = event.getUserHomeInfoBean();
                    if (userHomeInfoBean != null && userHomeInfoBean.mUserId == userHomeInfoBeanEvent.mUserId) {
                        UserData.UserInfo info = (UserData.UserInfo) mData.getItem(i).mContent;
                        info.setUserHomeInfoBean(userHomeInfoBeanEvent);
                    }
                }
                notifyDataSetChangedWithPayload(PAYLOAD_USER);
            }
        }
    }

    /**
     * Starts a getPost request for each row that shows the updated post. Each request gets a new
     * event id from the application, recorded so that onCommunityPostBeanEvent accepts its reply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityPostUpdateEvent(CommunityPostUpdateEvent event) {
        if (event.getErrorCode() == 0) {
            for (int i = getItemCount() - 1; i >= 0; i--) {
                final Post post = getPost(i);
                if (post != null && post.getId().equals(event.getPostId())) {
                    final int eventId = FrameworksApplication.getInstance().getEventId();
                    mGetPostEventIdList.add(eventId);
                    CommunityController.getInstance().getPost(eventId, post.getId(), true, false);
                }
            }
        }
    }

    /**
     * postId may hold several ids separated by commas. Scanning from the last position down means
     * removing row i never shifts a row still to be checked. Each removal fires onItemDeleted
     * once, and the inner break stops comparing once that row is removed. A full refresh with
     * callbacks follows even when nothing matched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityPostDeleteEvent(CommunityPostDeleteEvent event) {
        if (event.getErrorCode() == 0) {
            final String[] postIdStrings = event.getPostId().split(",");
            for (int i = getItemCount() - 1; i >= 0; i--) {
                final Post post = getPost(i);
                if (post != null) {
                    for (String postIdString : postIdStrings) {
                        if (post.getId().equals(postIdString)) {
                            mData.removeItem(i);
                            if (mBaseCommunityAdapterListener != null) {
                                mBaseCommunityAdapterListener.onItemDeleted();
                            }
                            break;
                        }
                    }
                }
            }
            notifyDataSetChangedWithCallback();
        }
    }

    /**
     * Removes at most one row, the highest-positioned comment with the deleted id, then refreshes
     * all rows with callbacks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityCommentDeleteEvent(CommunityCommentDeleteEvent event) {
        if (event.getErrorCode() == 0) {
            final int commentIdEvent = event.getCommentId();
            for (int i = getItemCount() - 1; i >= 0; i--) {
                final Comment comment = getComment(i);
                if (comment != null && comment.getId() == commentIdEvent) {
                    mData.removeItem(i);
                    if (mBaseCommunityAdapterListener != null) {
                        mBaseCommunityAdapterListener.onItemDeleted();
                    }
                    break;
                }
            }
            notifyDataSetChangedWithCallback();
            return;
        }
    }

    /**
     * For a changed user, requests fresh data for the rows that show them: the post when they are
     * its author, the user info for user rows, and the user for notification rows. Each request
     * gets a new event id, stored in the list that its reply handler checks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityUserUpdateEvent(CommunityUserUpdateEvent event) {
        if (event.getErrorCode() == 0) {
            for (int i = getItemCount() - 1; i >= 0; i--) {
                final Post post = getPost(i);
                if (post != null && post.getUser() != null && post.getUser().getUserId() == event.getUserId()) {
                    final int eventId = FrameworksApplication.getInstance().getEventId();
                    mGetPostEventIdList.add(eventId);
                    CommunityController.getInstance().getPost(eventId, post.getId(), true, false);
                }
                final UserHomeInfoBean userHomeInfoBean = getUserHomeInfoBean(i);
                if (userHomeInfoBean != null && userHomeInfoBean.mUserId == event.getUserId()) {
                    final int eventId = FrameworksApplication.getInstance().getEventId();
                    mGetUserInfoEventIdList.add(eventId);
                    CommunityController.getInstance().getUserInfo(eventId, userHomeInfoBean.mUserId, true, false);
                }
                final Notification notification = getNotification(i);
                if (notification != null && notification.getUser() != null && notification.getUser().getUserId() == event.getUserId()) {
                    final int eventId = FrameworksApplication.getInstance().getEventId();
                    mGetUserEventIdList.add(eventId);
                    CommunityController.getInstance().getUser(eventId, notification.getUser().getUserId());
                    return;
                }
            }
        }
        return;
    }

    /**
     * Handles the reply to a getUser request. It copies the name, avatar and follow state of the
     * fetched user into the User of each notification with that id, changing those objects in
     * place, then redraws notification rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetUserEvent(CommunityGetUserEvent event) {
        if (mGetUserEventIdList.contains(event.getEventId())) {
            mGetUserEventIdList.remove(Integer.valueOf(event.getEventId()));
            if (event.getErrorCode() == 0) {
                for (int i = getItemCount() - 1; i >= 0; i--) {
                    final Notification notification = getNotification(i);
                    final User user = event.getUser();
                    if (notification != null && notification.getUser() != null && notification.getUser().getUserId() == user.getUserId()) {
                        notification.getUser().setUserId(user.getUserId());
                        notification.getUser().setUsername(user.getUsername());
                        notification.getUser().setAvatarUrl(user.getAvatarUrl());
                        notification.getUser().setFollowState(user.getFollowState());
                    }
                }
                notifyDataSetChangedWithPayload(PAYLOAD_NOTIFICATION);
            }
        }
    }

    /**
     * Each setter replaces the stored listener. Passing null turns that callback off, because
     * every place that uses a listener checks for null first.
     */
    public void setBaseCommunityAdapterListener(IBaseCommunityAdapterListener baseCommunityAdapterListener) {
        mBaseCommunityAdapterListener = baseCommunityAdapterListener;
    }

    public void setOnClickPostViewListener(IOnClickPostViewListener onClickPostViewListener) {
        mOnClickPostViewListener = onClickPostViewListener;
    }

    public void setOnClickBannerListener(IOnClickBannerListener onClickBannerListener) {
        mOnClickBannerListener = onClickBannerListener;
    }

    public void setOnClickPostImageViewListener(IOnClickPostImageViewListener onClickPostImageViewListener) {
        mOnClickPostImageViewListener = onClickPostImageViewListener;
    }

    public void setOnClickGroupTitleExtraBtnListener(IOnClickGroupTitleExtraBtnListener onClickGroupTitleExtraBtnListener) {
        mOnClickGroupTitleExtraBtnListener = onClickGroupTitleExtraBtnListener;
    }

    public void setOnClickEmptySyncListener(IOnClickEmptySyncViewListener onClickEmptySyncListener) {
        mOnClickEmptySyncViewListener = onClickEmptySyncListener;
    }

    public void setOnClickTipViewListener(IOnClickTipViewListener onClickTipViewListener) {
        this.mOnClickTipViewListener = onClickTipViewListener;
    }

    public void setOnClickCommentViewListener(IOnClickCommentViewListener onClickCommentViewListener) {
        this.mOnClickCommentViewListener = onClickCommentViewListener;
    }

    public void setOnClickFollowViewListener(IOnClickFollowViewListener onClickFollowViewListener) {
        mOnClickFollowViewListener = onClickFollowViewListener;
    }

    public void setOnClickEmptyViewExtraListener(IOnClickEmptyViewExtraListener onClickEmptyViewExtraListener) {
        mOnClickEmptyViewExtraListener = onClickEmptyViewExtraListener;
    }

    public void setOnClickContentPublishListener(IOnClickContentPublishedListener onClickContentPublishedListener) {
        mOnClickContentPublishedListener = onClickContentPublishedListener;
    }
}
