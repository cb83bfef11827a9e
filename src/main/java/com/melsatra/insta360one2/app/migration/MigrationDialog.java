/*
 * onCreateView fills the title, message and buttons. The confirm button then starts
 * startMigration, which gathers the work file paths on the main thread and copies them on a
 * background thread. Progress and the final result are posted back to the main thread through a
 * Handler, ending in onMigrationFinished. Two flags gate the buttons. mMigrating makes both
 * buttons ignore taps during the copy. mFinished turns confirm into a plain dismiss once the copy
 * is over.
 */
package com.melsatra.insta360one2.app.migration;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.model.work.OneWork;
import com.melsatra.insta360one2.utils.One2PathUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies the phone's works into the migration folder (DCIM/.../Migration/), where the newer app takes them over.
 * Once done or declined, "app_show_migration_dialog" is stored as false and the album stops offering it.
 */
public class MigrationDialog extends DialogFragment {

    private static final Logger sLogger = Logger.getLogger(MigrationDialog.class);

    private TextView mMessageTextView;
    private Button mConfirm;
    private Button mCancel;
    private boolean mMigrating;
    private boolean mFinished;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.dialog_migration, container, false);
        ((TextView) content.findViewById(R.id.migration_title_tv)).setText(FrameworksStringUtils.getInstance().getString(R.string.data_migration));
        mMessageTextView = (TextView) content.findViewById(R.id.migration_message_tv);
        mMessageTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.migration_message));
        mConfirm = (Button) content.findViewById(R.id.migration_confirm_btn);
        mConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.migration_start));
        mCancel = (Button) content.findViewById(R.id.migration_cancel_btn);
        mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        // Cancel is shown unless the caller passed "showCancel" as false. With no arguments at
        // all, it is shown as well.
        boolean showCancel = getArguments() == null || getArguments().getBoolean("showCancel", true);
        mCancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the copy has ended, confirm reads OK and only closes the dialog. During the
                // copy, taps are ignored, so a second copy thread is never started.
                if (mFinished) {
                    dismissAllowingStateLoss();
                } else if (!mMigrating) {
                    startMigration();
                }
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored during the copy; the button is hidden then anyway.
                if (!mMigrating) {
                    SharedPreferenceUtils.setBoolean("app_show_migration_dialog", false);
                    dismissAllowingStateLoss();
                }
            }
        });
        return content;
    }

    private void startMigration() {
        mMigrating = true;
        mCancel.setVisibility(View.GONE);
        // Only non-null urls that name an existing regular file are listed, so the total counts
        // those alone. A path listed by two works appears twice and is copied twice.
        final List<String> files = new ArrayList<>();
        for (OneWork work : FileManager.getInstance().getAllLocalWorkList()) {
            for (String url : work.getUrls()) {
                if (url != null && new File(url).isFile()) {
                    files.add(url);
                }
            }
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File folder = new File(One2PathUtils.getMigrationFolder());
                int copied = 0;
                for (String path : files) {
                    File source = new File(path);
                    try {
                        // Each file keeps its own name in the folder. REPLACE_EXISTING makes a
                        // rerun overwrite the copies of an earlier run instead of failing on them.
                        Files.copy(source.toPath(), new File(folder, source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                        copied++;
                    } catch (Exception e) {
                        sLogger.e("migrate " + path + " fail: " + e.getMessage());
                    }
                    // Progress is posted after every file, whether it failed or not. Example: with
                    // one failure among the first three of five files, the text after the third
                    // file reads "2/5".
                    final int done = copied;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mMessageTextView.setText(done + "/" + files.size());
                        }
                    });
                }
                // This is posted after every progress post on the same main-looper handler, so it
                // runs last and its text replaces the progress text.
                final int result = copied;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onMigrationFinished(result, files.size());
                    }
                });
            }
        }).start();
    }

    private void onMigrationFinished(int copied, int total) {
        mMigrating = false;
        mFinished = true;
        // The flag is stored before the view check, so the dialog is not offered again even if the
        // texts below are skipped.
        SharedPreferenceUtils.setBoolean("app_show_migration_dialog", false);
        if (mMessageTextView != null) {
            // R.string.migration_done takes the copied and total counts as its two format
            // arguments.
            mMessageTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.migration_done, copied, total));
            mConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.ok));
        }
    }
}
