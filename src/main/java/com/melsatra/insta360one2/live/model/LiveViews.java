/*
 * Immutable pair of current and total viewer counts for a live broadcast, set once through the
 * constructor.
 */
package com.melsatra.insta360one2.live.model;

public class LiveViews {
    private int curViews = 0;
    private int totalViews = 0;

    public LiveViews(int curViews, int totalViews) {
        this.curViews = curViews;
        this.totalViews = totalViews;
    }

    public int getCurViews() {
        return curViews;
    }

    public int getTotalViews() {
        return totalViews;
    }
}
