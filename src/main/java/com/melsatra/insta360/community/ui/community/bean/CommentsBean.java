/*
 * Converts one page of fetched comments into Comment objects and keeps the page number the result
 * reported, so callers can tell which page they received.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.network.result.GetCommentsResultData;
import com.melsatra.insta360.community.model.network.result.struct.ApiComment;
import com.melsatra.insta360.community.model.struct.Comment;

import java.util.ArrayList;
import java.util.List;

public class CommentsBean {

    private List<Comment> mComments;
    /**
     * Copied as given from page_number; nothing here checks or adjusts it.
     */
    private int mPage;

    public CommentsBean(GetCommentsResultData data) {
        mComments = new ArrayList<>();
        for (ApiComment comment : data.list) {
            mComments.add(new Comment(comment));
        }
        mPage = data.page_number;
    }

    public List<Comment> getComments() {
        return mComments;
    }

    public int getPage() {
        return mPage;
    }
}
