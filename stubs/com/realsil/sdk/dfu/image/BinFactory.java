/*
 * Stand-in for the image loader of Realtek's DFU SDK (not served): loads an image for a connected target.
 */
package com.realsil.sdk.dfu.image;

import com.realsil.sdk.dfu.DfuException;
import com.realsil.sdk.dfu.model.BinInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.utils.DfuUtils;

public class BinFactory {

    public static BinInfo loadImageBinInfo(String path, OtaDeviceInfo deviceInfo, int bankIndicator) throws DfuException {
        return DfuUtils.loadFileInfo(path);
    }
}
