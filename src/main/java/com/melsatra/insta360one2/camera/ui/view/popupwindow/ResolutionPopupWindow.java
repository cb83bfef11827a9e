/*
 * Lets the user pick a CaptureResolution from a horizontally scrolling popup row whose labels
 * depend on the capture mode and platform passed at construction. The adapter stores the list, the
 * selected index, a listener and those two label inputs. Every selection change, whether from a
 * tap, setPosition or setValue, runs through the adapter's setPosition, which notifies the
 * listener and rebinds the rows so the selected one is yellow. Besides selecting by value, the
 * window exposes setPosition to select by index directly.
 */
package com.melsatra.insta360one2.camera.ui.view.popupwindow;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.settings.CaptureResolution;
import com.melsatra.insta360one2.camera.ui.CaptureActivity;
import com.melsatra.insta360one2.camera.utils.CaptureUtils;

import java.util.List;

public class ResolutionPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    public ResolutionPopupWindow(List<CaptureResolution> list, RecyclerAdapter.IOnItemClickListener itemClickListener,
                                 CaptureActivity.CaptureMode captureMode, int platform) {
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_record_resolution, null),
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mRecyclerView = getContentView().findViewById(R.id.popup_record_resolution_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(list, itemClickListener, captureMode, platform);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Selects by index and scrolls there. A repeat of the current index still scrolls but does not
     * notify the listener.
     */
    public void setPosition(int position) {
        mAdapter.setPosition(position);
        mRecyclerView.smoothScrollToPosition(position);
    }

    public void setValue(CaptureResolution value) {
        List<CaptureResolution> list = mAdapter.getData();
        for (int i = 0; i < list.size(); i++) {
            CaptureResolution resolution = list.get(i);
            // Entries are compared by reference, so value must be the same object held in the
            // list. A distinct object does not match, and nothing changes.
            if (resolution == value) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                return;
            }
        }
    }

    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView mText;

            public MyViewHolder(View itemView) {
                super(itemView);
                mText = itemView.findViewById(R.id.recyclerview_record_resolution_item_text);
            }

        }

        public interface IOnItemClickListener {
            void onItemClick(int position, CaptureResolution value);
        }

        private List<CaptureResolution> mResolutionList;

        private int mPosition;

        private IOnItemClickListener mOnItemClickListener;

        /**
         * The capture mode and platform are kept only to build the row labels in onBindViewHolder.
         */
        private CaptureActivity.CaptureMode mCaptureMode;
        private int mPlatform;

        public RecyclerAdapter(List<CaptureResolution> list, IOnItemClickListener itemClickListener, CaptureActivity.CaptureMode captureMode, int platform) {
            mResolutionList = list;
            mOnItemClickListener = itemClickListener;
            // Returns at once because mPosition starts at 0, so no listener call or rebind happens
            // before mCaptureMode and mPlatform are set below.
            setPosition(0);

            mCaptureMode = captureMode;
            mPlatform = platform;
        }

        public List<CaptureResolution> getData() {
            return mResolutionList;
        }

        /**
         * Stores the new index before notifying the listener, then rebinds all rows so the yellow
         * highlight moves; same-index calls are ignored.
         */
        public void setPosition(int position) {
            if (mPosition == position)
                return;

            mPosition = position;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, mResolutionList.get(position));
            }
            notifyDataSetChanged();
        }

        @Override
        public ResolutionPopupWindow.RecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_record_resolution, parent,
                    false);
            final MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ResolutionPopupWindow.RecyclerAdapter.MyViewHolder holder, int position) {
            // The label comes from CaptureUtils using the mode and platform given at construction,
            // rather than from the resolution alone.
            holder.mText.setText(CaptureUtils.getCustomizedCaptureResolutionName(mResolutionList.get(position), mCaptureMode, mPlatform));
            if (mPosition != position) {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
            } else {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.yellow));
            }

            holder.mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up on tap; holders no longer bound to data report
                    // NO_POSITION and are ignored.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    setPosition(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mResolutionList.size();
        }

    }

}
