/*
 * Play state that interpolates between its recorded points through
 * TransformUtils.buildRecordTranPoint.
 */
package com.melsatra.insta360.playstate;

public class ViewFinderState extends PlayState {
    @Override
    public StatePoint getTransformPoint(long time) {
        return TransformUtils.buildRecordTranPoint(mPointList, time);
    }
}
