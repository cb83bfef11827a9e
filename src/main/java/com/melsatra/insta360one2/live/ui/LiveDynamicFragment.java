/*
 * Shows a live broadcast's comments, floating reaction animations and viewer, comment and reaction
 * counters in a collapsible panel. After the view is built, setId starts three polling loops
 * through FbUtil, each driven by its own Timer, and each listener schedules the next poll. A
 * non-empty batch of comments or reactions is not shown at once: CommentTask and ReactionTask
 * spread it over three one-second ticks and post EventBus events, which the subscriber methods
 * handle on the main thread. The batch, index, tick and cursor fields are shared between listeners
 * and tasks, and the stop methods end every loop by cancelling and nulling the timers.
 */
package com.melsatra.insta360one2.live.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.live.FbUtil;
import com.melsatra.insta360one2.live.model.Comment;
import com.melsatra.insta360one2.live.model.Cursors;
import com.melsatra.insta360one2.live.model.LiveViews;
import com.melsatra.insta360one2.live.model.Reaction;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveDynamicFragment extends FrameworksFragment {
    private LiveCommentAdapter mAdapter;
    private FbUtil.FbCommentListener mCommentListener;
    private FbUtil.FbReactionListener mReactionListener;
    private Timer mReactionTimer;
    private Timer mCommentTimer;
    private String mLiveId;

    LinearLayout mExpandCtrlPanel;
    RecyclerView mCommendList;
    LiveReactionAnimator mLikeAnimator;
    ImageView mExpandArrow;
    /**
     * Paging cursors from the last non-empty fetch, passed to the next request so it continues
     * from there. They are null until the first batch arrives, and an empty page leaves them
     * unchanged.
     */
    private Cursors mReactionCursors;
    private Cursors mCommentCursors;
    /**
     * Delay in milliseconds before polling again after an empty page or an error. View counts are
     * re-polled with this delay after every response.
     */
    private final int Time = 3000;
    /**
     * Running total of reactions received. It feeds the reactions counter and getLikes, and it
     * grows even while the panel is collapsed.
     */
    private int likeTotal = 0;
    RelativeLayout mLiveTab;
    TextView tvLiveViews;
    TextView tvComments;
    TextView tvReactions;
    private LiveViews liveViews;
    private FbUtil.FbLiveViewsListener mLiveViewsListener;
    private Timer mLiveViewsTimer;
    /**
     * The batch being replayed. The index is the first item not yet posted, and the second counts
     * the one-second ticks (0 to 3) already spent on this batch.
     */
    private List<Reaction> mCurrentReactions;
    private List<Comment> mCurrentComments;
    private int mCurrentReactionIndex = 0;
    private int mCurrentCommentIndex = 0;
    private int mCurrentReactionSecond = 0;
    private int mCurrentCommentSecond = 0;
    private String avatarUrl;
    /**
     * Shared by the item decoration. layerId carries the saved layer from onDraw to onDrawOver, so
     * the two callbacks must run as a pair.
     */
    private LinearGradient linearGradient;
    private Paint mPaint;
    private int layerId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_live_dynamic_panel, container, false);
        mExpandArrow = view.findViewById(R.id.iv_expand_arrow);
        mCommendList = view.findViewById(R.id.rv_commend_list);
        mLiveTab = view.findViewById(R.id.live_comment_tab);
        tvLiveViews = view.findViewById(R.id.viewers_count);
        tvComments = view.findViewById(R.id.comments_count);
        tvReactions = view.findViewById(R.id.reactions_count);
        mExpandCtrlPanel = view.findViewById(R.id.rl_expand_ctrl);
        mLikeAnimator = view.findViewById(R.id.ll_likeAnimator);
        LinearLayoutManager commentLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Items stack from the bottom, so new comments appear at the edge nearest the panel
        // controls.
        commentLayoutManager.setStackFromEnd(true);
        mAdapter = new LiveCommentAdapter(getActivity(), commentLayoutManager);
        mCommendList.setAdapter(mAdapter);
        mCommendList.setLayoutManager(commentLayoutManager);
        mCommendList.setItemAnimator(new DefaultItemAnimator());
        doTopGradualEffect();
        //折叠Commend面板
        mExpandCtrlPanel.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN only swaps in the pressed arrow that matches the current state, and UP
                // performs the toggle. Returning true consumes DOWN, which keeps the UP event
                // coming to this view.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mCommendList.getVisibility() == View.VISIBLE) {
                            mExpandArrow.setBackground(getResources().getDrawable(R.drawable.ic_close_comment_arrow_p));
                        } else {
                            mExpandArrow.setBackground(getResources().getDrawable(R.drawable.ic_open_comment_arrow_p));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mCommendList.getVisibility() == View.VISIBLE) {
                            doCloseCommendList();
                        } else {
                            doExpandCommendList();
                        }
                        break;
                }
                return true;

            }

        });

        return view;
    }

    /**
     * Must run after onCreateView because it touches the views. It opens the panel, creates the
     * timers and listeners, and starts polling only for a non-empty id. With an empty id the
     * timers exist but nothing is ever scheduled. The avatar is fetched once, not polled.
     */
    public void setId(String id) {
        mLiveTab.setVisibility(View.VISIBLE);
        doExpandCommendList();
        this.mReactionTimer = new Timer();
        this.mCommentTimer = new Timer();
        this.mLiveViewsTimer = new Timer();
        this.mCommentListener = new FbUtil.FbCommentListener() {

            @Override
            public void onGetCommentSuccess(List<Comment> comments, Cursors cursors) {
                // A null timer means a stop method has run. Returning without scheduling ends the
                // loop for a response that arrives after teardown.
                if (mCommentTimer == null) {
                    return;
                }


                // An empty page keeps the old cursors and asks again after Time ms.
                if (comments.size() == 0) {
                    mCommentTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            startGetComment();
                        }
                    }, Time);
                } else {
                    mCommentCursors = cursors;
                    mCurrentComments = comments;
                    mCurrentCommentIndex = 0;
                    mCurrentCommentSecond = 0;
                    // Replay starts immediately on the timer thread. CommentTask itself issues the
                    // next fetch after its third tick, so no poll is scheduled here.
                    mCommentTimer.schedule(new CommentTask(), 0);
                }
            }

            @Override
            public void onGetCommentError(Exception error) {
                if (mCommentTimer == null) {
                    return;
                }

                mCommentTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        startGetComment();
                    }
                }, Time);
            }
        };

        this.mReactionListener = new FbUtil.FbReactionListener() {

            @Override
            public void onGetReactionSuccess(List<Reaction> reactions, Cursors cursors) {
                if (mReactionTimer == null) {
                    return;
                }

                if (reactions.size() == 0) {
                    mReactionTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            startGetReaction();
                        }
                    }, Time);
                } else {
                    mReactionCursors = cursors;
                    mCurrentReactions = reactions;
                    mCurrentReactionIndex = 0;
                    mCurrentReactionSecond = 0;
                    // The reaction replay runs on a newly created Timer that replaces the field,
                    // and the previous Timer is cancelled so its thread ends.
                    mReactionTimer.cancel();
                    mReactionTimer = new Timer();
                    mReactionTimer.schedule(new ReactionTask(), 0);
                }
            }

            @Override
            public void onGetReactionError(Exception error) {
                if (mReactionTimer == null) {
                    return;
                }

                mReactionTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        startGetReaction();
                    }
                }, Time);
            }
        };

        this.mLiveViewsListener = new FbUtil.FbLiveViewsListener() {

            @Override
            public void onGetViewsSuccess(LiveViews views) {
                if (mLiveViewsTimer == null) {
                    return;
                }

                // The label is updated, then the next poll follows Time ms later regardless of the
                // result.
                liveViews = views;
                onViewsAddEvent();
                mLiveViewsTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        startGetViews();
                    }
                }, Time);

            }

            @Override
            public void onErrorCode(int result) {
                if (mLiveViewsTimer == null) {
                    return;
                }

                mLiveViewsTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        startGetViews();
                    }
                }, Time);
            }
        };
        this.mLiveId = id;
        if (TextUtils.isEmpty(mLiveId) == false) {
            startGetComment();
            startGetReaction();
            startGetViews();
            startGetAvatar();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReactionAddEvent(FbReactionAddEvent event) {
        List<Reaction> reactions = event.getReactions();
        if (reactions != null) {
            likeTotal += reactions.size();
            tvReactions.setText(FbUtil.getNumStrK(likeTotal));
        }
        // The counter is updated first so totals stay right while collapsed. Animations run only
        // when visible and for at most the first 10 reactions of each event.
        if (reactions == null || mLikeAnimator.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = 0; i < reactions.size() && i < 10; i++) {
            mLikeAnimator.addReaction(reactions.get(i).getType(), reactions.get(i).getName());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentAddEvent(FbCommentAddEvent event) {
        List<Comment> comments = event.getComments();
        if (comments == null || mAdapter == null)
            return;
        mAdapter.addItems(comments);
        // Scrolling to the last item keeps the newest comment in view. The comment counter equals
        // the adapter's item count, so it reflects every comment added so far.
        mCommendList.scrollToPosition(mAdapter.getItemCount() - 1);
        tvComments.setText(FbUtil.getNumStrK(mAdapter.getItemCount()));
    }

    public void onViewsAddEvent() {
        if (liveViews == null)
            return;
        // The label shows current viewers, while getViews reports the total.
        tvLiveViews.setText(FbUtil.getNumStrK(liveViews.getCurViews()));
    }

    private void doExpandCommendList() {
        mCommendList.setVisibility(View.VISIBLE);
        mLikeAnimator.setVisibility(View.VISIBLE);
        mExpandArrow.setBackground(getResources().getDrawable(R.drawable.ic_close_comment_arrow_n));
    }

    private void doCloseCommendList() {
        mCommendList.setVisibility(View.GONE);
        mLikeAnimator.setVisibility(View.GONE);
        mExpandArrow.setBackground(getResources().getDrawable(R.drawable.ic_open_comment_arrow_n));
    }

    public void startGetComment() {
        // Requests up to 100 comments after the saved cursors, or from the start while they are
        // null.
        FbUtil.getComments(mCommentListener, mLiveId, 100, mCommentCursors);
    }

    public void startGetReaction() {
        FbUtil.getReactions(mReactionListener, mLiveId, 100, mReactionCursors);
    }

    private void startGetAvatar() {
        // A successful call stores the URL. Errors are ignored, so getUrl stays null until a
        // success.
        FbUtil.getUserAvatar(new FbUtil.FbUserAvatarListener() {
            @Override
            public void onGetAvatarSuccess(String url) {

                avatarUrl = url;
            }

            @Override
            public void onErrorCode(int i) {

            }
        });
    }

    public void startGetViews() {
        FbUtil.getViews(mLiveViewsListener, mLiveId);
    }


    /**
     * Cancel drops pending tasks. Nulling the field makes any later listener callback return early
     * instead of rescheduling.
     */
    public void stopGetReaction() {
        if (this.mReactionTimer != null) {
            this.mReactionTimer.cancel();
            this.mReactionTimer = null;
        }
    }

    public void stopGetComment() {
        if (this.mCommentTimer != null) {
            this.mCommentTimer.cancel();
            this.mCommentTimer = null;
        }
    }

    public void stopGetLiveViews() {
        if (this.mLiveViewsTimer != null) {
            this.mLiveViewsTimer.cancel();
            this.mLiveViewsTimer = null;
        }
    }

    /**
     * Called from both destroy paths, so polling stops even when only one of them runs.
     */
    private void clear() {
        stopGetComment();
        stopGetReaction();
        stopGetLiveViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clear();
    }

    @Override
    public void onDestroyByFrameworks() {
        super.onDestroyByFrameworks();
        clear();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns total views, not the current-viewer number shown in the label, and 0 before the
     * first successful poll.
     */
    public long getViews() {
        if (liveViews == null)
            return 0;
        return liveViews.getTotalViews();
    }

    public long getComments() {
        return mAdapter.getItemCount();
    }

    public long getLikes() {
        return likeTotal;
    }

    public String getUrl() {
        return avatarUrl;
    }

    /**
     * Carries a subList view of the current reaction batch. It is posted from the timer thread and
     * handled on the main thread by onReactionAddEvent.
     */
    public static class FbReactionAddEvent {
        private List<Reaction> reactions;

        public FbReactionAddEvent(List<Reaction> reactions) {
            this.reactions = reactions;
        }

        public List<Reaction> getReactions() {
            return reactions;
        }

        public void setReactions(List<Reaction> reactions) {
            this.reactions = reactions;
        }
    }

    public static class FbCommentAddEvent {
        private List<Comment> comments;

        public FbCommentAddEvent(List<Comment> comments) {
            this.comments = comments;
        }

        public List<Comment> getComments() {
            return comments;
        }

        public void setReactions(List<Comment> comments) {
            this.comments = comments;
        }
    }

    /**
     * Posts an even share of what remains on each tick. For example, with 10 reactions the tick 0
     * count is ceil(10/3)=4 (items 0–3), tick 1 is ceil(6/2)=3 (items 4–6) and tick 2 is
     * ceil(3/1)=3 (items 7–9). The final tick always takes the rest.
     */
    private class ReactionTask extends TimerTask {

        @Override
        public void run() {
            int count = (int) Math.ceil((mCurrentReactions.size() - mCurrentReactionIndex) / (3.0 - mCurrentReactionSecond * 1.0));
            final int endIndex = mCurrentReactionIndex + count;
            if (endIndex <= mCurrentReactions.size()) {
                EventBus.getDefault().post(new FbReactionAddEvent(mCurrentReactions.subList(mCurrentReactionIndex, endIndex)));
            }
            mCurrentReactionIndex = endIndex;
            mCurrentReactionSecond++;
            // After the third tick the batch is done, and the next page is fetched with the
            // cursors saved for it.
            if (mCurrentReactionSecond < 3) {
                mReactionTimer.schedule(new ReactionTask(), 1000);
            } else {
                startGetReaction();
            }
        }
    }

    private class CommentTask extends TimerTask {

        @Override
        public void run() {
            // Same three-tick spreading as ReactionTask. For example, 5 comments go out as 2, 2
            // and 1.
            int count = (int) Math.ceil((mCurrentComments.size() - mCurrentCommentIndex) / (3.0 - mCurrentCommentSecond * 1.0));
            final int endIndex = mCurrentCommentIndex + count;
            if (endIndex <= mCurrentComments.size()) {
                EventBus.getDefault().post(new FbCommentAddEvent(mCurrentComments.subList(mCurrentCommentIndex, endIndex)));
            }
            mCurrentCommentIndex = endIndex;
            mCurrentCommentSecond++;
            if (mCurrentCommentSecond < 3) {
                // Runs on mCommentTimer, which is never replaced, so a later stopGetComment
                // cancels the pending tick.
                mCommentTimer.schedule(new CommentTask(), 1000);
            } else {
                startGetComment();
            }
        }
    }

    /**
     * Fades the top of the comment list. Items are drawn into an offscreen layer, then masked by a
     * vertical alpha gradient.
     */
    public void doTopGradualEffect(){

        mPaint = new Paint();
        final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        mPaint.setXfermode(xfermode);
        final int color[] = new int[]{Color.TRANSPARENT, Color.BLACK};
        // The gradient runs from transparent at y=0 to opaque at y=100. CLAMP keeps it opaque
        // below 100.
        linearGradient = new LinearGradient(0, 0, 0, 100, color, null, Shader.TileMode.CLAMP);
        mCommendList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }


            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                // onDraw runs before the children are drawn, so every item lands in this layer.
                layerId = c.saveLayer(0, 0, parent.getWidth(), parent.getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);

                // DST_IN keeps the already drawn item pixels, scaled by the gradient's alpha. Rows
                // 0–100 fade in, rows 100–200 stay fully visible, and the area below 200 is not
                // touched.
                mPaint.setXfermode(xfermode);
                mPaint.setShader(linearGradient);
                c.drawRect(0, 0, parent.getRight(), 200, mPaint);
                // The xfermode is cleared after the mask is drawn, and onDraw relies on it to mask
                // again on the next frame.
                mPaint.setXfermode(null);
                // Restoring composites the masked layer back onto the list's canvas.
                c.restoreToCount(layerId);
            }
        });
    }
}
