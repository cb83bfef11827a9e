/*
 * Binds a list owned by the caller to RecyclerView rows inflated from nim_recent_contact_item, one
 * row per entry, in list order. The row title comes from UserInfoHelper. The digest comes from an
 * optional RecentContactsCallback given through setCallback. Without a callback, every row shows
 * the stored message content.
 */
package com.melsatra.insta360.nim.uikit.business.recent.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatra.insta360.nim.uikit.business.recent.RecentContactsCallback;
import com.melsatra.insta360.nim.uikit.business.uinfo.UserInfoHelper;
import com.melsatra.message.R;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * Rows of recent sessions: name, digest of the last message, its time and the unread count. It
 * shows the caller's list as it is; the caller notifies after changing it.
 */
public class RecentContactAdapter extends RecyclerView.Adapter<RecentContactAdapter.ViewHolder> {

    /**
     * Counts above this are capped. An unread count of 150 shows as "99+", while 99 shows as "99".
     */
    private static final int MAX_UNREAD_SHOWN = 99;

    private final LayoutInflater mInflater;
    /**
     * Kept by reference and never copied, so getItemCount and getItem always read the caller's
     * current list. Rows change only after the caller sends a notify call.
     */
    private final List<RecentContact> mData;
    /**
     * May stay null; getDigest then uses the message content for every row.
     */
    private RecentContactsCallback mCallback;

    public RecentContactAdapter(RecyclerView recyclerView, List<RecentContact> data) {
        // Only the RecyclerView's context is taken, for inflating rows; the RecyclerView itself is
        // not kept.
        mInflater = LayoutInflater.from(recyclerView.getContext());
        mData = data;
    }

    public void setCallback(RecentContactsCallback callback) {
        mCallback = callback;
    }

    public RecentContact getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.nim_recent_contact_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RecentContact recent = getItem(position);
        holder.tvNickname.setText(UserInfoHelper.getUserTitleName(recent.getContactId(), recent.getSessionType()));
        holder.tvMessage.setText(getDigest(recent));
        // A time of zero or less leaves the date blank. Any other time is formatted on a 24-hour
        // clock, so a message at 2 PM shows 14 as the hour.
        holder.tvDateTime.setText(recent.getTime() > 0 ? DateFormat.format("yyyy-MM-dd HH:mm", recent.getTime()) : "");
        int unread = recent.getUnreadCount();
        // Visibility is set on every bind because holders are recycled: a row that once showed a
        // badge must hide it again when its count is 0.
        holder.tvUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        holder.tvUnread.setText(unread > MAX_UNREAD_SHOWN ? MAX_UNREAD_SHOWN + "+" : String.valueOf(unread));
    }

    /**
     * The host's digest for tips and attachments when it gives one, else the message text.
     */
    private String getDigest(RecentContact recent) {
        String digest = null;
        if (mCallback != null) {
            // Tips are checked before attachments, so a tip that also has an attachment still gets
            // the tip digest.
            if (recent.getMsgType() == MsgTypeEnum.tip) {
                digest = mCallback.getDigestOfTipMsg(recent);
            } else if (recent.getAttachment() != null) {
                digest = mCallback.getDigestOfAttachment(recent, recent.getAttachment());
            }
        }
        // A null from the callback, or having no callback, falls back to the message content.
        return digest != null ? digest : recent.getContent();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvNickname;
        final TextView tvMessage;
        final TextView tvDateTime;
        final TextView tvUnread;

        /**
         * Finds the four text views once per inflated row, so binding does not search the view
         * tree again.
         */
        ViewHolder(View itemView) {
            super(itemView);
            tvNickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            tvMessage = (TextView) itemView.findViewById(R.id.tv_message);
            tvDateTime = (TextView) itemView.findViewById(R.id.tv_date_time);
            tvUnread = (TextView) itemView.findViewById(R.id.unread_number_tip);
        }
    }
}
