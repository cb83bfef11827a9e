/*
 * Shows a two-row camera settings list, a voice switch and a calibration entry, built once as
 * CommonSettingItem objects when the screen is created. The voice switch reads the mute state from
 * the One2Camera singleton at build time and writes the inverse of each toggle back to it. The
 * calibration row checks camera readiness on each tap and either opens a confirm dialog leading to
 * the stitch screen or shows a toast. A main-thread event handler closes the page when the camera
 * leaves the READY state.
 */
package com.melsatra.insta360one2.setting.cameraMoreOption;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.event.CameraStatusChangeEvent;
import com.melsatra.insta360one2.setting.item.CommonSettingItem;
import com.melsatra.insta360one2.setting.item.SettingItem;
import com.melsatra.insta360one2.setting.stitch.SettingStitchActivity;
import com.melsatra.insta360one2.utils.One2AppConstants;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingCameraMoreOptionActivity extends FrameworksActivity {

    /**
     * Fragment tag passed to show() for the calibration confirm dialog.
     */
    private static final String DIALOG_TAG_GUIDE = "dialog_tag_guide";

    /**
     * Starts this screen from any Context; the intent carries no extras.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingCameraMoreOptionActivity.class));
    }

    private RecyclerView mRecyclerView;
    private HeaderBar mHeaderBar;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        // The layout must be set first, because the findViewById calls below only find views in
        // the current content hierarchy.
        setContentView(R.layout.activity_camera_more_option);

        mRecyclerView = findViewById(R.id.setting_camera_more_option_activity_recycler_view);
        mHeaderBar = findViewById(R.id.setting_camera_more_option_activity_headerBar);

        // initData uses both views, so it must run after they are looked up.
        initData();
    }

    private void initData() {
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_camera_more_option_connect));

        SettingCameraMoreOptionAdapter adapter = new SettingCameraMoreOptionAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The items are set on the adapter before it is attached, so the list draws the full item
        // set on its first pass.
        adapter.setDataList(getItemList());
        mRecyclerView.setAdapter(adapter);
    }

    private List<SettingItem> getItemList() {
        List<SettingItem> itemList = new ArrayList<>();
        // Add order is display order: voice first, then calibration.
        itemList.add(getCameraVoiceItem());
        itemList.add(getCalibrationItem());
        return itemList;
    }

    private CommonSettingItem getCameraVoiceItem() {
        // The switch starts on only when the camera is ready and not muted, so a camera that is
        // not ready always shows off, and isMute is not consulted because && stops early. The
        // state is read once here, and nothing in this class refreshes the row later.
        CommonSettingItem commonSettingItem = new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_camera_vioce))
                .setShowSwitcher(true)
                .setSwitcherOn(One2Camera.getInstance().isReady() && !One2Camera.getInstance().isMute())
                .setOnSwitcherCheckChangeListener(checked -> {
                    // Checked means sound on: checked true calls setMute(false), and unchecked
                    // calls setMute(true).
                    One2Camera.getInstance().setMute(!checked);
                });

        return commonSettingItem;
    }

    private SettingItem getCalibrationItem() {
        // Inside the anonymous listener below, this refers to the listener, so the activity is
        // captured here for launching the stitch screen.
        final SettingCameraMoreOptionActivity activity = this;

        CommonSettingItem commonSettingItem = new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_calibration))
                .setShowArrow(true)
                .setOnItemClickListener(position -> {
                    // Readiness is checked at tap time, not when the row was built.
                    if (One2Camera.getInstance().isReady()) {
                        new ConfirmDialog()
                                .setTitle(R.string.stitch_dialog_title).setTitleVisible(true)
                                .setDescription(R.string.stitch_dialog_description).setDescriptionVisible(true)
                                .setBtnPrimaryText(R.string.stitch_redress)
                                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                    @Override
                                    public void onBtnPrimaryClicked() {
                                        // The primary button opens the stitch calibration screen;
                                        // the secondary button does nothing here.
                                        SettingStitchActivity.launch(activity);
                                    }
                                    @Override
                                    public void onBtnSecondaryClicked() {
                                        // do nothing
                                    }
                                })
                                .show(getSupportFragmentManager(), DIALOG_TAG_GUIDE);
                    } else {
                        // When the camera is not ready, a toast asks the user to connect instead
                        // of opening the dialog.
                        showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.setting_camera_more_option_connect_tip)));
                    }
                });

        return commonSettingItem;
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, where calling finish() is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        // Events with any other id are ignored.
        if (event.getEventId() == One2AppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE) {
            switch (One2Camera.getInstance().getCameraStatus()) {
                // While the camera is READY the page stays open.
                case READY:
                    break;
                default: {
                    // Only a change out of READY closes the page. For example, READY to another
                    // status finishes, but one non-ready status to another does nothing.
                    if (event.getOldCameraStatus() == One2Camera.CameraStatus.READY) {
                        // the camera is no longer ready, leave this page
                        finish();
                    }
                    break;
                }
            }
        }
    }

}
