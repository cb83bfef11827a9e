package com.melsatra.insta360.community.ui.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

/**
 * One source on the post-share sheet: an album's icon above its name.
 */
public class PostShareItemView extends TextView {

    public PostShareItemView(Context context) {
        this(context, null);
    }

    public PostShareItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setCompoundDrawablePadding(FrameworksSystemUtils.dp2px(8));
        setPadding(0, FrameworksSystemUtils.dp2px(12), 0, FrameworksSystemUtils.dp2px(12));
    }

    public void setRes(int resourceId) {
        setCompoundDrawablesWithIntrinsicBounds(0, resourceId, 0, 0);
    }
}
