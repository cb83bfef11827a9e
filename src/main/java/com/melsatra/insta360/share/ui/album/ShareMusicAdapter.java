/*
 * Supplies ShareMusic rows to a ListView, each showing a name, a style, and either a 1-based
 * number or an icon for the selected entry. The selection lives in mSelectedMusic and is set by
 * the owning activity, which must call notifyDataSetChanged afterwards for rows to redraw.
 * Inflated rows carry a ViewHolder tag so their child views are looked up once.
 */
package com.melsatra.insta360.share.ui.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.album.ShareMusic;

import java.util.ArrayList;

public class ShareMusicAdapter extends BaseAdapter {

    private ArrayList<ShareMusic> mShareMusicList;
    private ShareMusic mSelectedMusic;
    private Context mContext;

    public ShareMusicAdapter(ArrayList<ShareMusic> musicList, Context context) {
        mShareMusicList = musicList;
        mContext = context;
    }

    public void setSelectMusic(ShareMusic selectMusic) {
        mSelectedMusic = selectMusic;
    }

    public ShareMusic getSelectedMusic() {
        return mSelectedMusic;
    }

    @Override
    public int getCount() {
        return mShareMusicList.size();
    }

    @Override
    public Object getItem(int i) {
        return mShareMusicList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are simply positions, which is enough because the list is never changed after
        // construction.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled row already carries its holder as a tag, so findViewById is skipped.
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.music_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        ShareMusic shareMusic = mShareMusicList.get(i);
        holder.mTvName.setText(shareMusic.getName());
        holder.mTvStyle.setText(shareMusic.getStyle());

        // Identity comparison works for enum constants. A null selection matches no row.
        if (shareMusic == mSelectedMusic) {
            // None is marked with a check drawable and real tracks with a play icon, and the
            // number text is cleared so only the icon shows.
            if (shareMusic == ShareMusic.None) {
                holder.mTvNum.setBackgroundResource(R.drawable.setting_ic_right);
            } else {
                holder.mTvNum.setBackgroundResource(R.drawable.album_ic_music_play);
            }
            holder.mTvNum.setText("");
        } else {
            // The background is cleared because a recycled view may come from the previously
            // selected row. For example, row i = 2 then shows "3".
            holder.mTvNum.setBackground(null);
            holder.mTvNum.setText(i + 1 + "");
        }

        return view;
    }


    /**
     * Caches the three text views of one inflated music_item row.
     */
    private static class ViewHolder {

        private TextView mTvNum;
        private TextView mTvName;
        private TextView mTvStyle;

        private ViewHolder(View view) {
            mTvNum = (TextView) view.findViewById(R.id.share_music_index);
            mTvName = (TextView) view.findViewById(R.id.share_music_name);
            mTvStyle = (TextView) view.findViewById(R.id.share_music_style);
        }
    }
}
