/*
 * Takes a custom streaming URL typed by the user, checks it and stores it in slot 3 of LiveManager
 * for the current capture mode, then finishes the activity. onCreateView restores any saved URL
 * into the field. confirm rejects the bare prefix, blank input or text that does not match the
 * scheme pattern, showing a toast in each case.
 */
package com.melsatra.insta360one2.live.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.live.LiveManager;
import com.melsatra.insta360one2.live.liveinfo.RtmpLiveInfo;

public class LiveOtherFragment extends LiveChoiceFragment<RtmpLiveInfo> {
    /**
     * Slot index for custom RTMP.
     */
    private static final int PLATFORM = 3;

    EditText invitationEt;

    @Override
    public void confirm() {
        InstaToast toast = new InstaToast();
        String url = invitationEt.getText().toString();
        // The bare prefix would fail the pattern below, so it is caught first to show the
        // empty-URL message instead of the format error.
        if (url.equals("rtmp://")) {
            ((FrameworksActivity) getActivity()).showToast(toast.setInfoText(R.string.rtmp_url_empty));
        } else if (url.trim().equals("")) {
            ((FrameworksActivity) getActivity()).showToast(toast.setInfoText(R.string.rtmp_url_empty));
        } else if (!url.matches("^((https|http|ftp|rtmp|mms)?:\\/\\/)[^\\s]+")) {
            ((FrameworksActivity) getActivity()).showToast(toast.setInfoText(R.string.rtmp_url_error));
        } else {
            LiveManager.setPlatform(mCaptureMode, PLATFORM);
            // Creates the info object when no URL has been saved for this slot.
            if (mLiveInfo == null) {
                mLiveInfo = new RtmpLiveInfo();
            }
            mLiveInfo.url = invitationEt.getText().toString();
            LiveManager.setLiveInfo(mCaptureMode, PLATFORM, mLiveInfo);
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_other_live, container, false);
        ((TextView)view.findViewById(R.id.fragment_other_live_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.live_rtmp_des));
        invitationEt = (EditText) view.findViewById(R.id.invitation_et);
        view.findViewById(R.id.clear_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invitationEt.setText("");
                invitationEt.setSelection(invitationEt.getText().length());
            }
        });
        // Restores the saved URL with every backslash removed; when nothing is saved, the field
        // keeps its layout text.
        mLiveInfo = (RtmpLiveInfo) LiveManager.getLiveInfo(mCaptureMode, PLATFORM);
        if (mLiveInfo != null && !TextUtils.isEmpty(mLiveInfo.url)) {
            invitationEt.setText(mLiveInfo.url.replace("\\", ""));
        }
        // Places the cursor at the end of whatever the field now holds.
        invitationEt.setSelection(invitationEt.getText().length());
        return view;
    }
}
