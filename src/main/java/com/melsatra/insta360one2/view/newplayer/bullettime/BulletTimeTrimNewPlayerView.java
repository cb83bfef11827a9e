/*
 * Bullet-time trim view: it prepares the full video instead of only the trim section, does not
 * auto-play after preparing, and chooses its default anti-shake mode from the loaded work.
 */
package com.melsatra.insta360one2.view.newplayer.bullettime;

import android.content.Context;
import android.util.AttributeSet;

import com.melsatra.insta360.frameworks.model.IWork;

/**
 * 子弹时间裁剪页面
 */
public class BulletTimeTrimNewPlayerView extends BulletTimeBaseNewPlayerView {

    public BulletTimeTrimNewPlayerView(Context context) {
        this(context, null);
    }

    public BulletTimeTrimNewPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BulletTimeTrimNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected IWork.AntiShakeMode getAntiShakeModeDefault() {
        // Time-lapse works default to no anti-shake and all others take the inherited default;
        // mWork is read without a null check, so it must be set before this runs.
        if (mWork.isTimeLapse()) {
            return IWork.AntiShakeMode.NONE;
        }
        return super.getAntiShakeModeDefault();
    }

    @Override
    protected boolean autoPlayAfterPrepared() {
        return false;
    }

    @Override
    protected boolean prepareVideoMediaItemOnlyInTrimSection() {
        return false;
    }

}
