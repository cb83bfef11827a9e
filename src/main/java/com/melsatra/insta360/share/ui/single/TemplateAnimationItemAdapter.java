/*
 * Binds TemplateAnimationItem entries into tab views through the BGARecyclerViewAdapter base,
 * which inflates view_template_animation_tab and calls fillData per row. The adapter tracks one
 * selected position; that row gets a yellow ring background, while other rows are reset to show
 * only their main icon. Outer padding is wider at both list ends than between items.
 */
package com.melsatra.insta360.share.ui.single;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.single.TemplateAnimationItem;

import java.util.List;

public class TemplateAnimationItemAdapter extends BGARecyclerViewAdapter<TemplateAnimationItem> {
    /**
     * Defaults to 0, so the first item is highlighted until setSelectPosition is called; setting
     * it does not refresh the list on its own.
     */
    private int mSelectPosition;

    public TemplateAnimationItemAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_template_animation_tab);
    }

    public void setSelectPosition(int selectPosition) {
        mSelectPosition = selectPosition;
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    /**
     * Shows only the first view and hides the other three; the context and hasAnim arguments are
     * not read here.
     */
    public void playAnimation(View first, View second, View three, View four, Context context, boolean hasAnim) {
        first.setVisibility(View.VISIBLE);
        second.setVisibility(View.GONE);
        three.setVisibility(View.GONE);
        four.setVisibility(View.GONE);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, TemplateAnimationItem model) {
        ImageView ivBg = helper.getImageView(R.id.iv_animation_bg);
        ImageView ivIcon = helper.getImageView(R.id.iv_animation_icon);
        ImageView ivIconLeft = helper.getImageView(R.id.iv_icon_left);
        ImageView ivIconMiddle = helper.getImageView(R.id.iv_icon_middle);
        ImageView ivIconRight = helper.getImageView(R.id.iv_icon_right);
        TextView tvTitle = helper.getTextView(R.id.tv_animation_title);
        LinearLayout llParent = helper.getView(R.id.ll_animation_parent_container);
        ivIcon.setImageResource(model.getIcon());
        ivIconLeft.setImageResource(model.getLeftIcon());
        ivIconMiddle.setImageResource(model.getMiddleIcon());
        ivIconRight.setImageResource(model.getRightIcon());
        tvTitle.setText(model.getTitle());

        // The selected branch only sets the ring and leaves icon visibilities as the view already
        // had them.
        if (mSelectPosition == position) {
            ivBg.setBackground(FrameworksApplication.getInstance().getResources().getDrawable(R.drawable.rectangle_yellow_ring_bg));
        } else {
            // Unselected rows are forced back to the main icon with all three side icons hidden,
            // undoing any state left on a recycled view.
            ivBg.setBackground(null);
            ivIcon.setVisibility(View.VISIBLE);
            ivIconLeft.setVisibility(View.GONE);
            ivIconMiddle.setVisibility(View.GONE);
            ivIconRight.setVisibility(View.GONE);
        }

        List<TemplateAnimationItem> list = getData();
        // 列表item间距
        if (list != null) {
            // Ends get 24dp and inner sides 6dp, giving 12dp between neighbours; a single-item
            // list takes this first branch with 24dp left and 6dp right.
            if (position == 0) {
                llParent.setPadding(FrameworksSystemUtils.dp2px(24), 0, FrameworksSystemUtils.dp2px(6), 0);
            } else if (position == list.size() - 1) {
                llParent.setPadding(FrameworksSystemUtils.dp2px(6), 0, FrameworksSystemUtils.dp2px(24), 0);
            } else {
                llParent.setPadding(FrameworksSystemUtils.dp2px(6), 0, FrameworksSystemUtils.dp2px(6), 0);
            }
        }
    }
}
