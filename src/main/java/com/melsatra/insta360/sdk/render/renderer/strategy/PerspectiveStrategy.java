/*
 * Sets the defaults and ranges for one render effect in which every distance default and limit is
 * zero, so the distance checks pass only for 0. As a result, the constructors can in practice
 * change only the fields of view. An argument replaces a default only when it lies inside its
 * inclusive range, which depends on initParams having set the limits before super() returns.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

public class PerspectiveStrategy extends BaseRenderEffectStrategy {
	
	private static final long serialVersionUID = 542035691359645615L;

	@Override
	protected void initParams() {
		mNormalFov = 95;
		mNormalMinFov = 80;
		mNormalMaxFov = 140;
		
		mVRFov = 85;
		mVRMinFov = 75;
		mVRMaxFov = 140;
		
		mNormalDistance = 0;
		mNormalMinDistance = 0;
		mNormalMaxDistance = 0;
		mVRDistance = 0;
		mVRMinDistance = 0;
		mVRMaxDistance = 0;
		
		mDegreeX = 0;
		mMinDegreeX = -90;
		mMaxDegreeX = 90;
	}
	
	public PerspectiveStrategy() {
		super();
	}
	
	public PerspectiveStrategy(double normalFov, double normalDistance, double vrFov, double vrDistance) {
		super();
		// Example: a normalFov of 150 is above the maximum of 140, so mNormalFov stays at 95.
		if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov) mNormalFov = normalFov;
		if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) mNormalDistance = normalDistance;
		if (vrFov >= mVRMinFov && vrFov <= mVRMaxFov) mVRFov = vrFov;
		if (vrDistance >= mVRMinDistance && vrDistance <= mVRMaxDistance) mVRDistance = vrDistance;
	}
	
	public PerspectiveStrategy(double normalFov, double normalDistance) {
		super();
		if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov) mNormalFov = normalFov;
		if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) mNormalDistance = normalDistance;
	}

}
