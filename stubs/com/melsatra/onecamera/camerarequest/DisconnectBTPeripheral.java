/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.camerarequest.DisconnectBTPeripheral (only the members the app uses).
 */
package com.melsatra.onecamera.camerarequest;

import com.melsatra.onecamera.cameranotification.BTPeripheral;

public class DisconnectBTPeripheral {
    public BTPeripheral peripheral;
}
