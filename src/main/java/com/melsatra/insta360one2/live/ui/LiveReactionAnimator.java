/*
 * Each addReaction call builds a rounded TextView badge, appends it to the vertical column and
 * starts one animation that moves it up by half the column's height while it fades out. When the
 * animation ends, the badge removes itself. Every badge has its own animation, so several can
 * float at once.
 */
package com.melsatra.insta360one2.live.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Column of the live panel where each new reaction floats up and fades out: a badge with the
 * reaction type in its colour and the name of who reacted.
 */
public class LiveReactionAnimator extends LinearLayout {
    /**
     * The rise and the fade run together in one ViewPropertyAnimator, and both take these 1500 ms.
     */
    private static final long FLOAT_DURATION_MS = 1500;

    public LiveReactionAnimator(Context context) {
        this(context, null);
    }

    public LiveReactionAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Bottom-end gravity stacks the children at the bottom, on the end side. addView appends
        // each new badge after the ones still animating, so it appears lowest.
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.END);
    }

    public void addReaction(String type, String name) {
        final TextView badge = new TextView(getContext());
        // A null type shows only the name: (null, "x") gives "x", while ("LOVE", "x") gives "LOVE
        // x" with two spaces.
        badge.setText(type == null ? name : type + "  " + name);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        // 4 dp converted to pixels, e.g. 12 px at density 3. The badge gets twice that as side
        // padding and three times it as corner radius.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        badge.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(padding * 3);
        background.setColor(colorOf(type));
        badge.setBackground(background);
        addView(badge);
        // getHeight() is read once, when the animation is set up. Before the first layout it is 0,
        // so the badge then only fades where it stands.
        badge.animate().translationY(-getHeight() / 2f).alpha(0f).setDuration(FLOAT_DURATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removing the badge when the animation ends keeps finished badges from
                        // piling up in the layout.
                        removeView(badge);
                    }
                });
    }

    /**
     * HAHA and WOW share one colour, and null or any unknown type falls back to dark grey. The
     * switch is case-sensitive, so "like" also gets grey.
     */
    private static int colorOf(String type) {
        if (type == null) {
            return Color.DKGRAY;
        }
        switch (type) {
            case "LIKE":
                return Color.rgb(0x3b, 0x59, 0x98);
            case "LOVE":
                return Color.rgb(0xe0, 0x24, 0x5e);
            case "HAHA":
            case "WOW":
                return Color.rgb(0xc9, 0x8a, 0x00);
            case "SAD":
                return Color.rgb(0x55, 0x6b, 0x8d);
            case "ANGRY":
                return Color.rgb(0xc4, 0x3c, 0x00);
            default:
                return Color.DKGRAY;
        }
    }
}
