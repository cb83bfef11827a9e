/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.camerarequest.ScanBTPeripheral (only the members the app uses).
 */
package com.melsatra.onecamera.camerarequest;

public class ScanBTPeripheral {
    public int peripheral_type;
}
