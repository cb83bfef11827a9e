/*
 * Builds one row of the list: an icon, a message and an optional action button inside a themed
 * background. The constructors only inflate the layout and look up the child views. setToast must
 * then be called to apply theme colours, choose the icon from the entry type and theme, fill the
 * text and attach click handlers. Because the list recycles rows for different entries, setToast
 * resets every view it touches, including clearing the icon listener and hiding the action button
 * when there is nothing to show.
 */
package com.melsatra.insta360.frameworks.ui.view.toast;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

/**
 * <p>
 * item
 */
public class ToastView extends LinearLayout {

    /**
     * Assigned in initView from the inflated layout; these are the four child views that setToast
     * and setTheme update.
     */
    public ImageView mIvIcon;

    public LinearLayout mBackground;

    public TextView mTvOperation;

    public TextView mTvInfo;

    public ToastView(Context context) {
        super(context);
        initView();
    }

    public ToastView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ToastView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflates with the application's context and attaches the layout to this view, so the
        // lookups below search inside it. The row fills the width and wraps its height.
        LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.view_air_toast, this, true);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mIvIcon = (ImageView) findViewById(R.id.air_toast_item_icon);
        mBackground = (LinearLayout) findViewById(R.id.air_toast_item_background);
        mTvOperation = (TextView) findViewById(R.id.air_toast_item_operation);
        mTvInfo = (TextView) findViewById(R.id.air_toast_item_info);
    }

    /**
     * Only dark is checked; any other value, including light, gets the light background and
     * colours.
     */
    private void setTheme(InstaToast.ToastTheme theme) {
        if (theme == InstaToast.ToastTheme.dark) {
            mBackground.setBackgroundResource(R.drawable.toast_dark_bg);
            mTvInfo.setTextColor(Color.parseColor("#FFFFFFFF"));
            mTvOperation.setTextColor(Color.parseColor("#FFFFFFFF"));
            mTvOperation.setBackgroundColor(Color.parseColor("#0DFFFFFF"));
        } else {
            mBackground.setBackgroundResource(R.drawable.toast_light_bg);
            mTvInfo.setTextColor(Color.parseColor("#B3000000"));
            mTvOperation.setTextColor(Color.parseColor("#B2000000"));
            mTvOperation.setBackgroundColor(Color.parseColor("#0D000000"));
        }
    }

    public void setToast(InstaToast instaToast, InstaToast.ToastTheme theme, IOnClickToastIconListener listener) {
        setTheme(theme);

        // icon
        switch (instaToast.getType()) {
            // Info, Success, Close and Snackbar each pick a white or dark drawable by theme, while
            // Warn and Error use one drawable for both themes.
            case Info:
                if (theme == InstaToast.ToastTheme.dark)
                    mIvIcon.setImageResource(R.drawable.toasts_ic_info_white);
                else
                    mIvIcon.setImageResource(R.drawable.toasts_ic_info_dark);
                break;
            case Warn:
                mIvIcon.setImageResource(R.drawable.toasts_ic_hint);
                break;
            case Error:
                mIvIcon.setImageResource(R.drawable.toasts_ic_error);
                break;
            case Success:
                if (theme == InstaToast.ToastTheme.dark)
                    mIvIcon.setImageResource(R.drawable.toasts_ic_success_white);
                else
                    mIvIcon.setImageResource(R.drawable.toasts_ic_success_dark);
                break;
            case Close:
                if (theme == InstaToast.ToastTheme.dark)
                    mIvIcon.setImageResource(R.drawable.toasts_ic_close_white);
                else
                    mIvIcon.setImageResource(R.drawable.toasts_ic_close_dark);
                break;
            case Snackbar:
                if (theme == InstaToast.ToastTheme.dark)
                    mIvIcon.setImageResource(R.drawable.snackbars_ic_closesolid_white);
                else
                    mIvIcon.setImageResource(R.drawable.snackbars_ic_closesolid_dark);
                break;
            default:
                break;
        }

        // Only closable types get an icon click handler. The others have the listener cleared so a
        // recycled row does not keep a previous entry's handler.
        if (instaToast.getType() == InstaToast.Type.Snackbar || instaToast.getType() == InstaToast.Type.Close) {
            mIvIcon.setOnClickListener(view -> listener.onClick(instaToast));
        } else {
            mIvIcon.setOnClickListener(null);
        }

        // info text
        if (TextUtils.isEmpty(instaToast.getInfoText())) {
            // Empty or null info text clears the view so a recycled row shows no stale message.
            mTvInfo.setText("");
        } else {
            if (instaToast.getType() == InstaToast.Type.Error) {
                // An error code of 0 shows the text alone; any other code is appended in brackets,
                // e.g. "Upload failed" with code 7 gives "Upload failed(7)".
                if (instaToast.getErrorCode() == 0) {
                    mTvInfo.setText(instaToast.getInfoText());
                } else {
                    mTvInfo.setText(instaToast.getInfoText() + "(" + instaToast.getErrorCode() + ")");
                }
            } else {
                mTvInfo.setText(instaToast.getInfoText());
            }
        }

        // operation text
        if (TextUtils.isEmpty(instaToast.getOperationText())) {
            // Empty or null action text hides the button entirely.
            mTvOperation.setVisibility(View.GONE);
        } else {
            mTvOperation.setText(instaToast.getOperationText());
            mTvOperation.setVisibility(View.VISIBLE);
        }

        // Set on every bind, and the entry's listener is read at tap time, so a listener set after
        // the row is shown still runs. With no listener set, the tap does nothing.
        mTvOperation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (instaToast.getOnOperationClickedListener() != null) {
                    instaToast.getOnOperationClickedListener().onOperationClicked();
                }
            }
        });

    }

    /**
     * Lets the row report a tap on a closable entry's icon to whoever binds it; the adapter uses
     * it to cancel and remove the entry.
     */
    public interface IOnClickToastIconListener {
        void onClick(InstaToast toast);
    }
}
