/*
 * Keeps a list of comments, each wrapped in a CommentInfo row, and reports them as rows only while
 * visible. Callers replace, append or prepend comments, or remove one by id; AdapterUtils pairs
 * each of these with an adapter notification.
 */
package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.model.struct.Comment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommentData implements ICommunityData {

    private boolean mIsVisible;
    private List<CommentInfo> mData;

    public CommentData(boolean isVisible) {
        mIsVisible = isVisible;
        mData = new ArrayList<>();
    }

    @Override
    public int size() {
        // A hidden section reports no rows, but get still indexes the stored list.
        return isVisible() ? mData.size() : 0;
    }

    @Override
    public CommentInfo get(int position) {
        return mData.get(position);
    }

    @Override
    public void remove(int position) {
        mData.remove(position);
    }

    @Override
    public void setVisible(boolean isVisible) {
        mIsVisible = isVisible;
    }

    @Override
    public boolean isVisible() {
        return mIsVisible;
    }

    /**
     * set clears the list first, so passing null empties the section.
     */
    public void set(List<Comment> comments) {
        mData.clear();
        add(comments);
    }

    public void add(List<Comment> comments) {
        comments = comments == null ? new ArrayList<Comment>() : comments;
        for (int i = 0; i < comments.size(); i++) {
            mData.add(new CommentInfo(comments.get(i)));
        }
    }

    public void addAtFirst(Comment comment) {
        // A null comment is ignored and the list is left unchanged.
        if (comment == null) return;
        mData.add(0, new CommentInfo(comment));
    }

    public List<Comment> getCommentList() {
        // Builds a new list of the wrapped comments in row order, whatever the visibility.
        ArrayList<Comment> dataList = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            dataList.add(mData.get(i).getComment());
        }
        return dataList;
    }

    public void removeComment(Comment comment) {
        Iterator<CommentInfo> iterator = mData.iterator();
        while (iterator.hasNext()) {
            CommentInfo commentInfo = iterator.next();
            // Only the first entry with a matching id is removed, and no match leaves the list
            // unchanged. comment must be non-null.
            if (commentInfo.getComment().getId() == comment.getId()) {
                iterator.remove();
                break;
            }
        }
    }

    @Override
    public int getHeaderId() {
        return -1;
    }

    @Override
    public int getType() {
        return AdapterData.TYPE_COMMENT;
    }

    public class CommentInfo implements ICommunityDataInfo {

        private Comment mComment;

        CommentInfo(Comment comment) {
            mComment = comment;
        }

        public Comment getComment() {
            return mComment;
        }

        public void setComment(Comment comment) {
            mComment = comment;
        }
    }
}
