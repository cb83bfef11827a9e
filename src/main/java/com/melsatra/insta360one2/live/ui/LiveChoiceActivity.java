/*
 * Lets the user pick a live-streaming platform from four tabs. Each tab is backed by a
 * LiveChoiceFragment that receives the capture mode from the launching intent. The starting tab
 * comes from LiveManager.getPlatform for that mode, and the confirm button hands control to the
 * current tab's fragment through confirm. Activity results go to every tab fragment. The capture
 * mode survives recreation because the intent extra is copied into the saved state.
 */
package com.melsatra.insta360one2.live.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.ui.CaptureActivity;
import com.melsatra.insta360one2.live.LiveManager;
import com.melsatra.insta360one2.statistic.camera.CaptureUmengAnalytics;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class LiveChoiceActivity extends FrameworksActivity {

    /**
     * Key used both for the intent extra and for the saved-state entry holding the
     * CaptureActivity.CaptureMode value.
     */
    public static final String CAPTURE_MODE = "capture_mode";

    CommonTabLayout liveTab;

    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        setContentView(R.layout.activity_live_choice);

        ((TextView)findViewById(R.id.live_sure)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        ((TextView)findViewById(R.id.backTitleText)).setText(FrameworksStringUtils.getInstance().getString(R.string.please_choose_platform));

        liveTab = findViewById(R.id.live_tab);

        CaptureActivity.CaptureMode mCaptureMode;
        // On first launch the mode comes from the intent; on recreation it is read from the bundle
        // written by onSaveInstanceState.
        if (savedInstanceState == null) {
            mCaptureMode = (CaptureActivity.CaptureMode)getIntent().getSerializableExtra(CAPTURE_MODE);
        } else {
            mCaptureMode = (CaptureActivity.CaptureMode)savedInstanceState.getSerializable(CAPTURE_MODE);
        }

        String otherset = FrameworksStringUtils.getInstance().getString(R.string.other_set);

        // The returned index selects a tab, so it must match the order of the titles, icons and
        // fragments below.
        int selectTab = LiveManager.getPlatform(mCaptureMode);
        String[] titles = {"Facebook", "YouTube", FrameworksStringUtils.getInstance().getString(R.string.weibo_title), otherset};
        int[] iconUnselectIds = {
                R.drawable.ic_facebook,
                R.drawable.youtube,
                R.drawable.weibo,
                R.drawable.ic_live_other
        };
        // Titles and icons are paired by index, and the same icon serves both the selected and
        // unselected states.
        for (int i = 0; i < titles.length; i++) {
            mTabEntities.add(new TabEntity(titles[i], iconUnselectIds[i], iconUnselectIds[i]));
        }

        // Fragment positions must line up with the tab titles, because the tab layout and the
        // confirm handler both look fragments up by tab index.
        mFragments.add(new LiveFBFragment());
        mFragments.add(new LiveYTFragment());
        mFragments.add(new LiveWeiboFragment());
        mFragments.add(new LiveOtherFragment());

        // Every fragment is cast to LiveChoiceFragment, so any fragment added to this list must
        // extend it.
        for (Fragment fragment : mFragments) {
            ((LiveChoiceFragment)fragment).setCaptureMode(mCaptureMode);
        }

        // Hands the fragments and the live_fl container to the tab layout, which shows the
        // fragment for the selected tab.
        liveTab.setTabData(mTabEntities, this, R.id.live_fl, mFragments);
        liveTab.setCurrentTab(selectTab);
        liveTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Reports the chosen tab index to analytics; reselecting a tab does nothing.
                CaptureUmengAnalytics.CameraPage_ChoosePlatformClick(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Confirmation is delegated to whichever tab fragment is showing, so each platform
        // fragment decides what confirm does.
        findViewById(R.id.live_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LiveChoiceFragment)mFragments.get(liveTab.getCurrentTab())).confirm();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to every tab fragment, not only the visible one, so each fragment must ignore
        // request codes it did not start.
        for (Fragment fragment : mFragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public InstaToast.ToastTheme getAirToastTheme() {
        return InstaToast.ToastTheme.light;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Copies the intent's extra rather than a field, because the mode is held only as a local
        // variable in onCreateByFrameworks.
        outState.putSerializable(CAPTURE_MODE, getIntent().getSerializableExtra(CAPTURE_MODE));
        super.onSaveInstanceState(outState);
    }
}
