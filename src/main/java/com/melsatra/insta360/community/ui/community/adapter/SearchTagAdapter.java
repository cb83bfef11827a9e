/*
 * Drives a tag-search list with sticky section headers in one of two modes. HISTORY_RECOMMEND
 * lists search-history rows first, collapsed to a small limit unless expanded, followed by
 * recommended tags. TAG lists search results. Whenever the active mode has no rows, a single
 * placeholder row appears, and its status follows mEmptyState. Its error view calls back to the
 * refresh listener. Row count, view type and header id are all derived from the mode, the list
 * sizes and isShowMoreHistory, so the setters that change lists or the empty state call
 * notifyDataSetChanged to keep them consistent. Tapping any tag row records the entry, adds it to
 * history and opens TagActivity.
 */
package com.melsatra.insta360.community.ui.community.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.model.struct.Tag;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.TagActivity;
import com.melsatra.insta360.community.ui.community.viewholder.EmptyViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.SearchRecommendTagViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.SearchTagHeaderViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.SearchTagHistoryViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.SearchTagViewHolder;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.widget.EmptyView;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter {

    /**
     * Chooses the status the placeholder row shows: LOADING, ERROR and NO_RESULT map to EmptyView
     * LOADING, ERROR and EMPTY.
     */
    public enum EmptyState {
        LOADING,
        ERROR,
        NO_RESULT
    }

    public enum Mode {
        HISTORY_RECOMMEND,    // 搜索历史与推荐
        TAG                   // Tag搜索
    }

    /**
     * While collapsed, at most this many history rows show. For example, 5 stored entries display
     * as 2 until the header's more button is pressed.
     */
    private static final int DEFAULT_HISTORY_LIMIT = 2;

    /**
     * The history and recommend type values are also returned as header ids, so they must stay
     * distinct and nonnegative.
     */
    private static final int TYPE_HISTORY = 1;
    private static final int TYPE_RECOMMEND_TAG = 2;
    private static final int TYPE_TAG = 3;
    private static final int TYPE_EMPTY = 4;

    private Context mContext;
    private List<Tag> mTagList;
    private List<String> mHistoryList;
    private List<Tag> mRecommendTagList;
    private Mode mMode;
    /**
     * Starts as LOADING, so a placeholder shown before any data arrives displays the loading
     * status.
     */
    private EmptyState mEmptyState = EmptyState.LOADING;
    private IOnClickRefreshListener mListener;
    /**
     * When false, history is cut to DEFAULT_HISTORY_LIMIT rows and the header button reads more.
     * When true, all history shows and the button reads clear history.
     */
    private boolean isShowMoreHistory;

    public SearchTagAdapter(Context context) {
        mContext = context;
        mRecommendTagList = new ArrayList<>();
        mTagList = new ArrayList<>();
        mHistoryList = new ArrayList<>();
        // 默认 HISTORY
        mMode = Mode.HISTORY_RECOMMEND;
        // 默认折叠当前搜索历史
        isShowMoreHistory = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HISTORY:
                return new SearchTagHistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_community_search_history, parent, false));
            case TYPE_RECOMMEND_TAG:
                return new SearchRecommendTagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_community_search_recommend_tag, parent, false));
            case TYPE_TAG:
                return new SearchTagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_community_search_tag, parent, false));
            case TYPE_EMPTY:
                // The placeholder view is built in code with mContext rather than inflated.
                return new EmptyViewHolder(new EmptyView(mContext));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case TYPE_HISTORY:
                SearchTagHistoryViewHolder historyViewHolder = (SearchTagHistoryViewHolder) holder;
                // History rows fill positions 0 to getHistoryShowSize() minus 1, so the position
                // indexes mHistoryList directly.
                final String history = mHistoryList.get(position);
                historyViewHolder.mTvHistoryName.setText(history);
                historyViewHolder.mBtnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The entry to delete is looked up by position when clicked, not taken
                        // from the string captured for the row click below.
                        CommunityController.getInstance().deleteSearchTagHistory(FrameworksApplication.getInstance().getEventId(), mHistoryList.get(position));
                        CommunityUmengAnalytics.Community_DeleteHistory();
                    }
                });
                historyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a history entry records it with source search_history, moves it
                        // back into history and opens its tag page.
                        CommunityController.getInstance().tagEntry(FrameworksApplication.getInstance().getEventId(), history, "search_history", null);
                        CommunityController.getInstance().addSearchTagHistory(FrameworksApplication.getInstance().getEventId(), history);
                        TagActivity.launch(mContext, history, null);
                        CommunityUmengAnalytics.Community_ClickHistory();
                    }
                });
                break;
            case TYPE_RECOMMEND_TAG:
                SearchRecommendTagViewHolder recommendTagViewHolder = (SearchRecommendTagViewHolder) holder;
                // Recommend rows follow the shown history rows, so that count is subtracted. With
                // 2 history rows shown, position 2 maps to recommend index 0.
                final Tag recommendTag = mRecommendTagList.get(position - getHistoryShowSize());
                recommendTagViewHolder.mTvTag.setText(recommendTag.getValue());
                recommendTagViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommunityController.getInstance().tagEntry(FrameworksApplication.getInstance().getEventId(), recommendTag.value, "search_recommend", null);
                        CommunityController.getInstance().addSearchTagHistory(FrameworksApplication.getInstance().getEventId(), recommendTag.value);
                        TagActivity.launch(mContext, recommendTag.value, null);
                        CommunityUmengAnalytics.Community_ClickPopularTag(recommendTag.value);
                    }
                });
                break;
            case TYPE_TAG:
                SearchTagViewHolder tagViewHolder = (SearchTagViewHolder) holder;
                final Tag tag = mTagList.get(position);
                tagViewHolder.mTvTagName.setText(tag.getValue());
                tagViewHolder.mTvTagCount.setText(FrameworksStringUtils.getInstance().getString(R.string.post_count, String.valueOf(tag.getPost_count())));
                tagViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommunityController.getInstance().tagEntry(FrameworksApplication.getInstance().getEventId(), tag.value, "search", null);
                        CommunityController.getInstance().addSearchTagHistory(FrameworksApplication.getInstance().getEventId(), tag.getValue());
                        TagActivity.launch(mContext, tag.value, null);
                    }
                });
                break;
            case TYPE_EMPTY:
                EmptyViewHolder holderEmpty = (EmptyViewHolder) holder;
                // A tap on the error view asks the listener to reload. Without a listener it does
                // nothing.
                holderEmpty.mEmptyView.mErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.onClickRefresh();
                        }
                    }
                });
                // Sized from getDefaultEmptyViewHeight so the placeholder fills the screen below
                // its top space.
                holderEmpty.mEmptyView.setHeight(getDefaultEmptyViewHeight());
                switch (mEmptyState) {
                    case LOADING:
                        holderEmpty.mEmptyView.setStatus(EmptyView.Status.LOADING);
                        break;
                    case ERROR:
                        holderEmpty.mEmptyView.setStatus(EmptyView.Status.ERROR);
                        break;
                    case NO_RESULT:
                        holderEmpty.mEmptyView.setStatus(EmptyView.Status.EMPTY);
                        break;
                }
                break;
        }
    }

    // 用于计算 header 中的 id
    @Override
    public long getHeaderId(int position) {
        // History and recommend rows use their view type as header id, so consecutive rows of one
        // kind share one sticky header. Tag and placeholder rows return -1, which the
        // sticky-header library treats as having no header.
        int type = getItemViewType(position);
        if (type == TYPE_TAG || type == TYPE_EMPTY) {
            return -1;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        RecyclerView.ViewHolder holder = null;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_community_search_tag_header, parent, false);
        holder = new SearchTagHeaderViewHolder(view);
        return holder;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchTagHeaderViewHolder viewHolder = (SearchTagHeaderViewHolder) holder;
        if (getHeaderId(position) == TYPE_HISTORY) {
            viewHolder.tvHeaderName.setText(FrameworksStringUtils.getInstance().getString(R.string.recent_history));
            viewHolder.btnHeaderExtra.setText(isShowMoreHistory ? FrameworksStringUtils.getInstance().getString(R.string.clear_history) : FrameworksStringUtils.getInstance().getString(R.string.more));
            viewHolder.btnHeaderExtra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button toggles the section. When collapsed, it expands to the full
                    // history. When expanded, it requests deletion of all history and collapses
                    // again. notifyDataSetChanged then recomputes the row count and the header
                    // label.
                    if (isShowMoreHistory) {
                        CommunityController.getInstance().deleteAllSearchTagsHistory(FrameworksApplication.getInstance().getEventId());
                        CommunityUmengAnalytics.Community_DeleteAllHistory();
                    } else {
                        CommunityUmengAnalytics.Community_MoreHistory();
                    }
                    isShowMoreHistory = !isShowMoreHistory;
                    notifyDataSetChanged();
                }
            });
        } else if (getHeaderId(position) == TYPE_RECOMMEND_TAG) {
            viewHolder.tvHeaderName.setText(FrameworksStringUtils.getInstance().getString(R.string.popular_search));
            // The popular-search header shows no button text.
            viewHolder.btnHeaderExtra.setText("");
        }
    }

    @Override
    public int getItemCount() {
        int size = 0;
        if (mMode == Mode.HISTORY_RECOMMEND) {
            // For example, with 5 history entries and 3 recommendations this gives 2 + 3 = 5 rows
            // collapsed and 5 + 3 = 8 expanded.
            size = mRecommendTagList.size() + getHistoryShowSize();
        } else {
            size = mTagList.size();
        }

        // empty viewHolder
        if (size == 0) {
            // Zero rows become one so the placeholder can appear, and getItemViewType reports
            // TYPE_EMPTY for it.
            size = 1;
        }

        return size;
    }

    @Override
    public int getItemViewType(int position) {
        if (mMode == Mode.HISTORY_RECOMMEND) {
            // The placeholder appears only when both lists are empty, and then position 0 is the
            // only row.
            if (mHistoryList.size() == 0 && mRecommendTagList.size() == 0 && position == 0) {
                return TYPE_EMPTY;
            }

            // When one list is empty, every position belongs to the other, so no split point is
            // needed.
            if (mHistoryList.size() == 0) {
                return TYPE_RECOMMEND_TAG;
            }

            if (mRecommendTagList.size() == 0) {
                return TYPE_HISTORY;
            }

            // Otherwise the split point is the shown history count, the same offset used in
            // onBindViewHolder.
            if (position < getHistoryShowSize()) {
                return TYPE_HISTORY;
            } else {
                return TYPE_RECOMMEND_TAG;
            }

        } else {
            // In TAG mode an empty result list yields the single placeholder row.
            if (mTagList.size() == 0) {
                return TYPE_EMPTY;
            } else {
                return TYPE_TAG;
            }
        }
    }

    private int getDefaultEmptyViewHeight() {
        // Screen height minus 92 dp. The cast requires the adapter to be built with an Activity
        // context.
        return FrameworksSystemUtils.getScreenSize((Activity) mContext)[1] - FrameworksSystemUtils.dp2px(92.0F);
    }

    public void setMode(Mode mode) {
        // Does not refresh by itself, so the new mode shows on the next notify, for example from
        // setTagList or setEmptyState.
        mMode = mode;
    }

    public void setEmptyState(EmptyState emptyState) {
        mEmptyState = emptyState;

        // 刷新改变emptyView
        notifyDataSetChanged();
    }

    public void clear() {
        // Empties both tag lists in place and leaves history alone, without triggering a refresh.
        mRecommendTagList.clear();
        mTagList.clear();
    }

    public void setHistory(List<String> history) {
        // Keeps the caller's list rather than a copy and redraws, so row count and header ids are
        // recomputed.
        mHistoryList = history;
        notifyDataSetChanged();
    }

    public void setTagList(List<Tag> tagList) {
        mTagList = tagList;
        notifyDataSetChanged();
    }

    public void setRecommendTagList(List<Tag> list) {
        mRecommendTagList = list;
        notifyDataSetChanged();
    }

    private int getHistoryShowSize() {
        // Expanded shows every entry, and collapsed shows min(2, size). For example, a single
        // entry shows 1 row, and 4 entries show 2.
        return isShowMoreHistory ? mHistoryList.size() : Math.min(DEFAULT_HISTORY_LIMIT, mHistoryList.size());
    }

    public void setOnClickRefreshListener(IOnClickRefreshListener listener) {
        mListener = listener;
    }

    public int getItemIndexInRow(int position) {
        return 0;
    }

    /**
     * 点击错误View，刷新当前内容
     */
    public interface IOnClickRefreshListener {
        void onClickRefresh();
    }

}
