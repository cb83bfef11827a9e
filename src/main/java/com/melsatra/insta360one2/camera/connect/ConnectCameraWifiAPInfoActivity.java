/*
 * Shows the camera hotspot's SSID and password, a three-step list of connection instructions, and
 * a button that copies the password to the clipboard. Callers start it through launch, which puts
 * the SSID, the password and an optional error code and text into the intent. Any error text
 * appears once as an error toast, the first time the window gains focus. While the camera is not
 * READY, leaving the screen posts a notification repeating the credentials, and onStart and
 * onDestroyByFrameworks cancel it. The screen finishes itself in onResume when the camera is
 * READY, or on a status-change event received while in the foreground.
 */
package com.melsatra.insta360one2.camera.connect;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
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

public class ConnectCameraWifiAPInfoActivity extends FrameworksActivity {
    private static final String KEY_SSID = "WIFI_SSID";
    private static final String KEY_PWD = "WIFI_PWD";
    private static final String KEY_ERROR_CODE = "ERROR_CODE";
    private static final String KEY_ERROR_TEXT = "ERROR_TEXT";

    /**
     * One id is shared by showNotification and dismissNotification, so cancel removes exactly the
     * notification that was posted, and a second post replaces the first instead of stacking.
     */
    private static final int NOTIFICATION_ID_WIFI_INFO = 1996;
    /**
     * With FLAG_UPDATE_CURRENT, reusing this request code makes a later notification update the
     * existing PendingIntent rather than create another.
     */
    private static final int PENDING_INTENT_REQUEST_CODE = 1995;

    private String mSsid;
    private String mPwd;

    private String[] mStepStrings;
    private RecyclerView mStepRecycleView;
    private ImageView mCopyBtn;

    /**
     * Makes the error toast show once per activity instance; onCreateByFrameworks sets it false
     * and the first focused onWindowFocusChanged sets it true.
     */
    private boolean mIsInit;

    public static void launch(Context context, String ssid, String pwd) {
        // The short form passes code 0 and null text, so onWindowFocusChanged shows no toast,
        // because it requires non-null errorText.
        launch(context, ssid, pwd, 0, null);
    }

    public static void launch(Context context, String ssid, String pwd, Integer errorCode, String errorText) {
        Intent intent = new Intent(context, ConnectCameraWifiAPInfoActivity.class);
        intent.putExtra(KEY_SSID, ssid);
        intent.putExtra(KEY_PWD, pwd);
        // errorCode is a boxed Integer, so Java picks the Serializable putExtra overload over the
        // int one; it must therefore be read back with getSerializableExtra, and a null stays
        // null.
        intent.putExtra(KEY_ERROR_CODE, errorCode);
        intent.putExtra(KEY_ERROR_TEXT, errorText);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        setContentView(R.layout.activity_connect_camera_wifi_info);

        mSsid = getIntent().getStringExtra(KEY_SSID);
        mPwd = getIntent().getStringExtra(KEY_PWD);

        HeaderBar headerBar = findViewById(R.id.headerBar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_wifi_info_title));

        TextView wifiSSIDTitle = findViewById(R.id.wifi_info_wifi_ssid_title);
        wifiSSIDTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.wifi_info_ssid));

        TextView wifiSSIDContent = findViewById(R.id.wifi_info_wifi_ssid_content);
        wifiSSIDContent.setText(mSsid);

        TextView wifiPwdTitle = findViewById(R.id.wifi_info_wifi_pwd_title);
        wifiPwdTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.wifi_info_pwd));

        TextView wifiPwdContent = findViewById(R.id.wifi_info_wifi_pwd_content);
        wifiPwdContent.setText(mPwd);

        mStepRecycleView = findViewById(R.id.wifi_info_steps_rv);
        mCopyBtn = findViewById(R.id.wifi_info_copy_btn);

        mStepStrings = new String[3];
        mStepStrings[0] = FrameworksStringUtils.getInstance().getString(R.string.wifi_info_connect_step1);
        // Only step 2 is formatted with the SSID; the adapter shows these three entries in order.
        mStepStrings[1] = FrameworksStringUtils.getInstance().getString(R.string.wifi_info_connect_step2, mSsid);
        mStepStrings[2] = FrameworksStringUtils.getInstance().getString(R.string.wifi_info_connect_step3);

        mStepRecycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mStepRecycleView.setAdapter(new WifiInfoStepAdapter());

        mCopyBtn.setOnClickListener(v -> {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // The clip holds only the password, not the SSID.
            ClipData clipData = ClipData.newPlainText("Label", mPwd);
            clipboardManager.setPrimaryClip(clipData);
            showToast(new InstaToast().setType(InstaToast.Type.Info).setInfoText(R.string.connect_camera_wifi_info_copy_success));
        });

        mIsInit = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // onCreate runs before the window has focus, so the toast waits for the first focus gain;
        // later focus changes, such as closing the notification shade, do not repeat it because
        // mIsInit is then true.
        if (!mIsInit && hasFocus) {
            mIsInit = true;
            // Read as Serializable to match how launch stored the Integer; it is null when the
            // caller passed null.
            Integer errorCode = (Integer) getIntent().getSerializableExtra(KEY_ERROR_CODE);
            String errorText = getIntent().getStringExtra(KEY_ERROR_TEXT);
            // No toast without text, even when a code is present; for example, the short launch
            // form gives 0 and null and shows nothing.
            if (errorText != null) {
                if (errorCode != null) {
                    showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(errorText).setErrorCode(errorCode));
                } else {
                    showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(errorText));
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Removes the reminder that onStop posts, so returning to this screen clears it.
        dismissNotification();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers the user joining the hotspot from system settings and coming back: if the camera
        // is READY by then, the screen closes.
        if (One2Camera.getInstance().getCameraStatus() == One2Camera.CameraStatus.READY) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        // Posts the reminder only while the camera is not READY, so leaving after a successful
        // connection posts nothing.
        if (One2Camera.getInstance().getCameraStatus() != One2Camera.CameraStatus.READY) {
            showNotification();
        }
        super.onStop();
    }

    @Override
    protected void onDestroyByFrameworks() {
        // Cancels the notification so it does not outlive this screen.
        dismissNotification();
        super.onDestroyByFrameworks();
    }

    private void showNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent clickIntent = new Intent();
        // Tapping the notification opens the system Wi-Fi settings, and setAutoCancel removes it
        // on tap.
        clickIntent.setAction(Settings.ACTION_WIFI_SETTINGS);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
        builder.setAutoCancel(true);
        builder.setContentTitle(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_please_connect, mSsid));
        builder.setContentText(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_connect_pwd, mPwd));
        builder.setContentIntent(PendingIntent.getActivity(this, PENDING_INTENT_REQUEST_CODE,
                clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        notificationManager.notify(NOTIFICATION_ID_WIFI_INFO, builder.build());
    }

    private void dismissNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID_WIFI_INFO);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        switch (event.getEventId()) {
            case One2AppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE:
                // A background instance is not finished here; the READY check in onResume closes
                // it when it comes back.
                if (isActivityForeground()) {
                    finish();
                }
                break;
        }
    }

    private class WifiInfoStepViewHolder extends RecyclerView.ViewHolder {
        private ImageView mStepIconLine;
        private TextView mStepTitle;
        private TextView mStepContent;

        private WifiInfoStepViewHolder(View itemView) {
            super(itemView);
            mStepIconLine = itemView.findViewById(R.id.wifi_info_step_line);
            mStepTitle = itemView.findViewById(R.id.wifi_info_step_title);
            mStepContent = itemView.findViewById(R.id.wifi_info_step_content);
        }
    }

    private class WifiInfoStepAdapter extends RecyclerView.Adapter<WifiInfoStepViewHolder> {

        @Override
        public WifiInfoStepViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View newView = LayoutInflater.from(ConnectCameraWifiAPInfoActivity.this).inflate(R.layout.item_wifi_info_steps, parent, false);
            return new WifiInfoStepViewHolder(newView);
        }

        @Override
        public void onBindViewHolder(WifiInfoStepViewHolder holder, int position) {
            // The last step gets no connector line and no minimum height; every other row is at
            // least 100dp tall with the line visible, which links the steps vertically.
            if (position == getItemCount() - 1) {
                holder.itemView.setMinimumHeight(0);
                holder.mStepIconLine.setVisibility(View.INVISIBLE);
            } else {
                holder.itemView.setMinimumHeight(FrameworksSystemUtils.dp2px(100));
                holder.mStepIconLine.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = holder.mStepIconLine.getLayoutParams();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode reads the drawable's natural width and height into options
                // without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_wifi_info_step_line, options);
                options.inJustDecodeBounds = false;
                options.outHeight = layoutParams.width / options.outWidth * options.outHeight;
                options.outWidth = layoutParams.width;
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_wifi_info_step_line, options);
                holder.mStepIconLine.setImageBitmap(bitmap);
            }

            // Steps are numbered from 1; for example, position 0 shows step 1.
            holder.mStepTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.wifi_info_connect_step_title, position + 1));
            holder.mStepContent.setText(mStepStrings[position]);
        }

        @Override
        public int getItemCount() {
            // The count follows the array, so with 3 entries the last position is 2, which is what
            // the last-row check above compares against.
            return mStepStrings.length;
        }
    }
}
