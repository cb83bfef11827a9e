/*
 * Holds one row for the list, keeping it typed as the toast row so the adapter can call setToast
 * without casting.
 */
package com.melsatra.insta360.frameworks.ui.view.toast;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

class ToastViewHolder extends RecyclerView.ViewHolder {

    public ToastViewHolder(@NonNull ToastView itemView) {
        super(itemView);
        toastView = itemView;
    }

    ToastView toastView;

}
