/*
 * Drives one category's tutorial list. loadItemList shows the cached items and then fetches page
 * one from the server, while loadMore and refreshData go straight to the server with the page
 * counter moved forward or reset. Each server page is mapped into TutorialItem objects, saved to
 * the database and added to the in-memory list, and the view rebuilds its rows from
 * getAdapterItemList. Like state comes from the server items for logged-in users and from ids
 * cached in the database otherwise. Taps on like, taps on an item, and dismissals reach listeners
 * that are attached when the adapter list is built.
 */
package com.melsatra.insta360.tutorial.mvp.presenter;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.RequestListener;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.tutorial.analytics.server.TutorialStatisticsUtil;
import com.melsatra.insta360.tutorial.analytics.umeng.TutorialUmengAnalytics;
import com.melsatra.insta360.tutorial.db.TutorialDBController;
import com.melsatra.insta360.tutorial.module.Tutorial;
import com.melsatra.insta360.tutorial.mvp.TutorialContract;
import com.melsatra.insta360.tutorial.mvp.model.IAdapterItem;
import com.melsatra.insta360.tutorial.mvp.model.ITutorialItem;
import com.melsatra.insta360.tutorial.mvp.model.ITutorialViewModel;
import com.melsatra.insta360.tutorial.mvp.model.NoMoreItem;
import com.melsatra.insta360.tutorial.mvp.model.impl.TutorialItem;
import com.melsatra.insta360.tutorial.request.TutorialRequestController;
import com.melsatra.insta360.tutorial.request.model.GetCategoryItemListResult;
import com.melsatra.insta360.tutorial.request.model.ItemDto;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class TutorialPresenterImpl implements TutorialContract.ITutorialPresenter {
    private static final Logger sLogger = Logger.getLogger(TutorialPresenterImpl.class);
    /**
     * Items requested per server page.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    private static final int PAGE_NUMBER_START = 1;
    private TutorialContract.ITutorialView mView;
    /**
     * All loaded items across pages, in server order.
     */
    private List<ITutorialItem> mItemList = new ArrayList<>();
    /**
     * Liked item ids for this category. They are read from the database only when logged out, and
     * applied to items only then.
     */
    private List<Long> mLikeList = new ArrayList<>();
    private boolean mHasLoadData = false;
    /**
     * Page that the current or most recent request asks for, starting at 1.
     */
    private int mCurrentPageNumber = PAGE_NUMBER_START;
    /**
     * True while the last answered page is below the server's total page count.
     */
    private boolean mHasMore = false;
    private boolean mIsLoading = false;
    private long mCategoryId;
    private Subscription mLocalSubscription;
    private Subscription mServerSubscription;
    private Subscription mLoadLikeListSubscription;


    public TutorialPresenterImpl(TutorialContract.ITutorialView view, long categoryId) {
        this.mView = view;
        this.mCategoryId = categoryId;
    }

    /**
     * Items are not loaded here; loading starts with loadItemList, refreshData or loadMore.
     */
    @Override
    public void start() {
        if (!Tutorial.getInstance().getDependency().hasLogin()) {
            loadLikeList();
        }
    }

    /**
     * Builds a fresh list on each call and attaches new listeners to every item, replacing earlier
     * ones. Items that are not view models are skipped. The end marker is added only when items
     * exist and no pages remain, so an empty list stays empty.
     */
    @Override
    public List<IAdapterItem> getAdapterItemList() {
        List<IAdapterItem> list = new ArrayList<>();
        if (mItemList.isEmpty()) {
            sLogger.e("no data");
        } else {
            for (ITutorialItem item : mItemList) {
                if (item instanceof ITutorialViewModel) {
                    (( ITutorialViewModel ) item).setActionListener(new ITutorialViewModel.ActionListener() {
                        @Override
                        public void onLikeBtnClicked() {
                            clickedLikeBtn(item);
                        }

                        @Override
                        public void onItemClicked() {
                            Tutorial.getInstance().getDependency().launchWebViewActivity(mView.getContext(), item.getWebView());
                            TutorialUmengAnalytics.clickTutorialItem(mCategoryId,(( ITutorialViewModel ) item).isVideo());
                            TutorialStatisticsUtil.recordItemClick(mCategoryId, item.getId());
                        }

                        @Override
                        public void onItemDismiss(long exposeDuration) {
                            long now = System.currentTimeMillis();
                            TutorialStatisticsUtil.recordItemExpose(mCategoryId, item.getId(), now - exposeDuration, now);
                        }
                    });
                    // For logged-out users the flag comes from the local id list, overwriting
                    // whatever the server item carried.
                    if (!Tutorial.getInstance().getDependency().hasLogin()) {
                        if (mLikeList.contains(item.getId())) {
                            item.setLike(true);
                        } else {
                            item.setLike(false);
                        }
                    }
                    list.add(( IAdapterItem ) item);
                }
            }
            if (!mHasMore) {
                list.add(new NoMoreItem());
            }
        }
        return list;
    }

    @Override
    public boolean hasLoadData() {
        return mHasLoadData;
    }

    @Override
    public void loadItemList() {
        // Resetting to page 1 makes the following server response clear the list, so cached items
        // are replaced rather than doubled.
        mCurrentPageNumber = PAGE_NUMBER_START;
        mLocalSubscription = TutorialDBController.getInstance().loadCategoryItemList(mCategoryId, data -> {
            // An empty cache leaves the current list and view as they are until the server
            // answers.
            if (null != data && !data.isEmpty()) {
                mItemList.clear();
                mItemList.addAll(data);
                mView.onLoadDataFinish(true, 0);
            }
            loadDataFromServer();
        });

    }

    @Override
    public boolean hasMore() {
        return mHasMore;
    }

    @Override
    public boolean isLoading() {
        return mIsLoading;
    }

    @Override
    public void loadMore() {
        // The page advances before the request and is rolled back on error, so a retry asks
        // for the same page.
        mCurrentPageNumber++;
        loadDataFromServer();
    }

    @Override
    public void refreshData() {
        // Skips the cache and fetches page 1, whose response replaces the list.
        mCurrentPageNumber = 1;
        loadDataFromServer();
    }

    @Override
    public int getTutorialItemCount() {
        return mItemList.size();
    }

    @Override
    public void destroy() {
        if (null != mLoadLikeListSubscription) {
            mLoadLikeListSubscription.unsubscribe();
        }
        if (null != mLocalSubscription) {
            mLocalSubscription.unsubscribe();
        }
        if (null != mServerSubscription) {
            mServerSubscription.unsubscribe();
        }
    }

    private void loadDataFromServer() {
        // Each call replaces the stored subscription, so destroy only cancels the latest request.
        mIsLoading = true;
        mServerSubscription = TutorialRequestController.getInstance().loadCategoryItemList(mCategoryId, mCurrentPageNumber, DEFAULT_PAGE_SIZE, new RequestListener<GetCategoryItemListResult>() {
            @Override
            public void onError(Throwable error) {
                mIsLoading = false;
                mHasLoadData = true;
                // Undoes the loadMore increment so the counter again names the last page that
                // loaded; page 1 is never lowered.
                if (mCurrentPageNumber > PAGE_NUMBER_START) {
                    mCurrentPageNumber--;
                }
                sLogger.e("onError" + error.getMessage());
                int code = FrameworksAppConstants.ErrorCode.NETWORK_ERROR;
                if (error instanceof InstaApiError) {
                    code = (( InstaApiError ) error).errorCode;
                }
                mView.onLoadDataFinish(false, code);
            }

            @Override
            public void onResponse(GetCategoryItemListResult result) {
                mIsLoading = false;
                mHasLoadData = true;
                if (null!=result&&null!=result.getList()) {
                    // Page 1 replaces the list; later pages append to it.
                    if (mCurrentPageNumber == PAGE_NUMBER_START) {
                        mItemList.clear();
                    }
                    // Example: page 2 of a total of 3 leaves more to load, while page 3 of 3 does
                    // not.
                    mHasMore = mCurrentPageNumber < result.getTotal_page();
                    List<ITutorialItem> tutorialItems = new ArrayList<>();
                    for (ItemDto itemDto : result.getList()) {
                        TutorialItem item = new TutorialItem();
                        item.setCoverImageUrl(itemDto.getCover());
                        item.setTitle(itemDto.getTitle());
                        item.setSubTitle(itemDto.getSubtitle());
                        item.setNew(itemDto.getNew());
                        item.setLike(itemDto.getLike());
                        item.setType(itemDto.getType());
                        item.setUrl(itemDto.getUrl());
                        item.setWebView(itemDto.getWebview());
                        item.setId(itemDto.getId());
                        tutorialItems.add(item);
                    }
                    // An empty page writes nothing to the database and adds nothing to the list.
                    if (!tutorialItems.isEmpty()) {
                        TutorialDBController.getInstance().saveCategoryItemList(tutorialItems, mCategoryId, mCurrentPageNumber == 1);
                        mItemList.addAll(tutorialItems);
                    }
                    mView.onLoadDataFinish(true, 0);

                } else {
                    // A missing result or list is treated as an empty category: no more pages, the
                    // list cleared, and success reported.
                    mHasMore = false;
                    mItemList.clear();
                    mView.onLoadDataFinish(true, 0);
                }
            }
        });
    }

    private void loadLikeList() {

        // Adds the ids to the list without clearing it first.
        mLoadLikeListSubscription = TutorialDBController.getInstance().getCategoryLikeIds(mCategoryId, data -> {
            if (null != data && !data.isEmpty()) {
                mLikeList.addAll(data);
            }
        });
    }

    private void clickedLikeBtn(ITutorialItem model) {
        if (null == model) {
            return;
        }
        // Acts on the flag before flipping it: a liked item is unliked, then its flag turns false.
        if (model.isLike()) {
            markItemUnlike(model.getId());
        } else {
            markItemLike(model.getId());
        }
        model.setLike(!model.isLike());
    }

    private void markItemLike(long itemId) {
        // Records the like in memory, in the database (passing whether the user is logged in), on
        // the server, and in both analytics records.
        mLikeList.add(itemId);
        TutorialDBController.getInstance().markItemLike(mCategoryId, itemId, Tutorial.getInstance().getDependency().hasLogin());
        TutorialRequestController.getInstance().markItemLike(mCategoryId, itemId);
        TutorialUmengAnalytics.likeTutorialItem();
        TutorialStatisticsUtil.recordItemLike(mCategoryId, itemId);
    }

    private void markItemUnlike(long itemId) {
        // Removes one occurrence of the id by value, then does the same steps as markItemLike for
        // the unlike.
        mLikeList.remove(Long.valueOf(itemId));
        TutorialDBController.getInstance().markItemUnlike(mCategoryId, itemId, Tutorial.getInstance().getDependency().hasLogin());
        TutorialRequestController.getInstance().markItemUnlike(mCategoryId, itemId);
        TutorialUmengAnalytics.unLikeTutorialItem();
        TutorialStatisticsUtil.recordItemUnlike(mCategoryId, itemId);
    }
}
