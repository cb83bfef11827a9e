/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.StartStreamingParam (only the members the app uses).
 */
package com.melsatra.onecamera;

import com.melsatra.arcompose.GyroType;
import com.melsatra.onecamera.camerarequest.AudioParam;
import com.melsatra.onecamera.camerarequest.VideoParam;

public class StartStreamingParam {
    boolean mDualStream;
    GyroType mGyroType;
    VideoParam mFirstVideoParam;
    VideoParam mSecVideoParam;
    AudioParam mAudioParam;
    int mPreviewNum;

    public void setDualStream(boolean dualStream) { mDualStream = dualStream; }
    public void setGyroType(GyroType gyroType) { mGyroType = gyroType; }
    public void setFirstVideoParam(VideoParam param) { mFirstVideoParam = param; }
    public void setSecVideoParam(VideoParam param) { mSecVideoParam = param; }
    public void setAudioParam(AudioParam param) { mAudioParam = param; }
    public void setPreviewNum(int previewNum) { mPreviewNum = previewNum; }
}
