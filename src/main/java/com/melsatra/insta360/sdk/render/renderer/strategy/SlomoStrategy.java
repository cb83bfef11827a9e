/*
 * Fixes the render parameters for one effect. Every fov, distance and Y-angle range is a single
 * value, and only the X angle may vary, between -20 and 20. The only constructor takes no
 * arguments, so the defaults below always apply.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

public class SlomoStrategy extends BaseRenderEffectStrategy {
	
	private static final long serialVersionUID = 1L;

	@Override
	protected void initParams() {
		mNormalFov = 100;
		mNormalMinFov = 100;
		mNormalMaxFov = 100;
		
		mVRFov = 65;
		mVRMinFov = 65;
		mVRMaxFov = 65;
		
		mNormalDistance = 650; // 原生版的远近不变
		mNormalMinDistance = 650;
		mNormalMaxDistance = 650;
		mVRDistance = 375; // 双目版的远近不变
		mVRMinDistance = 375;
		mVRMaxDistance = 375;
		
		mDegreeY = 0;
		mMinDegreeY = 0;
		mMaxDegreeY = 0;
		
		mDegreeX = 0;
		mMinDegreeX = -20;
		mMaxDegreeX = 20;
	}
	
	public SlomoStrategy() {
		super();
	}

}
