/*
 * Menu plane that turns sustained focus into selection, moving through unfocused, focused and
 * selected states and notifying listeners on each change. Elapsed time is checked only inside
 * foucs, so foucs must be called repeatedly while the plane stays targeted, and unfoucs when it is
 * not.
 */
package com.melsatra.insta360.sdk.render.renderer.menu;

import android.util.Log;

import org.rajawali3d.materials.Material;
import org.rajawali3d.primitives.Plane;

public class MenuPlane extends Plane {

    protected String mOwnerIdentity;

    enum STATE {
        UNFOUCS, /* 未激活 */
        ONFOUCS, /* 已激活 */
        SELECTED /* 已选择 */
    }

    /**
     * Dwell time in milliseconds, compared against wall-clock time from System.currentTimeMillis.
     */
    private static final double sFoucsTime = 2000; /* ms */

    private STATE mState = STATE.UNFOUCS;

    private OnSelectedLinstener mSelectedLinstener;
    private OnFoucsLinstener mFoucsLinstener;

    private double mStartFoucsTime = 0;

    public MenuPlane(String ownerIdentity, float width, float height, double x, double y, double z, int color) {
        super(width, height, 10, 10);
        mOwnerIdentity = ownerIdentity;
        setMaterial(new Material());
        setColor(color);
        setPosition(x, y, z);
    }

    /**
     * Only drops the listeners; the state and timer are kept.
     */
    public void release() {
        mSelectedLinstener = null;
        mFoucsLinstener = null;
    }

    /**
     * Example: a first call at t=0 moves to focused and fires onFoucs; a call at 1500 does
     * nothing; a call at 2100 moves to selected, fires onSelected and restarts the timer; the next
     * call at or after 4100 fires onReselected and restarts it again.
     */
    public void foucs() {
        if (mState == STATE.UNFOUCS) {
            mState = STATE.ONFOUCS;
            mStartFoucsTime = System.currentTimeMillis();
            if (mFoucsLinstener != null) {
                Log.i("MenuPlane", "foucs");
                mFoucsLinstener.onFoucs(this);
            }
        } else if (mState == STATE.ONFOUCS) {
            if (System.currentTimeMillis() - mStartFoucsTime >= sFoucsTime) {
                mState = STATE.SELECTED;
                mStartFoucsTime = System.currentTimeMillis();
                if (mSelectedLinstener != null) {
                    Log.i("MenuPlane", "onSelected");
                    mSelectedLinstener.onSelected(this);
                }
            }
        } else if (mState == STATE.SELECTED) {
            if (System.currentTimeMillis() - mStartFoucsTime >= sFoucsTime) {
                mStartFoucsTime = System.currentTimeMillis();
                if (mSelectedLinstener != null) {
                    Log.i("MenuPlane", "onReselected");
                    mSelectedLinstener.onReselected(this);
                }
            }
        }
    }

    /**
     * Does nothing in the unfocused state; from either other state it returns to unfocused, so the
     * next foucs starts the dwell over.
     */
    public void unfoucs() {
        if (mState == STATE.ONFOUCS) {
            mState = STATE.UNFOUCS;
            if (mFoucsLinstener != null) {
                Log.i("MenuPlane", "onLostFoucs");
                mFoucsLinstener.onLostFoucs(this);
            }
        } else if (mState == STATE.SELECTED) {
            mState = STATE.UNFOUCS;
            if (mSelectedLinstener != null) {
                Log.i("MenuPlane", "onUnselected");
                mSelectedLinstener.onUnselected(this);
            }
        }
    }

    public void setOnSelectedLinstener(OnSelectedLinstener listener) {
        mSelectedLinstener = listener;
    }

    public void setOnFoucsLinstener(OnFoucsLinstener listener) {
        mFoucsLinstener = listener;
    }
}
