/*
 * A RecyclerView adapter that lists resolution choices, draws a yellow ring behind the one
 * selected item and reports taps by position. setData copies the caller's items into an internal
 * list and setSelectedData stores the chosen item; neither calls notifyDataSetChanged, so the
 * caller must refresh after either. onBindViewHolder sets each row's title, highlight and edge
 * margins.
 */
package com.melsatra.insta360.share.ui.single;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.single.ResolutionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享分辨率列表
 */
public class ShareResolutionAdapter extends RecyclerView.Adapter {

    private final static Logger sLogger = Logger.getLogger(ShareResolutionAdapter.class);
    /**
     * Never reassigned: setData clears it and adds the caller's elements, so a later change to the
     * caller's list does not affect the rows.
     */
    private List<ResolutionItem> mResolutionList = new ArrayList<>();
    private IResolutionItemClickListener mResolutionItemClickListener; // 分辨率列表点击事件
    /**
     * Matched by reference in onBindViewHolder, so an equal but distinct ResolutionItem instance
     * is not highlighted.
     */
    private ResolutionItem mResolution;

    public void setResolutionItemClickListener(IResolutionItemClickListener listener) {
        mResolutionItemClickListener = listener;
    }

    /**
     * A null list is logged and leaves the adapter empty, so getItemCount returns 0.
     */
    public void setData(List<ResolutionItem> ResolutionList) {
        mResolutionList.clear();
        if (ResolutionList != null) {
            mResolutionList.addAll(ResolutionList);
        } else {
            sLogger.e("resolution data list is null!");
        }
    }

    public void setSelectedData(ResolutionItem resolution) {
        mResolution = resolution;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResolutionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_resolution_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ResolutionHolder samplerHolder = (ResolutionHolder) holder;
        // 点击事件
        samplerHolder.mFlContainer.setOnClickListener(view -> {
            if (mResolutionItemClickListener != null) {
                mResolutionItemClickListener.onItemClick(position);
            }
        });

        ResolutionItem resolutionItem = mResolutionList.get(position);
        // 分辨率选中状态
        if (mResolution == null || mResolution != resolutionItem) {
            samplerHolder.mIvRing.setBackground(null);
        } else {
            // Both branches set the background, so a recycled row never keeps the ring from an
            // earlier binding.
            samplerHolder.mIvRing.setBackground(FrameworksApplication.getInstance().getResources().getDrawable(R.drawable.rectangle_yellow_ring_bg));
        }
        // 分辨率列表item间距
        if (mResolutionList != null) {
            // The cast requires the container's parent to be a FrameLayout, since its layout
            // params must be FrameLayout.LayoutParams.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) samplerHolder.mFlContainer.getLayoutParams();
            // Outer edges get 24dp and inner sides 6dp, so neighbours sit 12dp apart; a one-item
            // list takes this first branch, giving 24dp left and 6dp right.
            if (position == 0) {
                params.setMargins(FrameworksSystemUtils.dp2px(24), FrameworksSystemUtils.dp2px(24), FrameworksSystemUtils.dp2px(6), FrameworksSystemUtils.dp2px(24));
            } else if (position == mResolutionList.size() - 1) {
                params.setMargins(FrameworksSystemUtils.dp2px(6), FrameworksSystemUtils.dp2px(24), FrameworksSystemUtils.dp2px(24), FrameworksSystemUtils.dp2px(24));
            } else {
                params.setMargins(FrameworksSystemUtils.dp2px(6), FrameworksSystemUtils.dp2px(24), FrameworksSystemUtils.dp2px(6), FrameworksSystemUtils.dp2px(24));
            }
        }
        samplerHolder.mTvTitle.setText(resolutionItem.getName());
    }

    @Override
    public int getItemCount() {
        return mResolutionList.size();
    }

    private class ResolutionHolder extends RecyclerView.ViewHolder {

        /**
         * Row root; it also receives the click listener and the margins.
         */
        public FrameLayout mFlContainer; // 分辨率父容器
        public ImageView mIvRing; // 选中分辨率的光环图片
        public TextView mTvTitle; // 分辨率名称

        public ResolutionHolder(View view) {
            super(view);
            mFlContainer = view.findViewById(R.id.fl_resolution_container);
            mIvRing = view.findViewById(R.id.iv_resolution_bg);
            mTvTitle = view.findViewById(R.id.tv_resolution_title);
        }
    }

    /**
     * 分辨率列表点击事件接口回调
     */
    public interface IResolutionItemClickListener {

        /**
         * The position is the adapter index at bind time, i.e. an index into the list passed to
         * setData.
         */
        void onItemClick(int position);
    }
}
