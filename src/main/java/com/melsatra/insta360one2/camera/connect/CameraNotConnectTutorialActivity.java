/*
 * Shows a help screen for when the camera will not connect. It lists two fixes, forced Wi-Fi mode
 * and country code, and ends with a tappable "other problem" line that opens a help web page. The
 * list in mDataList is rebuilt on every onResume, so the country-code tip always reflects the
 * latest saved or detected code. Each item's click listener opens the matching settings screen.
 * The adapter and view holder read that shared list directly.
 */
package com.melsatra.insta360one2.camera.connect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.WebviewActivity;
import com.melsatra.insta360one2.model.Country.CountryCodeData;
import com.melsatra.insta360one2.setting.wifiMode.SettingForcedWifiModeActivity;
import com.melsatra.insta360one2.utils.CountryDataUtils;

import java.util.ArrayList;

/**
 * <p>相机连接失败教程界面</p>
 */

public class CameraNotConnectTutorialActivity extends FrameworksActivity {

    private RecyclerView mRecyclerView;
    /**
     * Null until the first onResume. After that it is replaced with a fresh two-item list each
     * time, and the adapter reads it for both count and binding.
     */
    private ArrayList<CameraNotConnectTutorialData> mDataList;
    private CameraNotConnectTutorialAdapter mAdapter;
    private TextView mMoreProblem;

    /**
     * Starts this screen with no extras; nothing in it reads the intent.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, CameraNotConnectTutorialActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_camera_not_connect_tutorial);

        HeaderBar headerBar = findViewById(R.id.headerBar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.camera_not_connect_tutorial_title));
        mRecyclerView = findViewById(R.id.camera_not_connect_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new CameraNotConnectTutorialAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mMoreProblem = findViewById(R.id.camera_not_connect_more_problem);
        SpannableString spannableString = new SpannableString(FrameworksStringUtils.getInstance().getString(R.string.camera_not_connect_tutorial_other_problem));
        // The span covers the whole string, so any tap on the text reaches
        // MoreProblemClickableSpan.
        spannableString.setSpan(new MoreProblemClickableSpan(), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mMoreProblem.setText(spannableString);
        // Without LinkMovementMethod a TextView does not pass touches to ClickableSpan, and the
        // link would do nothing.
        mMoreProblem.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here rather than in onCreate lets a country picked in
        // SelectCountryCodeActivity appear as the tip once the user comes back.
        refreshData();
    }

    private void refreshData() {
        mDataList = new ArrayList<>();

        CameraNotConnectTutorialData forcedWifiModeData = new CameraNotConnectTutorialData();
        forcedWifiModeData.mDescription = FrameworksStringUtils.getInstance().getString(R.string.camera_not_connect_tutorial_force_wifi_description);
        forcedWifiModeData.mTitle = FrameworksStringUtils.getInstance().getString(R.string.camera_not_connect_tutorial_force_wifi_title);
        forcedWifiModeData.mTip = FrameworksStringUtils.getInstance().getString(R.string.camera_not_connect_tutorial_force_wifi_tip);
        forcedWifiModeData.mClickListener = v -> SettingForcedWifiModeActivity.launch(CameraNotConnectTutorialActivity.this);

        CameraNotConnectTutorialData countryCodeData = new CameraNotConnectTutorialData();
        countryCodeData.mDescription = FrameworksStringUtils.getInstance().getString(R.string.camera_not_connect_tutorial_country_code_description);
        countryCodeData.mTitle = FrameworksStringUtils.getInstance().getString(R.string.camera_not_connect_tutorial_country_code_title);
        // The tip source is chosen in priority order: the last code saved in preferences, then the
        // SIM card's code, then the system locale's code. If none gives a code, or findCountryName
        // finds no match, mTip stays null and the tip row is hidden.
        if(SharedPreferenceUtils.getString("camera_last_set_country_code", null) != null) {
            countryCodeData.mTip = findCountryName(SharedPreferenceUtils.getString("camera_last_set_country_code", null));
        } else if(!TextUtils.isEmpty(CountryDataUtils.getCountryCodeFromSimCard())) {
            countryCodeData.mTip = findCountryName(CountryDataUtils.getCountryCodeFromSimCard());
        } else if(!TextUtils.isEmpty(CountryDataUtils.getCountryCodeFromSystemOriginalLocale())) {
            countryCodeData.mTip = findCountryName(CountryDataUtils.getCountryCodeFromSystemOriginalLocale());
        }
        // The picker is opened for a result. The updated tip comes from the onResume rebuild, not
        // from a result callback in this class.
        countryCodeData.mClickListener = v -> SelectCountryCodeActivity.launchActivityForResult(CameraNotConnectTutorialActivity.this, 1001);

        // Insertion order sets display order: forced Wi-Fi mode first, country code second.
        mDataList.add(forcedWifiModeData);
        mDataList.add(countryCodeData);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 通过国家代码查找国家名称
     * @param countryCode 国家代码
     */
    private String findCountryName(String countryCode) {
        // Scans the country table in order and compares codes case-insensitively, so "us" matches
        // "US". Returns the first match's name, or null when nothing matches.
        for (CountryCodeData data : CountryDataUtils.getCountryCodeData()) {
            if (data.mCountryCode.equalsIgnoreCase(countryCode)) {
                return data.mCountryName;
            }
        }
        return null;
    }

    /**
     * Binds mDataList entries one-to-one to rows inflated from item_camera_not_connect_tutorial.
     */
    private class CameraNotConnectTutorialAdapter extends RecyclerView.Adapter<CameraNotConnectTutorialViewHolder> {

        @NonNull
        @Override
        public CameraNotConnectTutorialViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new CameraNotConnectTutorialViewHolder(LayoutInflater.from(CameraNotConnectTutorialActivity.this).inflate(R.layout.item_camera_not_connect_tutorial, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CameraNotConnectTutorialViewHolder cameraNotConnectTutorialViewHolder, int i) {
            CameraNotConnectTutorialData data = mDataList.get(i);
            cameraNotConnectTutorialViewHolder.mDescription.setText(data.mDescription);
            cameraNotConnectTutorialViewHolder.mTitle.setText(data.mTitle);
            // Visibility is set in both branches because holders are recycled. A row whose tip is
            // null or empty must not keep a tip shown for an earlier item.
            if(TextUtils.isEmpty(data.mTip)) {
                cameraNotConnectTutorialViewHolder.mTip.setVisibility(View.GONE);
            } else {
                cameraNotConnectTutorialViewHolder.mTip.setVisibility(View.VISIBLE);
                cameraNotConnectTutorialViewHolder.mTip.setText(data.mTip);
            }
            // Reassigned on every bind so a recycled row opens the screen for its current item.
            cameraNotConnectTutorialViewHolder.itemView.setOnClickListener(data.mClickListener);
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }
    }

    /**
     * Caches the three text views of one row so binding does not repeat findViewById.
     */
    private class CameraNotConnectTutorialViewHolder extends RecyclerView.ViewHolder {

        private TextView mDescription;
        private TextView mTitle;
        private TextView mTip;

        public CameraNotConnectTutorialViewHolder(@NonNull View itemView) {
            super(itemView);
            mDescription = itemView.findViewById(R.id.camera_not_connect_description);
            mTitle = itemView.findViewById(R.id.camera_not_connect_title);
            mTip = itemView.findViewById(R.id.camera_not_connect_tip);
        }
    }

    /**
     * Plain holder for one row. mTip may be null, and the row's tip view is then hidden.
     */
    private class CameraNotConnectTutorialData {
        private String mDescription;
        private String mTitle;
        private View.OnClickListener mClickListener;
        private String mTip;

    }

    private class MoreProblemClickableSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so the default link underline is not applied and only the
            // colour changes.
            ds.setColor(Color.parseColor("#FFF7B300"));
        }

        @Override
        public void onClick(View view) {
            // Simplified Chinese gets the Chinese help page; every other language gets the English
            // one.
            if(LanguageManager.getInstance().getCurrentLanguage() == Language.SIMPLIFIED_CHINESE) {
                WebviewActivity.launch(CameraNotConnectTutorialActivity.this, "https://www.vendor.example/support/supportcourse?post_id=9278&locale=zh-hans");
            } else {
                WebviewActivity.launch(CameraNotConnectTutorialActivity.this, "https://www.vendor.example/support/supportcourse?post_id=9278&locale=en");
            }
        }
    }

}
