/*
 * Shows the user tab of community search: an empty query loads recommended users, and a non-empty
 * query loads users matching the text. Both replies fill the same adapter through setUsers. Each
 * request carries a fresh event id from FrameworksApplication and stores it in its field. The
 * other request's field is set to EVENT_CANCEL_ID, and the main-thread EventBus handlers accept
 * only a reply whose id matches. The adapter's unregister is called when the framework destroys
 * the fragment.
 */
package com.melsatra.insta360.community.ui.community;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.CommunitySearchRecommendUsersEvent;
import com.melsatra.insta360.community.event.CommunitySearchUsersEvent;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.adapter.SearchUserAdapter;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchUsersFragment extends BaseSearchFragment {

    private static final Logger sLogger = Logger.getLogger(SearchUsersFragment.class);

    /**
     * Count sent with both the recommend request and the keyword request.
     */
    private static final int REQUEST_ITEM_SIZE = 10;
    RecyclerView mRecyclerView;
    private SearchUserAdapter mSearchUserAdapter;
    private int mGetSearchUsersEventId;
    /**
     * Id of the pending recommend request; EVENT_CANCEL_ID while a keyword search is active.
     */
    private int mGetSearchRecommendUsersEventId;
    private static final int EVENT_CANCEL_ID = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_users, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.community_search_users_recycler_view);
        mSearchUserAdapter = new SearchUserAdapter(getActivity());
        // Nulls mValue before retrying so the equality guard in startSearch lets the same text be
        // searched again.
        mSearchUserAdapter.setOnClickRefreshListener(new SearchUserAdapter.IOnClickRefreshListener() {
            @Override
            public void onClickRefresh() {
                String value = mValue;
                mValue = null;
                startSearch(value);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mSearchUserAdapter);
        // Dragging the list hides the soft keyboard; it is skipped when the fragment has no
        // activity.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                        && SearchUsersFragment.this.getActivity() != null) {
                    UIUtil.hideKeyboard(SearchUsersFragment.this.getActivity());
                }
            }
        });
        return view;
    }

    public static SearchUsersFragment newInstance() {
        SearchUsersFragment fragment = new SearchUsersFragment();
        return fragment;
    }

    @Override
    public String getTabName() {
        return FrameworksStringUtils.getInstance().getString(R.string.user_tab);
    }

    @Override
    public String getHintName() {
        return FrameworksStringUtils.getInstance().getString(R.string.search_user_hint);
    }

    @Override
    public void startSearch(String value) {

        // Returns early only when both values are non-null and equal. Example: mValue "ann" and
        // value "ann" skips the request, while mValue null always proceeds.
        if (mValue != null && value != null && value.equals(mValue)) {
            return;
        }
        mValue = value;
        // Unlike the tag tab, no adapter mode is switched, because both branches feed the same
        // setUsers list.
        if (TextUtils.isEmpty(value)) {
            mSearchUserAdapter.setEmptyState(SearchUserAdapter.EmptyState.LOADING);
            mSearchUserAdapter.clear();
            // Cancelling the keyword id means a reply to an earlier typed search is ignored once
            // the query has been emptied.
            mGetSearchUsersEventId = EVENT_CANCEL_ID;
            mGetSearchRecommendUsersEventId = FrameworksApplication.getInstance().getEventId();
            CommunityController.getInstance().getSearchRecommendUsers(mGetSearchRecommendUsersEventId,
                    REQUEST_ITEM_SIZE);
        } else {
            mSearchUserAdapter.setEmptyState(SearchUserAdapter.EmptyState.LOADING);
            mSearchUserAdapter.clear();
            // Example: recommendations are pending under some id, and the user types "ann". That
            // id becomes EVENT_CANCEL_ID, so the recommend reply is discarded and cannot replace
            // the "ann" results.
            mGetSearchRecommendUsersEventId = EVENT_CANCEL_ID;
            mGetSearchUsersEventId = FrameworksApplication.getInstance().getEventId();
            CommunityController.getInstance().getSearchUsers(mGetSearchUsersEventId, value,
                    REQUEST_ITEM_SIZE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunitySearchGetRecommendUsersEvent(CommunitySearchRecommendUsersEvent event) {
        // Only the most recently issued recommend request is shown.
        if (event.getEventId() == mGetSearchRecommendUsersEventId) {
            if (event.getErrorCode() == 0) {
                sLogger.i("users recommend size:" + event.getRecommendUsersBean().getUserList().size());
                mSearchUserAdapter.setUsers(event.getRecommendUsersBean().getUserList());
                // The users are set first, then NO_RESULT is applied only for an empty list;
                // otherwise the LOADING state from startSearch is not changed here.
                if (event.getRecommendUsersBean().getUserList().size() == 0) {
                    mSearchUserAdapter.setEmptyState(SearchUserAdapter.EmptyState.NO_RESULT);
                }
            } else {
                mSearchUserAdapter.setEmptyState(SearchUserAdapter.EmptyState.ERROR);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunitySearchGetUsersEvent(CommunitySearchUsersEvent event) {
        // Keyword results pass the same id check, so only the latest typed query updates the list.
        if (event.getEventId() == mGetSearchUsersEventId) {
            if (event.getErrorCode() == 0) {
                sLogger.i("users size:" + event.getUsersBean().getUserList().size());
                mSearchUserAdapter.setUsers(event.getUsersBean().getUserList());
                if (event.getUsersBean().getUserList().size() == 0) {
                    mSearchUserAdapter.setEmptyState(SearchUserAdapter.EmptyState.NO_RESULT);
                }
            } else {
                mSearchUserAdapter.setEmptyState(SearchUserAdapter.EmptyState.ERROR);
            }
        }
    }

    @Override
    public void onDestroyByFrameworks() {
        super.onDestroyByFrameworks();
        // Runs after the base teardown; this is the only place the adapter's unregister is called.
        mSearchUserAdapter.unregister();
    }
}
