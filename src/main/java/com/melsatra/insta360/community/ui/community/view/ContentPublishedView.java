/*
 * A list row that shows one published post. setPost loads the cover as a round thumbnail, picks
 * the title for the current language, formats the timestamp and shows a type badge. It then makes
 * the whole row open the post's share link. The Context kept at construction must be a
 * FrameworksActivity, because the click handler casts it. Each badge branch sets visibility,
 * background, text and icon together or hides the badge, so a reused row keeps nothing of an
 * earlier post's badge.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

public class ContentPublishedView extends RelativeLayout {

    private static final Logger sLogger = Logger.getLogger(ContentPublishedView.class);

    private Context mContext;
    ImageView mIvPreview;
    TextView mTvTitle;
    TextView mTvTime;
    TextView mTvType;

    public ContentPublishedView(Context context) {
        super(context);
        initView(context);
    }

    public ContentPublishedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        initView(context);
    }

    public ContentPublishedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_community_content_published, this);

        mIvPreview = (ImageView) findViewById(R.id.content_published_preview_view);
        mTvType = (TextView) findViewById(R.id.content_published_type);
        mTvTime = (TextView) findViewById(R.id.content_published_time);
        mTvTitle = (TextView) findViewById(R.id.content_published_title);
    }

    public void setPost(final Post post) {
        // Glide shows the placeholder while the cover loads, and the CircleCrop transform crops
        // the image to a circle.
        Glide.with(mContext).load(post.getCover())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.airlogo_white_en))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(mIvPreview);
        // getTitle is shown only for Simplified Chinese. Every other language gets getTitle_en.
        if (LanguageManager.getInstance().getCurrentLanguage().equals(Language.SIMPLIFIED_CHINESE)) {
            mTvTitle.setText(post.getTitle());
        } else {
            mTvTitle.setText(post.getTitle_en());
        }

        mTvTime.setText(FrameworksSystemUtils.getDefaultTimeFormat(post.getTimestamp()));

        // Type 5 shows a grey badge with the photo count beside an icon. Type 2 shows only a video
        // icon on a transparent background with empty text. Any other type hides the badge.
        switch (post.getType()) {
            case 5:
                mTvType.setVisibility(VISIBLE);
                mTvType.setBackgroundResource(R.drawable.rectangle_grey);
                mTvType.setText(String.valueOf(post.getPhotoCount()));
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.activity_ic_typetogether);
                // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
                // are set to its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTvType.setCompoundDrawables(drawable, null, null, null);
                break;
            case 2:
                mTvType.setVisibility(VISIBLE);
                mTvType.setBackgroundResource(R.color.transparent);
                // Cleared so a reused row does not keep a photo count left by a type 5 post.
                mTvType.setText("");
                Drawable drawable2 = mContext.getResources().getDrawable(R.drawable.ic_video);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                mTvType.setCompoundDrawables(drawable2, null, null, null);
                break;
            default:
                mTvType.setVisibility(GONE);
                break;
        }

        // Each setPost call replaces the listener, so a click opens the post bound last. The title
        // passed with the link is getTitle whatever the language.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Community.getInstance().getCommunityDependency().openWebLink((FrameworksActivity) mContext, post.getTitle(), post.getShareUrl());
            }
        });
    }
}
