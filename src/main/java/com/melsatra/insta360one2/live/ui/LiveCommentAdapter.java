/*
 * Feeds a growing list of Comment objects to a RecyclerView, one row per comment showing the user
 * name and message. Comments are appended through addItem or addItems, which notify the view; no
 * code here removes items. The layout manager passed in is used only to log the first fully
 * visible position on each bind. MyItemDecoration adds spacing below every row except the last.
 */
package com.melsatra.insta360one2.live.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.live.model.Comment;

import java.util.ArrayList;
import java.util.List;

public class LiveCommentAdapter extends RecyclerView.Adapter<LiveCommentAdapter.CommendViewHolder> {

    private Context mContext;
    private List<Comment> comments;
    private LinearLayoutManager mLayoutManager;

    public LiveCommentAdapter(Context context, LinearLayoutManager layoutManager) {
        mContext = context;
        comments = new ArrayList<>();
        mLayoutManager = layoutManager;
    }

    public boolean addItem(Comment comment) {
        // A single append refreshes the whole list with notifyDataSetChanged instead of an insert
        // notification.
        boolean addSuccess = comments.add(comment);
        if (addSuccess) {
            notifyDataSetChanged();
        }
        return addSuccess;
    }

    public boolean addItems(List<Comment> commentList) {
        // addAll returns false for an empty list, so no notification is sent. Otherwise the
        // inserted range starts at the old size: 5 existing plus 3 new gives a count of 8, a start
        // of 5 and a length of 3.
        boolean addSuccess = comments.addAll(commentList);
        if (addSuccess) {
            notifyItemRangeInserted(getItemCount() - commentList.size(), commentList.size());
        }
        return addSuccess;
    }

    @Override
    public CommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_live_reaction_item, parent, false);
        return new CommendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommendViewHolder holder, int position) {
        Comment comment = comments.get(position);
        holder.nameTv.setText(comment.getUserName());
        holder.commentEtv.setText(comment.getMessage());
        // Logs the layout manager's first completely visible position each time a row is bound.
        Log.i("live-test", "position" + mLayoutManager.findFirstCompletelyVisibleItemPosition());
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Holds the name and message views, looked up once per inflated row.
     */
    static class CommendViewHolder extends RecyclerView.ViewHolder {

        TextView nameTv;
        TextView commentEtv;

        public CommendViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.tv_name);
            commentEtv = (TextView) itemView.findViewById(R.id.etv_comment);
        }
    }

    public static class MyItemDecoration extends RecyclerView.ItemDecoration {

        private int space = 0;

        public MyItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every row except the last gets space pixels below it; with 3 items, positions 0 and
            // 1 get the gap and position 2 gets none.
            if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1)
                outRect.bottom = space;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }
    }
}
