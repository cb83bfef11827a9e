/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.cameranotification.NotificatoinDiscoverBTPeripheral (only the members the app uses).
 */
package com.melsatra.onecamera.cameranotification;

public class NotificatoinDiscoverBTPeripheral {
    public BTPeripheral[] peripherals;
}
