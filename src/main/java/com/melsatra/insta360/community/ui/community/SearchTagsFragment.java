/*
 * Shows the tag tab of community search: an empty query loads recommended tags and search history,
 * and a non-empty query loads matching tags, all into one list with sticky headers. startSearch
 * sends each request through CommunityController under a fresh event id and keeps that id in a
 * field. The EventBus handlers run on the main thread and accept a response only when its id
 * equals the stored one, so replies to superseded requests are dropped. History is fetched once
 * the view exists and fetched again whenever a history-update event arrives.
 */
package com.melsatra.insta360.community.ui.community;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.CommunityGetSearchHistoryEvent;
import com.melsatra.insta360.community.event.CommunitySearchHistoryUpdateEvent;
import com.melsatra.insta360.community.event.CommunitySearchRecommendTagsEvent;
import com.melsatra.insta360.community.event.CommunitySearchTagsEvent;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.adapter.SearchTagAdapter;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchTagsFragment extends BaseSearchFragment {

    private static final Logger sLogger = Logger.getLogger(SearchTagsFragment.class);

    /**
     * Count passed with every tag and recommended-tag request.
     */
    private static final int REQUEST_ITEM_SIZE = 10;
    private SearchTagAdapter mAdapter;
    RecyclerView mRecyclerView;
    /**
     * Id of the pending keyword search; set to EVENT_CANCEL_ID while the recommend branch is
     * active.
     */
    private int mGetSearchTagsEventId;
    /**
     * Written into the id of the branch that was not chosen, so late replies to that branch fail
     * the id check in the handlers.
     */
    private static final int EVENT_CANCEL_ID = 0;
    private int mGetSearchRecommendTagsEventId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_tags, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.community_search_tags_recycler_view);
        mAdapter = new SearchTagAdapter(getActivity());
        // Retry clears mValue first because startSearch returns early when the value equals
        // mValue; without this a retry of the same text would do nothing.
        mAdapter.setOnClickRefreshListener(new SearchTagAdapter.IOnClickRefreshListener() {
            @Override
            public void onClickRefresh() {
                String value = mValue;
                mValue = null;
                startSearch(value);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mRecyclerView.setAdapter(mAdapter);
        // Hides the soft keyboard as soon as the user starts dragging the list; the null check
        // covers a fragment that is no longer attached to an activity.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                        && SearchTagsFragment.this.getActivity() != null) {
                    UIUtil.hideKeyboard(SearchTagsFragment.this.getActivity());
                }
            }
        });

        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(headersDecor);
        // Headers are recomputed only on a full onChanged; range-level notifications from the
        // adapter do not reach this observer.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });

// Add touch listeners
        StickyRecyclerHeadersTouchListener touchListener =
                new StickyRecyclerHeadersTouchListener(mRecyclerView, headersDecor);
        // A header click is only logged.
        touchListener.setOnHeaderClickListener(
                new StickyRecyclerHeadersTouchListener.OnHeaderClickListener() {
                    @Override
                    public void onHeaderClick(View header, int position, long headerId) {
                        sLogger.i("onHeaderClick:" + position);
                    }
                });
        mRecyclerView.addOnItemTouchListener(touchListener);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the empty-query state (recommendations) on first display, then asks for history
        // with an id that no handler checks.
        startSearch("");
        CommunityController.getInstance().getSearchTagHistory(FrameworksApplication.getInstance().getEventId());
    }

    public static SearchTagsFragment newInstance() {
        SearchTagsFragment fragment = new SearchTagsFragment();
        return fragment;
    }

    @Override
    public String getTabName() {
        return FrameworksStringUtils.getInstance().getString(R.string.tag_tab);
    }

    @Override
    public String getHintName() {
        return FrameworksStringUtils.getInstance().getString(R.string.search_tag_hint);
    }

    @Override
    public void startSearch(String value) {
        // Repeating the current non-null value is a no-op. Example: mValue "vr" and value "vr"
        // returns here, so nothing is cleared or re-requested.
        if (mValue != null && value != null && value.equals(mValue)) {
            return;
        }
        mValue = value;
        // Null and "" both take the recommend branch, because TextUtils.isEmpty treats them alike.
        if (TextUtils.isEmpty(value)) {
            mAdapter.setMode(SearchTagAdapter.Mode.HISTORY_RECOMMEND);
            mAdapter.setEmptyState(SearchTagAdapter.EmptyState.LOADING);
            mAdapter.clear();
            // Example: a "vr" search is pending and the text is cleared. The tags id becomes
            // EVENT_CANCEL_ID, so the late "vr" reply no longer matches and cannot overwrite the
            // recommendations.
            mGetSearchTagsEventId = EVENT_CANCEL_ID;
            mGetSearchRecommendTagsEventId = FrameworksApplication.getInstance().getEventId();
            CommunityController.getInstance().getSearchRecommendTags(mGetSearchRecommendTagsEventId,
                    REQUEST_ITEM_SIZE);
        } else {
            mAdapter.setMode(SearchTagAdapter.Mode.TAG);
            mAdapter.setEmptyState(SearchTagAdapter.EmptyState.LOADING);
            mAdapter.clear();
            mGetSearchRecommendTagsEventId = EVENT_CANCEL_ID;
            mGetSearchTagsEventId = FrameworksApplication.getInstance().getEventId();
            CommunityController.getInstance().getSearchTags(mGetSearchTagsEventId, value,
                    REQUEST_ITEM_SIZE);
        }

    }

    /**
     * The result of this call is not awaited here; the list refreshes through
     * onCommunitySearchHistoryUpdateEvent.
     */
    public void addHistory(String tag) {
        CommunityController.getInstance().addSearchTagHistory(FrameworksApplication.getInstance()
                .getEventId(), tag);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunitySearchGetRecommendTagsEvent(CommunitySearchRecommendTagsEvent event) {
        // Drops replies to a recommend request that was replaced by a later startSearch call.
        if (event.getEventId() == mGetSearchRecommendTagsEventId) {
            if (event.getErrorCode() == 0) {
                mAdapter.setRecommendTagList(event.getRecommendTagsBean().getTagList());
                // Switches the empty state to NO_RESULT only on an empty list. A non-empty list
                // leaves the LOADING value set in startSearch, and the adapter is left to show its
                // items.
                if (event.getRecommendTagsBean().getTagList().size() == 0) {
                    mAdapter.setEmptyState(SearchTagAdapter.EmptyState.NO_RESULT);
                }
                sLogger.i("tags recommend size:" + event.getRecommendTagsBean().getTagList().size());
            } else {
                mAdapter.setEmptyState(SearchTagAdapter.EmptyState.ERROR);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunitySearchGetTagsEvent(CommunitySearchTagsEvent event) {
        // Same id guard as the recommend handler, applied to keyword results.
        if (event.getEventId() == mGetSearchTagsEventId) {
            if (event.getErrorCode() == 0) {
                mAdapter.setTagList(event.getTagsBean().getTagList());
                if (event.getTagsBean().getTagList().size() == 0) {
                    mAdapter.setEmptyState(SearchTagAdapter.EmptyState.NO_RESULT);
                }
                sLogger.i("tags size:" + event.getTagsBean().getTagList().size());
            } else {
                mAdapter.setEmptyState(SearchTagAdapter.EmptyState.ERROR);
            }
        }
    }

    /**
     * Any history update, whatever its source, causes a fresh history fetch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunitySearchHistoryUpdateEvent(CommunitySearchHistoryUpdateEvent event) {
        CommunityController.getInstance().getSearchTagHistory(FrameworksApplication.getInstance().getEventId());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetSearchHistoryEvent(CommunityGetSearchHistoryEvent event) {
        // Has no event-id check, so any successful history reply replaces the adapter's history;
        // on failure the existing history stays.
        if (event.getErrorCode() == 0) {
            mAdapter.setHistory(event.getTagList());
        }
    }
}
