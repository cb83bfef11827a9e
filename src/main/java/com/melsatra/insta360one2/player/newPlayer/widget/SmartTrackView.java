/*
 * Hosts a tracking indicator and a stop-record label, both inflated from one layout into this
 * LinearLayout. The constructor chain ends in createView, which looks up both children and routes
 * the label's clicks to onClick. Callers then move the indicator with setTrackViewPosition, read
 * geometry with getTrackRect and getRect, and receive label taps through the listener set with
 * setOnButtonClickListener.
 */
package com.melsatra.insta360one2.player.newPlayer.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360one2.R;

public class SmartTrackView extends LinearLayout implements View.OnClickListener {

    private static final Logger sLogger = Logger.getLogger(SmartTrackView.class);
    private ProgressBar mTrackCircleView;
    private TextView mStopRecordTv;
    /**
     * Stays null until setOnButtonClickListener is called; onClick skips the callback while it is
     * null.
     */
    private OnButtonClickListener mListener;

    public interface OnButtonClickListener {

        void onPauseBtnClick();
    }

    public SmartTrackView(Context context) {
        this(context, null);
    }

    public SmartTrackView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTrackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createView();
    }

    private void createView() {
        // Inflating with this as the root makes the layout's views children of this view, so the
        // findViewById calls below resolve against them.
        LayoutInflater.from(getContext()).inflate(R.layout.include_player_follow_this, this);
        mTrackCircleView = findViewById(R.id.progress_bar_follow_this);
        mStopRecordTv = findViewById(R.id.tv_stop_record);
        mStopRecordTv.setText(FrameworksStringUtils.getInstance().getString(R.string.stop_record));
        mStopRecordTv.setOnClickListener(this);
    }

    public void setTrackViewPosition(float x, float y) {
        mTrackCircleView.setX(x);
        mTrackCircleView.setY(y);
        invalidate();
    }

    /**
     * The rectangle is built from the indicator's layout edges. setX and setY move a view through
     * its translation, so a position set by setTrackViewPosition is not reflected here.
     */
    public Rect getTrackRect() {
        return new Rect(mTrackCircleView.getLeft(), mTrackCircleView.getTop(),
                mTrackCircleView.getRight(), mTrackCircleView.getBottom());
    }

    public Rect getRect(){
        return new Rect(0, 0, getWidth(), getHeight());
    }

    @Override
    public void onClick(View v) {
        // Only the stop-record label registers this listener, and its tap is reported as
        // onPauseBtnClick.
        if (v.getId() == R.id.tv_stop_record) {
            if (mListener != null) {
                mListener.onPauseBtnClick();
            }
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.mListener = listener;
    }
}
