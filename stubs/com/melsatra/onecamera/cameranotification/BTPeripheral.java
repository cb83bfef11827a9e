/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.cameranotification.BTPeripheral (only the members the app uses).
 */
package com.melsatra.onecamera.cameranotification;

/** A Bluetooth remote seen or connected by the camera. */
public class BTPeripheral {
    public String name;
    public byte[] mac_addr;
}
