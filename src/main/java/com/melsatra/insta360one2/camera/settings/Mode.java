/*
 * Maps each camera mode to its display name, its checked and unchecked icon resources and the
 * number the camera uses for it, and turns a tab position into a mode. The capture-side and
 * record-side modes reuse the camera numbers 0, 1 and 2, so mValueInCamera alone does not identify
 * a mode. The caller must also know which tab the choice came from. HDR_CAPTURE and HDR_RECORD
 * share their name and icons and differ only in their camera number.
 */
package com.melsatra.insta360one2.camera.settings;

import com.melsatra.insta360one2.R;

public enum Mode {
    /**
     * 拍摄和录像 Mode 的枚举集合。
     */
    CAPTURE_NORMAL(R.string.capture_mode_capture_normal, R.drawable.ic_capture_mode_capture_checked,
            R.drawable.ic_capture_mode_capture_unchecked, 0),
    HDR_CAPTURE(R.string.capture_mode_hdr, R.drawable.ic_capture_mode_hdr_checked,
            R.drawable.ic_capture_mode_hdr_unchecked, 1),
    BURST(R.string.capture_mode_burst, R.drawable.ic_capture_mode_burst_checked,
            R.drawable.ic_capture_mode_burst_unchecked, -1),
    INTERVAL(R.string.capture_mode_interval, R.drawable.ic_capture_mode_interval_checked,
            R.drawable.ic_capture_mode_interval_unchecked, 2),

    RECORD_NORMAL(R.string.capture_mode_record, R.drawable.ic_capture_mode_record_checked,
            R.drawable.ic_capture_mode_record_unchecded, 0),
    BULLETTIME(R.string.capture_mode_bullettime, R.drawable.ic_capture_mode_bullettime_checked,
            R.drawable.ic_capture_mode_bullettime_unchecked, 1),
    TIMELAPSE(R.string.capture_mode_timelapse, R.drawable.ic_capture_mode_timelapse_checked,
            R.drawable.ic_capture_mode_timelapse_unchecked, 2),
    HDR_RECORD(R.string.capture_mode_hdr, R.drawable.ic_capture_mode_hdr_checked,
            R.drawable.ic_capture_mode_hdr_unchecked, 3),
    /**
     * LIVE and LIVE_ANIMATION carry -1 in every field, and BURST carries -1 as its camera value;
     * getMode returns none of these three.
     */
    LIVE(-1, -1, -1, -1),
    LIVE_ANIMATION(-1, -1, -1, -1);

    public int mNameResId;
    public int mIconCheckedResId;
    public int mIconUncheckedResId;
    public int mValueInCamera;

    Mode(int nameResId, int iconCheckedResId, int iconNormalResId, int valueInCamera) {
        mNameResId = nameResId;
        mIconCheckedResId = iconCheckedResId;
        mIconUncheckedResId = iconNormalResId;
        mValueInCamera = valueInCamera;
    }

    /**
     * 录像Tab页显示录像、BulletTime、延时录像三个 Mode，拍摄Tab页显示拍摄、HDR、间隔拍摄三个 Mode
     * @param index Tab页中的 index
     * @param isRecordTabPage 是否是录像Tab页，是为true，否则为false
     */
    public static Mode getMode(int index, boolean isRecordTabPage) {
        // Each tab maps positions 0 to 2 in declaration order. For example, (1, true) gives
        // BULLETTIME and (1, false) gives HDR_CAPTURE. HDR_RECORD cannot be reached through this
        // method.
        if (isRecordTabPage) {
            switch (index) {
                case 0:
                    return RECORD_NORMAL;
                case 1:
                    return BULLETTIME;
                case 2:
                    return TIMELAPSE;
            }
        } else {
            switch (index) {
                case 0:
                    return CAPTURE_NORMAL;
                case 1:
                    return HDR_CAPTURE;
                case 2:
                    return INTERVAL;
            }
        }
        // Any other index, such as 3 or -1, falls through both switches to null, so callers must
        // check the result.
        return null;
    }
}
