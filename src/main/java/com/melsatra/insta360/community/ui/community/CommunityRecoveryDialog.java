package com.melsatra.insta360.community.ui.community;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.CommunityRecoveryEvent;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Comment: 云端恢复dialog
 */

public class CommunityRecoveryDialog extends DialogFragment {

    private final static Logger sLogger = Logger.getLogger(CommunityRecoveryDialog.class);

    private enum Status {
        WAITING_CAMERA,
        WAITING_TO_RECOVERY,
        RECOVERING,
        RECOVER_SUCCESS,
        RECOVER_FAIL,
        RECOVER_EMPTY
    }

    private Status mStatus;
    private String mSerial;
    private int mRecoveryEventId;

    private int mCount;
    private int mErrorCode;

    public CommunityRecoveryDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_air_recovery, null);
        ((TextView) view.findViewById(R.id.dialog_air_recovery_confirm)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        ((TextView) view.findViewById(R.id.dialog_air_recovery_cancel)).setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        mIcon = (ImageView) view.findViewById(R.id.dialog_air_recovery_icon);
        mBtnConfirm = (Button) view.findViewById(R.id.dialog_air_recovery_confirm);
        mTvDescription = (TextView) view.findViewById(R.id.dialog_air_recovery_description);
        mBtnCancel = (Button) view.findViewById(R.id.dialog_air_recovery_cancel);
        mTvTitle = (TextView) view.findViewById(R.id.dialog_air_recovery_title);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Community.getInstance().getCommunityDependency().registerCameraStatusChangeListener(mCameraStatusChangeListener);
        if (Community.getInstance().getCommunityDependency().isCameraReady()) {
            mSerial = Community.getInstance().getCommunityDependency().getCameraSerial();
            mStatus = Status.WAITING_TO_RECOVERY;
            updateUI();
        } else {
            mStatus = Status.WAITING_CAMERA;
            updateUI();
        }

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        Community.getInstance().getCommunityDependency().unregisterCameraStatusChangeListener(mCameraStatusChangeListener);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    private ICommunityDependency.ICameraStatusChangeListener mCameraStatusChangeListener = new ICommunityDependency.ICameraStatusChangeListener() {
        @Override
        public void onCameraStatusChange() {
            if (Community.getInstance().getCommunityDependency().isCameraReady() && TextUtils.isEmpty(mSerial)) {
                mSerial = Community.getInstance().getCommunityDependency().getCameraSerial();
                mStatus = Status.WAITING_TO_RECOVERY;
                updateUI();
            }
        }
    };

    ImageView mIcon;
    TextView mTvTitle;
    TextView mTvDescription;
    Button mBtnConfirm;
    Button mBtnCancel;

    private void updateUI() {
        switch (mStatus) {
            case WAITING_CAMERA: {
                mIcon.setImageResource(Community.getInstance().getCommunityDependency().getWaitingCameraResourceId());
                mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.recovery_insert_camera_title));
                mTvDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.recovery_insert_camera_description));
                mBtnCancel.setVisibility(View.VISIBLE);
                mBtnConfirm.setVisibility(View.GONE);
                break;
            }
            case WAITING_TO_RECOVERY: {
                mIcon.setImageResource(R.drawable.dialog_ic_problem_old);
                mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.recovery_share));
                String description = String.format(FrameworksStringUtils.getInstance().getString(R.string.recovery_share_description), Community.getInstance().getCommunityDependency().getLoginUserAccount());
                mTvDescription.setText(description);
                mBtnCancel.setVisibility(View.VISIBLE);
                mBtnConfirm.setVisibility(View.VISIBLE);
                mBtnConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.recovery));
                mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mStatus = Status.RECOVERING;
                        updateUI();
                        recovery();
                    }
                });
                break;
            }
            case RECOVERING: {
                mIcon.setImageResource(R.drawable.dialog_ic_success_old);
                mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.recovering));
                mTvDescription.setText("");
                mBtnCancel.setVisibility(View.VISIBLE);
                mBtnConfirm.setVisibility(View.GONE);
                break;
            }
            case RECOVER_SUCCESS: {
                mIcon.setImageResource(R.drawable.dialog_ic_success_old);
                mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.recovery_success_title));
                String description = String.format(FrameworksStringUtils.getInstance().getString(R.string.recovery_success_des), mCount, FrameworksStringUtils.getInstance().getString(R.string.community_content_published));
                mTvDescription.setText(description);
                mBtnCancel.setVisibility(View.GONE);
                mBtnConfirm.setVisibility(View.VISIBLE);
                mBtnConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
                mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                break;
            }
            case RECOVER_FAIL: {
                mIcon.setImageResource(R.drawable.dialog_ic_problem_old);
                mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.recovery_fail) + "(" + mErrorCode + ")");
                mTvDescription.setText("");
                mBtnCancel.setVisibility(View.VISIBLE);
                mBtnConfirm.setVisibility(View.VISIBLE);
                mBtnConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.dgts__try_again));
                mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mStatus = Status.RECOVERING;
                        updateUI();
                        recovery();
                    }
                });
                break;
            }
            case RECOVER_EMPTY: {
                mIcon.setImageResource(R.drawable.dialog_ic_problem_old);
                mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.recovery_share));
                mTvDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.recovery_share_empty_description));
                mBtnCancel.setVisibility(View.GONE);
                mBtnConfirm.setVisibility(View.VISIBLE);
                mBtnConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
                mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                break;
            }
        }
    }

    @Override
    public void dismiss() {
        mRecoveryEventId = -1;
        super.dismiss();
    }

    private void recovery() {
        mRecoveryEventId = FrameworksApplication.getInstance().getEventId();
        CommunityController.getInstance().recover(mRecoveryEventId, mSerial);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityRecoveryEvent(CommunityRecoveryEvent event) {
        if (mRecoveryEventId == event.getEventId()) {
            if (event.getErrorCode() == 0) {
                if (event.getCount() == 0) {
                    mStatus = Status.RECOVER_EMPTY;
                } else {
                    mCount = event.getCount();
                    mStatus = Status.RECOVER_SUCCESS;
                    SharedPreferenceUtils.setBoolean("is_has_recovery", true);
                }
            } else {
                mErrorCode = event.getError();
                mStatus = Status.RECOVER_FAIL;
            }
            updateUI();
        }
    }

}
