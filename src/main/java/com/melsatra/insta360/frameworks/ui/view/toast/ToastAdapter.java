/*
 * Keeps the ordered list of entries shown in the popup's vertical list and binds each one to a
 * newly built row view using one shared theme. Entries are appended at the end and removed by
 * identity or by id, and each change sends the matching RecyclerView notification. When the close
 * icon on a Snackbar or Close row is tapped, the adapter runs the entry's cancel callback and then
 * drops the entry.
 */
package com.melsatra.insta360.frameworks.ui.view.toast;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melsatra.insta360.frameworks.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class ToastAdapter extends RecyclerView.Adapter<ToastViewHolder> {

    private List<InstaToast> mInstaToasts;

    private InstaToast.ToastTheme mTheme;

    private final Logger sLogger = Logger.getLogger(ToastAdapter.class);

    public ToastAdapter(InstaToast.ToastTheme theme) {
        mInstaToasts = new ArrayList<>();
        mTheme = theme;
    }

    @NonNull
    @Override
    public ToastViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ToastView view = new ToastView(parent.getContext());
        return new ToastViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ToastViewHolder holder, int position) {
        InstaToast instaToast = mInstaToasts.get(position);
        // The icon callback acts only for Snackbar and Close types, the only types whose icon gets
        // a click listener in the row view. The cancel callback runs before the entry leaves the
        // list.
        holder.toastView.setToast(instaToast, mTheme, new ToastView.IOnClickToastIconListener() {
            @Override
            public void onClick(InstaToast toast) {
                if (toast.getType() == InstaToast.Type.Snackbar || toast.getType() == InstaToast.Type.Close) {
                    if (toast.getOnCancelListener() != null) {
                        toast.getOnCancelListener().onCancel();
                    }
                    remove(toast);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mInstaToasts.size();
    }

    public void add(InstaToast toast) {
        mInstaToasts.add(toast);
        // The first entry triggers a full refresh rather than an insert notification. Later ones
        // use indexOf, which returns the first match, so adding the same instance twice reports
        // the earlier position.
        if (mInstaToasts.size() == 1) {
            notifyDataSetChanged();
        } else {
            notifyItemInserted(mInstaToasts.indexOf(toast));
        }
    }

    /**
     * add toast, but size is more then limit ; basic policy
     *
     * @param toast InstaToast
     */
    public void removeMostPosibilityAndAdd(InstaToast toast) {
        // Evicts the oldest entry that is neither Snackbar nor Close and appends the new one; e.g.
        // [Snackbar, Info, Warn] drops Info. The first entry is evicted only if every entry is
        // Snackbar or Close, and on an empty list nothing is added.
        for (int i = 0; i < this.getItemCount(); i++) {
            InstaToast t = mInstaToasts.get(i);
            if (t.getType() != InstaToast.Type.Snackbar && t.getType() != InstaToast.Type.Close) {
                remove(t);
                add(toast);
                return;
            }
        }

        if (mInstaToasts.size() > 0) {
            remove(mInstaToasts.get(0));
            add(toast);
        }
    }

    public void remove(InstaToast toast) {
        int position = mInstaToasts.indexOf(toast);
        if (position != -1) {
            mInstaToasts.remove(position);
        }
        // Notifies a full change even when the entry was not found.
        notifyDataSetChanged();
    }

    public void remove(int id) {
        for (InstaToast t : mInstaToasts) {
            if (t.getId() == id) {
                remove(t);
                // Stopping right after the removal keeps the for-each iterator from advancing over
                // a modified list, which would throw ConcurrentModificationException.
                break;
            }
        }
    }

    public void removeAll() {
        // Size is read before clearing so the removal notification covers every former row.
        int size = mInstaToasts.size();
        mInstaToasts.clear();
        notifyItemRangeRemoved(0, size);
    }

    public void refresh(InstaToast toast) {
        int index = mInstaToasts.indexOf(toast);
        if (index > -1) {
            // A non-empty payload lets DefaultItemAnimator rebind the existing holder in place.
            // onBindViewHolder ignores the payload and redraws the whole row.
            notifyItemChanged(index, "");
        }
    }

}
