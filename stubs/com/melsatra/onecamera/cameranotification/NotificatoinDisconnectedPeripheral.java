/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.cameranotification.NotificatoinDisconnectedPeripheral (only the members the app uses).
 */
package com.melsatra.onecamera.cameranotification;

public class NotificatoinDisconnectedPeripheral {
    public BTPeripheral peripheral;
}
