/*
 * Defines the defaults and limits for one render effect; initParams fills them in, and constructor
 * arguments replace them only when inside their inclusive ranges. The normal fov range is the
 * single value 100 and the VR distance range is the single value 375, so those inputs never change
 * the defaults. Only the normal distance and the VR fov can actually be adjusted.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

public class MagicBallStrategy extends BaseRenderEffectStrategy {
	
	private static final long serialVersionUID = -5642761460753668263L;

	@Override
	protected void initParams() {
		mNormalFov = 100;
		mNormalMinFov = 100;
		mNormalMaxFov = 100;
		
		mVRFov = 85;
		mVRMinFov = 75;
		mVRMaxFov = 140;
		
		mNormalDistance = 1150;
		mNormalMinDistance = 650;
		mNormalMaxDistance = 1588;
		mVRDistance = 375; // 双目版默认远点值，无法调节远近
		mVRMinDistance = 375;
		mVRMaxDistance = 375;
		
		mDegreeX = 0;
		mMinDegreeX = -90;
		mMaxDegreeX = 90;
	}
	
	public MagicBallStrategy() {
		super();
	}
	
	public MagicBallStrategy(double normalFov, double normalDistance, double vrFov, double vrDistance) {
		super();
		if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov) mNormalFov = normalFov;
		if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) mNormalDistance = normalDistance;
		if (vrFov >= mVRMinFov && vrFov <= mVRMaxFov) mVRFov = vrFov;
		if (vrDistance >= mVRMinDistance && vrDistance <= mVRMaxDistance) mVRDistance = vrDistance;
	}
	
	public MagicBallStrategy(double normalFov, double normalDistance) {
		super();
		if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov) mNormalFov = normalFov;
		if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) mNormalDistance = normalDistance;
	}
	
	/**
	 * Example: a normalDistance of 2000 exceeds 1588 and is ignored, leaving 1150, while 800 is
	 * accepted.
	 */
	public MagicBallStrategy(double normalDistance) {
		super();
		if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) mNormalDistance = normalDistance;
	}
}
