/*
 * Caches the six child views of a comment row once, when the holder is created, so binding code
 * reuses them. The reply label's text is filled here, not at bind time.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    public ImageView mIvAvatar;
    public TextView mTvTimeStamp;
    public TextView mTvContent;
    public TextView mTvTitle;
    public ImageView mIvMore;
    public TextView mTvReply;

    public CommentViewHolder(View itemView) {
        super(itemView);
        mIvAvatar = itemView.findViewById(R.id.community_comment_view_avatar);
        mTvTimeStamp = itemView.findViewById(R.id.community_comment_view_timestamp);
        mTvContent = itemView.findViewById(R.id.community_comment_view_content);
        mTvTitle = itemView.findViewById(R.id.community_comment_view_title);
        mIvMore = itemView.findViewById(R.id.community_comment_view_more);
        mTvReply = itemView.findViewById(R.id.community_comment_view_reply);

        // Set once per holder, so recycled rows keep this text. The string comes from the shared
        // string helper rather than from the layout.
        mTvReply.setText(FrameworksStringUtils.getInstance().getString(R.string.reply));
    }
}
