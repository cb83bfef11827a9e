/*
 * Builds the entry row for published content. It keeps no view fields and only sets its label text
 * once, through the shared string helper.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class ContentPublishedEntryViewHolder extends RecyclerView.ViewHolder {

    public ContentPublishedEntryViewHolder(View itemView) {
        super(itemView);
        // Kept as a local variable because nothing else needs the view after its text is set.
        TextView textView1 = itemView.findViewById(R.id.recyclerview_item_community_content_published_entry_tv1);
        textView1.setText(FrameworksStringUtils.getInstance().getString(R.string.community_content_published));
    }
}
