/*
 * Defines the Instagram target: it offers only flat photos and videos as resources, accepts every
 * kind as an auto-share source, and returns false for panoramic photo, panoramic video and VR180
 * mirror photo support.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.share.R;

public class ShareTarget_Instagram extends ShareTarget {

    public ShareTarget_Instagram() {
        super("instagram", R.string.instagram_title, R.drawable.ic_ins, "com.instagram.android");
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        return !isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        return true;
    }

    @Override
    public boolean isSupportPhotoPanorama() {
        return false;
    }

    @Override
    public boolean isSupportVideoPanorama() {
        return false;
    }

    @Override
    public boolean isSupportPhotoVr180Mirror() {
        return false;
    }

}
