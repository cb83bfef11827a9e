/*
 * Guides the user through joining the camera's Wi-Fi network while retrying the camera connection
 * in the background. While resumed, a Handler runnable checks every 15 seconds whether the camera
 * is plugged in over Wi-Fi AP and, if so, calls openCamera. A camera-status event reporting READY
 * closes the screen. Four step texts, the first two with an inline icon, are shown by the adapter
 * as numbered steps followed by a final row with a button that opens system Wi-Fi settings. An
 * optional error code and text from the launching intent are shown once as an error toast when the
 * window first gains focus.
 */
package com.melsatra.insta360one2.camera.connect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.event.CameraStatusChangeEvent;
import com.melsatra.insta360one2.utils.One2AppConstants;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>相机连接失败Activity</p>
 */

public class ConnectCameraTutorialActivity extends FrameworksActivity {

    private static final Logger sLogger = Logger.getLogger(ConnectCameraTutorialActivity.class);

    private static final String KEY_ERROR_CODE = "key_error_code";
    private static final String KEY_ERROR_TEXT = "key_error_text";

    /**
     * Delay in milliseconds between connection attempts, which is 15 seconds.
     */
    private static final int TRY_CREATE_SOCKET_INTERVAL = 15 * 1000;

    private Handler mHandler = new Handler();

    private HeaderBar mHeadBar;

    private ImageView mTutorialImageView;

    private RecyclerView mStepsInfoRecyclerView;
    private SpannableString[] mStepStrings;

    private boolean mIsInit;

    public static void launch(Context context) {
        // An error code of 0 means onWindowFocusChanged shows no error toast.
        launch(context, 0, null);
    }

    public static void launch(Context context, int code, String text) {
        Intent intent = new Intent(context, ConnectCameraTutorialActivity.class);
        intent.putExtra(KEY_ERROR_CODE, code);
        intent.putExtra(KEY_ERROR_TEXT, text);
        context.startActivity(intent);
    }

    /**
     * Reposts itself after each run whatever the camera state, so attempts continue until onPause
     * removes it.
     */
    private Runnable mTryCreateCameraSocketRunnable = new Runnable() {
        @Override
        public void run() {
            if (One2Camera.getInstance().getCameraStatus() == One2Camera.CameraStatus.PLUGIN) {
                if (One2Camera.getInstance().getConnectMethod() == One2Camera.ConnectMethod.WIFI_AP) {
                    One2Camera.getInstance().openCamera();
                }
            }
            mHandler.postDelayed(this, TRY_CREATE_SOCKET_INTERVAL);
        }
    };

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        setContentView(R.layout.activity_connect_camera_tutorial_activity);

        mTutorialImageView = findViewById(R.id.connect_camera_tutorial_animation);
        mStepsInfoRecyclerView = findViewById(R.id.connect_camera_tutorial_steps_rv);

        mHeadBar = findViewById(R.id.headerBar);
        mHeadBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_tutorial_title));

        mHeadBar.setExtraBtnText(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_can_not_connect));
        // The extra header button leads to the troubleshooting screen.
        mHeadBar.setOnClickTextExtraListener(v -> CameraNotConnectTutorialActivity.launch(ConnectCameraTutorialActivity.this));

        mStepsInfoRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mStepsInfoRecyclerView.setAdapter(new ConnectCameraTutorialAdapter());

        // Array length sets the adapter's item count: 4 steps plus 1 settings-button row gives 5
        // rows.
        mStepStrings = new SpannableString[4];
        String str1 = FrameworksStringUtils.getInstance().getString(R.string.connect_camera_tutorial_step01);
        SpannableString spanStr1 = new SpannableString(str1);
        ImageSpan imageSpan1 = new ImageSpan(this, R.drawable.ic_connect_camera_tutorial_setting);
        // Replaces the first "()" in the translated text with the icon by spanning its two
        // characters. For "Tap () here" the span covers indices 4 to 6. If the text has no "()",
        // it is shown plain.
        if (str1.indexOf("()") > -1) {
            spanStr1.setSpan(imageSpan1, str1.indexOf("()"),
                    str1.indexOf("()") + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        String str2 = FrameworksStringUtils.getInstance().getString(R.string.connect_camera_tutorial_step02);
        SpannableString spanStr2 = new SpannableString(str2);
        ImageSpan imageSpan2 = new ImageSpan(this, R.drawable.ic_connect_camera_tutorial_wifi);
        if (str2.indexOf("()") > -1) {
            spanStr2.setSpan(imageSpan2, str2.indexOf("()"), str2.indexOf("()") + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mStepStrings[0] = spanStr1;
        mStepStrings[1] = spanStr2;
        mStepStrings[2] = new SpannableString(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_tutorial_step03));
        mStepStrings[3] = new SpannableString(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_tutorial_step04));

        // Reset here so the intent's error toast is shown once per activity instance.
        mIsInit = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting with no delay makes the first attempt run right after resume.
        mHandler.post(mTryCreateCameraSocketRunnable);
    }

    @Override
    protected void onPause() {
        // Removed before super.onPause so no attempt is made while paused.
        mHandler.removeCallbacks(mTryCreateCameraSocketRunnable);
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            if (!mIsInit) {
                mIsInit = true;
                Intent intent = getIntent();
                int errorCode = intent.getIntExtra(KEY_ERROR_CODE, 0);
                String errorText = intent.getStringExtra(KEY_ERROR_TEXT);
                // launch(Context) passes code 0, so only callers that supply a nonzero code get
                // the toast.
                if (errorCode != 0) {
                    InstaToast toast = new InstaToast();
                    toast.setType(InstaToast.Type.Error).setInfoText(errorText).setErrorCode(errorCode);
                    showToast(toast);
                }
            }

            // An AnimationDrawable is started only once the window has focus; starting it while
            // the window is not yet attached may have no effect. It is stopped again when focus is
            // lost.
            Drawable drawable = mTutorialImageView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
        } else {
            Drawable drawable = mTutorialImageView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        // Ignores other events of this type; only a camera-status change is handled.
        if (event.getEventId() != One2AppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE) {
            return;
        }

        // Once the camera reports READY the tutorial is no longer needed and the screen closes.
        // Other states keep it open.
        switch (One2Camera.getInstance().getCameraStatus()) {
            case READY:
                finish();
                break;
            default:
                break;
        }
    }

    private class ConnectCameraTutorialAdapter extends RecyclerView.Adapter<WifiInfoStepViewHolder> {

        @Override
        public ConnectCameraTutorialActivity.WifiInfoStepViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(ConnectCameraTutorialActivity.this).inflate(
                    R.layout.item_connect_camera_tutorial_info_steps, parent, false);
            return new WifiInfoStepViewHolder(v);
        }

        @Override
        public void onBindViewHolder(WifiInfoStepViewHolder holder, int position) {

            // With 5 items: position 4 is the settings button, position 3 is step 4 without a
            // connector line, and positions 0 to 2 are steps 1 to 3 with a line.
            int lastPostion = getItemCount() - 1;
            if (position == lastPostion) {
                holder.mStepInfoLayout.setVisibility(View.GONE);
                holder.mGoSettingBtn.setVisibility(View.VISIBLE);
                holder.mGoSettingBtn.setText(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_tutorial_goto_setting));


                holder.mGoSettingBtn.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    // Opens the system Wi-Fi settings so the user can join the camera's network.
                    intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                    ConnectCameraTutorialActivity.this.startActivity(intent);
                });

            } else if (position == lastPostion - 1) {

                holder.mStepInfoLayout.setVisibility(View.VISIBLE);
                holder.mGoSettingBtn.setVisibility(View.GONE);

                // Holders are recycled, so the 82dp minimum set for the middle rows is cleared for
                // the last step.
                holder.itemView.setMinimumHeight(0);

                // INVISIBLE rather than GONE keeps the icon column's width so the last step stays
                // aligned with the earlier ones.
                holder.mStepIconLine.setVisibility(View.INVISIBLE);

                holder.mStepTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.wifi_info_connect_step_title, position + 1));
                holder.mStepContent.setText(mStepStrings[position]);
            } else {
                holder.mStepInfoLayout.setVisibility(View.VISIBLE);
                holder.mGoSettingBtn.setVisibility(View.GONE);

                holder.itemView.setMinimumHeight(FrameworksSystemUtils.dp2px(82));

                holder.mStepIconLine.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = holder.mStepIconLine.getLayoutParams();
                // The first decode only fills outWidth and outHeight with the line drawable's
                // size. The second decode produces the bitmap shown in the line view.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_wifi_info_step_line, options);
                options.inJustDecodeBounds = false;
                options.outHeight = layoutParams.width / options.outWidth * options.outHeight;
                options.outWidth = layoutParams.width;
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_wifi_info_step_line, options);
                holder.mStepIconLine.setImageBitmap(bitmap);

                holder.mStepTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.wifi_info_connect_step_title, position + 1));
                holder.mStepContent.setText(mStepStrings[position]);
            }

        }

        @Override
        public int getItemCount() {
            // One row per step string plus the trailing settings-button row.
            return mStepStrings.length + 1;
        }
    }

    /**
     * Every row uses this one holder type; binding switches between the step layout and the
     * settings button by visibility.
     */
    private class WifiInfoStepViewHolder extends RecyclerView.ViewHolder {
        private ImageView mStepIconLine;
        private TextView mStepTitle, mStepContent;
        private LinearLayout mStepInfoLayout;
        private TextView mGoSettingBtn;

        private WifiInfoStepViewHolder(View itemView) {
            super(itemView);
            mStepIconLine = itemView.findViewById(R.id.wifi_info_step_line);
            mStepTitle = itemView.findViewById(R.id.wifi_info_step_title);
            mStepContent = itemView.findViewById(R.id.wifi_info_step_content);
            mStepInfoLayout = itemView.findViewById(R.id.wifi_info_layout_step_info);
            mGoSettingBtn = itemView.findViewById(R.id.wifi_info_setting_btn);
        }
    }

}
