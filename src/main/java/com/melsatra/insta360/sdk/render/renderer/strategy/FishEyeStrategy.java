/*
 * Sets the default field of view, camera distance and X angle for one render effect, together with
 * the inclusive range each value may take. initParams writes the defaults and limits into the base
 * class fields. Each constructor replaces a default only when the argument lies inside its range.
 * The checks read the limits initParams writes, so they rely on those limits being set by the time
 * super() returns.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

public class FishEyeStrategy extends BaseRenderEffectStrategy {

    private static final long serialVersionUID = 917077300102151640L;
	
	/**
	 * The normal distance may range from 650 to 1588. The VR default, minimum and maximum are all
	 * 375, so no constructor can change the VR distance.
	 */
	@Override
	protected void initParams() {
		mNormalFov = 100;
		mNormalMinFov = 0;
		mNormalMaxFov = 100;
		
		mVRFov = 108;
		mVRMinFov = 75;
		mVRMaxFov = 140;
		
		mNormalDistance = 650;
		mNormalMinDistance = 650;
		mNormalMaxDistance = 1588;
		mVRDistance = 375; // 双目版的远近不变
		mVRMinDistance = 375;
		mVRMaxDistance = 375;
		
		mDegreeX = 0;
		mMinDegreeX = -90;
		mMaxDegreeX = 90;
	}
	
	public FishEyeStrategy() {
		super();
	}
	
	public FishEyeStrategy(double normalFov, double normalDistance, double vrFov, double vrDistance) {
		super();
		// Example: a normalFov of 120 is above the maximum of 100, so it is silently dropped and
		// mNormalFov keeps its default of 100. NaN fails both comparisons and is ignored the same
		// way.
		if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov) mNormalFov = normalFov;
		if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) mNormalDistance = normalDistance;
		if (vrFov >= mVRMinFov && vrFov <= mVRMaxFov) mVRFov = vrFov;
		if (vrDistance >= mVRMinDistance && vrDistance <= mVRMaxDistance) mVRDistance = vrDistance;
	}
	
	public FishEyeStrategy(double normalFov, double normalDistance) {
		super();
		if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov) mNormalFov = normalFov;
		if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) mNormalDistance = normalDistance;
	}
	
	public FishEyeStrategy(double normalFov, double normalDistance, double vrFov, double vrDistance, double DegreeX) {
		super();
		if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov) mNormalFov = normalFov;
		if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) mNormalDistance = normalDistance;
		if (vrFov >= mVRMinFov && vrFov <= mVRMaxFov) mVRFov = vrFov;
		if (vrDistance >= mVRMinDistance && vrDistance <= mVRMaxDistance) mVRDistance = vrDistance;
		if (DegreeX >= mMinDegreeX && DegreeX <= mMaxDegreeX) mDegreeX = DegreeX;
	}

}
