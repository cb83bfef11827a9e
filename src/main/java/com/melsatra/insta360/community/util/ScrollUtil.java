/*
 * A caller feeds scroll callbacks into onScrolled and onScrollStateChanged. Both read the cards
 * currently laid out from the LinearLayoutManager, and onScrolled reports to the listener only the
 * differences from the two sets kept since its previous call. setEnabled turns reporting on or
 * off; it does nothing beyond storing the flag until a listener is set. Turning it on recomputes
 * both sets and runs the idle check at once. Reporting starts disabled.
 */
package com.melsatra.insta360.community.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsatra.insta360.community.ui.community.view.PostView;

import java.util.HashSet;
import java.util.Set;

/**
 * Watches the post cards of a list while it scrolls: which cards come into and leave the screen,
 * whose cover centre is on screen, and, once scrolling stops, which flat-video card (type 4) is the
 * most visible one to play. While disabled it reports nothing, and the cards it had on screen are
 * reported gone.
 */
public class ScrollUtil {

    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private IScrollUtilListener mScrollUtilListener;
    private boolean mEnabled;

    /**
     * Cards on screen, and cards whose cover centre is on screen, as of the last onScrolled. The
     * second set is a subset of the first.
     */
    private Set<PostView> mInViews = new HashSet<>();
    private Set<PostView> mCenterInViews = new HashSet<>();

    public interface IScrollUtilListener {
        void onPostViewFor2DVideoCalculated(PostView postViewFor2DVideoConfirmed);

        void onPostViewCenterOutOfScreen(PostView postView);

        void onPostViewCenterIntoScreen(PostView postView);

        void onPostViewEnableStatusChanged(PostView postView, boolean enabled);

        void onPostViewIn(PostView postView);

        void onPostViewOut(PostView postView);
    }

    public ScrollUtil(LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        mLayoutManager = layoutManager;
        mRecyclerView = recyclerView;
    }

    public void setScrollUtilListener(IScrollUtilListener scrollUtilListener) {
        mScrollUtilListener = scrollUtilListener;
    }

    public void setEnabled(boolean enabled) {
        if (mEnabled == enabled) {
            return;
        }
        mEnabled = enabled;
        // Without a listener the flag still changes, but the sets are left as they are.
        if (mScrollUtilListener == null) {
            return;
        }
        for (PostView postView : getVisiblePostViews()) {
            mScrollUtilListener.onPostViewEnableStatusChanged(postView, enabled);
        }
        if (enabled) {
            // Enabling reports as in every visible card not already in the kept sets. It then runs
            // the idle check as if scrolling had just stopped.
            onScrolled();
            onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        } else {
            // Disabling reports centre-out before out, the same order onScrolled uses. It then
            // empties the sets, so re-enabling starts from nothing.
            for (PostView postView : mCenterInViews) {
                mScrollUtilListener.onPostViewCenterOutOfScreen(postView);
            }
            for (PostView postView : mInViews) {
                mScrollUtilListener.onPostViewOut(postView);
            }
            mCenterInViews.clear();
            mInViews.clear();
        }
    }

    /**
     * When scrolling stops, offers the most visible flat-video card whose cover centre is shown.
     */
    public void onScrollStateChanged(int newState) {
        if (!mEnabled || mScrollUtilListener == null || newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        PostView best = null;
        // Starting at -1 lets the first eligible card win. Only a strictly higher share replaces
        // the current best, so on a tie the card met first in set iteration is kept.
        int bestPercents = -1;
        for (PostView postView : getVisiblePostViews()) {
            // Candidates need a non-null post of type 4 and a visible cover centre; if there are
            // none, the listener is not called.
            if (postView.getPost() == null || postView.getPost().getType() != 4 || !postView.isCoverCenterVisible()) {
                continue;
            }
            int percents = postView.getVisibilityPercents();
            if (percents > bestPercents) {
                bestPercents = percents;
                best = postView;
            }
        }
        if (best != null) {
            mScrollUtilListener.onPostViewFor2DVideoCalculated(best);
        }
    }

    /**
     * Reports the cards that came in or went out, and those whose cover centre did, since the last
     * call.
     */
    public void onScrolled() {
        if (!mEnabled || mScrollUtilListener == null) {
            return;
        }
        Set<PostView> inViews = getVisiblePostViews();
        Set<PostView> centerInViews = new HashSet<>();
        for (PostView postView : inViews) {
            if (postView.isCoverCenterVisible()) {
                centerInViews.add(postView);
            }
        }
        // Reports go out in this order: centre-out, out, in, centre-in. A leaving card loses its
        // centre before it leaves, and an arriving card is in before its centre is.
        for (PostView postView : mCenterInViews) {
            if (!centerInViews.contains(postView)) {
                mScrollUtilListener.onPostViewCenterOutOfScreen(postView);
            }
        }
        for (PostView postView : mInViews) {
            if (!inViews.contains(postView)) {
                mScrollUtilListener.onPostViewOut(postView);
            }
        }
        for (PostView postView : inViews) {
            if (!mInViews.contains(postView)) {
                mScrollUtilListener.onPostViewIn(postView);
            }
        }
        for (PostView postView : centerInViews) {
            if (!mCenterInViews.contains(postView)) {
                mScrollUtilListener.onPostViewCenterIntoScreen(postView);
            }
        }
        // The new sets replace the old ones, so the next call compares against this frame.
        mInViews = inViews;
        mCenterInViews = centerInViews;
    }

    private Set<PostView> getVisiblePostViews() {
        Set<PostView> postViews = new HashSet<>();
        int first = mLayoutManager.findFirstVisibleItemPosition();
        int last = mLayoutManager.findLastVisibleItemPosition();
        // NO_POSITION means nothing is laid out, which gives an empty set.
        if (first == RecyclerView.NO_POSITION) {
            return postViews;
        }
        for (int i = first; i <= last; i++) {
            View view = mLayoutManager.findViewByPosition(i);
            // Only PostView rows that are direct children of this RecyclerView count; other row
            // types are skipped.
            if (view instanceof PostView && view.getParent() == mRecyclerView) {
                postViews.add((PostView) view);
            }
        }
        return postViews;
    }
}
