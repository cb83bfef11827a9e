/*
 * Lets the user pick a country from a sorted list and sends it to the camera as its Wi-Fi channel
 * country. On create, the list is loaded, sorted by the current UI language's collation for some
 * languages, and preselected from the last saved code, then the SIM, then the system locale. The
 * button sends the selected code through One2Camera when it is ready, or otherwise over a BLE link
 * that ConnectManager sets up first. Both paths set the channel, save the code, restart the
 * camera's Wi-Fi and report through updateSetChannelResult. mCurCountryCodeData is shared: the
 * list adapter changes it on tap, and the two senders read it.
 */
package com.melsatra.insta360one2.camera.connect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.One2CameraBle;
import com.melsatra.insta360one2.model.Country.CountryCodeData;
import com.melsatra.insta360one2.utils.CountryDataUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;

public class SelectCountryCodeActivity extends FrameworksActivity {
    private static final Logger sLogger = Logger.getLogger(SelectCountryCodeActivity.class);

    private static final String TAG_DIALOG_SET_CHANNEL_TO_COUNTRY_SUCCESS = "tag_dialog_set_channel_to_country_success";

    private Button mSetToCameraBtn;
    private RecyclerView mCountryCodeListRV;
    /**
     * The list in display order. The adapter binds rows by index into it, so it is sorted in place
     * before the first notify.
     */
    private ArrayList<CountryCodeData> mCountryCodeDataList;
    /**
     * The selected entry, or null when no entry matched the initial code. The adapter compares it
     * by reference, so it must be an element of mCountryCodeDataList. While it is null, a button
     * press does nothing after the connection step.
     */
    private CountryCodeData mCurCountryCodeData;
    private SelectCountryCodeAdapter mCountryCodeAdapter;

    /**
     * Starts the picker for a result, so the caller's onActivityResult later receives requestCode
     * when this activity finishes.
     */
    public static void launchActivityForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, SelectCountryCodeActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_select_country_code);

        HeaderBar headerBar = (HeaderBar) findViewById(R.id.headerBar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.select_country_code_title));

        TextView descTextView = (TextView) findViewById(R.id.select_country_select_camera_desc_tv);
        descTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.select_country_code_desc));

        mSetToCameraBtn = (Button) findViewById(R.id.select_country_set_to_camera_btn);
        mSetToCameraBtn.setText(FrameworksStringUtils.getInstance().getString(R.string.select_country_code_set_to_camera));

        mCountryCodeListRV = (RecyclerView) findViewById(R.id.select_country_code_list);

        // When One2Camera reports ready, the command goes over that connection directly. Otherwise
        // a BLE connection is made first, and the command is sent only when connectBle reports 0;
        // any other error code is only logged.
        mSetToCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (One2Camera.getInstance().isReady()) {
                    sLogger.d("Camera connect, set channel to country");
                    setCameraConnectChannelToCountry();
                } else {
                    ConnectManager.getInstance().connectBle(SelectCountryCodeActivity.this, true, new ConnectManager.IConnectBleCallback() {
                        @Override
                        public void onResult(int errorCode) {
                            sLogger.d("Connect ble result errorCode: "+ errorCode);
                            if (errorCode == 0) {
                                sLogger.d("Ble connect, set channel to country");
                                setBleChannelToCountry();
                            }
                        }
                    });
                }
            }
        });

        mCountryCodeListRV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mCountryCodeAdapter = new SelectCountryCodeAdapter();
        mCountryCodeListRV.setAdapter(mCountryCodeAdapter);

        initCountryCodeData();
    }

    /**
     * Chains three asynchronous BLE calls, each started from the previous callback: set the
     * channel country, close Wi-Fi, then open it again. updateSetChannelResult receives the
     * set-channel code first, and second either the result of the last Wi-Fi step reached or -1 if
     * the channel was not set. Example: set 0, close 0, open 4 gives (0, 4), a success dialog
     * whose text says the Wi-Fi restart failed. Set 0, close 7 skips the reopen and gives (0, 7).
     */
    private void setBleChannelToCountry() {
        if (mCurCountryCodeData != null) {
            showLoading();
            SelectCountryCodeActivity activity = this;
            One2CameraBle.getInstance().setWifiChannelCounty(mCurCountryCodeData.mCountryCode, errorCode -> {
                sLogger.d("Ble connect set channel to country result: " + errorCode);
                if (errorCode == 0) {
                    // The code is saved as soon as the camera accepts it, so initCountryCodeData
                    // preselects it next time even if the Wi-Fi restart then fails.
                    SharedPreferenceUtils.setString("camera_last_set_country_code", activity.mCurCountryCodeData.mCountryCode);
                    One2CameraBle.getInstance().closeWifi(closeWifiReslut -> {
                        sLogger.d("Ble connect close wifi result: " + closeWifiReslut);
                        if (closeWifiReslut == 0) {
                            One2CameraBle.getInstance().openWifi(openWifiResult -> {
                                sLogger.d("Ble connect open wifi result: " + openWifiResult);
                                updateSetChannelResult(errorCode, openWifiResult);
                            });
                        } else {
                            updateSetChannelResult(errorCode, closeWifiReslut);
                        }
                    });
                } else {
                    updateSetChannelResult(errorCode, -1);
                }
            });
        }
    }

    /**
     * Same sequence and result rules as setBleChannelToCountry, but sent through One2Camera
     * instead of One2CameraBle.
     */
    private void setCameraConnectChannelToCountry() {
        if (mCurCountryCodeData != null) {
            showLoading();
            SelectCountryCodeActivity activity = this;
            One2Camera.getInstance().setWifiChannelCounty(mCurCountryCodeData.mCountryCode, errorCode -> {
                sLogger.d("Camera connect set channel to country result: " + errorCode);
                if (errorCode == 0) {
                    SharedPreferenceUtils.setString("camera_last_set_country_code", activity.mCurCountryCodeData.mCountryCode);
                    One2Camera.getInstance().closeWifi(closeWifiResult -> {
                        sLogger.d("Camera connect close wifi result: " + closeWifiResult);
                        if (closeWifiResult == 0) {
                            One2Camera.getInstance().openWifi(openWifiResult -> {
                                sLogger.d("Camera connect open wifi result: " + openWifiResult);
                                updateSetChannelResult(errorCode, openWifiResult);
                            });
                        } else {
                            updateSetChannelResult(errorCode, closeWifiResult);
                        }
                    });
                } else {
                    updateSetChannelResult(errorCode, -1);
                }
            });
        }
    }

    /**
     * Ends the loading state started by the senders. Success depends only on errorCode, and the
     * Wi-Fi result only picks the dialog text. On success, One2CameraBle is disconnected on both
     * paths, including the One2Camera one.
     */
    private void updateSetChannelResult(int errorCode, int wifiResult) {
        hideLoading();
        if (errorCode == 0) {
            One2CameraBle.getInstance().disconnectDevice();

            showSetChannelToCountrySuccessDialog(wifiResult == 0);
        } else {
            showToast(new InstaToast()
                    .setType(InstaToast.Type.Error)
                    .setInfoText(R.string.select_country_code_set_fail)
            );
        }
    }

    /**
     * The dialog's only visible button finishes the activity; this is the only finish() call in
     * this class.
     */
    private void showSetChannelToCountrySuccessDialog(boolean rebootWifiSuccess) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.select_country_set_channel_to_country_success_title))
                .setDescription(FrameworksStringUtils.getInstance().getString(rebootWifiSuccess ? R.string.select_country_set_channel_to_country_success_desc : R.string.select_country_set_channel_to_country_success_desc_reboot_wifi_fail))
                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.sure))
                .setPrimaryBtnVisible(true)
                .setSecondaryBtnVisible(false)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        finish();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                });
        dialog.show(getSupportFragmentManager(), TAG_DIALOG_SET_CHANNEL_TO_COUNTRY_SUCCESS);
    }

    /**
     * Picks the initial code in priority order: the code saved after the last successful set, then
     * the SIM card's country, then the system's original locale. Sorting runs before the search,
     * so the index given to scrollToPosition matches the displayed row. The match ignores case, so
     * "us" matches "US". If nothing matches, or every source gave nothing, no row is selected.
     */
    private void initCountryCodeData() {
        String countryCode = SharedPreferenceUtils.getString("camera_last_set_country_code", null);
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = CountryDataUtils.getCountryCodeFromSimCard();

            if (TextUtils.isEmpty(countryCode)) {
                countryCode = CountryDataUtils.getCountryCodeFromSystemOriginalLocale();
            }
        }

        mCountryCodeDataList = CountryDataUtils.getCountryCodeData();
        sortCountryCodeDataList();
        mCountryCodeAdapter.notifyDataSetChanged();

        for (int i = 0; i < mCountryCodeDataList.size(); i++) {
            if (mCountryCodeDataList.get(i).mCountryCode.equalsIgnoreCase(countryCode)) {
                mCurCountryCodeData = mCountryCodeDataList.get(i);
                mCountryCodeListRV.scrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Sorts by country name only for the six languages listed. For any other language, the list
     * keeps the order CountryDataUtils returned.
     */
    private void sortCountryCodeDataList() {
        boolean isSupport = false;
        switch (LanguageManager.getInstance().getCurrentLanguage()) {
            case ENGLISH:
            case FRENCH:
            case GERMAN:
            case KOREAN:
            case SIMPLIFIED_CHINESE:
            case ITALIAN: {
                isSupport = true;
                break;
            }
            default: {
                isSupport = false;
            }
        }

        if (!isSupport) {
            return;
        }

        // Each name's collation key is computed once and stored on its entry, so the sort compares
        // precomputed keys instead of collating strings on every comparison. The sorted array is
        // copied back into the same list object that the adapter reads.
        Collator collator = Collator.getInstance(
                LanguageManager.getInstance().getCurrentLanguage().getLocale());
        for (CountryCodeData info : mCountryCodeDataList) {
            info.mCollationKey = collator.getCollationKey(info.mCountryName);
        }

        CountryCodeData[] countryCodeDatas = new CountryCodeData[mCountryCodeDataList.size()];
        mCountryCodeDataList.toArray(countryCodeDatas);
        Arrays.sort(countryCodeDatas, (o1, o2) -> o1.mCollationKey.compareTo(o2.mCollationKey));

        mCountryCodeDataList.clear();
        mCountryCodeDataList.addAll(Arrays.asList(countryCodeDatas));
    }

    /**
     * Holds one row's name label and check mark.
     */
    private class SelectCountryCodeViewHolder extends RecyclerView.ViewHolder {
        private TextView mCountryCodeName;
        private ImageView mSelected;

        public SelectCountryCodeViewHolder(View itemView) {
            super(itemView);

            mCountryCodeName = (TextView) itemView.findViewById(R.id.item_select_country_code_name);
            mSelected = (ImageView) itemView.findViewById(R.id.item_select_country_code_selected);
        }
    }

    private class SelectCountryCodeAdapter extends RecyclerView.Adapter<SelectCountryCodeViewHolder> {
        @NonNull
        @Override
        public SelectCountryCodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SelectCountryCodeActivity.this).inflate(R.layout.item_select_country_code, parent, false);
            SelectCountryCodeViewHolder viewHolder = new SelectCountryCodeViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull SelectCountryCodeViewHolder holder, int position) {
            CountryCodeData countryCodeData = mCountryCodeDataList.get(position);

            holder.mCountryCodeName.setText(countryCodeData.mCountryName);
            // The check mark shows only for the entry identical to mCurCountryCodeData. INVISIBLE
            // rather than GONE keeps the row's layout the same whether or not it is selected.
            holder.mSelected.setVisibility(countryCodeData == mCurCountryCodeData ? View.VISIBLE : View.INVISIBLE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap only changes the selection; nothing is sent to the camera until the
                    // button is pressed. The full refresh rebinds every row, which clears the
                    // previous check mark.
                    mCurCountryCodeData = countryCodeData;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCountryCodeDataList.size();
        }
    }
}
