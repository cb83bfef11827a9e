/*
 * Shows one hint panel on the capture screen: a missing SD card notice, a normal connection hint,
 * or a live-streaming connection hint. setTipType picks the panel, inflates it on first request
 * and caches it, then makes it the view's only child. Panel texts come from the framework string
 * helper. Taps on buttons, the cable link and the cannot-connect line are forwarded to the two
 * listener interfaces. Listeners are read at tap time, so they can be registered before or after
 * setTipType.
 */
package com.melsatra.insta360one2.camera.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360one2.R;

/**
 * 拍照界面提示
 */

public class CaptureTipView extends FrameLayout {

    /**
     * Each constant selects one cached panel in setTipType.
     */
    public enum TipType {
        NO_SDCARD,          // 未插SD卡
        CONNECT_NORMAL,     // 普通连接
        CONNECT_LIVE        // 直播连接
    }

    /**
     * Both listeners may stay null. Every tap handler checks for null before calling, so taps are
     * ignored until a listener is set.
     */
    private IOnConnectWifiBtnClickListener mOnConnectWifiBtnClickListener;
    private IOnBuyCableBtnClickListener mOnBuyCableBtnClickListener;

    private TipType mTipType;
    /**
     * Panels stay null until their type is first requested and are then reused on every later
     * switch.
     */
    private View mNoSDCardTipView;
    private View mNormalConnectTipView;
    private View mLiveConnectTipView;

    public CaptureTipView(@NonNull Context context) {
        super(context);
    }

    public CaptureTipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor tries to center the view, and only if layout params already exist
     * during construction. When none are set, the block is skipped.
     */
    public CaptureTipView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        if (layoutParams != null) {
            layoutParams.gravity = Gravity.CENTER;
            setLayoutParams(layoutParams);
        }
    }

    /**
     * tipType must not be null, because switching on a null enum throws NullPointerException.
     */
    public void setTipType(TipType tipType) {
        mTipType = tipType;

        switch (mTipType) {
            case NO_SDCARD:
                if (mNoSDCardTipView == null) {
                    initNoSDCardTipView();
                }
                // Removing first keeps exactly one panel attached. It also avoids re-adding a
                // cached panel that is still a child, which would throw IllegalStateException when
                // the same type is set twice.
                removeAllViews();
                addView(mNoSDCardTipView);
                break;
            case CONNECT_NORMAL:
                if (mNormalConnectTipView == null) {
                    initNormalConnectTipView();
                }
                removeAllViews();
                addView(mNormalConnectTipView);
                break;
            case CONNECT_LIVE:
                if (mLiveConnectTipView == null) {
                    initLiveConnectTipView();
                }
                removeAllViews();
                addView(mLiveConnectTipView);
                break;
        }
    }

    public void setOnConnectWifiBtnClickListener(IOnConnectWifiBtnClickListener onConnectWifiBtnClickListener) {
        mOnConnectWifiBtnClickListener = onConnectWifiBtnClickListener;
    }

    public void setOnBuyCableBtnClickListener(IOnBuyCableBtnClickListener onBuyCableBtnClickListener) {
        mOnBuyCableBtnClickListener = onBuyCableBtnClickListener;
    }

    /**
     * 初始化未插入SD卡的提示View
     */
    private void initNoSDCardTipView() {
        // attachToRoot is false, so the panel gets layout params from this FrameLayout without
        // being added to it; setTipType does the adding.
        mNoSDCardTipView = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.capture_tip_no_sdcard, this, false);
        TextView noSdTv = (TextView) mNoSDCardTipView.findViewById(R.id.capture_tip_no_sd_tv);
        noSdTv.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_tip_no_sdcard));
    }

    /**
     * 初始化普通连接的提示View
     */
    private void initNormalConnectTipView() {
        mNormalConnectTipView = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.capture_tip_connect_normal, this, false);

        // 设置文字
        TextView buyTv = (TextView) mNormalConnectTipView.findViewById(R.id.capture_tip_tv_buy_adapter);
        buyTv.setText(FrameworksStringUtils.getInstance().getString(R.string.album_phone_empty_buy));
        TextView connectTv = (TextView) mNormalConnectTipView.findViewById(R.id.capture_tip_connect_wifi);
        connectTv.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_tip_connect_wifi));
        TextView connectBtnTv = (TextView) mNormalConnectTipView.findViewById(R.id.capture_tip_connect_wifi_btn);
        connectBtnTv.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_tip_connect_immediately));
        TextView connectAdapter = (TextView) mNormalConnectTipView.findViewById(R.id.capture_tip_tv_connect_adapter);
        connectAdapter.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_tip_connect_adapter_also));
        // 连接按钮
        mNormalConnectTipView.findViewById(R.id.capture_tip_connect_wifi_btn).setOnClickListener((v) -> {
            if (mOnConnectWifiBtnClickListener != null) {
                mOnConnectWifiBtnClickListener.onConnectWifiBtnClick();
            }
        });
        // 转接线购买
        mNormalConnectTipView.findViewById(R.id.capture_tip_tv_buy_adapter).setOnClickListener((v) -> {
            if (mOnBuyCableBtnClickListener != null) {
                mOnBuyCableBtnClickListener.onBuyCableBtnClick();
            }
        });
        // 相机无法连接
        SpannableString spannableString = new SpannableString(FrameworksStringUtils.getInstance().getString(R.string.capture_tip_can_not_connect));
        // The span runs from 0 to the string's length, so a tap anywhere on the text counts.
        spannableString.setSpan(new CameraNotFindClickableSpan(), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        TextView cannotConnectTv = (TextView) mNormalConnectTipView.findViewById(R.id.capture_tip_can_not_connect);
        cannotConnectTv.setText(spannableString);
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        cannotConnectTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 初始化直播连接的提示View
     */
    private void initLiveConnectTipView() {
        mLiveConnectTipView = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.capture_tip_connect_live, this, false);

        // 设置文字
        TextView buyCableTv = (TextView) mLiveConnectTipView.findViewById(R.id.capture_tip_live_tv_bug_cable);
        // 文字下划线
        buyCableTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        buyCableTv.setText(FrameworksStringUtils.getInstance().getString(R.string.buy_cable_for_live));
        TextView liveTv = (TextView) mLiveConnectTipView.findViewById(R.id.capture_tip_live_tv);
        liveTv.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_tip_live));
        TextView connectLiveTv = (TextView) mLiveConnectTipView.findViewById(R.id.capture_tip_connect_live_tv);
        connectLiveTv.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_tip_live_connect));

        // 相机无法连接
        SpannableString spannableString = new SpannableString(FrameworksStringUtils.getInstance().getString(R.string.capture_tip_can_not_connect));
        spannableString.setSpan(new CameraNotFindClickableSpan(), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        TextView cannotConnectTv = ((TextView) mLiveConnectTipView.findViewById(R.id.capture_tip_can_not_connect));
        cannotConnectTv.setText(spannableString);
        cannotConnectTv.setMovementMethod(LinkMovementMethod.getInstance());

        // 转接线购买
        mLiveConnectTipView.findViewById(R.id.capture_tip_live_tv_bug_cable).setOnClickListener((v) -> {
            if (mOnBuyCableBtnClickListener != null) {
                mOnBuyCableBtnClickListener.onBuyCableBtnClick();
            }
        });
    }

    /**
     * Link styling for the cannot-connect text in both connection panels; a tap goes to the Wi-Fi
     * listener's onCanNotConnectClick.
     */
    private class CameraNotFindClickableSpan extends ClickableSpan {

        /**
         * super is not called, so the default link color and underline are not applied; only the
         * fixed color below is set.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FFFFD200"));
        }

        @Override
        public void onClick(View widget) {
            if (mOnConnectWifiBtnClickListener != null) {
                mOnConnectWifiBtnClickListener.onCanNotConnectClick();
            }
        }
    }

    /**
     * Implemented by the host to react to cable-purchase taps in either connection panel.
     */
    public interface IOnBuyCableBtnClickListener {
        void onBuyCableBtnClick();
    }

    /**
     * onConnectWifiBtnClick is fired by the normal panel's connect button, and
     * onCanNotConnectClick by the cannot-connect span in either connection panel.
     */
    public interface IOnConnectWifiBtnClickListener {
        void onConnectWifiBtnClick();

        void onCanNotConnectClick();
    }
}
