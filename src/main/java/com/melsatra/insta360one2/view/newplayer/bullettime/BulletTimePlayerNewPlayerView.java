/*
 * Bullet-time preview player built on the gesture-less bullet-time base. It prepares the whole
 * video instead of only the trim section, does not start playing once prepared and never loops.
 * The duration, position and seek overrides only call the superclass, so they behave exactly as
 * inherited.
 */
package com.melsatra.insta360one2.view.newplayer.bullettime;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 子弹时间播放预览页面
 */
public class BulletTimePlayerNewPlayerView extends BulletTimeBaseNewPlayerView {

    public BulletTimePlayerNewPlayerView(Context context) {
        this(context, null);
    }

    public BulletTimePlayerNewPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BulletTimePlayerNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public long getVideoMediaTotalDuration() {
        return super.getVideoMediaTotalDuration();
    }

    @Override
    public long getVideoSrcTotalDuration() {
        return super.getVideoSrcTotalDuration();
    }

    @Override
    public long getVideoMediaCurrentPosition() {
        return super.getVideoMediaCurrentPosition();
    }

    @Override
    public long getVideoSrcCurrentPosition() {
        return super.getVideoSrcCurrentPosition();
    }

    @Override
    public void seekToMedia(int timeMs) {
        super.seekToMedia(timeMs);
    }

    @Override
    public void seekToSrc(int timeMs) {
        super.seekToSrc(timeMs);
    }

    /**
     * Because this returns false, callers must start playback explicitly once the video is
     * prepared.
     */
    @Override
    protected boolean autoPlayAfterPrepared() {
        return false;
    }

    @Override
    public boolean isLooping() {
        return false;
    }

    @Override
    protected boolean prepareVideoMediaItemOnlyInTrimSection() {
        return false;
    }

}
