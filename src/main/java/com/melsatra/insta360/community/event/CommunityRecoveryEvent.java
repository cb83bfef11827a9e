/*
 * Carries one int count alongside the inherited CommunityEvent fields; getCount reads 0 until
 * setCount runs.
 */
package com.melsatra.insta360.community.event;

public class CommunityRecoveryEvent extends CommunityEvent {

    private int mCount;

    public CommunityRecoveryEvent(int type) {
        super(type);
    }

    public void setCount(int count) {
        mCount = count;
    }

    public int getCount() {
        return mCount;
    }

}
