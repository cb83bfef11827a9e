// Stand-in for the maker's native media previewer (com.melsatra.arvmedia.previewer): where the
// preview is, in media time (ms of the edited timeline) and in source time.
package com.melsatra.arvmedia.previewer;

public class PlayPosition {

    private final long mMediaTime;
    private final long mSrcTime;

    public PlayPosition(long mediaTime, long srcTime) {
        mMediaTime = mediaTime;
        mSrcTime = srcTime;
    }

    public long getMediaTime() {
        return mMediaTime;
    }
}
