package com.melsatra.insta360.arutils.vo;

/**
 * The lens a file was shot with, as the lens version field of its offset records it. The shell
 * and diving types are the bare lens in a waterproof shell, in water or in air.
 */
public enum LENSTYPE {
    ONE(1),
    ONE_WATERPROOF(2),
    ONEX(3),
    ONEXWATERPROOF(4),
    ONEXDIVING_WATER(5),
    ONEXDIVING_AIR(6);

    private final int mType;

    LENSTYPE(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
