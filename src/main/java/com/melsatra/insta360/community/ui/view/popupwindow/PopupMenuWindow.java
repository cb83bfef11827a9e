/*
 * Builds a vertical menu inside an Android PopupWindow from a list of MenuItem entries, with one
 * inflated row per item showing its icon and title. setItems must run before
 * setOnItemClickListener, because listeners are attached only to rows already recorded in
 * linearLayouts. It must also run before any show call, because each show override sizes the
 * window from items.size(). Every show variant first lets the platform show the window, then
 * resizes it to a fixed width of 200dp and a height of 48dp per item.
 */
package com.melsatra.insta360.community.ui.view.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.ui.community.bean.MenuItem;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuWindow extends PopupWindow {

    private Context mContext;
    /**
     * Holds the clickable row of each item in the same order as items, so index i in both lists
     * refers to the same entry.
     */
    private List<LinearLayout> linearLayouts;
    private List<MenuItem> items;

    public PopupMenuWindow(Context context) {
        super(context);
        mContext = context;
        linearLayouts = new ArrayList<>();
    }

    public void setItems(List<MenuItem> items1) {
        items = items1;
        // Drops rows from an earlier call so a rebuild does not keep stale rows; listeners set
        // before this call stay on the old rows, so setOnItemClickListener has to be called again
        // after new items are set.
        linearLayouts.clear();
        final LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (MenuItem item : items1) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.menu_item, null);
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_menu_item);
            linearLayouts.add(linearLayout);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_menu_item);
            imageView.setImageResource(item.getResourceId());
            TextView textView = (TextView) view.findViewById(R.id.tv_menu_item);
            textView.setText(item.getTitle());
            layout.addView(view);
        }

        setContentView(layout);
        setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.popup_shape));
        setElevation(3);

        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setOnItemClickListener(final onClickItemListener onClickItemListener) {
        for (int i = 0; i < linearLayouts.size(); i++) {
            final int finalI = i;
            linearLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bound check keeps a row index from reading past the end of items.
                    if (items.size() > finalI) {
                        onClickItemListener.onClickItem(finalI, items.get(finalI));
                    }
                }
            });
        }
    }

    public interface onClickItemListener {
        void onClickItem(int position, MenuItem item);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Resizing comes after the show call so it acts on a window that is already showing; for
        // example, three items give a height of 3 × dp2px(48) and an empty list gives a height of
        // 0.
        update(FrameworksSystemUtils.dp2px(200), FrameworksSystemUtils.dp2px(48) * items.size());
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        update(FrameworksSystemUtils.dp2px(200), FrameworksSystemUtils.dp2px(48) * items.size());
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        update(FrameworksSystemUtils.dp2px(200), FrameworksSystemUtils.dp2px(48) * items.size());
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        update(FrameworksSystemUtils.dp2px(200), FrameworksSystemUtils.dp2px(48) * items.size());
    }
}
