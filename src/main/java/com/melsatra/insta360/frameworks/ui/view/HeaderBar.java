/*
 * Inflates a title-bar layout into this RelativeLayout, reads styled XML attributes for colours
 * and button drawables, and exposes setters for the title, subtitle, an optional extra image
 * button and extra text. Both the back image and the title text send clicks to onBackClicked. That
 * method hands the click to a registered listener, or otherwise falls back to the hosting
 * Activity's back handling. initView fills the child-view fields during construction, and every
 * setter acts directly on those views, so any setter can be called once the view exists.
 */
package com.melsatra.insta360.frameworks.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;

/**
 * 自定义的Header Bar 一般Activity的头都是标题栏
 */
public class HeaderBar extends RelativeLayout {

    /**
     * Used when the layout XML omits hb_bg_color.
     */
    public static final int DEFAULT_BACKGROUND_COLOR = Color.WHITE;
    public static final int DEFAULT_BOTTOM_LINE_COLOR = Color.LTGRAY;

    /**
     * Child views are looked up once in initView, and the setters assume they are non-null, so the
     * inflated layout must contain each id.
     */
    RelativeLayout mLayout;
    TextView mTitle;
    TextView mSubTitle;
    View mLine;
    ImageView mBtnExtra;
    TextView mTvExtra;
    ImageView mBtnBack;
    private String mTitleText;

    /**
     * Null until a listener is set; while null, back clicks take the Activity path in
     * onBackClicked.
     */
    private IOnHeaderBarBackClickedListener mOnHeaderBarBackClickedListener;

    private int mTitleColor;
    private int mBackgroundColor;
    private int bottomLineColor;
    private Drawable extraBtnResources;
    private Drawable backBtnResources;
    private String extraBtnText;

    /**
     * This is the only constructor and it runs initView, so every child field is set before any
     * setter can be reached.
     */
    public HeaderBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context, attributeSet);
    }

    private void initView(Context context, AttributeSet attributeSet) {
        // Inflating with this as root attaches the layout under this view and returns this, so
        // view.findViewById and findViewById search the same tree.
        View view = LayoutInflater.from(context).inflate(R.layout.view_header_bar, this);

        TextView subtitle = (TextView) findViewById(R.id.headerBar_sub_title);
        // The subtitle starts out showing the logo string; setSubTitle later replaces it or hides
        // the view.
        subtitle.setText(FrameworksStringUtils.getInstance().getString(R.string.logo));
        mTitle = (TextView)view.findViewById(R.id.headerBar_title);
        mSubTitle = (TextView)view.findViewById(R.id.headerBar_sub_title);
        mLayout = (RelativeLayout)view.findViewById(R.id.headerBar_layout);
        mLine = view.findViewById(R.id.headerBar_line);
        mBtnExtra = (ImageView) view.findViewById(R.id.headerBar_extra_btn);
        mTvExtra = (TextView) view.findViewById(R.id.headerBar_extra_text);
        mBtnBack = (ImageView) view.findViewById(R.id.headerBar_back);

        mBtnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });

        // Tapping the title behaves exactly like tapping the back button.
        mTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });

        // Colours missing from the XML fall back to the default passed to each getColor; drawables
        // come back null when absent.
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.HeaderBar);

        mBackgroundColor = a.getColor(R.styleable.HeaderBar_hb_bg_color, DEFAULT_BACKGROUND_COLOR);
        bottomLineColor = a.getColor(R.styleable.HeaderBar_hb_bottom_line_color, DEFAULT_BOTTOM_LINE_COLOR);
        extraBtnResources = a.getDrawable(R.styleable.HeaderBar_hb_extra_btn);
        backBtnResources = a.getDrawable(R.styleable.HeaderBar_hb_back_btn);
        // The title colour defaults to black and is also applied to the extra text view.
        mTitleColor = a.getColor(R.styleable.HeaderBar_hb_title_color, Color.BLACK);

        // recycle must come after the last read, because the TypedArray cannot be used afterwards.
        a.recycle();

        mTitle.setTextColor(mTitleColor);
        mTvExtra.setTextColor(mTitleColor);
        mLayout.setBackgroundColor(mBackgroundColor);
        mLine.setBackgroundColor(bottomLineColor);
        // Without hb_back_btn the built-in header_bar_back drawable is used, so the back button
        // always has an image.
        if (backBtnResources != null) {
            mBtnBack.setImageDrawable(backBtnResources);
        } else {
            mBtnBack.setImageResource(R.drawable.header_bar_back);
        }
        // The extra button shows only when a drawable was supplied; setBtnExtraVisibility can
        // change this later.
        if (extraBtnResources != null) {
            mBtnExtra.setVisibility(View.VISIBLE);
            mBtnExtra.setImageDrawable(extraBtnResources);
        } else {
            mBtnExtra.setVisibility(View.GONE);
        }
        // The extra text stays hidden until setExtraBtnText receives non-empty text.
        mTvExtra.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        mTitleText = title;
        mTitle.setText(mTitleText);
    }

    public void setExtraBtnText(String text) {
        extraBtnText = text;

        // TextUtils.isEmpty treats both null and "" as empty, and clearing the text also hides the
        // view so it takes no space.
        if (TextUtils.isEmpty(text)) {
            mTvExtra.setVisibility(View.GONE);
            mTvExtra.setText("");
        } else {
            mTvExtra.setVisibility(View.VISIBLE);
            mTvExtra.setText(text);
        }
    }

    /**
     * Only the title changes; the extra text keeps the colour read from hb_title_color.
     */
    public void setTitleTextColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setOnHeaderBarBackClickedListener(IOnHeaderBarBackClickedListener onHeaderBarBackClickedListener) {
        this.mOnHeaderBarBackClickedListener = onHeaderBarBackClickedListener;
    }

    /**
     * A listener takes precedence. Without one, the click does nothing unless getContext() is
     * itself an Activity.
     */
    private void onBackClicked() {
        if (mOnHeaderBarBackClickedListener != null) {
            mOnHeaderBarBackClickedListener.onBackPressed();
        } else {
            Context context = getContext();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // The keyboard helper is called before the activity's back handling runs.
                KeyboardUtils.hideKeyboard(activity);
                activity.onBackPressed();
            }
        }
    }

    /**
     * Null or "" hides the subtitle but leaves its previous text in place; non-empty text shows
     * it.
     */
    public void setSubTitle(String subTitle) {
        if (TextUtils.isEmpty(subTitle)) {
            mSubTitle.setVisibility(GONE);
        } else {
            mSubTitle.setVisibility(VISIBLE);
            mSubTitle.setText(subTitle);
        }
    }

    public void setBtnExtraVisibility(boolean visibility) {
        if (visibility) {
            mBtnExtra.setVisibility(VISIBLE);
        } else {
            mBtnExtra.setVisibility(GONE);
        }
    }

    /**
     * The listener is attached to the extra image only; the extra text has its own setter below.
     */
    public void setOnClickBtnExtraListener(OnClickListener onClickListener) {
        mBtnExtra.setOnClickListener(onClickListener);
    }

    public void setOnClickTextExtraListener(OnClickListener onClickListener) {
        mTvExtra.setOnClickListener(onClickListener);
    }

    /**
     * Implement this to replace the default Activity back behaviour.
     */
    public interface IOnHeaderBarBackClickedListener {
        void onBackPressed();
    }

}
