/*
 * Static wrappers that fetch the ITutorialRequestService implementation from ApiFactory on every
 * call and return its Observable as a raw, untyped Observable.
 */
package com.melsatra.insta360.tutorial.request;

import com.melsatra.insta360.frameworks.model.network.ApiFactory;

import rx.Observable;

public class TutorialRequest {
    /**
     * withItems becomes the with_items query flag; the only caller shown passes false.
     */
    public static Observable getTutorialCategory(boolean withItems) {
        return ApiFactory.getInstaOpenApi(ITutorialRequestService.class).getTutorialCategory(withItems);
    }

    /**
     * The arguments map one to one onto category_id, page_number and page_size.
     */
    public static Observable getCategoryTutorialItems(
            long categoryId, int pageNumber, int pageSize) {
        return ApiFactory.getInstaOpenApi(ITutorialRequestService.class)
                .getCategoryItemList(categoryId, pageNumber, pageSize);
    }

    public static Observable markItemLike(long categoryId, long itemId) {
        return ApiFactory.getInstaOpenApi(ITutorialRequestService.class)
                .markLikeTutorial(categoryId, itemId);
    }

    public static Observable markItemUnlike(long categoryId, long itemId) {
        return ApiFactory.getInstaOpenApi(ITutorialRequestService.class)
                .markUnlikeTutorial(categoryId, itemId);
    }
}
