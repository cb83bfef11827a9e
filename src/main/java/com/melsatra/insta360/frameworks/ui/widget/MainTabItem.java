/*
 * Builds a tab-bar item from an icon, a label and a red-dot badge, inflated from a layout and
 * styled by XML attributes. The constructor finds the child views before reading attributes,
 * because initView writes into them. setSelect changes the selected state of the icon and the
 * label together, so state-based drawables and text colours switch as one.
 */
package com.melsatra.insta360.frameworks.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.R;

public class MainTabItem extends RelativeLayout {

    ImageView mImage;
    TextView mText;
    View mRedDot;

    public MainTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.widget_main_tab_item, this);

        mImage = (ImageView) findViewById(R.id.main_tab_image);
        mText = (TextView) findViewById(R.id.main_tab_text);
        mRedDot = findViewById(R.id.main_tab_red_dot);

        // Must come after the findViewById calls above, since it sets the image, colour and size
        // on those views.
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray typedArray =  context.obtainStyledAttributes(attrs, R.styleable.MainTabItem);
        mImage.setImageDrawable(typedArray.getDrawable(R.styleable.MainTabItem_tabImage));
        ColorStateList textColorStateList = typedArray.getColorStateList(R.styleable.MainTabItem_tabTextColor);
        mText.setTextColor(textColorStateList);
        // getDimension returns pixels, with 12 as the fallback, so COMPLEX_UNIT_PX below applies
        // the value without scaling it again.
        float textSize = typedArray.getDimension(R.styleable.MainTabItem_tabTextSize, 12);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Returns the TypedArray to the shared pool; it must not be read after this point.
        typedArray.recycle();
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setSelect(boolean selected) {
        mImage.setSelected(selected);
        mText.setSelected(selected);
    }

    /**
     * Expects a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setRedDotVisibility(int visibility) {
        mRedDot.setVisibility(visibility);
    }
}
