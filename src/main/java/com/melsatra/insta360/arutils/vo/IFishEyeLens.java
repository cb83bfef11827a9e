package com.melsatra.insta360.arutils.vo;

/**
 * One fisheye lens of a file: where its image circle lies in the original frame, how the lens is
 * turned, and how it maps an angle off its axis to a distance from the circle's centre.
 */
public interface IFishEyeLens {

    /**
     * The distance from the image centre, in the lens's own units, of a ray that is degree
     * degrees off the optical axis. Callers scale it by map(fov / 2) and the circle radius.
     */
    double map(double degree);

    /**
     * The coefficients of the mapping polynomial, lowest power first (at least 5).
     */
    double[] getMapParams();

    float getCenterX();

    float getCenterY();

    float getCenterR();

    float getYawAngle();

    float getPitchAngle();

    float getRollAngle();

    int getOriginWidth();

    int getOriginHeight();

    /**
     * Field of view of the lens in degrees.
     */
    float getFieldOfView();

    /**
     * Width in degrees of the band where this lens's image is blended with the other's.
     */
    float getBlendWidth();

    /**
     * The format version of the offset the lens was read from.
     */
    int getOffsetVersion();

    /**
     * The lens type, see {@link LENSTYPE#getType()}.
     */
    int getLenVersion();
}
