/*
 * getItemOffsets reserves a gap after every item except the last, and onDraw paints a translucent
 * white strip into that gap. The strip goes to the right of each child for horizontal lists and
 * below it otherwise. Both steps use the same size, mSize, so the strip fills exactly the reserved
 * gap.
 */
package com.melsatra.insta360one2.player.newPlayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A thin divider between the items of an edit panel's list, across the list's orientation
 * (LinearLayoutManager.HORIZONTAL or VERTICAL); none after the last item.
 */
public class DividerEditItemDecoration extends RecyclerView.ItemDecoration {

    private final int mOrientation;
    private final int mSize;
    private final Paint mPaint = new Paint();

    public DividerEditItemDecoration(Context context, int orientation) {
        mOrientation = orientation;
        // One density-independent pixel rounded to whole pixels, never below 1. For example,
        // density 2.625 gives 3, and density 0.4 rounds to 0 and is raised to 1.
        mSize = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        mPaint.setColor(Color.argb(0x33, 0xFF, 0xFF, 0xFF));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION is returned for a view that is no longer bound to an adapter item. Neither
        // that view nor the last adapter item gets a gap.
        if (position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1) {
            return;
        }
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            outRect.right = mSize;
        } else {
            outRect.bottom = mSize;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Stops before the last attached child, counting only the views on screen, not adapter
        // positions.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            if (mOrientation == LinearLayoutManager.HORIZONTAL) {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + mSize, child.getBottom(), mPaint);
            } else {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + mSize, mPaint);
            }
        }
    }
}
