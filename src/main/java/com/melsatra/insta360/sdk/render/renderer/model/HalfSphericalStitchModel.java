/*
 * Subclasses SphericalStitchModel. Its constructors chain down to the four-argument super
 * constructor, defaulting to single-sided with DEFAULT_SEGMENTS_W/H, and it adds public setters
 * for the inherited per-eye disable flags.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

public class HalfSphericalStitchModel extends SphericalStitchModel {

	public HalfSphericalStitchModel(String type) {
		this(type, false);
	}

	public HalfSphericalStitchModel(String type, boolean doubleSided) {
		this(type, doubleSided, DEFAULT_SEGMENTS_W, DEFAULT_SEGMENTS_H);
	}

	public HalfSphericalStitchModel(String type, boolean doubleSided, int segmentsW, int segmentsH) {
		super(type, doubleSided, segmentsW, segmentsH);
	}

	public void setDisableLeftEye(boolean disableLeftEye) {
		mDisableLeftEye = disableLeftEye;
	}

	public void setDisableRightEye(boolean disableRightEye) {
		mDisableRightEye = disableRightEye;
	}

}
