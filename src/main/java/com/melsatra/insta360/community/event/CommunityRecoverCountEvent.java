/*
 * Carries one int count alongside the inherited CommunityEvent fields; getCount reads 0 until
 * setCount runs.
 */
package com.melsatra.insta360.community.event;

public class CommunityRecoverCountEvent extends CommunityEvent {

    private int mCount;

    public CommunityRecoverCountEvent(int type) {
        super(type);
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

}
