// Stand-in for the maker's native previewer (com.melsatra.arvpreviewer): the background music of
// a preview. It only keeps what it is told (file, weight, where it plays); no sound is made.
package com.melsatra.arvpreviewer;

public class INSBGMControler {

    private String mPath;
    private double mWeight;
    private long mPosition;
    private boolean mPlaying;

    public void init() {
        mPlaying = false;
    }

    public void setItem(String path, double weight, long position) {
        mPath = path;
        mWeight = weight;
        mPosition = position;
    }

    public void setWeight(double weight) {
        mWeight = weight;
    }

    public void startPlay(long position) {
        mPosition = position;
        mPlaying = mPath != null;
    }

    public void seekTo(long position) {
        mPosition = position;
    }

    public void pausePlay() {
        mPlaying = false;
    }

    public void release() {
        mPath = null;
        mPlaying = false;
    }
}
