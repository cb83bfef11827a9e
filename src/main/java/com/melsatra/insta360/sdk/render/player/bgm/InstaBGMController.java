/*
 * Adapts the INSBGMControler to the IBGMController interface used for background music. init must
 * run first: it creates and initializes the controller. Until then, and after release sets it back
 * to null, every interface call is silently ignored. init after release builds a fresh controller.
 */
package com.melsatra.insta360.sdk.render.player.bgm;

import com.melsatra.arvpreviewer.INSBGMControler;

public class InstaBGMController implements IBGMController {

    private INSBGMControler mINSBGMControler;

    public INSBGMControler getObject() {
        return mINSBGMControler;
    }

    public void init() {
        mINSBGMControler = new INSBGMControler();
        mINSBGMControler.init();
    }

    public void release() {
        if (mINSBGMControler != null) {
            mINSBGMControler.release();
            // Cleared so that a second release does nothing and later calls are skipped until init
            // runs again.
            mINSBGMControler = null;
        }
    }

    @Override
    public void setDataSource(String path, double weight, long position) {
        if (mINSBGMControler != null) {
            // Path, weight and start position are handed over in a single setItem call.
            mINSBGMControler.setItem(path, weight, position);
        }
    }

    @Override
    public void setWeight(double weight) {
        if (mINSBGMControler != null) {
            mINSBGMControler.setWeight(weight);
        }
    }

    @Override
    public void start(long position) {
        if (mINSBGMControler != null) {
            mINSBGMControler.startPlay(position);
        }
    }

    @Override
    public void seekTo(long position) {
        if (mINSBGMControler != null) {
            mINSBGMControler.seekTo(position);
        }
    }

    @Override
    public void pause() {
        if (mINSBGMControler != null) {
            mINSBGMControler.pausePlay();
        }
    }
}
