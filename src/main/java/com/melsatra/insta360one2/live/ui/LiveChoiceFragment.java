package com.melsatra.insta360one2.live.ui;

import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360one2.camera.ui.CaptureActivity;
import com.melsatra.insta360one2.live.liveinfo.LiveInfo;

/**
 * One platform page of LiveChoiceActivity. It edits the live info of its platform for the capture
 * mode set by the activity; confirm() stores the choice and closes the activity.
 */
public abstract class LiveChoiceFragment<T extends LiveInfo> extends FrameworksFragment {

    protected T mLiveInfo;

    protected CaptureActivity.CaptureMode mCaptureMode;

    public void setCaptureMode(CaptureActivity.CaptureMode captureMode) {
        mCaptureMode = captureMode;
    }

    public abstract void confirm();
}
