/*
 * Horizontal row of selectable text tabs built on RecyclerView. A GridLayoutManager with one span
 * per item lays every tab out in a single row. setData installs the adapter and selects tab 0.
 * Clicks and setPosition both update mPosition, notify the IOnTabChangedListener, then rebind so
 * that each item's selected state follows mPosition. mAdapter stays null until setData runs, so
 * setPosition and notifyDataSetChanged need setData first.
 */
package com.melsatra.insta360.share.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.R;

import java.util.List;

public class ShareEditTabView extends RecyclerView {

    private Context mContext;
    private int mPosition;
    private ScrollTabViewAdapter mAdapter;
    private IOnTabChangedListener mOnItemClickListener;
    /**
     * When true and there is exactly one tab, that tab is left-aligned with padding instead of
     * centred.
     */
    private boolean mGravityLeftWhenItemOne;

    public ShareEditTabView(Context context) {
        super(context);
        initView(context);
    }

    public ShareEditTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShareEditTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // -1 means no tab is selected yet, so the setPosition(0) at the end of the first setData
        // is not skipped as a repeat.
        mPosition = -1;
    }

    public void setGravityLeftWhenItemOne(boolean gravityLeftWhenItemOne) {
        mGravityLeftWhenItemOne = gravityLeftWhenItemOne;
    }

    /**
     * Each call replaces the adapter. Set the listener beforehand to receive the initial
     * onTabChanged(0). A later setData while tab 0 is already selected produces no callback,
     * because setPosition skips unchanged positions.
     */
    public void setData(List<String> list, int layout) {
        mAdapter = new ScrollTabViewAdapter(this, layout);
        mAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View itemView, int position) {
                // Tapping the tab that is already selected does nothing and fires no callback.
                if (mPosition == position) {
                    return;
                }

                mPosition = position;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onTabChanged(mPosition);
                }

                notifyDataSetChanged();
            }
        });
        mAdapter.setData(list);
        setAdapter(mAdapter);

        int vCount = mAdapter.getItemCount();
        // GridLayoutManager rejects a span count below 1, so an empty list still gets one span.
        if (vCount == 0) {
            vCount = 1;
        }

        LinearLayoutManager layoutManager = new GridLayoutManager(mContext, vCount, LinearLayoutManager.VERTICAL, false);
        setLayoutManager(layoutManager);

        setPosition(0);
    }

    public List<String> getData() {
        if (mAdapter != null) {
            return mAdapter.getData();
        }

        // Returns null until setData has been called.
        return null;
    }

    public void setPosition(int position) {
        if (mPosition == position) {
            return;
        }

        mPosition = position;
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onTabChanged(mPosition);
        }

        notifyDataSetChanged();
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Rebuilds the layout manager on every refresh so the span count follows the current item
     * count; for example, 3 tabs give 3 columns in one row. With 0 items the previous manager is
     * kept.
     */
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();

        int vCount = mAdapter.getItemCount();
        if (vCount > 0) {
            LinearLayoutManager layoutManager = new GridLayoutManager(mContext, vCount, LinearLayoutManager.VERTICAL, false);
            setLayoutManager(layoutManager);
        }
    }

    public void setOnTabChangedListener(IOnTabChangedListener listener) {
        mOnItemClickListener = listener;
    }

    public interface IOnTabChangedListener {
        void onTabChanged(int position);
    }

    private class ScrollTabViewAdapter extends BGARecyclerViewAdapter<String> {

        public ScrollTabViewAdapter(RecyclerView recyclerView, int layoutId) {
            super(recyclerView, layoutId);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, String model) {
            TextView button = ((TextView) helper.getView(R.id.recyclerview_item_share_edit_button));
            button.setText(model);

            // The label and the bar image share the same selected state, which depends only on
            // mPosition.
            button.setSelected(mPosition == position);

            // Padding and gravity are set in both branches because item views are recycled and
            // could still carry the other branch's values.
            if (mGravityLeftWhenItemOne && getItemCount() == 1) {
                button.setPadding(FrameworksSystemUtils.dp2px(10), FrameworksSystemUtils.dp2px(10), 0, 0);
                button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                button.setPadding(0, 0, 0, 0);
                button.setGravity(Gravity.CENTER);
            }

            ((ImageView) helper.getView(R.id.recyclerview_item_share_edit_bar_img)).
                    setSelected(mPosition == position);
        }
    }
}
