// Stand-in for the maker's native player output (com.melsatra.arplayer.ShadowTexture): one frame
// a player drew, as a GL texture id with its size, the frame's time and its extra values.
package com.melsatra.arplayer;

import android.os.Bundle;

public class ShadowTexture {

    private final int mTextureId;
    private final int mWidth;
    private final int mHeight;
    private final long mOriginPts;
    private final Bundle mOpaqueObject;
    private int mUsers;

    public ShadowTexture(int textureId, int width, int height, long originPts, Bundle opaqueObject) {
        mTextureId = textureId;
        mWidth = width;
        mHeight = height;
        mOriginPts = originPts;
        mOpaqueObject = opaqueObject;
    }

    /**
     * Takes hold of the frame and gives its texture id.
     */
    public synchronized int acquire() {
        mUsers++;
        return mTextureId;
    }

    /**
     * Lets go of the frame.
     */
    public synchronized void directRelease() {
        if (mUsers > 0) {
            mUsers--;
        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public long getOriginPts() {
        return mOriginPts;
    }

    public Bundle getOpaqueObject() {
        return mOpaqueObject;
    }
}
