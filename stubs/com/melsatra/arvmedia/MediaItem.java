// Stand-in for the maker's native media editor (com.melsatra.arvmedia): a clip of one source
// (one file, or two for a dual-stream recording) from startTime to endTime (ms of source time),
// with optional speed sections.
package com.melsatra.arvmedia;

public class MediaItem {
    public String[] fileUrl;
    public long startTime;
    public long endTime;
    public MediaSpeedSection[] speedSections;
}
