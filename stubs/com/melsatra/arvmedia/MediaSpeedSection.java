// Stand-in for the maker's native media editor (com.melsatra.arvmedia): a stretch of a source
// video (ms of source time) played at a speed.
package com.melsatra.arvmedia;

public class MediaSpeedSection {
    public long startTime;
    public long endTime;
    public double speed = 1;
}
