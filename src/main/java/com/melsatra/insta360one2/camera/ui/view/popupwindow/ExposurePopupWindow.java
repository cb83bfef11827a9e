/*
 * Shows a full-width popup with a horizontal list of Exposure entries. Each entry is drawn with
 * its name and either its enabled or its disabled icon, depending on whether it is selected. The
 * adapter keeps the selected index and calls IOnItemClickListener with the index and the Exposure
 * whenever a tap or setValue changes it. setValue lets the caller sync the highlight to a known
 * Exposure and scroll it into view.
 */
package com.melsatra.insta360one2.camera.ui.view.popupwindow;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.settings.Exposure;

import java.util.List;

public class ExposurePopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;

    private RecyclerAdapter mAdapter;

    public ExposurePopupWindow(List<Exposure> exposureList, RecyclerAdapter.IOnItemClickListener onItemClickListener) {
        // Inflated without a parent, so the size comes only from the explicit width and height;
        // the popup starts focusable.
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_exposure, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mRecyclerView = ((RecyclerView) getContentView().findViewById(R.id.popup_exposure_recyclerview));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        // The first entry starts highlighted, with no listener call for it.
        mAdapter = new RecyclerAdapter(exposureList, onItemClickListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Matches the first entry by Exposure.equals; if none matches, the selection and scroll are
     * left unchanged. Moving to a different index also fires the listener, so callers syncing from
     * outside get a callback too.
     */
    public void setValue(Exposure exposure) {
        final List<Exposure> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).equals(exposure)) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        private int mPosition;
        private IOnItemClickListener mOnItemClickListener;
        private List<Exposure> mExposureList;

        class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView mText;
            public ImageView mIvExposure;

            private MyViewHolder(View itemView) {
                super(itemView);
                mText = ((TextView) itemView.findViewById(R.id.recyclerview_exposure_item_text));
                mIvExposure = ((ImageView) itemView.findViewById(R.id.recyclerview_exposure_item_image));
            }
        }

        public List<Exposure> getData() {
            return mExposureList;
        }

        public RecyclerAdapter(List<Exposure> exposureList, IOnItemClickListener onItemClickListener) {
            mExposureList = exposureList;
            mOnItemClickListener = onItemClickListener;
            // mPosition already holds 0, so this returns immediately without notifying.
            setPosition(0);
        }

        public void setPosition(int position) {
            // The same index means no callback and no rebind.
            if (mPosition == position) {
                return;
            }
            mPosition = position;
            if (mOnItemClickListener != null) {
                // position must be a valid index into mExposureList.
                mOnItemClickListener.onItemClick(position, mExposureList.get(position));
            }
            // Rebinds all rows so text colour and icon follow the new selection.
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_exposure, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            Exposure exposure = mExposureList.get(position);
            holder.mText.setText(FrameworksApplication.getInstance().getText(exposure.mNameResId));
            // Unselected rows get white text and the disabled icon; the selected row gets yellow
            // text and the enabled icon.
            if (mPosition != position) {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
                holder.mIvExposure.setImageDrawable(FrameworksApplication.getInstance().getResources().getDrawable(exposure.mIconResIdDisabled));
            } else {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.yellow));
                holder.mIvExposure.setImageDrawable(FrameworksApplication.getInstance().getResources().getDrawable(exposure.mIconResIdEnabled));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time, which
                    // can be stale; clicks on a NO_POSITION holder are ignored.
                    final int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    setPosition(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mExposureList.size();
        }

        public interface IOnItemClickListener {
            void onItemClick(int position, Exposure exposure);
        }
    }

    /**
     * Stops outside touches from dismissing the popup and lets them pass to the window behind;
     * PopupWindow applies this on its next show or update().
     */
    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

}
