/*
 * Shows a horizontal strip of capture settings in a popup, where each row can be switched on or
 * off and each change is reported to the caller's listener. Rows come in two kinds. A setting
 * whose isSpecial() is true keeps its own on/off flag inside its CaptureSettingItem. The other
 * settings share a single selected index in the adapter, so at most one of them is on at a time.
 * The caller supplies rows through update and red dots through updateRedDot. Dismissing the window
 * clears the shared index but leaves the special flags as they are.
 */
package com.melsatra.insta360one2.camera.ui.view.popupwindow;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.settings.CaptureSetting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaptureSettingPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    public CaptureSettingPopupWindow(RecyclerAdapter.IOnItemClickListener onItemClickListener) {
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_capture_setting, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_capture_setting_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(onItemClickListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The adapter keeps the given list and rebinds every row. The constructor sets no list, so
     * this method is what supplies the rows.
     */
    public void update(List<CaptureSettingItem> captureSettingItemList) {
        mAdapter.update(captureSettingItemList);
    }

    public void updateRedDot(Map<CaptureSetting, Boolean> redDotMap) {
        mAdapter.setRedDotMap(redDotMap);
    }

    public void doNotDisappearWhenTouchOutside() {
        this.setOutsideTouchable(false);
        this.setFocusable(false);
        this.setTouchable(true);
    }

    /**
     * Clearing the shared index before closing means no ordinary row is highlighted the next time
     * the popup is shown. Special rows keep their state because it lives in the items, not in the
     * adapter.
     */
    @Override
    public void dismiss() {
        mAdapter.mPosition = -1;
        mAdapter.notifyDataSetChanged();
        super.dismiss();
    }

    /**
     * Holds one row's data. The two image resources are shown for the on and off states.
     * mIsSpecialItemSelected is read and flipped only for settings whose isSpecial() is true.
     */
    public static class CaptureSettingItem {

        public CaptureSettingItem(int imageSelectedResId, int imageUnselectedResId, CaptureSetting captureSetting, boolean isSpecialSelected, String text) {
            mImageSelectedResId = imageSelectedResId;
            mImageUnselectedResId = imageUnselectedResId;
            mCaptureSetting = captureSetting;
            mIsSpecialItemSelected = isSpecialSelected;
            mText = text;
        }

        public int mImageSelectedResId;
        public int mImageUnselectedResId;
        public CaptureSetting mCaptureSetting;
        public boolean mIsSpecialItemSelected;
        public String mText;
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout mLayout;
            public ImageView mImage;
            public TextView mText;
            public ImageView mRedDot;

            public MyViewHolder(View view) {
                super(view);
                mLayout = (LinearLayout) view.findViewById(R.id.recyclerview_capture_setting_item_layout);
                mImage = (ImageView) view.findViewById(R.id.recyclerview_capture_setting_item_image);
                mText = (TextView) view.findViewById(R.id.recyclerview_capture_setting_item_text);
                mRedDot = (ImageView) view.findViewById(R.id.recyclerview_capture_setting_item_red_dot);
            }
        }

        public interface IOnItemClickListener {
            void onItemClick(int position, CaptureSettingItem item, boolean select);
        }

        private List<CaptureSettingItem> mCaptureSettingItemList;
        private IOnItemClickListener mOnItemClickListener;
        /**
         * Index of the one highlighted ordinary row, or -1 for none. Special rows ignore it.
         */
        private int mPosition;
        private Map<CaptureSetting, Boolean> mRedDotMap = new HashMap<>();

        public RecyclerAdapter(IOnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
            // Starts at -1, so no ordinary row is highlighted until the first tap.
            mPosition = -1;
        }

        public void update(List<CaptureSettingItem> captureSettingItemList) {
            mCaptureSettingItemList = captureSettingItemList;
            notifyDataSetChanged();
        }

        public void setRedDotMap(Map<CaptureSetting, Boolean> redDotMap) {
            mRedDotMap = redDotMap;
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_capture_setting, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final CaptureSettingItem captureSettingItem = mCaptureSettingItemList.get(position);
            holder.mText.setText(captureSettingItem.mText);
            // A special row takes its look from its own flag, while an ordinary row takes its look
            // from whether it sits at mPosition. Every branch sets both the image and the colour,
            // so a recycled view never keeps a stale state.
            if (captureSettingItem.mCaptureSetting.isSpecial()) {
                if (captureSettingItem.mIsSpecialItemSelected) {
                    holder.mImage.setImageResource(captureSettingItem.mImageSelectedResId);
                    holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.yellow));
                } else {
                    holder.mImage.setImageResource(captureSettingItem.mImageUnselectedResId);
                    holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
                }
            } else {
                if (position == mPosition) {
                    holder.mImage.setImageResource(captureSettingItem.mImageSelectedResId);
                    holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.yellow));
                } else {
                    holder.mImage.setImageResource(captureSettingItem.mImageUnselectedResId);
                    holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
                }
            }

            Boolean hasRedDot = mRedDotMap.get(captureSettingItem.mCaptureSetting);
            // A setting with no entry in the map shows no dot.
            if (hasRedDot == null) hasRedDot = false;
            holder.mRedDot.setVisibility(hasRedDot ? View.VISIBLE : View.GONE);

            holder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Tapping a special row flips its own flag, clears any ordinary selection, and
                    // reports the new flag as select.
                    if (captureSettingItem.mCaptureSetting.isSpecial()) {
                        mPosition = -1;
                        captureSettingItem.mIsSpecialItemSelected = !captureSettingItem.mIsSpecialItemSelected;
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(position, mCaptureSettingItemList.get(position), captureSettingItem.mIsSpecialItemSelected);
                        }
                    } else {
                        // Ordinary rows toggle: tapping the selected row clears the selection, and
                        // tapping another row moves it there. For example, with mPosition at -1, a
                        // tap on row 2 sets it to 2 and reports select true. A second tap on row 2
                        // sets it back to -1 and reports false.
                        if (mPosition == position) {
                            mPosition = -1;
                        } else {
                            mPosition = position;
                        }
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(position, mCaptureSettingItemList.get(position), mPosition == position);
                        }
                    }
                    // Rebinding every row here, after the listener returns, repaints both the
                    // newly selected row and the previously selected one. It also repaints the
                    // ordinary highlight cleared by a special tap.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCaptureSettingItemList.size();
        }
    }
}
