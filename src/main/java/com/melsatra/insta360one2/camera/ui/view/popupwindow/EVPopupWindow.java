/*
 * Shows a full-width popup for picking an integer value from an EVSetting, in one of two modes.
 * When mEvSelectNums is non-null, a horizontal list highlights the tapped number and reports it
 * with its index. Otherwise a seek bar is mapped linearly onto mEvRange, with a reset button that
 * returns it to mDefaultNum. In list mode the adapter calls the listener directly on each
 * selection change. In range mode the label updates at once, but values reach the listener only
 * through ProgressHandler, after DELAY ms without further change. Preselecting curveIdx in the
 * constructor can itself cause a listener call.
 */
package com.melsatra.insta360one2.camera.ui.view.popupwindow;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.settings.EVSetting;

import java.lang.ref.WeakReference;

public class EVPopupWindow extends PopupWindow {

    public interface IOnValueChangeListener {

        /**
         * @param index 只有传入number列表时才有意义，范围模式下为0
         */
        void onValueChange(int index, int num);
    }

    private EVSetting mEvSetting;

    private RecyclerView mEvNumRecyclerView;

    private LinearLayout mEvRangeLayout;

    private TextView mRangeText;

    private SeekBar mRangeSeekBar;

    private ImageView mRangeReset;

    public EVPopupWindow(EVSetting evSetting, IOnValueChangeListener onValueChangeListener, int curveIdx) {
        // The layout is inflated with no parent, so the popup's size comes only from the width and
        // height given here; the final true makes the popup focusable from the start.
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_ev, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mEvSetting = evSetting;
        mEvNumRecyclerView = ((RecyclerView) getContentView().findViewById(R.id.popup_ev_num_recyclerview));
        mEvRangeLayout = ((LinearLayout) getContentView().findViewById(R.id.popup_ev_range_layout));
        mRangeText = ((TextView) getContentView().findViewById(R.id.popup_ev_range_text));
        mRangeSeekBar = ((SeekBar) getContentView().findViewById(R.id.popup_ev_range_seek_bar));
        mRangeReset = ((ImageView) getContentView().findViewById(R.id.popup_ev_range_reset));

        mOnValueChangeListener = onValueChangeListener;
        // A no-argument Handler binds to the constructing thread's Looper, so the constructor must
        // run on a thread that has one, normally the main thread.
        mHandler = new ProgressHandler(onValueChangeListener);

        // A non-null number list selects list mode; mAdapter is only created on this branch, so it
        // stays null in range mode.
        if (mEvSetting.mEvSelectNums != null) {
            mEvNumRecyclerView.setVisibility(View.VISIBLE);
            mEvRangeLayout.setVisibility(View.GONE);

            mEvNumRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
            mAdapter = new RecyclerAdapter(evSetting.mEvSelectNums, onValueChangeListener);
            mEvNumRecyclerView.setAdapter(mAdapter);
            if (mEvSetting.mEvSelectNums != null) {
                // Selects the first entry equal to curveIdx; setPosition reports it to the
                // listener unless it is index 0. If nothing matches, the first item stays
                // highlighted and no scroll happens.
                for (int i = 0; i < mEvSetting.mEvSelectNums.length; i++) {
                    if (mEvSetting.mEvSelectNums[i] == curveIdx) {
                        mAdapter.setPosition(i);
                        mEvNumRecyclerView.smoothScrollToPosition(i);
                        break;
                    }
                }
            }

        } else {
            mEvNumRecyclerView.setVisibility(View.GONE);
            mEvRangeLayout.setVisibility(View.VISIBLE);

            // Progress runs in whole steps from 0 to mSize, and onProgressChanged maps it linearly
            // onto mStart..mEnd.
            mRangeSeekBar.setMax(evSetting.mEvRange.mSize);
            mRangeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Integer arithmetic, multiplying before dividing; e.g. with mStart -4, mEnd 4
                    // and mSize 16, progress 12 gives 12 * 8 / 16 - 4 = 2, and progress 13 also
                    // gives 2 because 104 / 16 truncates to 6.
                    int num = progress * (mEvSetting.mEvRange.mEnd - mEvSetting.mEvRange.mStart) / mEvSetting.mEvRange.mSize + mEvSetting.mEvRange.mStart;
                    // The label changes on every progress change, including ones made by
                    // setProgress, without waiting for the debounce.
                    mRangeText.setText(EVSetting.calculate(num, mEvSetting.mEvRange));

                    // Each change cancels the value still pending, so the listener only hears a
                    // value that was not followed by another change within DELAY ms; the index
                    // sent is always 0.
                    mHandler.removeMessages(ProgressHandler.MSG_VALUE_TAKE_EFFECT);
                    Message msg = new Message();
                    msg.what = ProgressHandler.MSG_VALUE_TAKE_EFFECT;
                    msg.arg1 = num;
                    mHandler.sendMessageDelayed(msg, DELAY);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            mRangeReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inverse of the mapping in onProgressChanged, and setProgress then fires
                    // onProgressChanged to relabel and send. The two truncating divisions need not
                    // round-trip: with mStart 0, mEnd 10 and mSize 4, default 3 gives progress 1,
                    // which maps back to 2. If the bar already sits at that progress, no callback
                    // fires and nothing is sent.
                    mRangeSeekBar.setProgress((evSetting.mEvRange.mDefaultNum - mEvSetting.mEvRange.mStart) * mEvSetting.mEvRange.mSize / (mEvSetting.mEvRange.mEnd - mEvSetting.mEvRange.mStart));
                }
            });

            // Starting position from curveIdx by the same inverse mapping; e.g. curveIdx 2 with
            // -4..4 and size 16 gives (2 + 4) * 16 / 8 = 12. Unless the result is 0, the initial
            // progress, this fires onProgressChanged and so a listener call about DELAY ms later.
            mRangeSeekBar.setProgress((curveIdx - evSetting.mEvRange.mStart) * evSetting.mEvRange.mSize / (evSetting.mEvRange.mEnd - evSetting.mEvRange.mStart));
        }
    }

    /**
     * Debounce time in milliseconds between the last seek bar change and the listener call.
     */
    private static final long DELAY = 250;

    private IOnValueChangeListener mOnValueChangeListener;

    /**
     * Static and holding the listener only through a WeakReference, so delayed messages queued on
     * the Looper do not keep the listener strongly reachable.
     */
    private static class ProgressHandler extends Handler {

        private static final int MSG_VALUE_TAKE_EFFECT = 101;

        private WeakReference<IOnValueChangeListener> mWeakListener;

        private ProgressHandler(IOnValueChangeListener onValueChangeListener) {
            mWeakListener = new WeakReference<>(onValueChangeListener);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_VALUE_TAKE_EFFECT:
                    // The listener may have been collected before a delayed message runs; the
                    // value is then dropped.
                    IOnValueChangeListener listener = mWeakListener.get();
                    if (listener != null)
                        listener.onValueChange(0, msg.arg1);
                    break;
            }
        }
    }

    private ProgressHandler mHandler;

    private RecyclerAdapter mAdapter;

    /**
     * Holds one selected index, drawn in yellow, and reports the index with its number whenever
     * the selection changes.
     */
    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int mPosition;
        private IOnValueChangeListener mOnItemClickListener;
        private int[] mNums;

        private static class NumViewHolder extends RecyclerView.ViewHolder {

            private TextView mRangeText;

            private NumViewHolder(View itemView) {
                super(itemView);
                mRangeText = ((TextView) itemView.findViewById(R.id.recyclerview_ev_item_text));
            }
        }

        public int[] getData() {
            return mNums;
        }

        public RecyclerAdapter(int[] nums, IOnValueChangeListener onItemClickListener) {
            mNums = nums;
            mOnItemClickListener = onItemClickListener;
            // mPosition already starts at 0, so this returns at once: the first item is
            // highlighted without any listener call.
            setPosition(0);
        }

        public void setPosition(int position) {
            // Reselecting the current index does nothing, so tapping the highlighted item again
            // sends no callback.
            if (mPosition == position)
                return;
            mPosition = position;
            if (mOnItemClickListener != null) {
                // position must be a valid index into mNums.
                mOnItemClickListener.onValueChange(position, mNums[position]);
            }
            // Rebinds every row so the old selection turns white and the new one yellow.
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_ev_num, parent, false);
            return new NumViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            NumViewHolder myHolder = (NumViewHolder) holder;
            myHolder.mRangeText.setText(EVSetting.calculate(mNums[position], mNums));

            if (mPosition != position) {
                myHolder.mRangeText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
            } else {
                myHolder.mRangeText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.yellow));
            }

            myHolder.mRangeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because the one captured at bind time can
                    // be stale; NO_POSITION means the holder no longer maps to a current item.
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
            return mNums.length;
        }
    }

    /**
     * Keeps the popup open on outside touches and lets them reach the window behind; being
     * non-focusable, it no longer takes key input. PopupWindow applies these settings on its next
     * show or update().
     */
    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

}
