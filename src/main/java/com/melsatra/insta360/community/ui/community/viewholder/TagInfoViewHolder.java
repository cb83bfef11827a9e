/*
 * Shows a tag's cover, the avatar and nickname of its initiator, and an expandable description.
 * The expand listener records isExpanded and runs setDescription again with the stored text, so
 * the description is redrawn in the chosen state, and analytics events fire on each toggle.
 * setDescription is also the entry point for binding; it ignores empty input and keeps the last
 * text.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.ui.community.listener.TextClickableSpan;
import com.melsatra.insta360.community.ui.community.view.ExpandableTextView;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

public class TagInfoViewHolder extends RecyclerView.ViewHolder {

    public ImageView mIvAvatar;
    public TextView mTvNickName;
    public ImageView mIvTagCover;
    public RelativeLayout mRlInitiator;
    public ExpandableTextView mTvDescription;
    /**
     * Holds the last non-empty description passed to setDescription; the expand and shrink
     * callbacks rebuild the text from it.
     */
    public String mDescription = "";
    /**
     * Computed once per holder as the screen width minus 16dp of padding on each side. For
     * example, a 1080px screen at density 3 gives 1080 - 96 = 984px for the text layout.
     */
    public int mExpandableTextViewWidth = CommunityUtils.getScreenSize()[0] - FrameworksSystemUtils.dp2px(16 * 2);
    /**
     * Not reset when the holder is rebound, so a reused holder keeps its last expand state.
     */
    public boolean isExpanded = false;

    public TagInfoViewHolder(View itemView) {
        super(itemView);
        mIvAvatar = (ImageView) itemView.findViewById(R.id.tag_initiator_avatar);
        mIvTagCover = (ImageView) itemView.findViewById(R.id.tag_image);
        mTvNickName = (TextView) itemView.findViewById(R.id.tag_initiator_nickname);
        mTvDescription = (ExpandableTextView) itemView.findViewById(R.id.tag_initiator_description);
        mRlInitiator = (RelativeLayout) itemView.findViewById(R.id.tag_initiator);

        mTvDescription.setExpandListener(new ExpandableTextView.OnExpandListener() {
            @Override
            public void onExpand(ExpandableTextView view) {
                isExpanded = true;
                setDescription(mDescription);
                CommunityUmengAnalytics.Community_SearchPageClickMore();
                CommunityUmengAnalytics.Community_SearchPageDescription();
            }

            @Override
            public void onShrink(ExpandableTextView view) {
                isExpanded = false;
                setDescription(mDescription);
                CommunityUmengAnalytics.Community_SearchPageDescription();
            }
        });
    }

    public void setDescription(String descriptionTemp) {
        // Empty or null input returns early, so mDescription and the displayed text keep their
        // previous values.
        if (TextUtils.isEmpty(descriptionTemp)) {
            return;
        }
        mDescription = descriptionTemp;
        SpannableString spannableString = new SpannableString(mDescription);
        int mColor = FrameworksApplication.getInstance().getResources().getColor(R.color.black_45);
        spannableString.setSpan(new TextClickableSpan(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommunityUmengAnalytics.Community_SearchPageDescription();
                    }
                }, mColor), 0, mDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Chooses the expanded or the shrunk layout from isExpanded; the width tells the view
        // where to wrap lines.
        if (isExpanded) {
            mTvDescription.updateForRecyclerView(mDescription, mExpandableTextViewWidth, ExpandableTextView.STATE_EXPAND);
        } else {
            mTvDescription.updateForRecyclerView(mDescription, mExpandableTextViewWidth, ExpandableTextView.STATE_SHRINK);
        }
    }
}
