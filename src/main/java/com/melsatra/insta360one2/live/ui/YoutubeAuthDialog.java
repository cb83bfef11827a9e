/*
 * Shows a dialog saying that the given account lacks channel access, and sends each user action to
 * a YoutubeAuthListener: the browser button, the cancel button, and a "channel open" row that
 * turns grey while pressed and calls onTutorial when released. init must supply the account and
 * listener before the dialog is shown, since onCreateView formats the account into the message and
 * every action calls the listener.
 */
package com.melsatra.insta360one2.live.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360one2.R;

public class YoutubeAuthDialog extends DialogFragment {

    TextView tvChannelMsg;
    LinearLayout llChannelOpen;
    LinearLayout lineChannelOpen;
    TextView tvChannelOpen;
    private String account;
    private YoutubeAuthListener listener;

    /**
     * Forwards to the listener that init set; the buttons do not dismiss the dialog themselves.
     */
    void browser() {
        listener.onBrowser();
    }

    void cancel() {
        listener.onCancel();
    }

    /**
     * When the system recreates the dialog with its screen, init has not run on the new instance,
     * so nothing would answer the buttons: the dialog closes.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the app's confirm-dialog style; touches outside do not cancel it, so the user must
        // choose a button.
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_youtube_auth, container, false);

        ((TextView)view.findViewById(R.id.channel_no_access)).setText(FrameworksStringUtils.getInstance().getString(R.string.channel_no_access));
        ((TextView)view.findViewById(R.id.channel_no_access_tv)).setText(FrameworksStringUtils.getInstance().getString(R.string.channel_no_access_msg));
        ((TextView)view.findViewById(R.id.channel_open_tv)).setText(FrameworksStringUtils.getInstance().getString(R.string.channel_open));
        ((TextView)view.findViewById(R.id.channel_browser_btn)).setText(FrameworksStringUtils.getInstance().getString(R.string.channel_open_with_browser));
        ((TextView)view.findViewById(R.id.channel_cancel_btn)).setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));

        tvChannelOpen = (TextView) view.findViewById(R.id.channel_open_tv);
        lineChannelOpen = (LinearLayout) view.findViewById(R.id.channel_open_ll);
        tvChannelMsg = (TextView) view.findViewById(R.id.channel_no_access_tv);
        llChannelOpen = (LinearLayout) view.findViewById(R.id.channel_open);
        view.findViewById(R.id.channel_browser_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                browser();
            }
        });
        view.findViewById(R.id.channel_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        // Replaces the plain message set above with the same string formatted with the account
        // name.
        tvChannelMsg.setText(FrameworksStringUtils.getInstance().getString(R.string.channel_no_access_msg, account));
        // Returning true consumes ACTION_DOWN, so this view also receives ACTION_UP. On down the
        // line and text turn grey; on up they return to white and onTutorial is called.
        llChannelOpen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lineChannelOpen.setBackgroundColor(getResources().getColor(R.color.color_grey));
                        tvChannelOpen.setTextColor(getResources().getColor(R.color.color_grey));
                        break;
                    case MotionEvent.ACTION_UP:
                        lineChannelOpen.setBackgroundColor(getResources().getColor(R.color.white));
                        tvChannelOpen.setTextColor(getResources().getColor(R.color.white));
                        listener.onTutorial();
                        break;
                }
                return true;
            }
        });
        return view;
    }



    /**
     * Stores the values that onCreateView and the click handlers read later; call it on each new
     * instance before showing it.
     */
    public void init(String account, YoutubeAuthListener listener) {
        this. account = account;
        this.listener = listener;
    }

    public interface YoutubeAuthListener {
        void onBrowser();

        void onCancel();

        void onTutorial();
    }
}
