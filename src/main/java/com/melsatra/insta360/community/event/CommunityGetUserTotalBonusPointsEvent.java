/*
 * Carries a long bonus-point total alongside the inherited CommunityEvent fields.
 */
package com.melsatra.insta360.community.event;

public class CommunityGetUserTotalBonusPointsEvent extends CommunityEvent {

    /**
     * Reads 0 until setTotalBonusPoints is called, so a zero may mean no value was set.
     */
    private long mTotalBonusPoints;

    public CommunityGetUserTotalBonusPointsEvent(int type) {
        super(type);
    }

    public long getTotalBonusPoints() {
        return mTotalBonusPoints;
    }

    public void setTotalBonusPoints(long totalBonusPoints) {
        mTotalBonusPoints = totalBonusPoints;
    }

}
