/*
 * Launch-time report on how the phone reaches the camera. initIpList takes a fresh snapshot of the
 * phone's non-loopback addresses, and addBindResultInfo appends bind results; both fill static
 * lists that can be called into from anywhere. run only schedules upload on the main looper after
 * mTimeout milliseconds. upload wraps the snapshot in {app, records: [{event, data, timestamp}]}
 * and sends it through One2Request.collect. It hands the bind results over by clearing them, but
 * keeps the IP list.
 */
package com.melsatra.insta360one2.app.task;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360one2.camera.One2CameraUtils;
import com.melsatra.insta360one2.request.One2Request;
import com.melsatra.insta360one2.request.data.CollectResultData;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * At launch, reports how the phone reaches the camera: the phone's addresses when the app started, the results of
 * binding the process to the camera's network, and the camera last connected. Sent once the timeout has passed,
 * so that the bind results of the launch are in it, as one "CameraInfo" record of the data collection.
 */
public class UploadCameraInfoTask implements AppLaunchTask {

    private static final Logger sLogger = Logger.getLogger(UploadCameraInfoTask.class);

    /**
     * Each single call on these lists takes the list's lock. Copying a whole list is not covered
     * by that, so upload locks each list explicitly.
     */
    private static final List<String> sIpList = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> sBindResultInfo = Collections.synchronizedList(new ArrayList<String>());

    private long mTimeout;

    public UploadCameraInfoTask(long timeout) {
        mTimeout = timeout;
    }

    public static void initIpList() {
        // The list is cleared first, so it holds only the latest call's addresses. Each entry is
        // the interface name, a space, then the host address.
        sIpList.clear();
        try {
            // If the enumeration throws partway, the entries added so far stay in the list.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress()) {
                        sIpList.add(networkInterface.getName() + " " + address.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            sLogger.e("initIpList fail: " + e.getMessage());
        }
    }

    public static void addBindResultInfo(String info) {
        sBindResultInfo.add(info);
    }

    @Override
    public void run() {
        // The launch is not held up: upload runs later on the main thread, after mTimeout
        // milliseconds.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        }, mTimeout);
    }

    private void upload() {
        JSONObject data = new JSONObject();
        data.put("serial", One2CameraUtils.getCameraLastConnectedSerial());
        data.put("firmware_version", One2CameraUtils.getCameraLastConnectedFirmwareVersion());
        synchronized (sIpList) {
            // The copy under the lock gives the JSON array a fixed snapshot even while other
            // callers keep adding.
            data.put("ip_list", new JSONArray(new ArrayList<Object>(sIpList)));
        }
        synchronized (sBindResultInfo) {
            data.put("bind_result", new JSONArray(new ArrayList<Object>(sBindResultInfo)));
            // Reading and clearing happen under one lock, so a result added meanwhile is neither
            // lost nor sent twice.
            sBindResultInfo.clear();
        }
        JSONObject record = new JSONObject();
        record.put("event", "CameraInfo");
        record.put("data", data);
        // The timestamp is in milliseconds since the epoch.
        record.put("timestamp", System.currentTimeMillis());
        JSONArray records = new JSONArray();
        records.add(record);
        JSONObject top = new JSONObject();
        top.put("app", FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest());
        top.put("records", records);

        // The outcome is only logged. There is no retry, and the bind results cleared above are
        // not restored on failure.
        RxNetworkHelper.pack(One2Request.collect(top), CollectResultData.class)
                .subscribe(new InstaApiSubscriber<CollectResultData>() {
                    @Override
                    public void onApiSuccess(CollectResultData data) {
                        sLogger.d("upload camera info success");
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        sLogger.d("upload camera info onApiError " + error);
                    }

                    @Override
                    public void onPlainError(Throwable t) {
                        sLogger.d("upload camera info onPlainError " + t);
                    }
                });
    }
}
