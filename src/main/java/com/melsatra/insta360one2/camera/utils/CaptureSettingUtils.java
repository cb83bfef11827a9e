/*
 * Keeps the camera's capture parameters in static, in-memory maps and answers two kinds of
 * question: which settings, modes and values each Mode offers, and which value is currently
 * chosen. Most maps are keyed by Mode; some are also keyed by a video temperature level or by
 * Exposure. Most getters return a hard-coded default when no entry exists, so the maps can start
 * empty, and setters only write entries. saveSettingCache writes most maps to shared preferences
 * with a timestamp. initCaptureSetting clears them, reloads them if that save is under five
 * minutes old, then calls checkSettingValid to replace values the current firmware does not
 * support.
 */
package com.melsatra.insta360one2.camera.utils;

import android.graphics.Rect;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.camera.settings.BurstRate;
import com.melsatra.insta360one2.camera.settings.CaptureResolution;
import com.melsatra.insta360one2.camera.settings.CaptureSetting;
import com.melsatra.insta360one2.camera.settings.EVInterval;
import com.melsatra.insta360one2.camera.settings.EVSetting;
import com.melsatra.insta360one2.camera.settings.Exposure;
import com.melsatra.insta360one2.camera.settings.Interval;
import com.melsatra.insta360one2.camera.settings.Mode;
import com.melsatra.insta360one2.camera.settings.Shutter;
import com.melsatra.insta360one2.camera.settings.ShutterMode;
import com.melsatra.insta360one2.camera.settings.WB;
import com.melsatra.insta360one2.camera.ui.CaptureActivity;
import com.melsatra.insta360one2.utils.FilterUtils;
import com.melsatra.insta360one2.utils.FirmwareVersionUtils;
import com.melsatra.insta360one2.utils.GsonEnumTypeAdapter;
import com.melsatra.onecamera.render.RenderMethod;
import com.melsatra.onecamera.render.RenderMode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static, so the maps below act as one process-wide store that all callers read
 * and write directly.
 */
public class CaptureSettingUtils {

    private static final Logger sLogger = Logger.getLogger(CaptureSettingUtils.class);

    /**
     * Holds the Mode chosen for each capture mode. A missing entry is resolved by getMode's
     * fallback switch, not stored.
     */
    private static HashMap<CaptureActivity.CaptureMode, Mode> sModeHashMap = new HashMap<>();
    /**
     * Two-level map: Mode first, then video temperature level, so a resolution chosen at one level
     * does not change the value used at another.
     */
    private static HashMap<Mode, HashMap<Integer, CaptureResolution>> sCaptureResolutionHashMap
            = new HashMap<>();
    private static HashMap<Mode, Interval> sIntervalHashMap = new HashMap<>();
    private static HashMap<Mode, BurstRate> sRateHashMap = new HashMap<>();
    private static HashMap<Mode, HashMap<Integer, Integer>> sBitrateHashMap = new HashMap<>();
    private static HashMap<Mode, Integer> sLatencyHashMap = new HashMap<>();
    /**
     * A single filter shared by CAPTURE and RECORD. It is not part of the saved cache, and
     * clearAllSetting leaves it untouched.
     */
    private static StyleFilter sStyleFilter = StyleFilterOriginal.getInstance();
    /**
     * Shared by CAPTURE and RECORD like the style filter. It is also neither saved nor cleared
     * with the other settings.
     */
    private static int sBeautyFilterLevel = 0;
    private static HashMap<Mode, Exposure> sExposureHashMap = new HashMap<>();
    /**
     * Keyed by Exposure, but getEVSetting and setEVSetting only use the AUTO key, so every mode
     * and exposure reads the same EV value.
     */
    private static HashMap<Exposure, Integer> sEVHashMap = new HashMap<>();
    private static HashMap<Mode, EVInterval> sEVIntervalHashMap = new HashMap<>();
    /**
     * Keyed only by Exposure, not by Mode, so every mode using the same exposure kind shares one
     * white balance.
     */
    private static HashMap<Exposure, WB> sWBHashMap = new HashMap<>();
    /**
     * Mode, then Exposure: ISO_FIRST and MANUAL in the same mode keep separate ISO values.
     */
    private static HashMap<Mode, HashMap<Exposure, Integer>> sISOHashMap = new HashMap<>();
    private static HashMap<Mode, Integer> sISOTopLimitHashMap = new HashMap<>();
    private static HashMap<Mode, HashMap<Exposure, Shutter>> sShutterHashMap = new HashMap<>();
    private static HashMap<Mode, ShutterMode> sShutterModeHashMap = new HashMap<>();
    private static HashMap<Mode, Boolean> sIsLogModeHashMap = new HashMap<>();
    /**
     * Stores the image mode as an integer. setRawMode writes only 2 or 0 here.
     */
    private static HashMap<Mode, Integer> sImageModeHashMap = new HashMap<>();
    private static HashMap<Mode, Boolean> sIsGSVOpenedHashMap = new HashMap<>();
    private static HashMap<Mode, HashMap<Integer, Integer>> sFpsHashMap = new HashMap<>();
    /**
     * Set from outside and returned unchanged. It is not saved, cleared or given a default, so it
     * stays null until setLiveAnimationRectangle is called.
     */
    private static Rect sFullScreenLiveAnimationRectangle;

    /**
     * Stays null until setSourceViewSize is called. The array reference is stored as passed.
     */
    private static int[] sSourceViewSize = null;

    /**
     * Always returns false. No state or argument affects the result.
     */
    public static boolean needLogo() {
        return false;
    }

    /**
     * Resolves the capture mode through getMode first, so the list reflects the Mode currently
     * stored for it, or its default.
     */
    public static List<CaptureSetting> getSupportedCaptureSettingList(CaptureActivity.CaptureMode captureMode, int videoTemperatureLevel) {
        return getSupportedCaptureSettingList(getMode(captureMode), videoTemperatureLevel);
    }

    /**
     * Builds the ordered list of setting items for a mode. The result depends on the mode, the
     * exposure kind currently stored for that mode, the temperature level and firmware checks.
     * Items are added in the order they are returned, and each call returns a new ArrayList. For
     * example, RECORD_NORMAL with MANUAL exposure yields MODE, RESOLUTION, DASHBOARD, EXPOSURE,
     * ISO, SHUTTER, WB, LOG, GSV.
     */
    public static List<CaptureSetting> getSupportedCaptureSettingList(Mode mode, int videoTemperatureLevel) {
        List<CaptureSetting> list = new ArrayList<>();
        switch (mode) {
            case LIVE:
            case LIVE_ANIMATION: {
                // At temperature level 2, the live modes drop BITRATE, RESOLUTION and FPS, while
                // exposure and white balance items stay.
                if (videoTemperatureLevel != 2) {
                    list.add(CaptureSetting.BITRATE);
                    list.add(CaptureSetting.RESOLUTION);
                    if (mode == Mode.LIVE_ANIMATION) {
                        list.add(CaptureSetting.FPS);
                    }
                }
                list.add(CaptureSetting.EXPOSURE);
                // Only AUTO and MANUAL add items here. Any other exposure stored for a live mode
                // adds nothing between EXPOSURE and WB.
                switch (getExposure(mode)) {
                    case AUTO:
                        list.add(CaptureSetting.ISO_TOP_LIMIT);
                        list.add(CaptureSetting.EV);
                        if (FirmwareVersionUtils.isSupportShutterSportMode()) {
                            list.add(CaptureSetting.SHUTTER_MODE);
                        }
                        break;
                    case MANUAL:
                        list.add(CaptureSetting.ISO);
                        list.add(CaptureSetting.SHUTTER);
                        break;
                }
                list.add(CaptureSetting.WB);
                break;
            }
            // RAW is offered only by this mode and INTERVAL. LATENCY is offered only by this mode
            // and HDR_CAPTURE.
            case CAPTURE_NORMAL: {
                list.add(CaptureSetting.MODE);
                list.add(CaptureSetting.LATENCY);
                list.add(CaptureSetting.EXPOSURE);
                switch (getExposure(mode)) {
                    case SHUTTER_FIRST:
                        list.add(CaptureSetting.SHUTTER);
                        list.add(CaptureSetting.EV);
                        break;
                    case ISO_FIRST:
                        list.add(CaptureSetting.ISO);
                        list.add(CaptureSetting.EV);
                        break;
                    case MANUAL:
                        list.add(CaptureSetting.ISO);
                        list.add(CaptureSetting.SHUTTER);
                        break;
                    case AUTO:
                        list.add(CaptureSetting.EV);
                        break;
                }
                list.add(CaptureSetting.WB);
                list.add(CaptureSetting.RAW);
                break;
            }
            // EV_INTERVAL takes the place of EV here. There is no MANUAL case, which matches
            // getSupportedExposureList leaving MANUAL out for HDR_CAPTURE.
            case HDR_CAPTURE: {
                list.add(CaptureSetting.MODE);
                list.add(CaptureSetting.LATENCY);
                list.add(CaptureSetting.EXPOSURE);
                switch (getExposure(mode)) {
                    case SHUTTER_FIRST:
                        list.add(CaptureSetting.SHUTTER);
                        list.add(CaptureSetting.EV_INTERVAL);
                        break;
                    case ISO_FIRST:
                        list.add(CaptureSetting.ISO);
                        list.add(CaptureSetting.EV_INTERVAL);
                        break;
                    case AUTO:
                        list.add(CaptureSetting.EV_INTERVAL);
                        break;
                }
                list.add(CaptureSetting.WB);
                break;
            }
            case INTERVAL: {
                list.add(CaptureSetting.MODE);
                list.add(CaptureSetting.INTERVAL);
                list.add(CaptureSetting.EXPOSURE);
                switch (getExposure(mode)) {
                    case SHUTTER_FIRST:
                        list.add(CaptureSetting.SHUTTER);
                        list.add(CaptureSetting.EV);
                        break;
                    case ISO_FIRST:
                        list.add(CaptureSetting.ISO);
                        list.add(CaptureSetting.EV);
                        break;
                    case MANUAL:
                        list.add(CaptureSetting.ISO);
                        list.add(CaptureSetting.SHUTTER);
                        break;
                    case AUTO:
                        list.add(CaptureSetting.EV);
                        break;
                }
                list.add(CaptureSetting.WB);
                list.add(CaptureSetting.RAW);
                break;
            }
            // Apart from its first items, this branch matches TIMELAPSE, and both differ from
            // BULLETTIME only by GSV. Changing one exposure switch does not change the others.
            case RECORD_NORMAL: {
                list.add(CaptureSetting.MODE);
                list.add(CaptureSetting.RESOLUTION);
                list.add(CaptureSetting.DASHBOARD);
                list.add(CaptureSetting.EXPOSURE);
                switch (getExposure(mode)) {
                    case AUTO:
                        list.add(CaptureSetting.ISO_TOP_LIMIT);
                        list.add(CaptureSetting.EV);
                        if (FirmwareVersionUtils.isSupportShutterSportMode()) {
                            list.add(CaptureSetting.SHUTTER_MODE);
                        }
                        break;
                    case MANUAL:
                        list.add(CaptureSetting.ISO);
                        list.add(CaptureSetting.SHUTTER);
                        break;
                }
                list.add(CaptureSetting.WB);
                list.add(CaptureSetting.LOG);
                list.add(CaptureSetting.GSV);
                break;
            }
            case BULLETTIME: {
                list.add(CaptureSetting.MODE);
                list.add(CaptureSetting.EXPOSURE);
                switch (getExposure(mode)) {
                    case AUTO:
                        list.add(CaptureSetting.ISO_TOP_LIMIT);
                        list.add(CaptureSetting.EV);
                        if (FirmwareVersionUtils.isSupportShutterSportMode()) {
                            list.add(CaptureSetting.SHUTTER_MODE);
                        }
                        break;
                    case MANUAL:
                        list.add(CaptureSetting.ISO);
                        list.add(CaptureSetting.SHUTTER);
                        break;
                }
                list.add(CaptureSetting.WB);
                list.add(CaptureSetting.LOG);
                break;
            }
            case TIMELAPSE: {
                list.add(CaptureSetting.MODE);
                list.add(CaptureSetting.INTERVAL);
                list.add(CaptureSetting.EXPOSURE);
                switch (getExposure(mode)) {
                    case AUTO:
                        list.add(CaptureSetting.ISO_TOP_LIMIT);
                        list.add(CaptureSetting.EV);
                        if (FirmwareVersionUtils.isSupportShutterSportMode()) {
                            list.add(CaptureSetting.SHUTTER_MODE);
                        }
                        break;
                    case MANUAL:
                        list.add(CaptureSetting.ISO);
                        list.add(CaptureSetting.SHUTTER);
                        break;
                }
                list.add(CaptureSetting.WB);
                list.add(CaptureSetting.LOG);
                list.add(CaptureSetting.GSV);
                break;
            }
            // No EXPOSURE item is added, in line with getSupportedExposureList returning an empty
            // list for HDR_RECORD.
            case HDR_RECORD: {
                list.add(CaptureSetting.MODE);
                list.add(CaptureSetting.DASHBOARD);
                list.add(CaptureSetting.EV);
                list.add(CaptureSetting.WB);
                list.add(CaptureSetting.GSV);
                break;
            }
            // Any other mode, BURST included, gets an empty list.
            default: {
                break;
            }
        }
        return list;
    }

    /**
     * CAPTURE maps to three photo modes and RECORD to four video modes. Every other capture mode,
     * the live ones included, returns an empty list.
     */
    public static List<Mode> getSupportedModeList(CaptureActivity.CaptureMode captureMode) {
        List<Mode> list = new ArrayList<>();
        switch (captureMode) {
            case CAPTURE: {
                list.add(Mode.CAPTURE_NORMAL);
                list.add(Mode.HDR_CAPTURE);
                list.add(Mode.INTERVAL);
                break;
            }
            case RECORD: {
                list.add(Mode.RECORD_NORMAL);
                list.add(Mode.BULLETTIME);
                list.add(Mode.TIMELAPSE);
                list.add(Mode.HDR_RECORD);
                break;
            }
            default: {
                break;
            }
        }
        return list;
    }

    /**
     * Returns the stored Mode if there is one. Otherwise each of the four known capture modes maps
     * to its default. A capture mode outside these cases with no stored entry yields null.
     */
    public static Mode getMode(CaptureActivity.CaptureMode captureMode) {
        Mode mode = sModeHashMap.get(captureMode);

        if (mode == null) {
            switch (captureMode) {
                case CAPTURE: {
                    mode = Mode.CAPTURE_NORMAL;
                    break;
                }
                case RECORD: {
                    mode = Mode.RECORD_NORMAL;
                    break;
                }
                case LIVE: {
                    mode = Mode.LIVE;
                    break;
                }
                case LIVE_ANIMATION: {
                    mode = Mode.LIVE_ANIMATION;
                    break;
                }
            }
        }

        return mode;
    }

    /**
     * Overwrites without checking the mode against getSupportedModeList, so any pairing can be
     * stored and saved.
     */
    public static void setMode(CaptureActivity.CaptureMode captureMode, Mode mode) {
        sModeHashMap.put(captureMode, mode);
    }

    /**
     * The switch uses the Mode's position in its enum, not its name. Reordering or inserting Mode
     * constants changes which list each mode receives.
     */
    public static List<CaptureResolution> getSupportedCaptureResolutionList(Mode mode, int videoTemperatureLevel) {
        // 按 Mode 的序号区分
        switch (mode.ordinal()) {
            case 4: {
                ArrayList<CaptureResolution> list = new ArrayList<>();
                list.add(CaptureResolution.CAPTURE_2880P);
                // The two extra 2880P frame-rate variants appear only when the firmware check
                // passes. checkSettingValid replaces them in stored values when it fails.
                if (FirmwareVersionUtils.isSupport5p7k24Fps25Fps()) {
                    list.add(CaptureResolution.CAPTURE_2880P_25FPS);
                    list.add(CaptureResolution.CAPTURE_2880P_24FPS);
                }
                list.add(CaptureResolution.CAPTURE_1920P);
                list.add(CaptureResolution.CAPTURE_1920P_50FPS);
                list.add(CaptureResolution.CAPTURE_1504P_100FPS);
                return list;
            }
            case 6:
                // Arrays.asList and Collections.singletonList return fixed-size lists, so callers
                // cannot add or remove items. Only the first branch returns a resizable ArrayList.
                return Arrays.asList(CaptureResolution.CAPTURE_1920P, CaptureResolution.CAPTURE_2880P);
            case 8:
                // At level 2, these ordinals offer only CAPTURE_960P. That value is also the
                // fallback getCaptureResolution uses at that level.
                if (videoTemperatureLevel == 2) {
                    return Collections.singletonList(CaptureResolution.CAPTURE_960P);
                }
                return Arrays.asList(CaptureResolution.CAPTURE_720P, CaptureResolution.CAPTURE_960P
                        , CaptureResolution.CAPTURE_1088P, CaptureResolution.CAPTURE_1280P, CaptureResolution.CAPTURE_1920P);
            case 9:
                if (videoTemperatureLevel == 2) {
                    return Collections.singletonList(CaptureResolution.CAPTURE_960P);
                }
                return Arrays.asList(CaptureResolution.CAPTURE_720P, CaptureResolution.CAPTURE_960P
                        , CaptureResolution.CAPTURE_1088P, CaptureResolution.CAPTURE_1280P);
            default:
                break;
        }
        // Every ordinal not handled above, including those that break out of the switch, gets this
        // three-item list.
        return Arrays.asList(CaptureResolution.CAPTURE_1920P, CaptureResolution.CAPTURE_1920P_50FPS, CaptureResolution.CAPTURE_2880P);
    }

    /**
     * Looks up Mode first, then temperature level. If either level is missing, it falls back by
     * ordinal. For example, ordinal 8 at level 2 with nothing stored returns CAPTURE_960P, and at
     * level 0 it returns CAPTURE_1280P.
     */
    public static CaptureResolution getCaptureResolution(Mode mode, int videoTemperatureLevel) {
        HashMap<Integer, CaptureResolution> captureResolutionHashMap = sCaptureResolutionHashMap.get(mode);
        CaptureResolution captureResolution = null;
        if (captureResolutionHashMap != null) {
            captureResolution = captureResolutionHashMap.get(videoTemperatureLevel);
        }
        // The defaults here are not checked against getSupportedCaptureResolutionList. Both
        // methods use the same ordinal numbers, so reordering Mode affects them together.
        if (captureResolution == null) {
            // 按 Mode 的序号区分
            switch (mode.ordinal()) {
                case 6:
                    captureResolution = CaptureResolution.CAPTURE_2880P;
                    break;
                case 8:
                case 9:
                    if (videoTemperatureLevel == 2) {
                        captureResolution = CaptureResolution.CAPTURE_960P;
                    } else {
                        captureResolution = CaptureResolution.CAPTURE_1280P;
                    }
                    break;
                default:
                    captureResolution = CaptureResolution.CAPTURE_2880P;
                    break;
            }
        }
        return captureResolution;
    }

    /**
     * Creates the inner per-mode map on first use, then stores under the temperature level,
     * replacing any earlier value for that level.
     */
    public static void setCaptureResolution(Mode mode, int videoTemperatureLevel, CaptureResolution captureResolution) {
        if (sCaptureResolutionHashMap.get(mode) == null) {
            sCaptureResolutionHashMap.put(mode, new HashMap<Integer, CaptureResolution>());
        }
        sCaptureResolutionHashMap.get(mode).put(videoTemperatureLevel, captureResolution);
    }

    /**
     * Only INTERVAL and TIMELAPSE have intervals. Other modes get an empty, resizable list.
     */
    public static List<Interval> getSupportedIntervalList(Mode mode) {
        ArrayList<Interval> list = new ArrayList<>();
        switch (mode) {
            case INTERVAL:
                list.addAll(Arrays.asList(Interval.INTERVAL_3, Interval.INTERVAL_5, Interval.INTERVAL_10, Interval.INTERVAL_30, Interval.INTERVAL_60, Interval.INTERVAL_120));
                break;
            case TIMELAPSE:
                // The sub-second interval is placed first when the firmware check passes, ahead of
                // INTERVAL_1.
                if (FirmwareVersionUtils.isTimelapseInterval_500MillisecondsVersionRelease()) {
                    list.add(Interval.INTERVAL_1_2);
                }
                list.addAll(Arrays.asList(Interval.INTERVAL_1, Interval.INTERVAL_2, Interval.INTERVAL_5, Interval.INTERVAL_10, Interval.INTERVAL_30, Interval.INTERVAL_60, Interval.INTERVAL_120));
                break;
            default:
                break;
        }
        return list;
    }

    /**
     * A stored value wins. Otherwise TIMELAPSE defaults to INTERVAL_1 and every other mode to
     * INTERVAL_3, even modes with no supported intervals.
     */
    public static Interval getInterval(Mode mode) {
        Interval interval = sIntervalHashMap.get(mode);

        if (interval == null) {
            switch (mode) {
                case INTERVAL:
                    interval = Interval.INTERVAL_3;
                    break;
                case TIMELAPSE:
                    interval = Interval.INTERVAL_1;
                    break;
                default:
                    interval = Interval.INTERVAL_3;
                    break;
            }
        }

        return interval;
    }

    public static void setInterval(Mode mode, Interval interval) {
        sIntervalHashMap.put(mode, interval);
    }

    /**
     * The list is fixed and does not depend on mode or firmware.
     */
    public static List<BurstRate> getSupportedBurstRateList() {
        return Arrays.asList(BurstRate.RATE_30_1, BurstRate.RATE_30_2, BurstRate.RATE_30_3, BurstRate.RATE_30_6,
                BurstRate.RATE_10_1, BurstRate.RATE_10_2, BurstRate.RATE_10_3, BurstRate.RATE_5_1, BurstRate.RATE_3_1);
    }

    /**
     * Defaults to RATE_30_1, the first item of the supported list, when nothing is stored for the
     * mode.
     */
    public static BurstRate getBurstRate(Mode mode) {
        BurstRate burstRate = sRateHashMap.get(mode);
        burstRate = burstRate == null ? BurstRate.RATE_30_1 : burstRate;
        return burstRate;
    }

    public static void setBurstRate(Mode mode, BurstRate rate) {
        sRateHashMap.put(mode, rate);
    }

    /**
     * Only the two live modes have bitrate options. Every other mode returns null rather than an
     * empty list, so callers must check for null.
     */
    public static List<Integer> getSupportedBitrateList(Mode mode) {
        switch (mode) {
            case LIVE: {
                return Arrays.asList(1, 2, 3, 4, 6, 8);
            }
            case LIVE_ANIMATION: {
                return Arrays.asList(1, 2, 4, 6);
            }
        }
        return null;
    }

    /**
     * Returns 2 whenever the mode or the temperature level has no stored value. 2 appears in both
     * live bitrate lists.
     */
    public static int getBitrate(Mode mode, int videoTemperatureLevel) {
        HashMap<Integer, Integer> hashMap = sBitrateHashMap.get(mode);
        Integer bitrate = null;
        if (hashMap != null) {
            bitrate = hashMap.get(videoTemperatureLevel);
        }
        if (bitrate == null) {
            return 2;
        }
        return bitrate;
    }

    /**
     * Creates the per-mode inner map on first use, then overwrites the entry for this temperature
     * level.
     */
    public static void setBitrate(Mode mode, int videoTemperatureLevel, int bitrate) {
        if (sBitrateHashMap.get(mode) == null) {
            sBitrateHashMap.put(mode, new HashMap<Integer, Integer>());
        }
        sBitrateHashMap.get(mode).put(videoTemperatureLevel, bitrate);
    }

    /**
     * Temperature level 2 overrides the resolution and always yields 2. Otherwise 960P gives 4,
     * 1280P gives 5, 1920P gives 8, and every other resolution falls back to 4.
     */
    public static int getRecommendedBitrate(CaptureResolution captureResolution, int videoTemperatureLevel) {
        if (videoTemperatureLevel == 2) {
            return 2;
        }
        switch (captureResolution) {
            case CAPTURE_960P:
                return 4;
            case CAPTURE_1280P:
                return 5;
            case CAPTURE_1920P:
                return 8;
            default:
                return 4;
        }
    }

    /**
     * The list is fixed and shared by all modes. 0 comes first and is also getLatency's default.
     */
    public static List<Integer> getSupportedLatencyList() {
        return Arrays.asList(0, 3, 5, 10, 15, 20, 30, 45, 60);
    }

    /**
     * Returns 0 when the mode has no stored latency.
     */
    public static int getLatency(Mode mode) {
        Integer latency = sLatencyHashMap.get(mode);
        return latency == null ? 0 : latency;
    }

    public static void setLatency(Mode mode, int latency) {
        sLatencyHashMap.put(mode, latency);
    }

    /**
     * Only CAPTURE and RECORD have style filters. Any other capture mode gets a new empty list.
     */
    public static List<StyleFilter> getSupportedStyleFilterList(CaptureActivity.CaptureMode captureMode) {
        switch (captureMode) {
            case CAPTURE:
            case RECORD:
                return FilterUtils.getSupportedStyleFilterList();
        }
        return new ArrayList<>();
    }

    /**
     * Other capture modes always get the original filter instance, whatever value has been set.
     */
    public static StyleFilter getStyleFilter(CaptureActivity.CaptureMode captureMode) {
        switch (captureMode) {
            case CAPTURE:
            case RECORD:
                return sStyleFilter;
        }
        return StyleFilterOriginal.getInstance();
    }

    /**
     * Calls for other capture modes are ignored without notice, so the live modes can never change
     * the shared filter.
     */
    public static void setStyleFilter(CaptureActivity.CaptureMode captureMode, StyleFilter styleFilter) {
        switch (captureMode) {
            case CAPTURE:
            case RECORD:
                sStyleFilter = styleFilter;
                break;
        }
    }

    /**
     * Follows the same rule as the style filter list: only CAPTURE and RECORD have levels.
     */
    public static List<Integer> getSupportedBeautyFilterLevelList(CaptureActivity.CaptureMode captureMode) {
        switch (captureMode) {
            case CAPTURE:
            case RECORD:
                return FilterUtils.getSupportedBeautyFilterLevelList();
        }
        return new ArrayList<>();
    }

    /**
     * Returns the single shared level for CAPTURE and RECORD, and 0 for any other capture mode.
     */
    public static int getBeautyFilterLevel(CaptureActivity.CaptureMode captureMode) {
        switch (captureMode) {
            case CAPTURE:
            case RECORD:
                return sBeautyFilterLevel;
        }
        return 0;
    }

    /**
     * Only CAPTURE and RECORD write the shared level. Other capture modes leave it unchanged.
     */
    public static void setBeautyFilterLevel(CaptureActivity.CaptureMode captureMode, int level) {
        switch (captureMode) {
            case CAPTURE:
            case RECORD:
                sBeautyFilterLevel = level;
                break;
        }
    }

    /**
     * HDR_CAPTURE leaves out MANUAL, HDR_RECORD has no exposure kinds, and video and live modes
     * offer only AUTO and MANUAL. Modes outside these cases get an empty list.
     */
    public static List<Exposure> getSupportedExposureList(Mode mode) {
        List<Exposure> list = new ArrayList<>();
        switch (mode) {
            case HDR_CAPTURE:
                list.add(Exposure.AUTO);
                list.add(Exposure.ISO_FIRST);
                list.add(Exposure.SHUTTER_FIRST);
                break;
            case CAPTURE_NORMAL:
            case INTERVAL:
                list.add(Exposure.AUTO);
                list.add(Exposure.ISO_FIRST);
                list.add(Exposure.SHUTTER_FIRST);
                list.add(Exposure.MANUAL);
                break;
            case BURST:
                list.add(Exposure.AUTO);
                list.add(Exposure.ISO_FIRST);
                list.add(Exposure.SHUTTER_FIRST);
                list.add(Exposure.MANUAL);
                break;
            case RECORD_NORMAL:
            case BULLETTIME:
            case TIMELAPSE:
                list.add(Exposure.AUTO);
                list.add(Exposure.MANUAL);
                break;
            case HDR_RECORD:
                break;
            case LIVE:
            case LIVE_ANIMATION:
                list.add(Exposure.AUTO);
                list.add(Exposure.MANUAL);
                break;
        }
        return list;
    }

    /**
     * Defaults to AUTO, so a mode with no stored exposure always takes the AUTO branches in
     * getSupportedCaptureSettingList.
     */
    public static Exposure getExposure(Mode mode) {
        Exposure exposure = sExposureHashMap.get(mode);
        if (exposure == null) {
            return Exposure.AUTO;
        }
        return exposure;
    }

    public static void setExposure(Mode mode, Exposure exposure) {
        sExposureHashMap.put(mode, exposure);
    }

    /**
     * Returns EV_RANGE_1 whatever the exposure.
     */
    public static EVSetting getSupportedEvSettingList(Exposure exposure) {
        return EVSetting.EV_RANGE_1;
    }

    /**
     * Reads the value stored under AUTO whatever exposure is passed. HDR_CAPTURE always gets 0,
     * and any other mode gets the stored value or 0.
     */
    public static int getEVSetting(Mode mode, Exposure exposure) {
        Integer ev = sEVHashMap.get(Exposure.AUTO);
        switch (mode) {
            case HDR_CAPTURE:
                return 0;
            default:
                return ev == null ? 0 : ev;
        }
    }

    /**
     * Writes under AUTO whatever exposure is passed, so one EV value is shared by every mode and
     * exposure.
     */
    public static void setEVSetting(Exposure exposure, int ev) {
        sEVHashMap.put(Exposure.AUTO, ev);
    }

    /**
     * The same fixed list is returned for every mode.
     */
    public static List<EVInterval> getSupportedEVIntervalList(Mode mode) {
        return Arrays.asList(EVInterval.EV_INTERVAL_0_3, EVInterval.EV_INTERVAL_0_5, EVInterval.EV_INTERVAL_0_7, EVInterval.EV_INTERVAL_1, EVInterval.EV_INTERVAL_2, EVInterval.EV_INTERVAL_3, EVInterval.EV_INTERVAL_4);
    }

    /**
     * Defaults to EV_INTERVAL_4, the last item of the supported list. The map is read twice when a
     * value exists.
     */
    public static EVInterval getEVInterval(Mode mode) {
        return sEVIntervalHashMap.get(mode) == null ? EVInterval.EV_INTERVAL_4 : sEVIntervalHashMap.get(mode);
    }

    public static void setEVInterval(Mode mode, EVInterval interval) {
        sEVIntervalHashMap.put(mode, interval);
    }

    /**
     * Builds the same five items for every exposure. A new list is returned on each call, so
     * callers may change it.
     */
    public static List<WB> getSupportedWBList(Exposure exposure) {
        List<WB> list = new ArrayList<>();
        list.add(WB.AUTO);
        list.add(WB.INCANDESCENT);
        list.add(WB.SUNNY);
        list.add(WB.CLOUDY);
        list.add(WB.FLUORESCENT);
        return list;
    }

    /**
     * Defaults to AUTO, the first item of the supported list, when nothing is stored for this
     * exposure kind.
     */
    public static WB getWB(Exposure exposure) {
        WB wb = sWBHashMap.get(exposure);
        if (wb == null) {
            return WB.AUTO;
        }
        return wb;
    }

    /**
     * Stores by exposure kind only, so the value applies to every mode that uses this exposure.
     */
    public static void setWB(Exposure exposure, WB wb) {
        sWBHashMap.put(exposure, wb);
    }

    /**
     * The same six ISO values are returned whatever the mode and exposure.
     */
    public static List<Integer> getSupportedISOList(Mode mode, Exposure exposure) {
        List<Integer> list = new ArrayList<>();
        list.add(100);
        list.add(200);
        list.add(400);
        list.add(800);
        list.add(1600);
        list.add(3200);
        return list;
    }

    /**
     * Returns 800 when either the mode or the exposure level has no entry. 800 is one of the
     * supported values.
     */
    public static Integer getISO(Mode mode, Exposure exposure) {
        HashMap<Exposure, Integer> hashMap = sISOHashMap.get(mode);
        Integer iso = null;
        if (hashMap != null) {
            iso = hashMap.get(exposure);
        }
        if (iso == null) {
            return 800;
        }
        return iso;
    }

    /**
     * Creates the mode's inner map on first use, then stores the ISO for this exposure kind.
     */
    public static void setISO(Mode mode, Exposure exposure, int iso) {
        if (sISOHashMap.get(mode) == null) {
            sISOHashMap.put(mode, new HashMap<Exposure, Integer>());
        }
        sISOHashMap.get(mode).put(exposure, iso);
    }

    /**
     * 0 is the first option and also the default in getISOTopLimit.
     */
    public static List<Integer> getSupportISOTopLimitList(Mode mode) {
        return Arrays.asList(0, 400, 800, 1600);
    }

    /**
     * Returns 0 when nothing is stored for the mode.
     */
    public static Integer getISOTopLimit(Mode mode) {
        Integer topLimit = sISOTopLimitHashMap.get(mode);
        return topLimit == null ? 0 : topLimit;
    }

    public static void setISOTopLimit(Mode mode, int topLimit) {
        sISOTopLimitHashMap.put(mode, topLimit);
    }

    /**
     * Builds the shutter choices from mode and exposure. Video modes limit slow speeds by frame
     * rate, photo modes allow long exposures, and exposures without a case get an empty list.
     */
    public static List<Shutter> getSupportedShutterList(Mode mode, Exposure exposure) {
        List<Shutter> list = new ArrayList<>();
        switch (mode) {
            case RECORD_NORMAL:
            case TIMELAPSE: {
                // Reads the resolution stored at temperature level 0, or its fallback, for every
                // caller. The current level does not affect the shutter limits.
                CaptureResolution captureResolution = getCaptureResolution(mode, 0);
                if (exposure == Exposure.MANUAL) {
                    list.add(Shutter.SHUTTER_1_8000);
                    list.add(Shutter.SHUTTER_1_4000);
                    list.add(Shutter.SHUTTER_1_2000);
                    list.add(Shutter.SHUTTER_1_1000);
                    list.add(Shutter.SHUTTER_1_500);
                    list.add(Shutter.SHUTTER_1_240);
                    list.add(Shutter.SHUTTER_1_120);
                    // Each check adds a slower speed only if the frame rate allows it. For a 50
                    // fps resolution, 1/100, 1/60 and 1/50 are added and 1/30 is not. For 100 fps,
                    // only 1/100 is added.
                    if (captureResolution.mFps <= 100) {
                        list.add(Shutter.SHUTTER_1_100);
                    }
                    if (captureResolution.mFps <= 60) {
                        list.add(Shutter.SHUTTER_1_60);
                    }
                    if (captureResolution.mFps <= 50) {
                        list.add(Shutter.SHUTTER_1_50);
                    }
                    if (captureResolution.mFps <= 30) {
                        list.add(Shutter.SHUTTER_1_30);
                    }
                }
                break;
            }
            // SHUTTER_FIRST stops at 2 s, while MANUAL goes on to 5, 10, 20, 30 and 55 s. AUTO and
            // ISO_FIRST get nothing.
            case CAPTURE_NORMAL:
            case HDR_CAPTURE:
            case INTERVAL:
            case BURST: {
                if (exposure == Exposure.SHUTTER_FIRST) {
                    list.add(Shutter.SHUTTER_1_8000);
                    list.add(Shutter.SHUTTER_1_4000);
                    list.add(Shutter.SHUTTER_1_2000);
                    list.add(Shutter.SHUTTER_1_1000);
                    list.add(Shutter.SHUTTER_1_500);
                    list.add(Shutter.SHUTTER_1_240);
                    list.add(Shutter.SHUTTER_1_120);
                    list.add(Shutter.SHUTTER_1_60);
                    list.add(Shutter.SHUTTER_1_30);
                    list.add(Shutter.SHUTTER_1_15);
                    list.add(Shutter.SHUTTER_1_10);
                    list.add(Shutter.SHUTTER_1_5);
                    list.add(Shutter.SHUTTER_1_2);
                    list.add(Shutter.SHUTTER_1);
                    list.add(Shutter.SHUTTER_2);
                } else if (exposure == Exposure.MANUAL) {
                    list.add(Shutter.SHUTTER_1_8000);
                    list.add(Shutter.SHUTTER_1_4000);
                    list.add(Shutter.SHUTTER_1_2000);
                    list.add(Shutter.SHUTTER_1_1000);
                    list.add(Shutter.SHUTTER_1_500);
                    list.add(Shutter.SHUTTER_1_240);
                    list.add(Shutter.SHUTTER_1_120);
                    list.add(Shutter.SHUTTER_1_60);
                    list.add(Shutter.SHUTTER_1_30);
                    list.add(Shutter.SHUTTER_1_15);
                    list.add(Shutter.SHUTTER_1_10);
                    list.add(Shutter.SHUTTER_1_5);
                    list.add(Shutter.SHUTTER_1_2);
                    list.add(Shutter.SHUTTER_1);
                    list.add(Shutter.SHUTTER_2);
                    list.add(Shutter.SHUTTER_5);
                    list.add(Shutter.SHUTTER_10);
                    list.add(Shutter.SHUTTER_20);
                    list.add(Shutter.SHUTTER_30);
                    list.add(Shutter.SHUTTER_55);
                }
                break;
            }
            // Only MANUAL exposure has choices here, and the slowest is 1/120. That matches
            // getShutter's BULLETTIME default.
            case BULLETTIME: {
                if (exposure == Exposure.MANUAL) {
                    list.add(Shutter.SHUTTER_1_8000);
                    list.add(Shutter.SHUTTER_1_4000);
                    list.add(Shutter.SHUTTER_1_2000);
                    list.add(Shutter.SHUTTER_1_1000);
                    list.add(Shutter.SHUTTER_1_500);
                    list.add(Shutter.SHUTTER_1_240);
                    list.add(Shutter.SHUTTER_1_120);
                }
                break;
            }
            // The live modes stop at 1/30 and do not depend on resolution.
            case LIVE:
            case LIVE_ANIMATION: {
                if (exposure == Exposure.MANUAL) {
                    list.add(Shutter.SHUTTER_1_8000);
                    list.add(Shutter.SHUTTER_1_4000);
                    list.add(Shutter.SHUTTER_1_2000);
                    list.add(Shutter.SHUTTER_1_1000);
                    list.add(Shutter.SHUTTER_1_500);
                    list.add(Shutter.SHUTTER_1_240);
                    list.add(Shutter.SHUTTER_1_120);
                    list.add(Shutter.SHUTTER_1_60);
                    list.add(Shutter.SHUTTER_1_30);
                }
                break;
            }
        }
        return list;
    }

    /**
     * Falls back per mode when nothing is stored: BULLETTIME uses 1/120 and every other mode uses
     * 1/30.
     */
    public static Shutter getShutter(Mode mode, Exposure exposure) {
        HashMap<Exposure, Shutter> hashMap = sShutterHashMap.get(mode);
        Shutter shutter = null;
        if (hashMap != null) {
            shutter = hashMap.get(exposure);
        }
        if (shutter == null) {
            if (mode == Mode.BULLETTIME) {
                return Shutter.SHUTTER_1_120;
            }
            return Shutter.SHUTTER_1_30;
        }
        return shutter;
    }

    /**
     * Creates the per-mode map on first use, then stores the shutter for this exposure kind.
     */
    public static void setShutter(Mode mode, Exposure exposure, Shutter shutter) {
        if (sShutterHashMap.get(mode) == null) {
            sShutterHashMap.put(mode, new HashMap<Exposure, Shutter>());
        }
        sShutterHashMap.get(mode).put(exposure, shutter);
    }

    /**
     * Only the five video and live modes have shutter modes. FASTER is placed between SPORT and
     * AUTO when the firmware check passes.
     */
    public static ArrayList<ShutterMode> getSupportedShutterModeList(Mode mode) {
        ArrayList<ShutterMode> list = new ArrayList<>();
        switch (mode) {
            case LIVE:
            case LIVE_ANIMATION:
            case TIMELAPSE:
            case BULLETTIME:
            case RECORD_NORMAL:
                list.add(ShutterMode.SPORT);
                // The same firmware check makes checkSettingValid change a stored FASTER to SPORT.
                if (FirmwareVersionUtils.isSupportSportModeLevelVersion()) {
                    list.add(ShutterMode.FASTER);
                }
                list.add(ShutterMode.AUTO);
                break;
            default:
                break;
        }
        return list;
    }

    /**
     * A stored value is returned as is. Otherwise the photo modes and HDR_RECORD default to AUTO,
     * and the video and live modes to SPORT.
     */
    public static ShutterMode getShutterMode(Mode mode) {
        ShutterMode sportMode = sShutterModeHashMap.get(mode);

        if (sportMode == null) {
            switch (mode) {
                case CAPTURE_NORMAL:
                case INTERVAL:
                case BURST:
                case HDR_CAPTURE:
                case HDR_RECORD:
                    sportMode = ShutterMode.AUTO;
                    break;
                case BULLETTIME:
                case TIMELAPSE:
                case RECORD_NORMAL:
                case LIVE:
                case LIVE_ANIMATION:
                    sportMode = ShutterMode.SPORT;
                    break;
            }
        }

        return sportMode;
    }

    public static void setShutterMode(Mode mode, ShutterMode shutterMode) {
        sShutterModeHashMap.put(mode, shutterMode);
    }

    /**
     * Only LIVE uses the GL renderer. Every other capture mode, LIVE_ANIMATION included, uses
     * direct decoding.
     */
    public static RenderMode getRenderMode(CaptureActivity.CaptureMode captureMode) {
        return captureMode != CaptureActivity.CaptureMode.LIVE ? RenderMode.directDecoding() : RenderMode.withGlRenderer(RenderMethod.PlanarKeep);
    }

    /**
     * Returns 0 for CAPTURE and RECORD and 1 for everything else. The temperature level does not
     * affect the result.
     */
    public static int getAudioCodec(CaptureActivity.CaptureMode captureMode, int videoTemperatureLevel) {
        switch (captureMode) {
            case CAPTURE:
            case RECORD:
                return 0;
            case LIVE:
            case LIVE_ANIMATION:
                return 1;
        }
        return 1;
    }

    /**
     * Returns false when nothing is stored for the mode.
     */
    public static boolean getIsLogMode(Mode mode) {
        Boolean isLog = sIsLogModeHashMap.get(mode);
        return isLog == null ? false : isLog;
    }

    public static void setLogMode(Mode mode, boolean isLog) {
        sIsLogModeHashMap.put(mode, isLog);
    }

    /**
     * Returns 0 when the mode has no stored image mode.
     */
    public static int getImageMode(Mode mode) {
        Integer imageMode = sImageModeHashMap.get(mode);
        return imageMode == null ? 0 : imageMode;
    }

    // 图像模式 2 表示 RAW
    public static boolean getIsRawMode(Mode mode) {
        return getImageMode(mode) == 2;
    }

    /**
     * Writes 2 or 0 only, so clearing RAW always resets the image mode to 0.
     */
    public static void setRawMode(Mode mode, boolean isRaw) {
        sImageModeHashMap.put(mode, isRaw ? 2 : 0);
    }

    /**
     * Returns false when nothing is stored for the mode.
     */
    public static boolean getIsGSVOpened(Mode mode) {
        Boolean isOpened = sIsGSVOpenedHashMap.get(mode);
        return isOpened == null ? false : isOpened;
    }

    public static void setGSVOpened(Mode mode, boolean isOpened) {
        sIsGSVOpenedHashMap.put(mode, isOpened);
    }

    /**
     * Stays null until the first dashboard get or set. Unlike the other maps, it is kept under its
     * own preference key and never cleared by clearAllSetting.
     */
    private static HashMap<Mode, Boolean> sIsDashboardOpenedHashMap;

    /**
     * Loads the dashboard flags from preferences. When nothing is stored or the parse gives null,
     * the map stays empty.
     */
    private static void initDashboardMap() { // 该设置是应用设置，保持独立
        Gson gson = new GsonBuilder().serializeNulls().
                registerTypeAdapter(Mode.class, new GsonEnumTypeAdapter<>(Mode.class)).create();
        Type type;
        type = new TypeToken<HashMap<Mode, Boolean>>() {
        }.getType();
        // The field is assigned before parsing, so if parsing fails, later calls see a non-null
        // map and do not call this method again.
        sIsDashboardOpenedHashMap = new HashMap<>();
        HashMap<Mode, Boolean> map = gson.fromJson(SharedPreferenceUtils.getString("capture_setting_is_dashboard_on_map", ""), type);
        if (map != null) {
            sIsDashboardOpenedHashMap.putAll(map);
        }
    }

    /**
     * Loads the map the first time it is needed, then returns false for any mode without a stored
     * flag.
     */
    public static boolean getIsDashboardOpened(Mode mode) {// 该设置是应用设置，保持独立
        if (sIsDashboardOpenedHashMap == null) {
            initDashboardMap();
        }
        Boolean isOpened = sIsDashboardOpenedHashMap.get(mode);
        return isOpened == null ? false : isOpened;
    }

    /**
     * After loading the map if needed, every change writes the whole map back at once, so the
     * flags survive without saveSettingCache.
     */
    public static void setDashboardOpened(Mode mode, boolean isOpened) {// 该设置是应用设置，保持独立
        if (sIsDashboardOpenedHashMap == null) {
            initDashboardMap();
        }
        sIsDashboardOpenedHashMap.put(mode, isOpened);
        String json = new GsonBuilder().serializeNulls().
                registerTypeAdapter(Mode.class, new GsonEnumTypeAdapter<>(Mode.class)).create().toJson(sIsDashboardOpenedHashMap);
        SharedPreferenceUtils.setString("capture_setting_is_dashboard_on_map", json);
    }

    /**
     * Only the live modes have frame-rate options. Levels 0, 1 and 3 offer 30 and 15, level 2
     * offers only 30, and any other level or mode gets an empty list.
     */
    public static ArrayList<Integer> getSupportFpsList(Mode mode, int videoTemperatureLevel) {
        ArrayList<Integer> list = new ArrayList<>();
        switch (mode) {
            case LIVE_ANIMATION:
            case LIVE:
                switch (videoTemperatureLevel) {
                    case 0:
                    case 1:
                    case 3:
                        list.add(30);
                        list.add(15);
                        return list;
                    case 2:
                        list.add(30);
                        return list;
                }
        }
        return list;
    }

    /**
     * Returns 30 when either the mode or the temperature level has no entry. 30 is offered at
     * every level the live modes list.
     */
    public static int getFps(Mode mode, int videoTemperatureLevel) {
        HashMap<Integer, Integer> hashMap = sFpsHashMap.get(mode);
        if (hashMap == null) {
            return 30;
        }
        Integer fps = hashMap.get(videoTemperatureLevel);
        return fps == null ? 30 : fps;
    }

    /**
     * Reuses the inner map it looked up, creating and storing one on first use, then stores the
     * frame rate for this level.
     */
    public static void setFps(Mode mode, int videoTemperatureLevel, int fps) {
        HashMap<Integer, Integer> hashMap = sFpsHashMap.get(mode);
        if (hashMap == null) {
            hashMap = new HashMap<>();
            sFpsHashMap.put(mode, hashMap);
        }
        hashMap.put(videoTemperatureLevel, fps);
    }

    /**
     * The rectangle is stored by reference and shared across all capture modes.
     */
    public static void setLiveAnimationRectangle(Rect rectangle) { // 全局固定
        sFullScreenLiveAnimationRectangle = rectangle;
    }

    public static Rect getLiveAnimationRectangle() { // 全局固定
        return sFullScreenLiveAnimationRectangle;
    }

    /**
     * Returns the array last stored, or null if none has been set.
     */
    public static int[] getSourceViewSize() {
        return sSourceViewSize;
    }

    /**
     * Stores the caller's array reference. Later changes to that array are visible through
     * getSourceViewSize.
     */
    public static void setSourceViewSize(int[] size) {
        sSourceViewSize = size;
    }

    ///////////////////////////////////////// save /////////////////////////////////////

    /**
     * 本地缓存有效期 5 分钟
     */
    private static final long LOCAL_CACHE_VALID_TIME = 300000L;

    /**
     * 上次操作时间戳存储键
     */
    private static final String KEY_CACHE_TIME = "capture_setting_cache_time";

    /**
     * json数据存储键
     */
    private static final String KEY_CACHE_JSON = "capture_setting_cache";

    /**
     * 将拍摄参数保存进入sp
     */
    public static void saveSettingCache() {
        // Registers an enum adapter for every enum type used as a key or value in the saved maps.
        // initCaptureSetting registers the same set, so values read back the same way they were
        // written.
        Gson gson = new GsonBuilder().serializeNulls().
                registerTypeAdapter(CaptureSetting.class, new GsonEnumTypeAdapter<>(CaptureSetting.class)).
                registerTypeAdapter(Mode.class, new GsonEnumTypeAdapter<>(Mode.class)).
                registerTypeAdapter(Exposure.class, new GsonEnumTypeAdapter<>(Exposure.class)).
                registerTypeAdapter(WB.class, new GsonEnumTypeAdapter<>(WB.class)).
                registerTypeAdapter(Shutter.class, new GsonEnumTypeAdapter<>(Shutter.class)).
                registerTypeAdapter(CaptureResolution.class, new GsonEnumTypeAdapter<>(CaptureResolution.class)).
                registerTypeAdapter(Interval.class, new GsonEnumTypeAdapter<>(Interval.class)).
                registerTypeAdapter(BurstRate.class, new GsonEnumTypeAdapter<>(BurstRate.class)).
                registerTypeAdapter(EVInterval.class, new GsonEnumTypeAdapter<>(EVInterval.class)).
                registerTypeAdapter(ShutterMode.class, new GsonEnumTypeAdapter<>(ShutterMode.class)).
                registerTypeAdapter(CaptureActivity.CaptureMode.class, new GsonEnumTypeAdapter<>(CaptureActivity.CaptureMode.class)).
                create();

        // Each CaptureSetting key holds one whole static map. The dashboard flags, style filter,
        // beauty level, rectangle and source view size are not included, so they are not restored
        // from this cache.
        Map<CaptureSetting, Object> map = new HashMap<>();
        map.put(CaptureSetting.MODE, sModeHashMap);
        map.put(CaptureSetting.BITRATE, sBitrateHashMap);
        map.put(CaptureSetting.LATENCY, sLatencyHashMap);
        map.put(CaptureSetting.EXPOSURE, sExposureHashMap);
        map.put(CaptureSetting.EV, sEVHashMap);
        map.put(CaptureSetting.EV_INTERVAL, sEVIntervalHashMap);
        map.put(CaptureSetting.WB, sWBHashMap);
        map.put(CaptureSetting.SHUTTER, sShutterHashMap);
        map.put(CaptureSetting.ISO, sISOHashMap);
        map.put(CaptureSetting.ISO_TOP_LIMIT, sISOTopLimitHashMap);
        map.put(CaptureSetting.RESOLUTION, sCaptureResolutionHashMap);
        map.put(CaptureSetting.LOG, sIsLogModeHashMap);
        map.put(CaptureSetting.RAW, sImageModeHashMap);
        map.put(CaptureSetting.INTERVAL, sIntervalHashMap);
        map.put(CaptureSetting.BURST_RATE, sRateHashMap);
        map.put(CaptureSetting.FPS, sFpsHashMap);
        map.put(CaptureSetting.SHUTTER_MODE, sShutterModeHashMap);
        map.put(CaptureSetting.GSV, sIsGSVOpenedHashMap);
        String json = gson.toJson(map);
        sLogger.d("save capture setting, json: " + json);
        SharedPreferenceUtils.setString(KEY_CACHE_JSON, json);
        // The timestamp is written after the JSON. initCaptureSetting measures the five-minute
        // window from this moment.
        SharedPreferenceUtils.setLong(KEY_CACHE_TIME, System.currentTimeMillis());
    }

    /**
     * 从sp中获取上次设置的参数<br>
     * 只有在5分钟之内时才会得到上次存入的拍摄参数，否则使用默认参数
     */
    public static boolean initCaptureSetting() {
        // Defaults to 0 when nothing was saved. The difference then equals the current time, so
        // the else branch clears everything.
        long preTime = SharedPreferenceUtils.getLong(KEY_CACHE_TIME, 0L);
        // For example, data saved at time T restores up to T+299999 ms. At T+300000 the difference
        // is no longer below the limit, so defaults are used.
        if (System.currentTimeMillis() - preTime < LOCAL_CACHE_VALID_TIME) {
            // Clearing first means the loaded entries replace the current values rather than being
            // merged into them.
            clearAllSetting();
            Gson gson = new GsonBuilder().serializeNulls().
                    registerTypeAdapter(CaptureSetting.class, new GsonEnumTypeAdapter<>(CaptureSetting.class)).
                    registerTypeAdapter(Mode.class, new GsonEnumTypeAdapter<>(Mode.class)).
                    registerTypeAdapter(Exposure.class, new GsonEnumTypeAdapter<>(Exposure.class)).
                    registerTypeAdapter(WB.class, new GsonEnumTypeAdapter<>(WB.class)).
                    registerTypeAdapter(Shutter.class, new GsonEnumTypeAdapter<>(Shutter.class)).
                    registerTypeAdapter(CaptureResolution.class, new GsonEnumTypeAdapter<>(CaptureResolution.class)).
                    registerTypeAdapter(Interval.class, new GsonEnumTypeAdapter<>(Interval.class)).
                    registerTypeAdapter(BurstRate.class, new GsonEnumTypeAdapter<>(BurstRate.class)).
                    registerTypeAdapter(EVInterval.class, new GsonEnumTypeAdapter<>(EVInterval.class)).
                    registerTypeAdapter(CaptureActivity.CaptureMode.class, new GsonEnumTypeAdapter<>(CaptureActivity.CaptureMode.class)).
                    registerTypeAdapter(ShutterMode.class, new GsonEnumTypeAdapter<>(ShutterMode.class)).
                    create();
            // If the timestamp exists but the JSON does not, the maps stay cleared and the method
            // reports false.
            String json = SharedPreferenceUtils.getString(KEY_CACHE_JSON, null);
            if (json == null) {
                return false;
            }
            sLogger.d("load capture setting, json: " + json);
            // The outer map is parsed with each value left as a raw JsonObject. Each entry is then
            // parsed with its own type token, because every map has different key and value types.
            Map<CaptureSetting, JsonObject> realMap = gson.fromJson(json, new TypeToken<Map<CaptureSetting, JsonObject>>() {
            }.getType());
            Type type;
            for (Map.Entry<CaptureSetting, JsonObject> entry : realMap.entrySet()) {
                // A null key is skipped, since switching on a null enum would throw.
                if (entry.getKey() == null) {
                    continue;
                }
                // Keys without a case here, such as DASHBOARD, are skipped.
                switch (entry.getKey()) {
                    case MODE:
                        type = new TypeToken<Map<CaptureActivity.CaptureMode, Mode>>() {
                        }.getType();
                        sModeHashMap.putAll((Map<CaptureActivity.CaptureMode, Mode>) gson.fromJson(entry.getValue(), type));
                        break;
                    case BITRATE:
                        type = new TypeToken<Map<Mode, Map<Integer, Integer>>>() {
                        }.getType();
                        sBitrateHashMap.putAll((Map<Mode, HashMap<Integer, Integer>>) gson.fromJson(entry.getValue(), type));
                        break;
                    case LATENCY:
                        type = new TypeToken<Map<Mode, Integer>>() {
                        }.getType();
                        sLatencyHashMap.putAll((Map<Mode, Integer>) gson.fromJson(entry.getValue(), type));
                        break;
                    case EXPOSURE:
                        type = new TypeToken<Map<Mode, Exposure>>() {
                        }.getType();
                        sExposureHashMap.putAll((Map<Mode, Exposure>) gson.fromJson(entry.getValue(), type));
                        break;
                    case EV:
                        type = new TypeToken<Map<Exposure, Integer>>() {
                        }.getType();
                        sEVHashMap.putAll((Map<Exposure, Integer>) gson.fromJson(entry.getValue(), type));
                        break;
                    case EV_INTERVAL:
                        type = new TypeToken<Map<Mode, EVInterval>>() {
                        }.getType();
                        sEVIntervalHashMap.putAll((Map<Mode, EVInterval>) gson.fromJson(entry.getValue(), type));
                        break;
                    case WB:
                        type = new TypeToken<Map<Exposure, WB>>() {
                        }.getType();
                        sWBHashMap.putAll((Map<Exposure, WB>) gson.fromJson(entry.getValue(), type));
                        break;
                    case SHUTTER:
                        type = new TypeToken<Map<Mode, Map<Exposure, Shutter>>>() {
                        }.getType();
                        sShutterHashMap.putAll((Map<Mode, HashMap<Exposure, Shutter>>) gson.fromJson(entry.getValue(), type));
                        break;
                    case ISO:
                        type = new TypeToken<Map<Mode, Map<Exposure, Integer>>>() {
                        }.getType();
                        sISOHashMap.putAll((Map<Mode, HashMap<Exposure, Integer>>) gson.fromJson(entry.getValue(), type));
                        break;
                    case ISO_TOP_LIMIT:
                        type = new TypeToken<Map<Mode, Integer>>() {
                        }.getType();
                        sISOTopLimitHashMap.putAll((Map<Mode, Integer>) gson.fromJson(entry.getValue(), type));
                        break;
                    case RESOLUTION:
                        type = new TypeToken<Map<Mode, Map<Integer, CaptureResolution>>>() {
                        }.getType();
                        sCaptureResolutionHashMap.putAll((Map<Mode, HashMap<Integer, CaptureResolution>>) gson.fromJson(entry.getValue(), type));
                        break;
                    case LOG:
                        type = new TypeToken<Map<Mode, Boolean>>() {
                        }.getType();
                        sIsLogModeHashMap.putAll((Map<Mode, Boolean>) gson.fromJson(entry.getValue(), type));
                        break;
                    case RAW:
                        type = new TypeToken<Map<Mode, Integer>>() {
                        }.getType();
                        sImageModeHashMap.putAll((Map<Mode, Integer>) gson.fromJson(entry.getValue(), type));
                        break;
                    case INTERVAL:
                        type = new TypeToken<Map<Mode, Interval>>() {
                        }.getType();
                        sIntervalHashMap.putAll((Map<Mode, Interval>) gson.fromJson(entry.getValue(), type));
                        break;
                    case BURST_RATE:
                        type = new TypeToken<Map<Mode, BurstRate>>() {
                        }.getType();
                        sRateHashMap.putAll((Map<Mode, BurstRate>) gson.fromJson(entry.getValue(), type));
                        break;
                    case FPS:
                        type = new TypeToken<Map<Mode, Map<Integer, Integer>>>() {
                        }.getType();
                        sFpsHashMap.putAll((Map<Mode, HashMap<Integer, Integer>>) gson.fromJson(entry.getValue(), type));
                        break;
                    case SHUTTER_MODE:
                        type = new TypeToken<Map<Mode, ShutterMode>>() {
                        }.getType();
                        sShutterModeHashMap.putAll((Map<Mode, ShutterMode>) gson.fromJson(entry.getValue(), type));
                        break;
                    case GSV:
                        type = new TypeToken<Map<Mode, Boolean>>() {
                        }.getType();
                        sIsGSVOpenedHashMap.putAll((Map<Mode, Boolean>) gson.fromJson(entry.getValue(), type));
                        break;
                }
            }
            // Runs only after every entry is loaded, so all restored values are checked against
            // the current firmware before reporting success.
            checkSettingValid();
            return true;
        } else {
            // 超过5分钟或者没有保存过
            clearAllSetting();
            return false;
        }
    }

    /**
     * 判断从sp中获取的设置是否合法，如不合法则使用默认值<br>
     * 具体取决于firmware版本号
     */
    public static void checkSettingValid() {
        // 当前固件不支持FASTER时，改用SPORT
        if (!FirmwareVersionUtils.isSupportSportModeLevelVersion()) {
            // Loops over a copy of the entries so writing to the map inside the loop does not
            // affect the iteration.
            Set<Map.Entry<Mode, ShutterMode>> set = new HashSet<>(sShutterModeHashMap.entrySet());
            for (Map.Entry<Mode, ShutterMode> entry : set) {
                if (entry.getValue() == ShutterMode.FASTER) {
                    sShutterModeHashMap.put(entry.getKey(), ShutterMode.SPORT);
                }
            }
        }
        // 当前固件不支持5.7k 24/25帧时，改用CAPTURE_2880P
        if (!FirmwareVersionUtils.isSupport5p7k24Fps25Fps()) {
            // Goes through every mode and temperature level, replacing only the two 24 and 25 fps
            // variants and leaving all other resolutions as they are.
            for (Map.Entry<Mode, HashMap<Integer, CaptureResolution>> modeHashMapEntry : sCaptureResolutionHashMap.entrySet()) {
                Set<Map.Entry<Integer, CaptureResolution>> resSet = new HashSet<>(modeHashMapEntry.getValue().entrySet());
                for (Map.Entry<Integer, CaptureResolution> entry : resSet) {
                    if (entry.getValue() == CaptureResolution.CAPTURE_2880P_24FPS || entry.getValue() == CaptureResolution.CAPTURE_2880P_25FPS) {
                        modeHashMapEntry.getValue().put(entry.getKey(), CaptureResolution.CAPTURE_2880P);
                    }
                }
            }
        }
    }

    /**
     * Clears exactly the maps written by saveSettingCache. The style filter, beauty level,
     * dashboard flags, rectangle and source view size keep their values.
     */
    private static void clearAllSetting() {
        sModeHashMap.clear();
        sBitrateHashMap.clear();
        sLatencyHashMap.clear();
        sExposureHashMap.clear();
        sEVHashMap.clear();
        sEVIntervalHashMap.clear();
        sWBHashMap.clear();
        sShutterHashMap.clear();
        sISOHashMap.clear();
        sISOTopLimitHashMap.clear();
        sCaptureResolutionHashMap.clear();
        sIsLogModeHashMap.clear();
        sImageModeHashMap.clear();
        sIntervalHashMap.clear();
        sRateHashMap.clear();
        sFpsHashMap.clear();
        sIsGSVOpenedHashMap.clear();
    }
}
