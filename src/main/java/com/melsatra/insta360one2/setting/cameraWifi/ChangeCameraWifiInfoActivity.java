/*
 * Scans for cameras over Bluetooth LE, lists each result, and connects to the one the user taps.
 * Once connected, it switches the camera's Wi-Fi mode or its adoption system, depending on the
 * spinner choice. The activity registers itself as the One2CameraBle callback on creation and
 * clears it on destroy. Scanning runs from onStart to onStop. Each switch result is shown as a
 * toast, and the camera is then disconnected. onStart also logs the device's ARP table.
 */
package com.melsatra.insta360one2.setting.cameraWifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.One2CameraBle;
import com.melsatra.onecamera.camerarequest.WifiInfo;
import com.clj.fastble.data.ScanResult;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChangeCameraWifiInfoActivity extends FrameworksActivity implements One2CameraBle.IBleConnectCallback {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ChangeCameraWifiInfoActivity.class));
    }

    private EditText mSsidET;
    private Spinner mModeSpinner;
    private ListView mListView;
    private BaseAdapter mAdapter;
    /**
     * Scan results in arrival order. The list adapter and the click handler both index into it by
     * position, and it is emptied on each onStart.
     */
    private List<ScanResult> list = new ArrayList<>();

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_change_camera_wifi_info);
        mSsidET = findViewById(R.id.change_wifi_info_ssid_et);
        mModeSpinner = findViewById(R.id.change_wifi_info_mode);
        mListView = findViewById(R.id.change_wifi_info_lv);
        // The adapter reads list directly, so every change to list must be followed by
        // notifyDataSetChanged.
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row view and inflates a new one only when none is given.
                if (null == convertView) {
                    convertView = LayoutInflater.from(ChangeCameraWifiInfoActivity.this).
                            inflate(R.layout.item_connect_camera, parent, false);
                }
                TextView text = convertView.findViewById(R.id.connect_camera_camera_name);
                // Row text is the device name, two spaces, then the device address.
                text.setText(list.get(position).getDevice().getName() + "  " + list.get(position).getDevice().getAddress());
                return convertView;
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping starts a connection. The outcome arrives through onConnectComplete or
                // onConnectFail.
                One2CameraBle.getInstance().connectDevice(list.get(position));
            }
        });

        // onConnectComplete matches these exact labels, so renaming one here needs the same change
        // in its switch.
        List<String> spinnerStrings = new ArrayList<>();
        spinnerStrings.add("P2P");
        spinnerStrings.add("AP");
        spinnerStrings.add("ANDROID");
        ArrayAdapter spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerStrings);
        mModeSpinner.setAdapter(spinnerAdapter);
        // Scan results and connect outcomes reach this activity only through this registration.
        One2CameraBle.getInstance().setBleConnectCallback(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears results from an earlier start so a restarted scan shows only fresh devices.
        list.clear();
        mAdapter.notifyDataSetChanged();
        One2CameraBle.getInstance().startScan();

        // start print arp
        BufferedReader br = null;
        try {
            // Reads the kernel ARP table line by line and logs each line. Read errors are printed
            // and ignored, and the finally block closes the reader if it was opened.
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            for (String line = null; (line = br.readLine()) != null; ) {
                sLogger.e(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // Scanning stops whenever the screen leaves view, matching startScan in onStart.
        One2CameraBle.getInstance().stopScan();
        super.onStop();
    }

    @Override
    protected void onDestroyByFrameworks() {
        // Unregisters so the singleton no longer calls back into this finished activity.
        One2CameraBle.getInstance().setBleConnectCallback(null);
        super.onDestroyByFrameworks();
    }

    @Override
    public void onScanning(ScanResult result) {
        // Each reported result is appended as is and the list is redrawn.
        list.add(result);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScanFail(int errorCode) {

    }

    @Override
    public void onScanComplete() {

    }

    @Override
    public void onConnectComplete() {
        // apply the mode selected in the spinner
        switch ((String) mModeSpinner.getSelectedItem()) {
            case "P2P":
                switchWifiMode(2);
                break;
            case "AP":
                switchWifiMode(0);
                break;
            case "ANDROID":
                changeAdoptionSystem();
                break;
        }
    }

    @Override
    public void onConnectFail(int errorCode) {
        // Shows an error toast with fixed text and the failure code.
        showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText("fail").setErrorCode(errorCode));
    }

    @Override
    public void onCheckAuthorizationResult(int errorCode, int needAuth) {

    }

    @Override
    public void onNotifyAuthorizationResult(int errorCode, int needAuth) {

    }

    @Override
    public void onStartCheckingAuthorization() {

    }

    /**
     * The SSID comes from the text field unless it is empty. Otherwise it falls back to the
     * camera's current SSID, while the password and channel always come from the camera's Wi-Fi
     * info.
     */
    private void switchWifiMode(int wifiMode) {
        WifiInfo wifiInfo = One2CameraBle.getInstance().getWifiInfo();
        One2CameraBle.getInstance().switchWifiModeAndOpen(
                wifiMode,
                mSsidET.getText().toString().isEmpty() ? wifiInfo.getSsid() : mSsidET.getText().toString(),
                wifiInfo.getPwd(),
                wifiInfo.getChannel(),
                new One2CameraBle.IOne2CameraBleOpenWifiCallback() {
                    @Override
                    public void onOpenWifiResult(int result) {
                        // Shows the raw result number, then disconnects, so each mode switch ends
                        // the BLE session.
                        showToast(new InstaToast().setType(InstaToast.Type.Info).setInfoText("" + result));
                        One2CameraBle.getInstance().disconnectDevice();
                    }
                }
        );
    }

    private void changeAdoptionSystem() {
        // Sends the fixed value 1. As with the Wi-Fi switch, the result is toasted and the device
        // disconnected.
        One2CameraBle.getInstance().setAdoptionSystem(1, new One2CameraBle.IOne2CameraBleSwitchAdoptionSystemCallback() {
            @Override
            public void onSwitchAdoptionSystemResult(int result) {
                showToast(new InstaToast().setType(InstaToast.Type.Info).setInfoText("" + result));
                One2CameraBle.getInstance().disconnectDevice();
            }
        });
    }

}
