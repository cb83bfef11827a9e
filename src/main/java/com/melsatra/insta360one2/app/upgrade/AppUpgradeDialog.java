/*
 * Shows the app upgrade prompt as a dialog fragment and acts as the view half of the upgrade
 * contract. onCreateView inflates the layout, creates an AppUpgradePresenter that hands itself
 * back through setPresenter, and starts it. From then on the presenter drives the dialog through
 * the prompt, progress, success and failure screens, while button clicks and the back key are
 * forwarded to its onSure and onCancel. Installing the downloaded APK goes through
 * checkIsAndroidO, which on Android O and later may detour through a runtime permission request
 * and the unknown-sources settings screen before installApk launches the system installer.
 */
package com.melsatra.insta360one2.app.upgrade;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.One2Application;

import java.io.File;

public class AppUpgradeDialog extends DialogFragment implements AppUpgradeContract.View {

    private static final Logger sLogger = Logger.getLogger(AppUpgradeDialog.class);

    private static final int INSTALL_PACKAGES_REQUEST_CODE = 111;//权限请求码
    /**
     * Request code for the unknown-app-sources settings screen that is opened when the install
     * permission is denied; onActivityResult matches it to retry the install.
     */
    private static final int GET_UNKNOWN_APP_SOURCES = 112;
    private TextView mTitleTextView;
    private ImageView mImage;
    private View mLine;
    private ProgressBar mProgressbarUpdate;
    private TextView mMessageTextView;
    private CheckBox mNotPromptCb;
    private Button mConfirm;
    private Button mCancel;
    private LinearLayout mDialogContent;
    /**
     * Filled by the presenter's constructor through setPresenter, not assigned directly in this
     * class.
     */
    private AppUpgradeContract.Presenter mPresenter;
    /**
     * APK path handed over by upgradeApp, kept in a field so installApk can still reach it after
     * the asynchronous permission and settings round trips.
     */
    private String mPath;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        // Only the back key or the buttons can react; a tap outside leaves the dialog up.
        dialog.setCanceledOnTouchOutside(false);
        // The back key is routed to the presenter so it follows the same forced/non-forced cancel
        // logic as the cancel button; returning true consumes the event, so the dialog does not
        // dismiss itself.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mPresenter.onCancel();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Static texts are set first; init later overwrites the title, message and button texts
        // depending on whether the upgrade is forced.
        mDialogContent = (LinearLayout) inflater.inflate(R.layout.dialog_app_upgrade, container, false);
        ((TextView) mDialogContent.findViewById(R.id.app_upgrade_titleTextView)).setText(FrameworksStringUtils.getInstance().getString(R.string.app_upgrade_title));
        ((TextView) mDialogContent.findViewById(R.id.app_upgrade_messageTextView)).setText(FrameworksStringUtils.getInstance().getString(R.string.app_down_net_promp));
        ((TextView) mDialogContent.findViewById(R.id.app_upgrade_not_prompt_cb)).setText(FrameworksStringUtils.getInstance().getString(R.string.not_prompt));
        ((TextView) mDialogContent.findViewById(R.id.app_upgrade_sure_btn_update)).setText(FrameworksStringUtils.getInstance().getString(R.string.download_install));
        ((TextView) mDialogContent.findViewById(R.id.app_upgrade_cancel_btn_update)).setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        // Views must be looked up before the presenter starts, because start calls init, which
        // writes into these fields.
        mImage = (ImageView) mDialogContent.findViewById(R.id.app_upgrade_image);
        mTitleTextView = (TextView) mDialogContent.findViewById(R.id.app_upgrade_titleTextView);
        mLine = mDialogContent.findViewById(R.id.app_upgrade_line);
        mProgressbarUpdate = (ProgressBar) mDialogContent.findViewById(R.id.app_upgrade_progressbar_update);
        mMessageTextView = (TextView) mDialogContent.findViewById(R.id.app_upgrade_messageTextView);
        mNotPromptCb = (CheckBox) mDialogContent.findViewById(R.id.app_upgrade_not_prompt_cb);
        mConfirm = (Button) mDialogContent.findViewById(R.id.app_upgrade_sure_btn_update);
        mCancel = (Button) mDialogContent.findViewById(R.id.app_upgrade_cancel_btn_update);
        // The presenter's constructor calls setPresenter(this), which is what fills mPresenter; it
        // has to run before start() below, which would otherwise hit a null field.
        new AppUpgradePresenter(this);
        // start may switch straight to the downloaded screen when an APK with a matching MD5
        // already exists on disk.
        mPresenter.start();
        return mDialogContent;
    }

    @Override
    public void onDestroyView() {
        // Lets the presenter unregister from the EventBus so download events stop arriving once
        // the views are gone.
        mPresenter.destroy();
        super.onDestroyView();
    }

    @Override
    public void setPresenter(AppUpgradeContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void init(boolean forced, boolean importantTag, String lastVersionName, String content, long apkLength) {
        if (forced) {//强制更新
            mTitleTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.app_upgrade_title));
            mMessageTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.app_upgrade_message));
            mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.quit_app));
            mNotPromptCb.setVisibility(View.GONE);
        } else {
            mTitleTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.find_app_version, "v" + lastVersionName));
            mMessageTextView.setText(content);
            mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
            mNotPromptCb.setVisibility(View.VISIBLE);
        }
        mImage.setImageResource(R.drawable.dialog_ic_problem_old);
        // apkLength is in bytes; it is converted to megabytes and rounded to two decimals for the
        // confirm button label.
        float temp = FrameworksSystemUtils.convertStorageUnit(apkLength, FrameworksSystemUtils.StorageUnit.MB);
        // Example: 12.3456 MB gives 1234.56, Math.round makes 1235, and dividing that float by 100
        // yields 12.35.
        float tempotemp = (float) Math.round(temp * 100) / 100;
        mConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.at_noce_down, tempotemp));
        // Both buttons only forward to the presenter, which decides from its current status
        // whether to download, install, stop or quit.
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onSure();

            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onCancel();
            }
        });
    }

    @Override
    public void downloadApp(boolean forced) {
        mTitleTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.down_value, 0));
        mConfirm.setVisibility(View.INVISIBLE);
        if (forced) {
            mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel_quit));
        } else {
            mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        }
        mLine.setVisibility(View.GONE);
        mMessageTextView.setVisibility(View.GONE);
        mProgressbarUpdate.setVisibility(View.VISIBLE);
    }

    @Override
    public void downloadProgress(int progress) {
        // The same percentage computed by the presenter feeds both the title text and the bar.
        mTitleTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.down_value, progress));
        mProgressbarUpdate.setProgress(progress);
    }

    @Override
    public void downloadSuccess(boolean forced) {
        mProgressbarUpdate.setVisibility(View.GONE);
        mImage.setImageResource(R.drawable.dialog_ic_success_old);
        mTitleTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.download_completed));
        mLine.setVisibility(View.GONE);
        mConfirm.setVisibility(View.VISIBLE);
        mConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.installation));
        if (forced) {
            mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.quit_app));
        } else {
            mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        }
    }

    @Override
    public void downloadFail() {
        mProgressbarUpdate.setVisibility(View.GONE);
        mImage.setImageResource(R.drawable.dialog_ic_problem_old);
        mTitleTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.download_fail));
        mMessageTextView.setVisibility(View.VISIBLE);
        mMessageTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.app_down_fail));
        mConfirm.setVisibility(View.VISIBLE);
        mConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.retry));
    }

    @Override
    public void upgradeApp(String path) {
        // Storing the path before the version check matters, since installApk may only run later
        // from a permission or settings callback.
        this.mPath = path;
        checkIsAndroidO();
    }

    @Override
    public void storageFew() {
        // Only texts change; the presenter's status stays as it was, so confirm still triggers a
        // new download attempt, which repeats the space check.
        mTitleTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.phone_storage_few));
        mMessageTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.app_clear_phone));
    }

    @Override
    public boolean isNotPromptCheckboxChecked() {
        // The checkbox counts only while visible; in forced mode init hides it, so a leftover
        // checked state is ignored.
        if (mNotPromptCb.getVisibility() == View.VISIBLE) {
            return mNotPromptCb.isChecked();
        }
        return false;
    }

    private void checkIsAndroidO() {
        // From Android O installing an APK needs this app to be allowed to install unknown apps;
        // below O the installer is launched directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = FrameworksApplication.getInstance().getPackageManager().canRequestPackageInstalls();
            if (b) {
                installApk();
            } else {
                //请求安装未知应用来源的权限
                requestPermissions(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_PACKAGES_REQUEST_CODE);
            }
        } else {
            installApk();
        }
    }

    private void installApk() {
        // Nothing to install until upgradeApp has supplied a path.
        if (TextUtils.isEmpty(mPath)) {
            return;
        }

        File apkFile = new File(mPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //增加临时授予读的权限
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件
            Uri apkUri = FileProvider.getUriForFile(FrameworksApplication.getInstance(), "com.melsatra.insta360one2.fileprovider", apkFile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // setFlags replaces all flags, so this branch carries only NEW_TASK and shares the APK
            // as a plain file URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromFile(apkFile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answer to the request made in checkIsAndroidO: when granted the install proceeds,
        // otherwise the unknown-app-sources settings page is opened under GET_UNKNOWN_APP_SOURCES
        // so its return is caught in onActivityResult.
        switch (requestCode) {
            case INSTALL_PACKAGES_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    installApk();
                } else {
                    // The "package:" URI opens the settings page on this app's own entry.
                    Uri packageURI = Uri.parse("package:" + One2Application.getInstance().getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    startActivityForResult(intent, GET_UNKNOWN_APP_SOURCES);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a successful return the permission is checked again through checkIsAndroidO rather
        // than installing directly, so a user who left the setting off is asked again.
        if (requestCode == GET_UNKNOWN_APP_SOURCES && resultCode == Activity.RESULT_OK) {
            checkIsAndroidO();
        }
    }

}
