/*
 * Gives one render effect its starting view and the inclusive ranges callers may pick within.
 * initParams fills the defaults and limits. The constructors take between one and six values, in
 * the order normal fov, normal distance, VR fov, VR distance, X angle and Y angle. Each value
 * except the Y angle is kept only if it falls inside its range, and the check uses limits that
 * must already be set when super() returns.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

public class LittleStarStrategy extends BaseRenderEffectStrategy {

	private static final long serialVersionUID = -2416069148918999205L;
	
	/**
	 * Every default sits at an edge of its range: the fields of view and distances at their
	 * maxima, and the X angle at its minimum of -90. As a result, caller values can only lower a
	 * fov or distance, or raise the angle.
	 */
	@Override
	protected void initParams() {
		mNormalFov = 148;
		mNormalMinFov = 100;
		mNormalMaxFov = 148;
		
		mVRFov = 140;
		mVRMinFov = 90;
		mVRMaxFov = 140;
		
		mNormalDistance = 790;
		mNormalMinDistance = 650;
		mNormalMaxDistance = 790;
		
		mVRDistance = 750;
		mVRMinDistance = 650;
		mVRMaxDistance = 750;
		
		mDegreeX = -90;
		mMinDegreeX = -90;
		mMaxDegreeX = 90;
	}
	
	public LittleStarStrategy() {
		super();
	}
	
	public LittleStarStrategy(double normalFov, double normalDistance, double vrFov, double vrDistance) {
		super();
		if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov) mNormalFov = normalFov;
		if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) mNormalDistance = normalDistance;
		if (vrFov >= mVRMinFov && vrFov <= mVRMaxFov) mVRFov = vrFov;
		if (vrDistance >= mVRMinDistance && vrDistance <= mVRMaxDistance) mVRDistance = vrDistance;
	}
	
	public LittleStarStrategy(double normalFov) {
		super();
		// Example: a normalFov of 90 lies below the minimum of 100 and is ignored, leaving the
		// default of 148.
		if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov) mNormalFov = normalFov;
	}
	
	public LittleStarStrategy(double normalFov, double normalDistance) {
		super();
		if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov) mNormalFov = normalFov;
		if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) mNormalDistance = normalDistance;
	}
	
	public LittleStarStrategy(double normalFov, double normalDistance, double vrFov, double vrDistance, double DegreeX) {
		super();
		if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov) mNormalFov = normalFov;
		if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) mNormalDistance = normalDistance;
		if (vrFov >= mVRMinFov && vrFov <= mVRMaxFov) mVRFov = vrFov;
		if (vrDistance >= mVRMinDistance && vrDistance <= mVRMaxDistance) mVRDistance = vrDistance;
		// The X angle is accepted anywhere from -90 to 90; any other value leaves the default of
		// -90.
		if (DegreeX >= mMinDegreeX && DegreeX <= mMaxDegreeX) mDegreeX = DegreeX;
	}
	
	public LittleStarStrategy(double normalFov, double normalDistance, double vrFov, double vrDistance, double DegreeX, double DegreeY) {
		super();
		if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov) mNormalFov = normalFov;
		if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) mNormalDistance = normalDistance;
		if (vrFov >= mVRMinFov && vrFov <= mVRMaxFov) mVRFov = vrFov;
		if (vrDistance >= mVRMinDistance && vrDistance <= mVRMaxDistance) mVRDistance = vrDistance;
		if (DegreeX >= mMinDegreeX && DegreeX <= mMaxDegreeX) mDegreeX = DegreeX;
		// Unlike the other values, the Y angle is stored without a range check, so any double is
		// accepted.
		mDegreeY = DegreeY;
	}

}
