/*
 * Player view for trimming that does not auto-play, prepares the whole media item rather than only
 * the trimmed section, and defaults to no anti-shake for time-lapse work.
 */
package com.melsatra.insta360one2.view.newplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.melsatra.insta360.frameworks.model.IWork;

public class TrimNewPlayerView extends BaseNewPlayerView {

	public TrimNewPlayerView(Context context) {
		this(context, null);
	}

	public TrimNewPlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TrimNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected boolean autoPlayAfterPrepared() {
		return false;
	}

	@Override
	protected boolean prepareVideoMediaItemOnlyInTrimSection() {
		return false;
	}

	@Override
	protected IWork.AntiShakeMode getAntiShakeModeDefault() {
		if (mWork.isTimeLapse()) { // 延时摄影不需要防抖
			return IWork.AntiShakeMode.NONE;
		}
		// Every other kind of work keeps the base class's default anti-shake mode.
		return super.getAntiShakeModeDefault();
	}

}
