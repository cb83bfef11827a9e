/*
 * Keeps the tutorial category list for the container screen, filling it first from the local
 * database and then from the server. The view is told after each step. loadCategoryList starts the
 * database read, and only that read's callback starts the server request, so the cached list is in
 * place before the server list is compared against it. The server list replaces the in-memory list
 * and is saved only when it differs. hasNew and read compare the server list's modify time with
 * the one kept in shared preferences.
 */
package com.melsatra.insta360.tutorial.mvp.presenter;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.RequestListener;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.tutorial.db.TutorialDBController;
import com.melsatra.insta360.tutorial.mvp.TutorialContainerContract;
import com.melsatra.insta360.tutorial.mvp.model.Category;
import com.melsatra.insta360.tutorial.request.TutorialRequestController;
import com.melsatra.insta360.tutorial.request.model.GetTutorialCategoryResult;
import com.melsatra.insta360.tutorial.util.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * Loads tutorial categories, cached DB list first and then the server list. The server list
 * replaces the cache only when ids, names, modify times or count differ.
 */
public class TutorialContainerPresenterImpl implements TutorialContainerContract.ITutorialContainerPresenter {
    private static final Logger sLogger = Logger.getLogger(TutorialContainerPresenterImpl.class);
    private TutorialContainerContract.ITutorialContainerView mView;
    /**
     * Current categories in tab order; cleared when the database read returns and replaced only by
     * a changed server list.
     */
    private List<Category> mCategoryList = new ArrayList<>();
    /**
     * Set when the server reports an error or returns a non-empty category list.
     */
    private boolean mHasLoadData = false;
    /**
     * Modify time of the whole server list; it stays zero until a non-empty server response
     * arrives.
     */
    private long mCategoryListModifyTime;

    private Subscription mLocalSubscription;
    private Subscription mServerSubscription;

    public TutorialContainerPresenterImpl(TutorialContainerContract.ITutorialContainerView view) {
        this.mView = view;
    }

    @Override
    public void start() {
        loadCategoryList();
    }


    @Override
    public int getCategoryCount() {
        return mCategoryList.size();
    }

    /**
     * An index at or past the end yields 0 instead of reading the list; getCategoryName yields an
     * empty name the same way.
     */
    @Override
    public long getCategoryId(int i) {
        if (mCategoryList.size() > i) {
            return mCategoryList.get(i).getId();
        } else {
            return 0;
        }
    }

    @Override
    public String getCategoryName(int i) {
        if (mCategoryList.size() > i) {
            return mCategoryList.get(i).getCategoryName();
        } else {
            return "";
        }
    }

    /**
     * The index must be within the list, since there is no bound check here.
     */
    @Override
    public boolean categoryHasNew(int i) {
        return mCategoryList.get(i).hasNew();
    }

    /**
     * Marks the category read in memory, then writes that same object back to the database so the
     * state survives a reload.
     */
    @Override
    public void readCategory(int i) {
        mCategoryList.get(i).read();
        TutorialDBController.getInstance().updateCategory(mCategoryList.get(i));
    }

    @Override
    public boolean hasLoadData() {
        return mHasLoadData;
    }

    /**
     * True when the server list is newer than the list time stored in preferences, or when any
     * single category reports new content.
     */
    @Override
    public boolean hasNew() {
        if (mCategoryListModifyTime > SharedPreferenceHelper.getCategoryListModifyTime()) {
            return true;
        }
        for (Category c : mCategoryList) {
            if (c.hasNew()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the newer server list time so the first check in hasNew stops firing; an older or
     * equal time leaves the stored value alone.
     */
    @Override
    public void read() {
        if (mCategoryListModifyTime > SharedPreferenceHelper.getCategoryListModifyTime()) {
            SharedPreferenceHelper.setCategoryListModifyTime(mCategoryListModifyTime);
        }
    }

    /**
     * A non-empty cache is shown at once with a refresh. An empty cache sends nothing to the view
     * and waits for the server.
     */
    @Override
    public void loadCategoryList() {
        mLocalSubscription = TutorialDBController.getInstance().loadCategoryList(data -> {
            mCategoryList.clear();
            if (null != data && !data.isEmpty()) {
                mCategoryList.addAll(data);
                mView.onLoadCategoryListFinish(true, 0, true);
            }
            loadCategoryFromServer();
        });

    }

    /**
     * Either subscription can still be null if loading never reached that step.
     */
    @Override
    public void destroy() {
        if (null != mLocalSubscription) {
            mLocalSubscription.unsubscribe();
        }
        if (null != mServerSubscription) {
            mServerSubscription.unsubscribe();
        }
    }

    private void loadCategoryFromServer() {
        mServerSubscription = TutorialRequestController.getInstance().loadCategoryList(new RequestListener<GetTutorialCategoryResult>() {
            @Override
            public void onError(Throwable error) {
                sLogger.e("onError" + error.getMessage());
                mHasLoadData = true;
                int code = FrameworksAppConstants.ErrorCode.NETWORK_ERROR;
                if (error instanceof InstaApiError) {
                    code = (( InstaApiError ) error).errorCode;
                }
                mView.onLoadCategoryListFinish(false, code, false);
            }

            @Override
            public void onResponse(GetTutorialCategoryResult result) {
                // A null or empty tab list is ignored: no flag changes and the view hears nothing,
                // so any cached list stays on screen.
                if(null==result||null==result.getTab_list()||result.getTab_list().isEmpty()){
                    return;
                }
                mHasLoadData = true;
                mCategoryListModifyTime = result.getModified_time();
                boolean categoryChanged = false;
                boolean needUpdateDB = false;
                // Built only from enabled, non-null entries, so its size is the cache position the
                // next enabled entry is compared with.
                List<Category> tmpList = new ArrayList<>();
                for (GetTutorialCategoryResult.CategoryDto categoryDto : result.getTab_list()) {
                    if (categoryDto != null&&categoryDto.getEnable()) {
                        Category category = new Category();
                        category.setCategoryName(categoryDto.getCategory());
                        category.setId(categoryDto.getId());
                        category.setModifyTime(categoryDto.getModified_time());
                        // compare with the cached category at the same position, keeping its read state if it matches
                        if (mCategoryList.size() > tmpList.size()) {
                            Category c = mCategoryList.get(tmpList.size());
                            // A match needs both id and name. A mismatch at any position rebuilds
                            // the list. A match with only a new modify time flags a change and
                            // keeps the cached read state.
                            if (c.getId() == category.getId() && c.getCategoryName().equals(category.getCategoryName())) {
                                // Example: cached id 2 with modify time 7 against server id 2,
                                // same name, with modify time 9 keeps the cached last modify time
                                // and sets only categoryChanged.
                                category.setLastModifyTime(c.getLastModifyTime());
                                if (c.getModifyTime() != category.getModifyTime()) {
                                    categoryChanged = true;
                                }
                            } else {
                                categoryChanged = true;
                                needUpdateDB = true;
                            }
                        }
                        tmpList.add(category);
                    }
                }
                // Catches what the loop could not compare: three enabled server categories against
                // two cached ones, or one against two, both force a rebuild.
                if (tmpList.size() != mCategoryList.size()) {
                    categoryChanged = true;
                    needUpdateDB = true;
                }
                if (needUpdateDB || categoryChanged) {
                    mCategoryList.clear();
                    mCategoryList.addAll(tmpList);
                }
                // The view is notified before the database write, and asked to refresh only when
                // the list changed.
                mView.onLoadCategoryListFinish(true, 0, categoryChanged);
                if (categoryChanged) {
                    TutorialDBController.getInstance().saveCategoryList(mCategoryList);
                }
            }
        });

    }

}
