/*
 * A RecyclerView touch listener that feeds touch events to a GestureDetectorCompat. It maps single
 * taps and long presses to the row under the finger and its adapter position, then calls
 * onItemClick or onItemLongClick. It never intercepts, so rows still get their own touches. The
 * detector is created on the first intercepted event and rebuilt when events come from a different
 * RecyclerView.
 */
package com.melsatra.insta360.nim.uikit.common.ui.recyclerview.listener;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on the rows of a RecyclerView into item clicks. The view passed on
 * is the row's view.
 */
public abstract class SimpleClickListener<T extends RecyclerView.Adapter> implements RecyclerView.OnItemTouchListener {

    private RecyclerView mRecyclerView;
    private GestureDetectorCompat mGestureDetector;

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Rebuilt for a new RecyclerView so that taps are resolved against the view that sent the
        // event.
        if (mRecyclerView != rv) {
            mRecyclerView = rv;
            mGestureDetector = new GestureDetectorCompat(rv.getContext(), new ItemGestureListener());
        }
        mGestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private class ItemGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
            // NO_POSITION covers both a touch on no row and a row whose adapter position is not
            // known, for example during a layout change; both are ignored.
            int position = child == null ? RecyclerView.NO_POSITION : mRecyclerView.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                onItemClick(adapter(), child, position);
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
            int position = child == null ? RecyclerView.NO_POSITION : mRecyclerView.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                onItemLongClick(adapter(), child, position);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private T adapter() {
        // Unchecked cast: T must match the adapter actually set on the RecyclerView, or the
        // subclass gets a ClassCastException when it uses the value.
        return (T) mRecyclerView.getAdapter();
    }

    public abstract void onItemClick(T adapter, View view, int position);

    public abstract void onItemLongClick(T adapter, View view, int position);

    public abstract void onItemChildClick(T adapter, View view, int position);

    public abstract void onItemChildLongClick(T adapter, View view, int position);
}
