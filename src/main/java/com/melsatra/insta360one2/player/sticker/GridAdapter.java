/*
 * Shows one page of the sticker pager as a fixed grid of 8 cells, each decoding one raw resource
 * image from its tab's sticker list. Every page of a tab reads the same padded tab list at an
 * offset of page index times 8, so the positions passed on click are positions in the whole tab,
 * not in the page. Slots holding -1 are padding: they draw nothing and ignore clicks. At bind time
 * each cell asks the owning StickerAdapter whether it is selected, and a click passes the tab
 * index and tab position to the listener before the grid redraws.
 */
package com.melsatra.insta360one2.player.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.R;

import java.util.List;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridViewHolder> {

    /**
     * Tab this page belongs to; it is passed back on click and used in the selection check.
     */
    private int mTabIndex;
    private int mPageIndexInTab;
    /**
     * The tab's whole padded list, shared with the tab's other pages; its size is a multiple of 8,
     * so page p covers indices 8p to 8p+7.
     */
    private List<Integer> mStickerListByTab;
    private StickerAdapter mStickerAdapter;
    private IOnItemClickListener mOnItemClickListener;

    public GridAdapter(StickerAdapter stickerAdapter, StickerAdapter.StickerPageBean bean) {
        mStickerAdapter = stickerAdapter;
        mStickerListByTab = bean.mStickerListByTab;
        mTabIndex = bean.mTabIndex;
        mPageIndexInTab = bean.mPageIndexInTab;
    }

    public void setOnItemClickListener(IOnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_sticker_item, parent, false);
        // Each cell gets an equal share of the screen width across the grid's columns and a fixed
        // 64dp height, replacing the layout's own params.
        view.setLayoutParams(new RecyclerView.LayoutParams(FrameworksSystemUtils.getScreenSize()[0] / StickerActivity.STICKER_GRID_COLUMN_COUNT_IN_PAGE, FrameworksSystemUtils.dp2px(64.0F)));
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GridViewHolder holder, int position) {
        // The cell index maps into the tab list: on page 2, position 3 reads index 2 * 8 + 3 = 19.
        // A -1 is padding added to fill the last page and shows as an empty transparent cell.
        if (mStickerListByTab.get(mPageIndexInTab * getItemCount() + position) == -1) {
            holder.mImage.setImageDrawable(null);
            holder.mImage.setBackground(new ColorDrawable(Color.parseColor("#00000000")));
        } else {
            // Uses 8 directly, the same value getItemCount returns; both must change together if
            // the page size changes.
            holder.mImage.setImageBitmap(getBitmapFromResId(mStickerListByTab.get(mPageIndexInTab * 8 + position)));
            // Only the one cell matching the adapter-wide selection gets the highlight; every
            // other cell clears any background left on a recycled holder.
            if (mStickerAdapter.isSelected(mTabIndex, mPageIndexInTab * getItemCount() + position))
                holder.mImage.setBackgroundResource(R.drawable.bg_sticker_item);
            else
                holder.mImage.setBackground(null);
        }
        holder.mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at click time because the bound position can be
                // stale; NO_POSITION means the holder is being removed.
                if (mOnItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    int position = mPageIndexInTab * getItemCount() + holder.getAdapterPosition();
                    if (mStickerListByTab.get(position) != -1) {
                        mOnItemClickListener.onItemClick(mTabIndex, position, mStickerListByTab);
                    }
                }
                // The grid redraws even when the tap hit padding or no listener is set.
                GridAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * RGB_565 stores two bytes per pixel with no alpha, which keeps decoded bitmaps small; the
     * stream opens the raw resource id stored in the tab list.
     */
    private Bitmap getBitmapFromResId(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeStream(FrameworksApplication.getInstance().getResources().openRawResource(resId), null, options);
    }

    @Override
    public int getItemCount() {
        // Fixed page size; it has to match the 8 used to pad and split tab lists in
        // StickerAdapter.
        return 8;
    }

    public class GridViewHolder extends RecyclerView.ViewHolder {

        public ImageView mImage;

        public GridViewHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.recyclerview_sticker_sticker_image);
        }
    }



    // RecyclerView item 点击事件接口抽象

    public interface IOnItemClickListener {
        /**
         * positionInTab indexes stickerListByTab, the full padded list, so the receiver can read
         * the tapped sticker's resource id from it.
         */
        void onItemClick(int tabIndex, int positionInTab, List<Integer> stickerListByTab);
    }
}
