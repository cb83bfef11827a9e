/*
 * Holds an ordered list of play states and, for a playback time, finds the state covering it and
 * the view point it gives. Every method is synchronized on the helper, so the list cannot change
 * during a lookup. The scans stop at the first state starting after the time, so states must be in
 * ascending start order, and each needs at least one point. When no state covers the time, the
 * forced lookup falls back to the last state that started earlier, clamped to its end.
 */
package com.melsatra.insta360.playstate;

import java.util.ArrayList;
import java.util.List;

public class TransformPointHelper {

    private List<PlayState> mStateList;

    public TransformPointHelper() {
        mStateList = new ArrayList<>();
    }

    public synchronized void setStateList(List<PlayState> playList) {
        clear();
        mStateList.addAll(playList);
    }

    public synchronized void clear() {
        mStateList.clear();
    }

    public synchronized StatePoint getTransformPoint(long time) {
        // 取时间歩上最大的playstate
        int index = -1;
        // Among states whose range holds the time, the later one wins; for states spanning 0–1000
        // and 800–1500, time 900 gives index 1.
        for (int i = 0;
             i < mStateList.size() && time >= mStateList.get(i).getPointList().get(0).getTime();
             i++) {
            if (time <= mStateList.get(i).getPointList().get(mStateList.get(i).getPointList().size() - 1).getTime()) {
                index = i;
            }
        }
        if (index < 0) {
            return null;
        } else {
            return mStateList.get(index).getTransformPoint(time);
        }
    }

    public synchronized StatePoint getTransformPointForced(long time) {
        StatePoint point = getTransformPoint(time);
        if (point != null) {
            return point;
        } else {
            // Used when the time falls in a gap between states or after the last one.
            return findLastAffectedStatePointInPlayStateList(time);
        }
    }

    public synchronized StatePoint findLastAffectedStatePointInPlayStateList(long time) {
        long affectedTime = findLastAffectedTimeInPlayStateList(time);
        if (affectedTime < 0) {
            return null;
        } else {
            return getTransformPoint(affectedTime);
        }
    }

    public synchronized long findLastAffectedTimeInPlayStateList(long time) {
        if (mStateList == null || mStateList.size() <= 0) {
            return -1;
        }
        int affectedIndex = findLastAffectedPlayStateIndexInList(time);
        if (affectedIndex < 0) {
            return -1;
        } else {
            PlayState state = mStateList.get(affectedIndex);
            // Clamps to the state's last point time; for a state spanning 100–500, time 700 gives
            // 500, which getTransformPoint then resolves.
            return Math.min(time, state.getPointList().get(state.getPointList().size() - 1).getTime());
        }
    }

    public synchronized int findLastAffectedPlayStateIndexInList(long time) {
        if (mStateList == null || mStateList.size() <= 0) {
            return -1;
        }
        int index = -1;
        // Unlike getTransformPoint, this ignores end times, so it picks the last state that
        // started at or before the time.
        for (int i = 0;
             i < mStateList.size() && time >= mStateList.get(i).getPointList().get(0).getTime();
             i++) {
            index = i;
        }
        return index;
    }
}
