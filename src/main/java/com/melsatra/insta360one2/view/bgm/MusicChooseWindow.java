/*
 * A full-screen popup for picking a background track, choosing its start offset by scrolling a
 * strip, and setting its volume with a seek bar. The constructor inflates the layout, and init
 * loads MusicConfig from assets and wires the adapter, scroll listener and seek bar. show finds
 * the current track by its temp file path and stores the offset fraction and volume.
 * showAtLocation then restores the scroll position, starts playback and syncs the selection. On
 * dismiss the track is released and OnMusicChooseCallback receives the chosen offset, volume and
 * duration.
 */
package com.melsatra.insta360one2.view.bgm;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.One2Application;

import discreteseekbar.DiscreteSeekBar;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

public class MusicChooseWindow extends PopupWindow {

    private Context mContext;

    private MusicAdapter mMusicAdapter;
    private RecyclerView mMusicRecyclerview;
    private FreeCaptureHScrollView mMusicScrollview;
    private DiscreteSeekBar mAudioSeekbar;
    private LinearLayout mSeekbarLayout;
    private TextView mTimeText;
    private FrameLayout mWaveForm;
    private MusicConfig mMusicConfig;

    /**
     * A fraction of the track's duration that also serves as the scroll fraction of the strip's
     * width.
     */
    private float mOffsetPercent;
    private float mVolume = 0.5F;
    /**
     * Starts true, set false by show and true by onDismiss. onScrollEnd checks it so a late
     * scroll-end poll cannot restart a released track.
     */
    private boolean mDismissed = true;

    private Music mMusic;
    private OnMusicChooseCallback mCallback;
    private boolean mConfirmModify;
    /**
     * Set only when onPause actually paused a playing track, and reset by showAtLocation. onResume
     * restarts playback only when it is set.
     */
    private boolean mIsPauseByWindowPause;

    public interface OnMusicChooseCallback {
        void call(Music music, long offset, float volume, long duration);
    }

    public void setOnMusicChooseCallback(OnMusicChooseCallback callback) {
        mCallback = callback;
    }

    public Music getMusic() {
        return mMusic;
    }

    /**
     * Despite its name, returns the offset in the track's duration units: 0.25 of a 120000
     * duration gives 30000. Returns 0 with no track.
     */
    public long getOffsetPercent() {
        if (mMusic != null)
            return (long) (mOffsetPercent * mMusic.getDuration());
        else
            return 0;
    }

    public float getVolume() {
        return mVolume;
    }

    public void onPause() {
        if (mMusic != null && mMusic.isPlaying()) {
            mMusic.pause();
            mIsPauseByWindowPause = true;
        }
    }

    public void onResume() {
        if (mMusic != null && mIsPauseByWindowPause) {
            mMusic.start();
        }
    }

    /**
     * One drawable per list position. The adapter's item count comes from this list, so its order
     * has to match MusicConfig's track list. Position 0 is the entry the window treats as no
     * music, hiding the strip and volume controls.
     */
    private List<Integer> imageIds = Arrays.asList(R.drawable.ic_music_choose_none,
            R.drawable.ic_music_choose_oclickloop, R.drawable.ic_music_choose_adrennaline,
            R.drawable.ic_music_choose_happysummer, R.drawable.ic_music_choose_indierockloop,
            R.drawable.ic_music_choose_short, R.drawable.ic_music_choose_willrockyou);


    /**
     * Item count comes from the image list while titles come from the music list, so the music
     * list needs at least as many entries.
     */
    public static class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicHolder> {

        private List<Integer> mImageIds;
        private List<Music> mMusics;
        private MusicItemOnClickListener mMusicItemOnClickListener;
        private int mSelectPosition;

        public void setSelectPosition(int position) {
            this.mSelectPosition = position;
        }

        public MusicAdapter(List<Integer> imageIds, List<Music> musics) {
            mImageIds = imageIds;
            mMusics = musics;
        }

        public class MusicHolder extends RecyclerView.ViewHolder {

            public ImageView mImage;
            public TextView mText;
            public LinearLayout mLayout;

            public MusicHolder(View itemView) {
                super(itemView);
                mImage = (ImageView) itemView.findViewById(R.id.recyclerview_item_music_image);
                mText = (TextView) itemView.findViewById(R.id.recyclerview_item_music_text);
                mLayout = (LinearLayout) itemView.findViewById(R.id.recyclerview_item_music_layout);
            }
        }


        @Override
        public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_music, parent, false);
            return new MusicHolder(view);
        }

        @Override
        public void onBindViewHolder(final MusicHolder holder, final int position) {
            holder.mImage.setImageResource(mImageIds.get(position));
            holder.mText.setText(mMusics.get(position).getTitle());
            // Recycled holders may carry an old highlight, so every non-selected row clears its
            // background explicitly.
            if (position == mSelectPosition)
                holder.mImage.setBackgroundResource(R.drawable.bg_music_item);
            else
                holder.mImage.setBackground(null);
            holder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener must already be set by setmMusicItemOnClickListener. A full
                    // refresh then moves the highlight from the old row to the new one.
                    mSelectPosition = position;
                    mMusicItemOnClickListener.onItemClick(position);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mImageIds.size();
        }

        public void setmMusicItemOnClickListener(MusicItemOnClickListener musicItemOnClickListener) {
            this.mMusicItemOnClickListener = musicItemOnClickListener;
        }

        public interface MusicItemOnClickListener {
            void onItemClick(int position);
        }

        public Music getCurrentMusic() {
            if (mMusics != null && mSelectPosition <= mMusics.size())
                return mMusics.get(mSelectPosition);
            else
                return null;
        }

    }


    /**
     * If no track's temp file equals tempPath, mMusic stays null and showAtLocation skips playback
     * and selection sync. Offset and volume are stored first because showAtLocation reads them.
     */
    public void show(View parent, int gravity, int x, int y, String tempPath, float offsetPercent, float volume) {
        mDismissed = false;
        mMusic = null;
        for (Music music : mMusicConfig.getMusics()) {
            if (music.getTempFile(One2Application.getInstance()).equals(tempPath)) {
                mMusic = music;
                break;
            }
        }
        mOffsetPercent = offsetPercent;
        mVolume = volume;
        showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Posted so it runs after layout, when the measured width is known. Width 1080 and offset
        // 0.25 give scrollX 270.
        mMusicScrollview.post(new Runnable() {
            @Override
            public void run() {
                mMusicScrollview.setScrollX((int) (mMusicScrollview.getMeasuredWidth() * mOffsetPercent));
            }
        });
        mIsPauseByWindowPause = false;
        if (mMusic != null && mMusicConfig != null) {
            // Plays from the stored offset and mirrors the volume onto the seek bar as max *
            // volume: 0.5 of max 100 gives 50.
            mMusic.play(parent.getContext(), mOffsetPercent);
            mMusic.setVolume(mVolume);
            showTimeText(mOffsetPercent);
            mAudioSeekbar.setProgress((int) (mAudioSeekbar.getMax() * mVolume));
            int position = mMusicConfig.getMusicPosition(mMusic);
            // Controls are hidden or shown only when the selection actually changes here.
            if (mMusicAdapter != null && mMusicAdapter.mSelectPosition != position) {
                mMusicAdapter.setSelectPosition(position);
                mMusicAdapter.notifyDataSetChanged();
                setMusicVisable(position == 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    public MusicChooseWindow(Context context) {
        // Focusable and full-screen, built from the inflated popup layout.
        super(LayoutInflater.from(context).inflate(R.layout.popup_music_choose, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mContext = context;
        init();
    }

    private void init() {
        mConfirmModify = false;
        mMusicConfig = MusicConfig.createFromAssets(mContext);
        mMusicRecyclerview = (RecyclerView) getContentView().findViewById(R.id.video_edit_music_recyclerview);
        mMusicScrollview = (FreeCaptureHScrollView) getContentView().findViewById(R.id.video_edit_music_scrollview);
        mSeekbarLayout = (LinearLayout) getContentView().findViewById(R.id.video_edit_music_seekbar_layout);
        mWaveForm = (FrameLayout) getContentView().findViewById(R.id.video_edit_music_waveform);
        mTimeText = (TextView) getContentView().findViewById(R.id.music_time_text);

        TextView musicText = (TextView) getContentView().findViewById(R.id.video_edit_choose_music);
        musicText.setText(FrameworksStringUtils.getInstance().getString(R.string.music));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                mDismissed = true;
                if (mMusic != null)
                    mMusic.release();
                if (mCallback != null) {
                    // Offset is round(duration * fraction), clamped to at least 0. A 90000
                    // duration at 0.5 gives 45000. With no track, both offset and duration are 0.
                    long offset = mMusic != null ? Math.max(Math.round(mMusic.getDuration() * mOffsetPercent), 0) : 0;
                    mCallback.call(mMusic, offset, mVolume, mMusic != null ? mMusic.getDuration() : 0);
                }
            }
        });
        getContentView().findViewById(R.id.video_edit_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mAudioSeekbar = (DiscreteSeekBar) getContentView().findViewById(R.id.video_edit_audio_seekbar);
        mAudioSeekbar.setProgress((int) (mAudioSeekbar.getMax() * mVolume));

        initImageSize();

        // mMusic is still null during construction, so the first selection is whatever MusicConfig
        // returns for null. showAtLocation later corrects it.
        int position = mMusicConfig.getMusicPosition(mMusic);
        mMusicAdapter = new MusicAdapter(imageIds, mMusicConfig.getMusics());
        mMusicAdapter.setSelectPosition(position);
        mMusicAdapter.setmMusicItemOnClickListener(new MusicAdapter.MusicItemOnClickListener() {
            @Override
            public void onItemClick(int position) {
                // The previous track is released before it is replaced, and the new one starts at
                // the current offset. Picking a real track while muted moves the seek bar to max,
                // and picking position 0 at full volume moves it to 0. Otherwise the current
                // volume is applied directly.
                if (mMusic != null) mMusic.release();
                mMusic = mMusicConfig.getMusics().get(position);
                mMusic.play(mContext, mOffsetPercent);
                if (mVolume == 0.0f && position != 0)
                    mAudioSeekbar.setProgress(mAudioSeekbar.getMax());
                else if (mVolume == 1.0f && position == 0)
                    mAudioSeekbar.setProgress(0);
                else mMusic.setVolume(mVolume);
                if (position == 0)
                    setMusicVisable(View.GONE);
                else
                    setMusicVisable(View.VISIBLE);
            }
        });
        if (position == 0)
            setMusicVisable(View.GONE);
        else
            setMusicVisable(View.VISIBLE);
        mMusicRecyclerview.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mMusicRecyclerview.setAdapter(mMusicAdapter);

        mMusicScrollview.setFreeCaptureHScrollChangeListener(new FreeCaptureHScrollView.FreeCaptureHScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Live time readout while dragging: l = 540 on width 1080 shows half the duration.
                showTimeText(l * 1.0f / mMusicScrollview.getWidth());
            }

            @Override
            public void onScrollEnd(float percent) {
                // After dismissal the track has been released, so a pending scroll-end must not
                // restart it.
                if (mDismissed || mMusic == null)
                    return;
                mOffsetPercent = percent;
                mMusic.play(mContext, mOffsetPercent);
                mMusic.setVolume(mVolume);
                showTimeText(mOffsetPercent);

            }
        });

        // Same deferred scroll restore as in showAtLocation, applied once at construction.
        mMusicScrollview.post(new Runnable() {
            @Override
            public void run() {
                mMusicScrollview.setScrollX((int) (mMusicScrollview.getMeasuredWidth() * mOffsetPercent));
            }
        });

        mAudioSeekbar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Volume is progress / max, so 30 of 100 gives 0.3.
                mVolume = value * 1.0f / seekBar.getMax();
                if (mMusic != null)
                    mMusic.setVolume(mVolume);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
    }

    /**
     * Turns off focus and outside touches so the window stays open when tapped outside, while its
     * own views still receive touches.
     */
    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }


    private void initImageSize() {
        DisplayMetrics dp = new DisplayMetrics();
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dp);
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, dp);
        LinearLayout.LayoutParams cameralayoutParams = new LinearLayout.LayoutParams(dp.widthPixels, (int) px);
        cameralayoutParams.gravity = Gravity.CENTER_VERTICAL;
    }

    private void showTimeText(float percent) {
        if (mMusic == null)
            return;
        // Divides by 1000 to show seconds, treating the duration as milliseconds. 90000 * 0.25
        // gives 22.5, shown as "22.50s". A negative result is clamped to 0.
        float time = (mMusic.getDuration() * percent) / 1000;
        if (time < 0) {
            time = 0;
        }

        // The "00.00" pattern pads to two integer digits (5.3 gives "05.30") but does not cap them
        // (125 gives "125.00").
        DecimalFormat df = new DecimalFormat("00.00");
        String mins = df.format(time);
        String musicTime = mins + "s";
        mTimeText.setText(musicTime);
    }

    /**
     * The seek bar, strip and time text are always shown or hidden together, and the time text is
     * refreshed whenever they become visible.
     */
    public void setMusicVisable(int state) {
        mSeekbarLayout.setVisibility(state);
        mWaveForm.setVisibility(state);
        mTimeText.setVisibility(state);
        if (state == View.VISIBLE) {
            showTimeText(mOffsetPercent);
        }
    }
}
