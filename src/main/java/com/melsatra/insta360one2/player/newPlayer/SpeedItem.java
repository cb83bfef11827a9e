package com.melsatra.insta360one2.player.newPlayer;

/**
 * One speed of the speed edit list: its factor and the label shown for it ("0.5x", "2x").
 */
public class SpeedItem {

    private float mValue;

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        mValue = value;
    }

    public String getText() {
        return (mValue == (int) mValue ? String.valueOf((int) mValue) : String.valueOf(mValue)) + "x";
    }
}
