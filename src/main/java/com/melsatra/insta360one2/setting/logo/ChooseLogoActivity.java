/*
 * Lets the user choose the logo drawn over a sample image in a preview player, and adjust custom
 * logos. A strip of logo types (LogoTypeAdapter) decides which logos the second strip
 * (LogoAdapter) shows. The chosen type is saved under the "LOGO_TYPE" preference, which both
 * adapters read back while binding rows. Tapping a logo makes it current in the shared
 * LogoManager, and updateUI then pushes that state to the strips, panels, labels, sliders and
 * player. Custom logos come from the system image picker and a crop step; in edit mode the angle,
 * rotation and alpha sliders change working copies that onApplyLogo writes back to the manager and
 * to preferences.
 */
package com.melsatra.insta360one2.setting.logo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.ChannelConfig;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.model.logo.Logo;
import com.melsatra.insta360one2.model.logo.LogoManager;
import com.melsatra.insta360one2.statistic.setting.SettingUmengAnalystic;
import com.melsatra.insta360one2.utils.One2PathUtils;
import com.melsatra.insta360one2.view.player.ChooseLogoPlayerView;
import com.yalantis.ucrop.UCrop;

import discreteseekbar.DiscreteSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All three editing sliders report to this class through the DiscreteSeekBar progress listener.
 */
public class ChooseLogoActivity extends FrameworksActivity implements DiscreteSeekBar.OnProgressChangeListener {

    private static final String TAG_DIALOG_CHOOSE_LOGO_DELETE_LOGO = "dialog_choose_logo_delete_logo";
    /**
     * Request code for the image picker; its result starts the crop step in onActivityResult.
     */
    private static final int SELECT_CUSTOM_LOGO = 1000;

    private static final String PATH_CHOOSE_LOGO_SAMPLE_IMG = "Assets://meta/choose_logo_sample.jpg";

    /**
     * Uses an explicit intent with no extras; the screen reads its state from LogoManager and
     * preferences.
     */
    public static void launch(Context c) {
        Intent intent = new Intent();
        intent.setClass(c, ChooseLogoActivity.class);
        c.startActivity(intent);
    }

    private ChooseLogoPlayerView mPlayer;

    private FrameLayout mChooseLogoPlayerContainer;
    private DiscreteSeekBar mAngleSeekbar;
    private DiscreteSeekBar mAlphaSeekbar;
    private TextView mTvAngle;
    private ImageButton mIbtnDelete;
    private ImageButton mIbtnEdit;
    private LogoManager mLogoManager;
    private LogoTypeAdapter mLogoTypeAdapter;
    private LogoAdapter mLogoAdapter;
    private RecyclerView mLogoTypeRecyclerView;
    private RecyclerView mLogoRecyclerView;
    private DiscreteSeekBar mRotationSeekbar;
    /**
     * Working copies of the current logo's angle, rotation and alpha. The sliders edit these,
     * initLogoAttr reloads them from the current logo and so discards unapplied edits, and
     * onApplyLogo stores them back.
     */
    private int mAngle;
    private float mAlpha;
    private int mRotation;
    private TextView mTvRotation;
    private LinearLayout mLlChoosePannel;
    private TextView mTvAlpha;
    private LinearLayout mRlEditMode;
    private ImageView mIvCover;
    /**
     * True while the edit panel replaces the choose panel; it is set by onEditLogo or after a crop
     * result, and cleared by Apply or back.
     */
    private boolean isEditMode = false;
    private LinearLayout mRlEditPannel;
    private TextView mTvApply;
    private TextView mTvNoCustomTip;
    private HeaderBar mHeaderBar;

    /**
     * Once this many custom logos exist, the add tile shows a toast instead of opening the picker.
     */
    private static final int MAX_LOGO_NUM = 10;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_choose_logo);

        ((TextView) findViewById(R.id.activity_choose_logo_tv1))
                .setText(FrameworksStringUtils.getInstance().getString(R.string.logo));
        mTvAlpha = (TextView) findViewById(R.id.setting_choose_logo_edit_tv_alpha);
        mChooseLogoPlayerContainer = (FrameLayout) findViewById(R.id.setting_choose_logo_player_container);
        mAngleSeekbar = (DiscreteSeekBar) findViewById(R.id.setting_choose_logo_edit_seekbar_angle);
        mAlphaSeekbar = (DiscreteSeekBar) findViewById(R.id.setting_choose_logo_edit_seekbar_alpha);
        mTvAngle = (TextView) findViewById(R.id.setting_choose_logo_edit_tv_angle);
        mIbtnDelete = (ImageButton) findViewById(R.id.setting_choose_logo_ibtn_delete);
        mRotationSeekbar = (DiscreteSeekBar) findViewById(R.id.setting_choose_logo_edit_seekbar_rotation);
        mLogoTypeRecyclerView = (RecyclerView) findViewById(R.id.setting_choose_logo_typeRecyclerView);
        mTvNoCustomTip = (TextView) findViewById(R.id.setting_choose_logo_tv_no_custom_tip);
        mTvApply = (TextView) findViewById(R.id.setting_choose_logo_tv_apply);
        mIvCover = (ImageView) findViewById(R.id.setting_choose_logo_iv_cover);
        mIbtnEdit = (ImageButton) findViewById(R.id.setting_choose_logo_ibtn_edit);
        mHeaderBar = (HeaderBar) findViewById(R.id.setting_choose_logo_headerBar);
        mRlEditPannel = (LinearLayout) findViewById(R.id.setting_choose_logo_rl_edit_pannel);
        mRlEditMode = (LinearLayout) findViewById(R.id.setting_choose_logo_rl_edit_mode);
        mLogoRecyclerView = (RecyclerView) findViewById(R.id.setting_choose_logo_recyclerView);
        mTvRotation = (TextView) findViewById(R.id.setting_choose_logo_edit_tv_rotation);
        mLlChoosePannel = (LinearLayout) findViewById(R.id.setting_choose_logo_ll_choose_pannel);

        ((TextView) findViewById(R.id.setting_choose_logo_edit_title_tv)).setText(FrameworksApplication.getInstance().getText(R.string.logo_edit_title));

        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.logo_choose));

        mTvApply.setText(FrameworksStringUtils.getInstance().getString(R.string.apply));

        mTvNoCustomTip.setText(FrameworksStringUtils.getInstance().getString(R.string.custom_design_tip));

        // 绑定点击事件
        mIbtnDelete.setOnClickListener(v -> onDeleteLogo());
        mIbtnEdit.setOnClickListener(v -> onEditLogo());
        mTvApply.setOnClickListener(v -> onApplyLogo());

        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mPlayer is created in onCreateByFrameworks through initView, so it is used here without
        // a null check.
        mPlayer.onResume();
    }

    @Override
    protected void onPause() {
        mPlayer.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroyByFrameworks() {
        if (mPlayer != null) {
            mPlayer.onDestroy();
        }
        super.onDestroyByFrameworks();
    }

    @Override
    public void finish() {
        if (mPlayer != null) {
            // Releases player resources as soon as finishing starts, ahead of the
            // mPlayer.onDestroy call in onDestroyByFrameworks.
            mPlayer.destroyResources();
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker result: the image goes to the crop screen. The output file sits in the logo cache
        // folder and is named by the MD5 of the source URI, so picking the same URI again writes
        // to the same file.
        if (requestCode == SELECT_CUSTOM_LOGO && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                CropActivity.launch(this, uri, new File(One2PathUtils.getLogoOriginImgCacheFolder(), MD5Util.getMD5String(uri.toString()) + ".jpg"));
            }
        }
        // 69: result of the crop screen
        if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            // A new custom logo starts from the values last saved by onApplyLogo. If none were
            // ever saved, it uses angle 50, rotation 0 and alpha 1.0. These key strings must match
            // the ones written in onApplyLogo exactly.
            Logo logo = new Logo(Logo.LogoType.CUSTOM, data.getStringExtra("custom_logo_path"), SharedPreferenceUtils.getInt("LOGO_ANGLE", 50), SharedPreferenceUtils.getInt("LOGO_ROTATION", 0), SharedPreferenceUtils.getFloat("LOGO_ALPAH", 1.f));
            mLogoManager.addCustomLogo(logo);
            // The new logo becomes current and its values load into the working fields. Edit mode
            // then opens so the user can adjust it right away.
            mLogoManager.setCurrentLogo(logo);
            initLogoAttr();
            isEditMode = true;
            // mIsInit is still true when initData has run but the window has not gained focus yet,
            // for example after the activity was recreated. The logo swap is then left to
            // onWindowFocusChanged, which calls updateUI(true).
            if (mIsInit) {
                mResetLogoWhenResumeFromRecycle = true;
            } else {
                updateUI(true);
            }
        }
    }

    private void initView() {
        // Same singleton that LogoAdapter fetches to decide which row gets the selection ring.
        mLogoManager = LogoManager.getInstance();
        initChooseLogoPlayerView();
        initLogoRecyclerView();
        initLogoTypeRecyclerView();
        mAngleSeekbar.setOnProgressChangeListener(this);
        mRotationSeekbar.setOnProgressChangeListener(this);
        mAlphaSeekbar.setOnProgressChangeListener(this);

        // HeaderBar
        mHeaderBar.setOnHeaderBarBackClickedListener(() -> goBack());
    }

    private void initChooseLogoPlayerView() {
        mPlayer = new ChooseLogoPlayerView(this);
        mChooseLogoPlayerContainer.addView(mPlayer);
        // The player shows the fixed sample image from assets; updateUI draws the selected logo
        // and its values on top.
        mPlayer.playSource(PATH_CHOOSE_LOGO_SAMPLE_IMG);
    }

    private void initLogoRecyclerView() {
        mLogoAdapter = new LogoAdapter(this, mLogoRecyclerView);
        // In CUSTOM mode, row 0 is the add tile put in by getLogoList, so real logos sit one row
        // later. Other types map rows straight onto the manager's list.
        mLogoAdapter.setOnRVItemClickListener((parent, itemView, position) -> {
            Logo logo = mLogoAdapter.getItem(position);

            if (mLogoType == Logo.LogoType.CUSTOM) {
                if (position == 0) {
                    // With 10 stored custom logos, tapping add shows a toast instead of the
                    // picker.
                    if (mLogoManager.getLogoList(Logo.LogoType.CUSTOM).size() >= MAX_LOGO_NUM) {
                        showToast(new InstaToast().setInfoText(R.string.custom_logo_max));
                    } else {
                        SettingUmengAnalystic.settingAddCustomLogo();
                        openImageContentActivity();
                    }
                } else {
                    mLogoManager.setCurrentLogo(logo);
                    // Each custom logo carries its own angle, rotation and alpha, so the working
                    // values are reloaded before the refresh.
                    initLogoAttr();
                    updateUI(true);
                }
            } else {
                // For other types the working values stay as they are; updateUI(true) sends them
                // and the new logo to the player.
                mLogoManager.setCurrentLogo(logo);
                updateUI(true);
            }
            HashMap<String, String> logoType = new HashMap<>();
            logoType.put("logo", "" + position);
        });
        mLogoRecyclerView.setAdapter(mLogoAdapter);
        mLogoRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    private void openImageContentActivity() {
        // Asks the system chooser for any openable image; the result arrives in onActivityResult
        // under SELECT_CUSTOM_LOGO.
        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setType("image/*");
        /* 使用Intent.ACTION_GET_CONTENT这个Action */
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        /* 取得相片后返回本画面 */
        startActivityForResult(Intent.createChooser(intent, ""), SELECT_CUSTOM_LOGO);
    }

    private void initLogoTypeRecyclerView() {
        mLogoTypeAdapter = new LogoTypeAdapter(this, mLogoTypeRecyclerView);
        mLogoTypeAdapter.setOnRVItemClickListener((parent, itemView, position) -> {
            mLogoType = mLogoTypeAdapter.getData().get(position);
            // The preference is written before updateUI because both adapters read "LOGO_TYPE"
            // while binding. It decides the highlighted tab and how logo rows are drawn. The false
            // argument keeps the player's logo image.
            SharedPreferenceUtils.setString("LOGO_TYPE", mLogoType.toString());
            updateUI(false);
        });
        mLogoTypeRecyclerView.setAdapter(mLogoTypeAdapter);
        mLogoTypeRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    //初始化显示的出当前商标
    private Logo.LogoType mLogoType = Logo.LogoType.NONE;

    private void initData() {
        // Marks the screen as waiting for its first window focus, where the first updateUI
        // happens.
        mIsInit = true;

        // Must run before the type list is bound, because the adapters pass the stored "LOGO_TYPE"
        // string to valueOf, and that throws when the value is null.
        getLogoType();
        initLogoTypeList();
        initLogoAttr();
    }

    private void initLogoAttr() {
        // Copies the current logo's values into the working fields, dropping any slider changes
        // not yet applied.
        Logo logo = mLogoManager.getCurrentLogo();
        mAngle = logo.getAngle();
        mRotation = logo.getRotation();
        mAlpha = logo.getAlpha();
    }

    private void initLogoTypeList() {
        List<Logo.LogoType> logoTypeList = new ArrayList<>();
        // Adds every LogoType constant in declaration order, so each enum value gets a tab in that
        // order.
        for (int i = 0; i < Logo.LogoType.values().length; i++) {
            logoTypeList.add(Logo.LogoType.values()[i]);
        }
        mLogoTypeAdapter.setData(logoTypeList);
    }

    private void getLogoType() {
        // On first run no type is stored, so a default is picked. It is NONE for the "GooglePlay"
        // channel, INSTA for other channels when the app language is Simplified Chinese, and NONE
        // otherwise. The default is stored so later reads, including the adapters', find a value.
        String logoType = SharedPreferenceUtils.getString("LOGO_TYPE", null);

        if (logoType == null) {
            if (ChannelConfig.getChannel().equals("GooglePlay")) {
                mLogoType = Logo.LogoType.NONE;
            } else {
                if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                    mLogoType = Logo.LogoType.INSTA;
                } else {
                    mLogoType = Logo.LogoType.NONE;
                }
            }
            // 记录下来
            SharedPreferenceUtils.setString("LOGO_TYPE", mLogoType.toString());
        } else {
            // valueOf throws IllegalArgumentException if the stored string names no LogoType
            // constant.
            mLogoType = Logo.LogoType.valueOf(logoType);
        }
    }

    /**
     * True from initData until the first window focus; while it is set, onActivityResult leaves
     * its refresh to onWindowFocusChanged.
     */
    private boolean mIsInit;
    /**
     * Set when a crop result arrives before that first focus, so the first refresh also loads the
     * new logo into the player.
     */
    private boolean mResetLogoWhenResumeFromRecycle = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Acts only on the first focus gain after initData; later focus changes, such as coming
        // back from the picker or a dialog, do nothing here.
        if (mIsInit && hasFocus) {
            mIsInit = false;
            if (mResetLogoWhenResumeFromRecycle) {
                updateUI(true);
                mResetLogoWhenResumeFromRecycle = false;
            } else {
                updateUI(false);
            }
        }
    }

    /**
     * Refreshes the type buttons, logo strip, panels, labels, sliders and player from mLogoType,
     * the current logo and the working fields. With isChangeLogo true it also swaps the logo image
     * in the player; false only updates the angle, rotation and alpha.
     */
    private void updateUI(boolean isChangeLogo) {
        updateLogoTypeUI();
        List<Logo> logoList = getLogoList();
        int firstVisibleItemPosition = ((LinearLayoutManager) mLogoRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int lastVisibleItemPosition = ((LinearLayoutManager) mLogoRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
        // Row of the current logo, shifted by one for the CUSTOM add tile. If the current logo is
        // not in this type's list, indexOf gives -1 and the row is 0. The strip scrolls only when
        // that row is outside the visible range.
        int currentPosition = logoList.indexOf(mLogoManager.getCurrentLogo()) + 1;
        if (currentPosition < firstVisibleItemPosition || currentPosition > lastVisibleItemPosition) {
            mLogoRecyclerView.scrollToPosition(currentPosition);
        }
        if (isEditMode) {
            mLlChoosePannel.setVisibility(View.GONE);
            mRlEditPannel.setVisibility(View.VISIBLE);
            mTvApply.setVisibility(View.VISIBLE);
            mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.adjust_logo));
        } else {
            mLlChoosePannel.setVisibility(View.VISIBLE);
            mRlEditPannel.setVisibility(View.GONE);
            mTvApply.setVisibility(View.GONE);
            mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.logo_choose));
        }
        // Angle is stored at half the slider scale: a stored 25 shows as 50% with the slider at
        // 50. Rotation is shown relative to 180, so a stored 180 reads 0° and 0 reads -180°. Alpha
        // 0.5 shows as 50%.
        mTvAngle.setText(mAngle * 2 + "%");
        mTvRotation.setText((mRotation - 180) + "°");
        mTvAlpha.setText((int) (mAlpha * 100) + "%");

        mAngleSeekbar.setProgress(mAngle * 2);
        mRotationSeekbar.setProgress(mRotation);
        mAlphaSeekbar.setProgress((int) (mAlpha * 100));

        // Without a player, the panels, labels and sliders are still refreshed above.
        if (mPlayer == null) return;
        // The player gets the angle times 0.65, truncated, so a stored 50 gives 32, and alpha as a
        // whole percent.
        mPlayer.setLogoAngle((int) (mAngle * 0.65));
        mPlayer.setLogoRotation(mRotation);
        mPlayer.setLogoAlpha((int) (mAlpha * 100));

        if (isChangeLogo) {
            mPlayer.setLogo(LogoManager.getInstance().getCurrentLogo());
        }
    }

    /**
     * Fills the logo adapter as a side effect and returns the manager's list without the add tile.
     * In CUSTOM mode a fresh custom Logo with an empty path goes first and serves as that tile.
     */
    private List<Logo> getLogoList() {
        List<Logo> logoList;
        logoList = mLogoManager.getLogoList(mLogoType);
        if (mLogoType == Logo.LogoType.CUSTOM) {
            List<Logo> datas = new ArrayList<>();
            datas.add(new Logo(Logo.LogoType.CUSTOM, ""));
            datas.addAll(logoList);
            mLogoAdapter.setData(datas);
        } else {
            mLogoAdapter.setData(logoList);
        }
        mLogoAdapter.notifyDataSetChanged();
        return logoList;
    }

    private void updateLogoTypeUI() {
        // Edit and delete show only for CUSTOM with at least one stored custom logo; with none,
        // the empty tip shows instead. The type rows are then rebound so the highlight follows the
        // stored type.
        switch (mLogoType) {
            case CUSTOM:
                if (mLogoManager.getLogoList(Logo.LogoType.CUSTOM).size() > 0) {
                    // 更新编辑,删除按钮
                    mIbtnDelete.setVisibility(View.VISIBLE);
                    mIbtnEdit.setVisibility(View.VISIBLE);
                    mTvNoCustomTip.setVisibility(View.GONE);
                } else {
                    mIbtnDelete.setVisibility(View.GONE);
                    mIbtnEdit.setVisibility(View.GONE);
                    mTvNoCustomTip.setVisibility(View.VISIBLE);
                }
                break;
            case INSTA:
                mIbtnDelete.setVisibility(View.GONE);
                mIbtnEdit.setVisibility(View.GONE);
                mTvNoCustomTip.setVisibility(View.GONE);
                break;
            case NONE:
                mIbtnDelete.setVisibility(View.GONE);
                mIbtnEdit.setVisibility(View.GONE);
                mTvNoCustomTip.setVisibility(View.GONE);
                break;
        }
        mLogoTypeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // In edit mode, back drops unapplied slider changes by reloading the current logo's values
        // and returns to the choose panel. Otherwise analytics are sent and the screen closes.
        if (isEditMode) {
            isEditMode = false;
            initLogoAttr();
            updateUI(false);
        } else {
            SettingUmengAnalystic.settingselecttLogo();
            SettingUmengAnalystic.settingSelectLogoComplete();
            finish();
        }
    }

    private void onDeleteLogo() {
        // Only custom logos can be deleted; for any other current logo the button does nothing.
        if (!mLogoManager.getCurrentLogo().isCustomLogo()) {
            return;
        }

        // 弹出删除对话框
        final ConfirmDialog deleteLogoDialog = new ConfirmDialog();
        deleteLogoDialog.setIcon(R.drawable.dialog_ic_problem).setTitle(R.string.delete_logo).setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
            @Override
            public void onBtnPrimaryClicked() {
                // 点击删除
                SettingUmengAnalystic.settingDeleteCustomLogo();
                // The current logo is read again on confirm, so whatever is current then is
                // deleted. updateUI(true) then rebuilds the strip and reloads the player's logo.
                Logo logo = mLogoManager.getCurrentLogo();
                mLogoManager.deleteCustomLogo(logo);
                updateUI(true);
            }

            @Override
            public void onBtnSecondaryClicked() {

            }
        });
        deleteLogoDialog.show(getSupportFragmentManager(), TAG_DIALOG_CHOOSE_LOGO_DELETE_LOGO);
    }

    private void onEditLogo() {
        // Editing is limited to custom logos. Entering edit mode reloads the working values, so
        // the sliders start from the logo's saved values.
        if (!mLogoManager.getCurrentLogo().isCustomLogo()) {
            return;
        }

        // 进入编辑模式
        SettingUmengAnalystic.settingEditCustomLogo();
        isEditMode = true;
        initLogoAttr();
        updateUI(false);
    }

    private void onApplyLogo() {
        // Saves the working values onto the current logo and also stores them as the defaults that
        // onActivityResult gives the next cropped logo. The screen then returns to the choose
        // panel.
        SettingUmengAnalystic.settingEditCustomLogoApply(mAngle, mRotation, mAlpha);
        mLogoManager.updateCustomLogo(mLogoManager.getCurrentLogo(), mAngle, mRotation, mAlpha);
        SharedPreferenceUtils.setInt("LOGO_ANGLE", mAngle);
        SharedPreferenceUtils.setInt("LOGO_ROTATION", mRotation);
        SharedPreferenceUtils.setFloat("LOGO_ALPAH", mAlpha);
        isEditMode = false;
        updateUI(false);
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        if (seekBar.getId() == R.id.setting_choose_logo_edit_seekbar_angle) {
            // The angle slider runs at twice the stored scale, and integer division drops the odd
            // step: slider 75 stores 37, and updateUI then sets the slider to 74.
            mAngle = value / 2;
        } else if (seekBar.getId() == R.id.setting_choose_logo_edit_seekbar_rotation) {
            mRotation = value;
        } else {
            // Any slider other than angle or rotation is treated as alpha; of the three registered
            // in initView, that is the alpha slider. A value of 80 becomes 0.8.
            mAlpha = value / 100f;
        }

        // Each change refreshes the labels and the player at once but keeps the logo image.
        updateUI(false);
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }
}
