/*
 * Sets up the empty-state row that offers a sync action. It keeps the root layout and the sync
 * button for the adapter, and it fills three labels once at construction.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class EmptySyncViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout mEmptySyncView;
    public Button mBtnSync;

    public EmptySyncViewHolder(View itemView) {
        super(itemView);

        // The cast requires the row layout's root to be a LinearLayout; any other root type throws
        // ClassCastException here.
        mEmptySyncView = (LinearLayout) itemView;

        mBtnSync = itemView.findViewById(R.id.community_empty_sync_btn);

        TextView textView1 = itemView.findViewById(R.id.recyclerview_item_community_empty_sync_tv1);
        textView1.setText(FrameworksStringUtils.getInstance().getString(R.string.community_content_published));

        TextView textView2 = itemView.findViewById(R.id.recyclerview_item_community_empty_sync_tv2);
        textView2.setText(FrameworksStringUtils.getInstance().getString(R.string.welcome_to_community_description));

        // This id is the sync button's own id, so this line sets the button's label.
        TextView textView3 = itemView.findViewById(R.id.community_empty_sync_btn);
        textView3.setText(FrameworksStringUtils.getInstance().getString(R.string.recovery_share));

    }
}
