/*
 * Screen with a single switch that turns a forced Wi-Fi connection mode on or off. The switch
 * state lives in the boolean preference setting_force_wifi_mode, which is read when the list is
 * built and written on each toggle. Turning the switch on asks ConnectManager to check the
 * connection, and turning it off unbinds the network through One2CameraBindNetworkManager.
 * SettingAdapter renders the list in a vertical RecyclerView.
 */
package com.melsatra.insta360one2.setting.wifiMode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.One2CameraBindNetworkManager;
import com.melsatra.insta360one2.camera.connect.ConnectManager;
import com.melsatra.insta360one2.setting.SettingAdapter;
import com.melsatra.insta360one2.setting.item.CommonSettingItem;
import com.melsatra.insta360one2.setting.item.SettingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置手机强制连接Wi-Fi模式
 */
public class SettingForcedWifiModeActivity extends FrameworksActivity {

    private RecyclerView mRecyclerView;
    private SettingAdapter mSettingAdapter;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_setting_forced_wifi_mode);
        HeaderBar headerBar = (HeaderBar) findViewById(R.id.setting_forced_wifi_mode_headerBar);
        TextView decTv = (TextView) findViewById(R.id.setting_forced_wifi_mode_dec_tv);

        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_force_wifi_mode));
        decTv.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_forced_wifi_mode_desc));

        mRecyclerView = (RecyclerView) findViewById(R.id.setting_forced_wifi_mode_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSettingAdapter = new SettingAdapter(this);
        // The item list is built once here, so the switch shows the preference as it stood when
        // the screen was created.
        mSettingAdapter.setDataList(getItemList());
        mRecyclerView.setAdapter(mSettingAdapter);
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingForcedWifiModeActivity.class));
    }

    /**
     * Returns a new one-item list on each call.
     */
    public List<SettingItem> getItemList() {
        List<SettingItem> list = new ArrayList<>();
        list.add(getForceWifiModeItem());
        return list;
    }

    private SettingItem getForceWifiModeItem() {
        // Defaults to off when the preference was never written.
        boolean isForceWifiMode = SharedPreferenceUtils.getBoolean("setting_force_wifi_mode", false);
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_force_wifi_mode_item))
                .setShowSwitcher(true)
                .setSwitcherOn(isForceWifiMode)
                .setOnSwitcherCheckChangeListener((isChecked) -> {
                    // Saves the new value first, then applies it: on triggers a connection check,
                    // off unbinds the network.
                    SharedPreferenceUtils.setBoolean("setting_force_wifi_mode", isChecked);
                    if (isChecked) {
                        ConnectManager.getInstance().checkConnect();
                    } else {
                        // 取消强制连接Wi-Fi
                        One2CameraBindNetworkManager.getInstance().unbindNetwork();
                    }
                });
    }
}
