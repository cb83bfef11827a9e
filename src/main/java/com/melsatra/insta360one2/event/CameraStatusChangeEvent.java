/*
 * BaseEvent subclass carrying an event id and the camera status from before the change. The field
 * is package-visible and stays null until setOldCameraStatus is called.
 */
package com.melsatra.insta360one2.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360one2.camera.One2Camera;

public class CameraStatusChangeEvent extends BaseEvent {

    One2Camera.CameraStatus mOldCameraStatus;

    public CameraStatusChangeEvent(int eventId) {
        super(eventId);
    }

    public One2Camera.CameraStatus getOldCameraStatus() {
        return mOldCameraStatus;
    }

    public void setOldCameraStatus(One2Camera.CameraStatus oldCameraStatus) {
        mOldCameraStatus = oldCameraStatus;
    }

}
