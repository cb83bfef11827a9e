/*
 * Stands in for everything.me's overscroll-decor library (OverScrollDecoratorHelper), which isn't
 * served: instead of its elastic bounce, the list keeps Android's own edge glow in the direction
 * asked for.
 */
package me.everything.android.ui.overscroll;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class OverScrollDecoratorHelper {

    public static final int ORIENTATION_VERTICAL = 0;

    public static void setUpOverScroll(RecyclerView recyclerView, int orientation) {
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }
}
