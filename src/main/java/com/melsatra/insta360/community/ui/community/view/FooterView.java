/*
 * A list footer that shows a single status line after a RecyclerView's items. setStatus stores one
 * of four statuses and rewrites the text at once, and getStatus returns the stored one. The status
 * starts as LOADING, but the text reads "nothing more" until setStatus or updateUI is first
 * called, because initView sets that text and never calls updateUI.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class FooterView extends LinearLayout {

    private Context mContext;

    /**
     * The initial status, which is not reflected in the text until updateUI runs.
     */
    private Status mStatus = Status.LOADING;

    public enum Status {
        LOADING,//加载中...
        NO_MORE,//没有更多内容了
        ERROR,//加载失败
        EMPTY;//无内容
    }

    public TextView mTvFooter;

    public FooterView(Context context) {
        super(context);
        initView(context);
    }

    public FooterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_community_footer, this);
        ((TextView) findViewById(R.id.community_footer)).setText(FrameworksStringUtils.getInstance().getString(R.string.daily_recommend_nothing_more));
        // RecyclerView.LayoutParams with full width and wrapped height, so the view can be used as
        // a RecyclerView item.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The same TextView that was given its initial text just above.
        mTvFooter = (TextView) findViewById(R.id.community_footer);
    }

    public void setFooterBackgroundColor(int color) {
        mTvFooter.setBackgroundColor(color);
    }

    public void setStatus(Status status) {
        mStatus = status;
        updateUI();
    }

    public Status getStatus() {
        return mStatus;
    }

    /**
     * Public so the owner can redraw the text for the current status without changing it.
     */
    public void updateUI() {
        switch (mStatus) {
            case LOADING:
                mTvFooter.setText(FrameworksStringUtils.getInstance().getString(R.string.loading));
                break;
            case NO_MORE:
                mTvFooter.setText(FrameworksStringUtils.getInstance().getString(R.string.daily_recommend_nothing_more));
                break;
            case ERROR:
                mTvFooter.setText(FrameworksStringUtils.getInstance().getString(R.string.network_error));
                break;
            case EMPTY:
                // EMPTY only clears the text. The footer itself stays visible.
                mTvFooter.setText("");
                break;
        }
    }
}
