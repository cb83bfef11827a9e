/*
 * Gives the camera more-option list its own adapter type, with all list behavior inherited from
 * SettingAdapter, which receives the context.
 */
package com.melsatra.insta360one2.setting.cameraMoreOption;

import android.content.Context;

import com.melsatra.insta360one2.setting.SettingAdapter;

public class SettingCameraMoreOptionAdapter extends SettingAdapter {

    public SettingCameraMoreOptionAdapter(Context context) {
        super(context);
    }

}
