/*
 * Retrofit service that declares the four tutorial endpoints as GET requests. Each returns an
 * RxJava Observable of an InstaApiResult2 wrapping that endpoint's result model, and query
 * parameters come from the annotated arguments.
 */
package com.melsatra.insta360.tutorial.request;

import com.melsatra.insta360.frameworks.model.network.InstaApiResult2;
import com.melsatra.insta360.tutorial.request.model.GetCategoryItemListResult;
import com.melsatra.insta360.tutorial.request.model.GetTutorialCategoryResult;
import com.melsatra.insta360.tutorial.request.model.MarkLikeTutorialResult;
import com.melsatra.insta360.tutorial.request.model.MarkUnLikeTutorialResult;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface ITutorialRequestService {

    @GET("/community/v1/tutorial/getTutorialCategory")
    Observable<InstaApiResult2<GetTutorialCategoryResult>> getTutorialCategory(
            @Query("with_items") boolean withItems);

    /**
     * Fetches one page of items in a category, with page_number and page_size passed through
     * unchanged.
     */
    @GET("/community/v1/tutorial/getTutorialItems")
    Observable<InstaApiResult2<GetCategoryItemListResult>> getCategoryItemList(
            @Query("category_id") long categoryId, @Query("page_number") int pageNumber,
            @Query("page_size") int pageSize);

    @GET("/community/v1/tutorial/like")
    Observable<InstaApiResult2<MarkLikeTutorialResult>> markLikeTutorial(
            @Query("category_id") long categoryId, @Query("item_id") long itemId);

    /**
     * Takes the same category and item ids as the like call, and its result model likewise has no
     * fields.
     */
    @GET("/community/v1/tutorial/undoLike")
    Observable<InstaApiResult2<MarkUnLikeTutorialResult>> markUnlikeTutorial(
            @Query("category_id") long categoryId, @Query("item_id") long itemId);

}
