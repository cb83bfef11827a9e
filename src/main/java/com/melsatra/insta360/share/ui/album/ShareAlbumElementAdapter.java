/*
 * Binds each ShareAlbumElement to a RecyclerView row with a thumbnail, a 1-based index, a progress
 * percentage or a retry control, and an editable description. For a failed item that has a
 * thumbnail, a retry drawable is shown, and taps on the thumbnail and on the retry view both go to
 * the registered IOnRetryClickListener. Each item keeps one MyTextWatcher in watcherMap. fillData
 * detaches every stored watcher from the recycled EditText before it attaches the current item's
 * watcher, so typing is written only into that item's mEditText. The watcher also trims input that
 * pushes the text past MAXLINES lines.
 */
package com.melsatra.insta360.share.ui.album;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.share.R;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

public class ShareAlbumElementAdapter extends BGARecyclerViewAdapter<ShareAlbumElement> {

    public static final Logger logger = Logger.getLogger(ShareAlbumElementAdapter.class);
    /**
     * When the EditText reports more lines than this, onTextChanged removes one character.
     */
    private static final int MAXLINES = 3;

    public interface IOnRetryClickListener {
        void onRetryClick(ShareAlbumElement item);
    }

    private IOnRetryClickListener mRetryClickListener;
    /**
     * Watchers are keyed by the element's equals/hashCode, so rebinding the same item reuses its
     * watcher instead of creating another.
     */
    private Map<ShareAlbumElement, MyTextWatcher> watcherMap = new HashMap<>();

    public ShareAlbumElementAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_share_album_item);
        // Stable ids require getItemId to return the same value for an item across data changes.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the element rather than the position, so it follows the item when the
        // list order changes.
        return mData.get(position).hashCode();
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, ShareAlbumElement item) {
        if (item.mThumbnailPath != null) {
            if (item.mStatus == ShareAlbumElement.Status.Fail) {
                Glide.with(mContext)
                        .load(R.drawable.album_retry_selector)
                        .into(helper.getImageView(R.id.share_album_item_thumbnail));
                helper.getImageView(R.id.share_album_item_thumbnail).setOnClickListener(v -> {
                    if (mRetryClickListener != null) {
                        mRetryClickListener.onRetryClick(item);
                    }
                });
            } else {
                // Rows are reused, so this branch also clears any retry click listener left from
                // an earlier failed bind.
                Glide.with(FrameworksApplication.getInstance())
                        .load(item.mThumbnailPath)
                        .into(helper.getImageView(R.id.share_album_item_thumbnail));
                helper.getImageView(R.id.share_album_item_thumbnail).setOnClickListener(null);
            }
        } else {
            Glide.with(mContext)
                    .load(R.drawable.album_ic_default)
                    .into(helper.getImageView(R.id.share_album_item_thumbnail));
            helper.getImageView(R.id.share_album_item_thumbnail).setOnClickListener(null);
        }
        // The int sum is evaluated before the string concatenation, so position 0 shows "1", not
        // "01".
        helper.getTextView(R.id.share_album_item_index).setText(position + 1 + "");
        // This uses the same condition as the retry thumbnail above, so a failed item without a
        // thumbnail still shows its progress text.
        if (item.mStatus == ShareAlbumElement.Status.Fail && item.mThumbnailPath != null) {
            helper.getTextView(R.id.share_album_item_progress).setVisibility(View.GONE);
            helper.getView(R.id.share_album_item_retry).setVisibility(View.VISIBLE);
            helper.getView(R.id.share_album_item_retry).setOnClickListener(v -> {
                if (mRetryClickListener != null) {
                    mRetryClickListener.onRetryClick(item);
                }
            });
        } else {
            helper.getTextView(R.id.share_album_item_progress).setText(item.mProgress + "%");
            helper.getTextView(R.id.share_album_item_progress).setVisibility(View.VISIBLE);
            helper.getView(R.id.share_album_item_retry).setVisibility(View.GONE);
        }

        EditText editText = helper.getView(R.id.share_album_item_description);

        // A recycled view may still carry watchers of other items
        for (MyTextWatcher oldWatcher : watcherMap.values()) {
            editText.removeTextChangedListener(oldWatcher);
        }

        // All watchers are already detached, so this setText cannot write into any item. It is
        // skipped while focused so a rebind of the row being edited does not reset the user's text
        // and cursor.
        if (!editText.isFocused()) {
            editText.setHint(item.mHintText);
            editText.setText(item.mEditText);
        }

        MyTextWatcher watcher = watcherMap.get(item);
        if (watcher == null) {
            watcher = new MyTextWatcher(item);
            watcherMap.put(item, watcher);
        }
        // The watcher reads line count and selection from this EditText, and a recycled row may
        // hand the item a different view than last time.
        watcher.setEditText(editText);
        // The watcher is attached last, so only later edits reach it and the programmatic setText
        // above does not.
        editText.addTextChangedListener(watcher);
    }


    /**
     * When no listener is set, both retry taps do nothing.
     */
    public void setRetryClickListener(IOnRetryClickListener listener) {
        mRetryClickListener = listener;
    }

    /**
     * Limits the description to MAXLINES lines and mirrors every change into the bound item's
     * mEditText.
     */
    private class MyTextWatcher implements TextWatcher {

        private EditText editText;
        private ShareAlbumElement item;

        private MyTextWatcher(ShareAlbumElement item) {
            this.item = item;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (editText.getLineCount() > MAXLINES) {
                String temp = charSequence.toString();
                // Despite its name, selectEnd holds the selection start, and the branch below uses
                // it only when start equals end.
                int selectEnd = editText.getSelectionStart();
                if (editText.getSelectionStart() == editText.getSelectionEnd()) {
                    //在光标处删除
                    if (selectEnd < temp.length() && selectEnd >= 1) {
                        // 获取光标前
                        String toSelectBefore = temp.substring(0, selectEnd - 1);
                        // 获取光标后
                        String toSelectAfter = temp.substring(selectEnd);
                        temp = toSelectBefore + toSelectAfter;
                    } else {
                        temp = temp.substring(0, charSequence.length() - 1);
                    }
                } else {
                    //在末尾删除
                    temp = temp.substring(0, charSequence.length() - 1);
                }
                // This setText fires this same watcher again, so afterTextChanged stores the
                // trimmed text and the line check runs once more.
                editText.setText(temp);
                editText.setSelection(editText.getText().length());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // This is the value fillData restores into the EditText the next time this item is
            // bound while the field is unfocused.
            item.mEditText = editable.toString();
        }

        public void setEditText(EditText editText) {
            this.editText = editText;
        }
    }
}
