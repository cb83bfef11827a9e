/*
 * Shows a post's cover thumbnail in a grid cell with overlays: a lock for private posts, a media
 * type badge, hot or editor-choice marks and a selection circle. setMode, setSelectMode and
 * setSelected only store values, and setPost is the one call that redraws. Those setters must
 * therefore run before setPost, or setPost must be called again, for their values to appear.
 * Clicks and long clicks on the cover are forwarded to an optional IOnPostImageViewListener.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.bumptech.glide.Glide;

public class PostImageView extends LinearLayout {

    public ImageView mIvCover;

    public ImageView mIvSelect;

    public ImageView mIvMediaType;

    public ImageView mIvLock;

    public LinearLayout mLlBackground;

    public FrameLayout mFlBackground;

    public ImageView mIvHot;

    public ImageView mIvEditor;

    /**
     * Null until setPost; updateGeneral dereferences it, so no drawing happens before a post is
     * set.
     */
    private Post mPost;

    private SelectMode mSelectMode;

    private Mode mMode;

    private boolean mIsSelected;

    private IOnPostImageViewListener mOnPostImageViewListener;

    public PostImageView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public PostImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PostImageView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        mIsSelected = false;
        LayoutInflater.from(context).inflate(R.layout.recyclerview_item_community_post_image_view, this);

        mIvMediaType = findViewById(R.id.community_post_image_view_iv_media_type);
        mFlBackground = findViewById(R.id.community_post_image_view_fl);
        mIvSelect = findViewById(R.id.community_post_image_view_iv_select);
        mIvCover = findViewById(R.id.community_post_image_view_iv_cover);
        mIvLock = findViewById(R.id.community_post_image_view_iv_lock);
        mLlBackground = findViewById(R.id.community_post_image_view_ll);
        mIvHot = findViewById(R.id.community_post_image_hot);
        mIvEditor = findViewById(R.id.community_post_image_editor_choice);

        // Defaults give no selection circle and no User-mode overlays (lock, hot, editor) until a
        // caller changes them.
        setSelectMode(SelectMode.NORMAL);
        setMode(Mode.Other);

        mIvCover.setOnClickListener(view -> {
            if(mOnPostImageViewListener != null) {
                mOnPostImageViewListener.onClick(view);
            }
        });

        // Returns false when no listener is set, so the long click is not consumed and falls
        // through to normal handling.
        mIvCover.setOnLongClickListener(view -> {
            if(mOnPostImageViewListener != null) {
                return mOnPostImageViewListener.onLongClick(view);
            }
            return false;
        });
    }

    public void setPost(Post entity){
        mPost = entity;
        updateUI();
    }

    public void setSelectMode(SelectMode selectMode){
        mSelectMode = selectMode;
    }

    /**
     * Overrides View.setSelected without calling super, so the View's own selected and drawable
     * state stay unchanged. The flag is only read by updateSelect on the next setPost.
     */
    @Override
    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }

    public void setMode(Mode mode){
        mMode = mode;
    }

    private void updateUI(){
        updateGeneral();
        updateSelect();
    }

    private void updateGeneral(){
        Glide.with(getContext()).load(mPost.getCover()).into(mIvCover);

        if(mMode == Mode.User){
            // The lock is hidden when the post has a user and is not a private post of the current
            // user. For example, your own post with isPublic false shows the lock, another user's
            // private post hides it, and a post with no user shows it.
            if(mPost.getUser() != null && !(CommunityUtils.isMySelf(mPost.getUser().getUserId()) && !mPost.isPublic())){
                mIvLock.setVisibility(View.GONE);
            }else{
                mIvLock.setVisibility(View.VISIBLE);
            }
        }else{
            mIvLock.setVisibility(View.GONE);
        }

        // type 3 posts show no media type badge
        if (mPost.getType() == 3) {
            mIvMediaType.setVisibility(View.GONE);
        } else {
            mIvMediaType.setVisibility(View.VISIBLE);
        }
        // Types 1, 2, 4 and 5 each get their own icon; any other type except 3 keeps the badge
        // visible with whatever image it last had.
        switch (mPost.getType()) {
            case 2:
                mIvMediaType.setImageResource(R.drawable.community_ic_panovideo_n);
                break;
            case 4:
                mIvMediaType.setImageResource(R.drawable.community_ic_video_a);
                break;
            case 1:
                mIvMediaType.setImageResource(R.drawable.community_ic_360photo_n);
                break;
            case 5:
                mIvMediaType.setImageResource(R.drawable.community_ic_albums_n);
                break;
        }

        if (mMode == Mode.User) {
            // The editor badge takes precedence, so a post with both a badge and the popular flag
            // shows only the editor mark.
            if (mPost.isHasBadge()) {
                mIvEditor.setVisibility(VISIBLE);
                mIvHot.setVisibility(GONE);
            } else {
                if (mPost.isPopular_flag()) {
                    mIvHot.setVisibility(VISIBLE);
                    mIvEditor.setVisibility(GONE);
                } else {
                    mIvHot.setVisibility(GONE);
                    mIvEditor.setVisibility(GONE);
                }
            }
        }else{
            mIvHot.setVisibility(GONE);
            mIvEditor.setVisibility(GONE);
        }
    }

    private void updateSelect(){
        switch (mSelectMode){
            case  NORMAL:{
                mIvSelect.setVisibility(View.GONE);
            }
            break;
            case SELECT:{
                mIvSelect.setVisibility(View.VISIBLE);
            }
            break;
        }
        // The selected look is applied even in NORMAL mode, where the circle itself is hidden.
        if(mIsSelected){
            mIvSelect.setImageResource(R.drawable.community_ic_following_n);
            mIvSelect.setBackgroundResource(R.drawable.circle_selected_button);
        }else{
            // A transparent colour as the image removes the check mark while the unselected circle
            // background stays.
            mIvSelect.setImageResource(R.color.transparent);
            mIvSelect.setBackgroundResource(R.drawable.circle_select_button);
        }
    }

    public void setOnPostImageViewListener(IOnPostImageViewListener onPostImageViewListener){
        mOnPostImageViewListener = onPostImageViewListener;
    }

    public interface IOnPostImageViewListener{
        void onClick(View view);
        boolean onLongClick(View view);
    }

    public enum Mode{
        User,
        Other
    }

    public enum  SelectMode{
        NORMAL,
        SELECT,
    }
}
