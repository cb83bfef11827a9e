package com.melsatra.insta360.tutorial.mvp.view.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The cover video of a tutorial item: plays muted and in a loop, like an animated cover image.
 */
public class TutorialCoverVideoView extends VideoView {

    public TutorialCoverVideoView(Context context) {
        this(context, null);
    }

    public TutorialCoverVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                mp.setVolume(0f, 0f);
            }
        });
    }
}
