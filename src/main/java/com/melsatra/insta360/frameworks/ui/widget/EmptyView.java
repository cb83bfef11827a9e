/*
 * Shows a status panel for a RecyclerView with one of three child areas visible: an empty message,
 * an error message or a loading indicator. Each constructor inflates the layout into this view,
 * fills both message texts from FrameworksStringUtils, looks up the child views and starts in
 * EMPTY. setStatus then switches visibility so only the chosen area shows. Callers can replace the
 * error text, change the height and attach a click handler to the error area.
 */
package com.melsatra.insta360.frameworks.ui.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

/**
 * Recycler View 空列表/加载中/错误 等状态显示
 */

public class EmptyView extends RelativeLayout {

    public LinearLayout mLoadingLayout;

    public LinearLayout mEmptyView;

    public Button mBottomBtn;

    public LinearLayout mErrorView;

    public TextView mTvError;
    public TextView mTvNormal;

    /**
     * Last status passed to setStatus; EMPTY right after construction.
     */
    public Status mStatus;

    public enum Status {
        EMPTY, ERROR, LOADING
    }

    public EmptyView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public EmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmptyView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated views as children, which lets the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.recyclerview_item_empty, this);

        TextView textView_normal = (TextView) findViewById(R.id.empty_normal_tv);
        // This is the same view later stored in mTvNormal, so its text is set before the fields
        // are assigned.
        textView_normal.setText(FrameworksStringUtils.getInstance().getString(R.string.nothing_hear));

        TextView textView_error = (TextView) findViewById(R.id.empty_error_tv);
        textView_error.setText(FrameworksStringUtils.getInstance().getString(R.string.daily_recommend_error));

        // RecyclerView.LayoutParams let this view be used directly as a list item: full width,
        // with height wrapping its content until setHeight changes it.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mLoadingLayout = (LinearLayout) findViewById(R.id.empty_loading);
        mErrorView = (LinearLayout) findViewById(R.id.empty_error);
        mBottomBtn = (Button) findViewById(R.id.empty_extra_btn_bottom);
        mEmptyView = (LinearLayout) findViewById(R.id.empty_normal);
        mTvError = (TextView) findViewById(R.id.empty_error_tv);
        mTvNormal = (TextView) findViewById(R.id.empty_normal_tv);
        // Runs after every field is assigned, because setStatus touches all three areas.
        setStatus(Status.EMPTY);
    }

    public void setStatus(Status status) {
        mStatus = status;
        // Each case makes one area VISIBLE and sets the other two to GONE, so the hidden areas
        // take no space.
        switch (mStatus) {
            case EMPTY:
                mEmptyView.setVisibility(View.VISIBLE);
                mErrorView.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.GONE);
                break;
            case ERROR:
                mEmptyView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.VISIBLE);
                mLoadingLayout.setVisibility(View.GONE);
                break;
            case LOADING:
                mEmptyView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Depends on the params set in initView, so getLayoutParams is not null here. Reassigning the
     * same params object triggers a new layout pass; for example, setHeight(600) makes the panel
     * 600 px tall.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    public void setErrorText(String text) {
        if (mTvError != null) {
            mTvError.setText(text);
        }
    }

    /**
     * The listener is attached to the whole error layout, so a tap anywhere in it fires. It can
     * only fire while that layout is visible, because GONE views get no touches.
     */
    public void setOnErrorClickListener(OnClickListener l) {
        mErrorView.setOnClickListener(l);
    }

}
