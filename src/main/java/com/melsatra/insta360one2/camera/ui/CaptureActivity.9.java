package com.melsatra.insta360one2.camera.ui;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.settings.BurstRate;
import com.melsatra.insta360one2.camera.settings.CaptureResolution;
import com.melsatra.insta360one2.camera.settings.EVInterval;
import com.melsatra.insta360one2.camera.settings.EVSetting;
import com.melsatra.insta360one2.camera.settings.Exposure;
import com.melsatra.insta360one2.camera.settings.Interval;
import com.melsatra.insta360one2.camera.settings.Shutter;
import com.melsatra.insta360one2.camera.settings.ShutterMode;
import com.melsatra.insta360one2.camera.settings.WB;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.BitratePopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.BurstRatePopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.CaptureSettingPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.EVIntervalPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.EVPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.ExposurePopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.ISOPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.ISOTopLimitPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.IntervalPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.LatencyPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.ResolutionPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.ShutterPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.WBPopupWindow;
import com.melsatra.insta360one2.camera.utils.CaptureSettingUtils;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.utils.FirmwareVersionUtils;
import java.util.List;

/**
 * Capture screen that opens one popup per capture setting. Each popup lists only the values
 * supported for the current mode, and for some settings also the current exposure or live
 * platform. A pick is written through CaptureSettingUtils, then the settings list, the matching
 * control and the rest of the UI are refreshed.
 */
public class CaptureActivity extends FrameworksActivity implements One2Camera.IOne2CameraStatusChangeCallback, FileManager.IOneWorkUpdateListener {

    private FrameLayout mCaptureControlHeader;
    private LinearLayout mCaptureControlPanel;
    private BitratePopupWindow mBitratePopupWindow;
    private ResolutionPopupWindow mResolutionPopupWindow;
    private LatencyPopupWindow mLatencyPopupWindow;
    private EVPopupWindow mEvPopupWindow;
    private EVIntervalPopupWindow mEVIntervalPopupWindow;
    private WBPopupWindow mWBPopupWindow;
    private ISOPopupWindow mISOPopupWindow;
    private ISOTopLimitPopupWindow mISOTopLimitPopupWindow;
    private ExposurePopupWindow mExposurePopupWindow;
    private ShutterPopupWindow mShutterPopupWindow;
    private CaptureSettingPopupWindow mCaptureSettingPopupWindow;
    private BurstRatePopupWindow mBurstRatePopupWindow;
    private IntervalPopupWindow mIntervalPopupWindow;
    private CaptureMode mCaptureMode;

    /**
     * Every show method builds a new popup and stores it in its field, replacing the earlier
     * instance. All popups are placed the same way: x = 0 and y = header top + header height -
     * 112dp, from the top-left of mCaptureControlPanel's window. Example: a header at y = 200px
     * that is 300px high, on a 3x density screen (112dp = 336px), gives y = 164px.
     */
    private void showBitratePopupWindow() {
        int[] location = new int[2];
        // Only location[1], the header's top edge in window coordinates, is used below.
        mCaptureControlHeader.getLocationInWindow(location);

        List<Integer> bitrateList = CaptureSettingUtils.getSupportedBitrateList(CaptureSettingUtils.getMode(mCaptureMode));

        // The recommended bitrate is derived from the resolution stored for this mode and live
        // platform, so it follows the last resolution choice.
        mBitratePopupWindow = new BitratePopupWindow(bitrateList, CaptureSettingUtils.getRecommendedBitrate(CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()), getLivePlatform()), new BitratePopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, int value) {
                CaptureSettingUtils.setBitrate(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform(), value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateBitrate();
                updateUI();
            }
        });
        mBitratePopupWindow.doNotDisappearWhenTouchOutside();
        // Marks the stored bitrate as selected; the recommended value passed to the constructor is
        // separate from it.
        mBitratePopupWindow.setValue(CaptureSettingUtils.getBitrate(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()));
        mBitratePopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0f));

    }

    private void showExposurePopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        // Exposure choices depend only on the mode.
        List<Exposure> exposureList = CaptureSettingUtils.getSupportedExposureList(CaptureSettingUtils.getMode(mCaptureMode));

        mExposurePopupWindow = new ExposurePopupWindow(exposureList, new ExposurePopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, Exposure value) {
                CaptureSettingUtils.setExposure(CaptureSettingUtils.getMode(mCaptureMode), value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                // Exposure, ISO and shutter picks all share this one refresh.
                updateExposureAndISOAndShutter();
                updateUI();
            }
        });
        mExposurePopupWindow.doNotDisappearWhenTouchOutside();
        mExposurePopupWindow.setValue(CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)));
        mExposurePopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0f));

    }

    private void showLatencyPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        // The latency list is the same for every mode; only the stored value is kept per mode.
        List<Integer> gyroLatencyModeList = CaptureSettingUtils.getSupportedLatencyList();

        mLatencyPopupWindow = new LatencyPopupWindow(gyroLatencyModeList, new LatencyPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, int value) {
                CaptureSettingUtils.setLatency(CaptureSettingUtils.getMode(mCaptureMode), value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateLatency();
                updateUI();
            }
        });
        mLatencyPopupWindow.doNotDisappearWhenTouchOutside();
        mLatencyPopupWindow.setValue(CaptureSettingUtils.getLatency(CaptureSettingUtils.getMode(mCaptureMode)));
        mLatencyPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0f));
    }

    private void showResolutionPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        // Resolutions depend on both the mode and the live platform; the popup also receives
        // mCaptureMode and the platform directly.
        List<CaptureResolution> captureResolutionList = CaptureSettingUtils.getSupportedCaptureResolutionList(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());

        mResolutionPopupWindow = new ResolutionPopupWindow(captureResolutionList, new ResolutionPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, CaptureResolution captureResolution) {
                CaptureSettingUtils.setCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform(), captureResolution);
                // Here the resolution control is refreshed before the settings list, the reverse
                // of the other handlers.
                updateCaptureResolution();
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateUI();
            }
        }, mCaptureMode, getLivePlatform());
        mResolutionPopupWindow.doNotDisappearWhenTouchOutside();
        mResolutionPopupWindow.setValue(CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()));
        mResolutionPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0f));
    }

    private void showEvPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        // EV takes a single EVSetting for the current exposure rather than a list, and its current
        // value goes to the constructor instead of through setValue.
        EVSetting value = CaptureSettingUtils.getSupportedEvSettingList(CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)));

        mEvPopupWindow = new EVPopupWindow(value, new EVPopupWindow.IOnValueChangeListener() {
            @Override
            public void onValueChange(int position, int value) {
                // The EV value is stored per exposure, not per mode.
                CaptureSettingUtils.setEVSetting(CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)), value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateEV();
                updateUI();
            }
        }, CaptureSettingUtils.getEVSetting(CaptureSettingUtils.getMode(mCaptureMode), CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode))));
        mEvPopupWindow.doNotDisappearWhenTouchOutside();
        mEvPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0f));
    }

    private void showEVIntervalPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<EVInterval> value = CaptureSettingUtils.getSupportedEVIntervalList(CaptureSettingUtils.getMode(mCaptureMode));

        mEVIntervalPopupWindow = new EVIntervalPopupWindow(value, new EVIntervalPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, EVInterval value) {
                CaptureSettingUtils.setEVInterval(CaptureSettingUtils.getMode(mCaptureMode), value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                // Changing the EV interval refreshes the EV control; there is no separate interval
                // refresh.
                updateEV();
                updateUI();
            }
        });
        mEVIntervalPopupWindow.setValue(CaptureSettingUtils.getEVInterval(CaptureSettingUtils.getMode(mCaptureMode)));
        mEVIntervalPopupWindow.doNotDisappearWhenTouchOutside();
        mEVIntervalPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0f));
    }

    private void showWBPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        // White balance choices depend only on the current exposure, not directly on the mode.
        List<WB> wbList = CaptureSettingUtils.getSupportedWBList(CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)));

        mWBPopupWindow = new WBPopupWindow(wbList, new WBPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, WB value) {
                CaptureSettingUtils.setWB(CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)), value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateWB();
                updateUI();
            }
        });
        mWBPopupWindow.doNotDisappearWhenTouchOutside();
        mWBPopupWindow.setValue(CaptureSettingUtils.getWB(CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode))));
        mWBPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0f));
    }

    private void showISOPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        // ISO choices depend on both the mode and its current exposure; the stored ISO is keyed
        // the same way.
        List<Integer> value = CaptureSettingUtils.getSupportedISOList(CaptureSettingUtils.getMode(mCaptureMode), CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)));

        mISOPopupWindow = new ISOPopupWindow(value, new ISOPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, Integer value) {
                CaptureSettingUtils.setISO(CaptureSettingUtils.getMode(mCaptureMode), CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)), value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateExposureAndISOAndShutter();
                updateUI();
            }
        });
        mISOPopupWindow.doNotDisappearWhenTouchOutside();
        mISOPopupWindow.setValue(CaptureSettingUtils.getISO(CaptureSettingUtils.getMode(mCaptureMode), CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode))));
        mISOPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0f));
    }

    private void showISOTopLimitPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<Integer> isoTopLimitList = CaptureSettingUtils.getSupportISOTopLimitList(CaptureSettingUtils.getMode(mCaptureMode));

        mISOTopLimitPopupWindow = new ISOTopLimitPopupWindow(isoTopLimitList
                , new ISOTopLimitPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, Integer value) {
                CaptureSettingUtils.setISOTopLimit(CaptureSettingUtils.getMode(mCaptureMode), value);

                // The comparison unboxes value, so a null item would throw. A nonzero top limit
                // forces the shutter mode back to AUTO when the firmware supports the sport
                // shutter mode; 0 leaves the shutter mode unchanged. The shutter mode control is
                // refreshed before the ISO top limit control.
                if (value != 0 && FirmwareVersionUtils.isSupportShutterSportMode()) {
                    CaptureSettingUtils.setShutterMode(CaptureSettingUtils.getMode(mCaptureMode), ShutterMode.AUTO);
                    updateShutterMode();
                }

                updateISOTopLimit();
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateUI();
            }
        });
        mISOTopLimitPopupWindow.doNotDisappearWhenTouchOutside();
        mISOTopLimitPopupWindow.setValue(CaptureSettingUtils.getISOTopLimit(CaptureSettingUtils.getMode(mCaptureMode)));
        mISOTopLimitPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0f));

    }


    private void showShutterPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        // Shutter choices, like ISO, depend on the mode and its current exposure.
        List<Shutter> shutterList = CaptureSettingUtils.getSupportedShutterList(CaptureSettingUtils.getMode(mCaptureMode), CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)));

        mShutterPopupWindow = new ShutterPopupWindow(shutterList, new ShutterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, Shutter value) {
                CaptureSettingUtils.setShutter(CaptureSettingUtils.getMode(mCaptureMode), CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)), value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateExposureAndISOAndShutter();
                updateUI();
            }
        });
        mShutterPopupWindow.doNotDisappearWhenTouchOutside();
        mShutterPopupWindow.setValue(CaptureSettingUtils.getShutter(CaptureSettingUtils.getMode(mCaptureMode), CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode))));
        mShutterPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0f));
    }

    private void showIntervalPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<Interval> intervalList = CaptureSettingUtils.getSupportedIntervalList(CaptureSettingUtils.getMode(mCaptureMode));

        mIntervalPopupWindow = new IntervalPopupWindow(intervalList, new IntervalPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, Interval value) {
                // Read before the check so the popup can be put back to the stored interval if the
                // pick is rejected.
                Interval interval = CaptureSettingUtils.getInterval(CaptureSettingUtils.getMode(mCaptureMode));

                if (value == Interval.INTERVAL_1_2 && !FirmwareVersionUtils.isSupportTimelapseInterval_500Milliseconds()) {    // 此固件不支持0.5s, 显示升级
                    // On rejection nothing is saved, the popup's selection returns to the stored
                    // interval, and the firmware update dialog opens instead; the settings list
                    // and controls are not refreshed.
                    mIntervalPopupWindow.setValue(interval);
                    showFirmwareUpdateConfirmDialog(FirmwareVersionUtils.isTimelapseInterval_500MillisecondsVersionRelease());
                    return;
                }

                CaptureSettingUtils.setInterval(CaptureSettingUtils.getMode(mCaptureMode),value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateInterval();
                updateUI();
            }
        });
        mIntervalPopupWindow.doNotDisappearWhenTouchOutside();
        mIntervalPopupWindow.setValue(CaptureSettingUtils.getInterval(CaptureSettingUtils.getMode(mCaptureMode)));
        mIntervalPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0f));
    }

    private void showBurstRatePopupWindow() {

        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        // Burst rates are the same for every mode; the chosen rate is stored per mode.
        List<BurstRate> burstRateList = CaptureSettingUtils.getSupportedBurstRateList();

        mBurstRatePopupWindow = new BurstRatePopupWindow(burstRateList, new BurstRatePopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, BurstRate value) {

                CaptureSettingUtils.setBurstRate(CaptureSettingUtils.getMode(mCaptureMode), value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateCaptureRate();
                updateUI();
            }
        });
        mBurstRatePopupWindow.doNotDisappearWhenTouchOutside();
        mBurstRatePopupWindow.setValue(CaptureSettingUtils.getBurstRate(CaptureSettingUtils.getMode(mCaptureMode)));
        mBurstRatePopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0f));
    }

}
