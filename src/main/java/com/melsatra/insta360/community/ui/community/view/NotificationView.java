/*
 * Binds one Notification to a row inflated from a notification item layout. The row shows the
 * actor's avatar, a clickable username, a KOL or official badge and a formatted timestamp.
 * Depending on the action string, it also shows either a post cover or a follow toggle. Every
 * constructor inflates and looks up the child views once. setNotification then fills them and
 * attaches click listeners that capture the notification, so the same view can be rebound. Clicks
 * open the user's home page or a single-post list, record analytics events, or ask
 * CommunityController to follow or unfollow the user.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.model.struct.Notification;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.SinglePostListActivity;
import com.melsatra.insta360.community.ui.community.listener.TextClickableSpan;
import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360.community.util.CommunityAppConstants;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class NotificationView extends RelativeLayout {

    private final static Logger sLogger = Logger.getLogger(NotificationView.class);
    /**
     * Kept from the constructor and used for inflation, resources, Glide and launches; the follow
     * handler also casts it to Activity.
     */
    private Context mContext;

    ImageView mIvCover;

    TextView mTvUserName;

    TextView mTvContent;

    FollowView mFollowView;

    ImageView mIvAvatar;

    TextView mTvTime;

    RelativeLayout mBackground;

    ImageView mIvKol;

    public NotificationView(Context context) {
        super(context);
        initView(context);
    }

    public NotificationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NotificationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    /**
     * Inflates with this as parent and attaches, so the lookups below find children inside this
     * layout; all three constructors run it before setNotification can be called.
     */
    private void initView(Context context){
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_community_notification, this);
        mIvCover = (ImageView) findViewById(R.id.notification_cover);
        mTvUserName = (TextView) findViewById(R.id.notification_username);
        mTvContent = (TextView) findViewById(R.id.notification_content);
        mFollowView = (FollowView) findViewById(R.id.notification_follow);
        mIvAvatar = (ImageView) findViewById(R.id.notification_avatar);
        mTvTime = (TextView) findViewById(R.id.notification_time);
        mBackground = (RelativeLayout) findViewById(R.id.notification_background);
        mIvKol = (ImageView) findViewById(R.id.notification_iv_kol);
    }

    /**
     * Expects a notification with a non-null user and action, because getUser() is dereferenced
     * directly and switching on a null String throws NullPointerException. Every listener captures
     * this notification, replacing the one from an earlier call on a recycled view.
     */
    public void setNotification(Notification notification){
        CommunityUtils.setAvatar(mContext, notification.getUser().getAvatarUrl(),mIvAvatar,32);
        SpannableString spannableString = new SpannableString(notification.getUser().getUsername());
        TextClickableSpan clickableSpan = new TextClickableSpan(new OnClickListener() {
            @Override
            public void onClick(View widget) {
                UserHomeActivity.launch(mContext, notification.getUser().getUserId(), notification.getUser().getUsername(), "Notification");
            }
        }, mContext.getResources().getColor(R.color.community_black_dark));
        spannableString.setSpan(clickableSpan, 0, spannableString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvUserName.setText(spannableString);

        // Same target as the span and the avatar below, so a tap anywhere on the TextView also
        // opens the user's home page with source "Notification".
        mTvUserName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHomeActivity.launch(mContext, notification.getUser().getUserId(), notification.getUser().getUsername(), "Notification");
            }
        });

        // KOL status wins over the official flag, so a user who is both gets the ic_v badge; GONE
        // when neither, so a reused row drops an earlier badge.
        if(CommunityUtils.isUserKol(notification.getUser())){
            mIvKol.setVisibility(VISIBLE);
            mIvKol.setImageResource(R.drawable.ic_v);
        }
        else if(notification.getUser().isOfficial()){
            mIvKol.setVisibility(VISIBLE);
            mIvKol.setImageResource(R.drawable.ic_official);
        }else {
            mIvKol.setVisibility(GONE);
        }

        mTvTime.setText(FrameworksSystemUtils.getDefaultTimeFormat(notification.getCreateTime()));
        mIvAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHomeActivity.launch(mContext, notification.getUser().getUserId(), notification.getUser().getUsername(), "Notification");
            }
        });

        // Action strings other than the four listed leave the content text, cover, follow view and
        // background listener as the previous binding set them.
        switch (notification.getAction()){
            case "like_post":{
                mTvContent.setText(FrameworksStringUtils.getInstance().getString(R.string.community_notification_like));
                mFollowView.setVisibility(GONE);
                mIvCover.setVisibility(VISIBLE);
                // The placeholder colour fills the cover until Glide finishes, and dontAnimate
                // disables the load animation.
                Glide.with(mContext).load(notification.getPostCover()).apply(new RequestOptions().placeholder(R.color.spiner_press_color).dontAnimate()).into(mIvCover);
                mBackground.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommunityUmengAnalytics.Notification_Click(notification.getAction());
                        SinglePostListActivity.launch(mContext, notification.getPostId(), false, true, "notification");
                    }
                });
            }
            break;
            case "follow_user":{
                mTvContent.setText(FrameworksStringUtils.getInstance().getString(R.string.community_notification_follow));
                mFollowView.setVisibility(VISIBLE);
                // Shows the follow state as it was at bind time; the click handler below rereads
                // getFollowState() when tapped to choose between follow and unfollow.
                mFollowView.setState(notification.getUser().getFollowState());
                mIvCover.setVisibility(GONE);
                mFollowView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(notification.getUser() != null){
                            // FOLLOWING and FOLLOW_EACH_OTHER lead to unFollow, while NO_FOLLOW
                            // and FOLLOWED lead to doFollow; any other state does nothing. The
                            // request is sent only when checkLogin passes, but the analytics event
                            // is recorded either way, and the follow view's state is not changed
                            // here.
                            switch (notification.getUser().getFollowState()){
                                case CommunityAppConstants.FollowState.FOLLOWING:
                                case CommunityAppConstants.FollowState.FOLLOW_EACH_OTHER:{
                                    // The cast requires the view to have been created with an
                                    // Activity context, otherwise the tap throws
                                    // ClassCastException.
                                    if(CommunityUtils.checkLogin((Activity) mContext)){
                                        CommunityController.getInstance().unFollow(FrameworksApplication.getInstance().getEventId(), notification.getUser().getUserId());
                                    }
                                    CommunityUmengAnalytics.Notification_Unfollow();
                                }
                                break;
                                case CommunityAppConstants.FollowState.NO_FOLLOW:
                                case CommunityAppConstants.FollowState.FOLLOWED:{
                                    if(CommunityUtils.checkLogin((Activity) mContext)) {
                                        CommunityController.getInstance().doFollow(FrameworksApplication.getInstance().getEventId(), notification.getUser().getUserId());
                                    }
                                    CommunityUmengAnalytics.Notification_Follow();
                                }
                                break;
                            }
                        }
                    }
                });
                // For a follow notification, tapping the row opens the follower's home page rather
                // than a post.
                mBackground.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommunityUmengAnalytics.Notification_Click(notification.getAction());
                        UserHomeActivity.launch(mContext, notification.getUser().getUserId(), notification.getUser().getUsername(), "Notification");
                    }
                });
            }
            break;
            case "comment_post":
            case "comment_response":{
                // Comment notifications show the comment text itself instead of a fixed string,
                // then reuse the same cover and post link as like_post.
                mTvContent.setText(notification.getCommentContent());
                mFollowView.setVisibility(GONE);
                mIvCover.setVisibility(VISIBLE);
                Glide.with(mContext).load(notification.getPostCover()).apply(new RequestOptions().placeholder(R.color.spiner_press_color).dontAnimate()).into(mIvCover);
                mBackground.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommunityUmengAnalytics.Notification_Click(notification.getAction());
                        SinglePostListActivity.launch(mContext, notification.getPostId(), false, true, "notification");
                    }
                });
            }
            break;
        }
    }

}
