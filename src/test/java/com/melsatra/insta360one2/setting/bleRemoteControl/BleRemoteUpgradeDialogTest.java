/*
 * Drives the remote's firmware upgrade dialog from a settings screen, from the offer through the
 * phone battery check to a finished upgrade. `setUp` points the app at a local test server, waits
 * for the server's firmware data, and copies the firmware file to where the app keeps it. It then
 * pairs and connects a remote under the expected name, so the dialog can skip the download and
 * reach the connect step. `showDialogUpToTheUpgradeStep` opens the dialog and clicks through to
 * that step. The test first refuses the upgrade at 10% battery, then reopens the dialog and
 * upgrades at 11%.
 */
package com.melsatra.insta360one2.setting.bleRemoteControl;

import static com.melsatra.insta360one2.camera.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.BatteryManager;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.network.FrameworksRetrofitFactory;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.camera.CameraTestSupport;
import com.melsatra.insta360one2.request.data.BleRemoteUpgradeResultData;
import com.melsatra.insta360one2.setting.wifiMode.SettingForcedWifiModeActivity;
import com.melsatra.insta360one2.utils.BleRemoteFirmwareVersionUtils;
import com.melsatra.insta360one2.utils.DialogUtils;
import com.melsatra.insta360one2.utils.One2PathUtils;
import com.melsatra.server.InstaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

/**
 * Registers the shadow below, so every `BluetoothAdapter` in these tests reports a live
 * connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BleRemoteUpgradeDialogTest.ShadowConnectedBluetoothAdapter.class)
public class BleRemoteUpgradeDialogTest {

    /** The phone's Bluetooth holds a connection (to the paired remote below). */
    @Implements(BluetoothAdapter.class)
    public static class ShadowConnectedBluetoothAdapter extends ShadowBluetoothAdapter {
        /**
         * Always answers STATE_CONNECTED, whatever devices are set; this is the adapter-wide state
         * the dialog's connection check can see.
         */
        @Implementation
        protected int getConnectionState() {
            return BluetoothAdapter.STATE_CONNECTED;
        }
    }

    /**
     * Activity that hosts each dialog this test opens. It is rebuilt in `setUp` for every test.
     */
    private SettingForcedWifiModeActivity mHost;

    @Before
    public void setUp() throws Exception {
        CameraTestSupport.appStarted();
        // The address that `InstaServer.start` returns becomes the base URL property, so the app's
        // network calls in this test go to that server; `tearDown` clears it.
        System.setProperty(FrameworksRetrofitFactory.BASE_URL_PROPERTY, InstaServer.start(0));
        // the app learns of the remote's firmware from the server, and the firmware was downloaded
        One2Application.getInstance().checkBleFirmwareVersion();
        // The version check answers asynchronously, so the test polls until the server's upgrade
        // data is stored before it reads `downloadUrl`.
        waitUntil(() -> BleRemoteFirmwareVersionUtils.getServerBleRemoteUpgradeResultData() != null);
        BleRemoteUpgradeResultData data = BleRemoteFirmwareVersionUtils.getServerBleRemoteUpgradeResultData();
        try (InputStream in = new URL(data.downloadUrl).openStream()) {
            // Puts the firmware at the path the app derives from the same URL, replacing any
            // earlier copy, so the dialog finds it already downloaded.
            Files.copy(in, new File(One2PathUtils.getBleRemoteFirmwarePath(data.downloadUrl)).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // the remote is paired with the phone and connected
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth must be on before devices are added; the shadow starts with it off.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        BluetoothDevice remote = adapter.getRemoteDevice("0C:1A:2B:3C:4D:60");
        // The name must equal `INSTA_BLE_REMOTE_NAME` for the app to treat this device as the
        // remote.
        shadowOf(remote).setName(BleRemoteFirmwareVersionUtils.INSTA_BLE_REMOTE_NAME);
        shadowOf(remote).setConnected(true);
        // The bonded set holds only this device, so it is the one the app picks as the connected
        // remote.
        shadowOf(adapter).setBondedDevices(Collections.singleton(remote));

        mHost = Robolectric.buildActivity(SettingForcedWifiModeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Clears the base URL so tests run later in the same JVM do not call a server that is
        // gone.
        System.clearProperty(FrameworksRetrofitFactory.BASE_URL_PROPERTY);
    }

    @Test
    public void aPhoneBatteryOfTenPercentIsRefusedAndMoreUpgradesTheRemote() {
        BleRemoteUpgradeDialog dialog = showDialogUpToTheUpgradeStep();
        // With the battery at 10%, the update click below shows the low-battery title instead of
        // starting the upgrade.
        batteryAt(10);
        dialog.getView().findViewById(R.id.firmware_upgrade_sure_btn_update).performClick();
        waitUntil(() -> title(dialog).equals(text(R.string.ble_remote_update_firmware_battery_low_title)));
        // On the low-battery step the same button dismisses the dialog; the wait allows for either
        // a removed dialog or a hidden one.
        dialog.getView().findViewById(R.id.firmware_upgrade_sure_btn_update).performClick();
        waitUntil(() -> dialog.getDialog() == null || !dialog.getDialog().isShowing());

        // A fresh dialog is opened, so the second attempt starts from the connect step instead of
        // the refused one.
        BleRemoteUpgradeDialog again = showDialogUpToTheUpgradeStep();
        // the remote's version (read on connecting) is older than the server's
        assertTrue(BleRemoteFirmwareVersionUtils.hasLaterFirmwareVersion());
        // the settings row reads the remote's version with a helper of its own, which stays registered
        new BleRemoteHelper().getBleRemoteInfo(BleRemoteFirmwareVersionUtils.getConnectBleDevice(), version -> { });
        // 11% is accepted where 10% was refused, which pins the battery limit between these two
        // values.
        batteryAt(11);
        again.getView().findViewById(R.id.firmware_upgrade_sure_btn_update).performClick();
        waitUntil(() -> title(again).equals(text(R.string.ble_remote_update_firmware_update_success_title)));
        // the remote now runs the server's version
        assertTrue(BleRemoteFirmwareVersionUtils.isLatestVersion());
        assertFalse(BleRemoteFirmwareVersionUtils.hasLaterFirmwareVersion());
        // and reports it when asked again
        String[] reported = new String[1];
        new BleRemoteHelper().getBleRemoteInfo(BleRemoteFirmwareVersionUtils.getConnectBleDevice(), version -> reported[0] = version);
        waitUntil(() -> reported[0] != null);
        assertEquals(BleRemoteFirmwareVersionUtils.getServerBleRemoteUpgradeResultData().version, reported[0]);
        // Reading the version again does not move the dialog off its success title.
        assertEquals(text(R.string.ble_remote_update_firmware_update_success_title), title(again));
    }

    /** Opens the dialog and goes past the download (already done) to the connected remote's offer. */
    private BleRemoteUpgradeDialog showDialogUpToTheUpgradeStep() {
        DialogUtils.showBleRemoteFirmwareUpgradeDialog(mHost, null);
        waitUntil(() -> mHost.getSupportFragmentManager().findFragmentByTag("dialog_ble_firmware_upgrade") != null);
        BleRemoteUpgradeDialog dialog = (BleRemoteUpgradeDialog) mHost.getSupportFragmentManager().findFragmentByTag("dialog_ble_firmware_upgrade");
        waitUntil(() -> dialog.getView() != null);
        dialog.getView().findViewById(R.id.firmware_upgrade_sure_btn_update).performClick();
        waitUntil(() -> title(dialog).equals(text(R.string.ble_remote_update_firmware_connect_ble_success_title)));
        return dialog;
    }

    private void batteryAt(int percent) {
        // Sets the capacity property that the battery check reads; the value is a percentage, so
        // 10 means 10%.
        shadowOf((BatteryManager) mHost.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
    }

    private static String title(BleRemoteUpgradeDialog dialog) {
        // Reads the dialog's current title; the tests tell the dialog's steps apart by this text.
        return ((TextView) dialog.getView().findViewById(R.id.firmware_upgrade_titleTextView)).getText().toString();
    }

    private static String text(int id) {
        // Resolves a string in the app's current language, so comparisons with the title do not
        // depend on the locale.
        return FrameworksStringUtils.getInstance().getString(id);
    }
}
