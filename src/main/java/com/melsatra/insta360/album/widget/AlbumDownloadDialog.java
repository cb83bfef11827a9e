/*
 * Shows a modal download progress dialog. The constructor inflates and labels the layout once;
 * after that, chained setters update the count text and the progress bar as a download advances.
 * Tapping the cancel button dismisses the dialog and then notifies the cancel callback, if one is
 * set.
 */
package com.melsatra.insta360.album.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatra.insta360.album.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

public class AlbumDownloadDialog extends Dialog {

    private final TextView mTvTitle;
    private final TextView mTvDescription;
    private final ProgressBar mProgressBar;
    private final TextView mTvCancel;
    private IOnCancelCallback mOnCancelCallback;

    public AlbumDownloadDialog(@NonNull Context context) {
        super(context, R.style.download_dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_download, null);
        mTvTitle = view.findViewById(R.id.dialog_download_tv_title);
        mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.album_dialog_download_title));
        mTvDescription = view.findViewById(R.id.dialog_download_tv_description);
        mProgressBar = view.findViewById(R.id.dialog_download_progress_bar);
        mTvCancel = view.findViewById(R.id.dialog_download_btn_cancel);
        mTvCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.album_dialog_download_btn_cancel));
        // These minimums keep the dialog at least 296 by 244 dp even when its text is short.
        view.setMinimumWidth(FrameworksSystemUtils.dp2px(296));
        view.setMinimumHeight(FrameworksSystemUtils.dp2px(244));
        setContentView(view);
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before calling back, so the callback runs with the dialog already
                // closed. Closing the dialog any other way, such as with the back key, never
                // reaches the callback.
                AlbumDownloadDialog.this.dismiss();
                if (mOnCancelCallback != null) {
                    mOnCancelCallback.onCancelCallback();
                }
            }
        });
        // Touches outside the window are ignored instead of cancelling the dialog.
        setCanceledOnTouchOutside(false);
    }

    public AlbumDownloadDialog setDescription(int current, int total, boolean wifiConnected) {
        // Formats current and total into the description string and, when wifiConnected is true,
        // appends the wifi note in parentheses. For example, 3, 10, true gives the text formatted
        // with 3 and 10, followed by the wifi note wrapped in parentheses.
        String tip = FrameworksStringUtils.getInstance().getString(R.string.album_dialog_download_description, current, total)
                + (wifiConnected ? ("(" + FrameworksStringUtils.getInstance().getString(R.string.album_dialog_download_wifi_connected_description) + ")") : "");
        mTvDescription.setText(tip);
        return this;
    }

    public AlbumDownloadDialog setProgress(int progress) {
        // ProgressBar clamps the value to its own range, so out-of-range input shows as empty or
        // full instead of failing.
        mProgressBar.setProgress(progress);
        return this;
    }

    public AlbumDownloadDialog setonCancelCallback(IOnCancelCallback onCancelCallback) {
        mOnCancelCallback = onCancelCallback;
        return this;
    }

    public interface IOnCancelCallback {
        void onCancelCallback();
    }
}
