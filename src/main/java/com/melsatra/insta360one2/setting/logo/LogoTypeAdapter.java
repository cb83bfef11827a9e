/*
 * Binds the type tabs, splitting the screen width evenly among them. The tab whose type matches
 * the stored "LOGO_TYPE" preference is highlighted.
 */
package com.melsatra.insta360one2.setting.logo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.model.logo.Logo;

public class LogoTypeAdapter extends BGARecyclerViewAdapter<Logo.LogoType> {
    private Context mContext;

    public LogoTypeAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_choose_logo_tap_item);
        this.mContext = context;
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, Logo.LogoType model) {
        TextView tvTitle = helper.getTextView(R.id.setting_choose_logo_tv_tap_title);
        ImageView imageView = helper.getImageView(R.id.setting_choose_logo_iv_tap_bottom);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
        // The title and the underline both take the tab width. For example, a first screen-size
        // value of 1080 with three tabs gives 360 each.
        layoutParams.width = getItemWidth();
        tvTitle.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutPls = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutPls.width = getItemWidth();
        imageView.setLayoutParams(layoutPls);
        String logoType = SharedPreferenceUtils.getString("LOGO_TYPE", null);
        // The stored type must be set before binding, because valueOf throws on a null value. The
        // selected tab shows its underline on a transparent background; the others hide it and use
        // the unselected color.
        if (Logo.LogoType.valueOf(logoType) == model) {
            imageView.setVisibility(View.VISIBLE);
            tvTitle.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        } else {
            imageView.setVisibility(View.GONE);
            tvTitle.setBackgroundColor(mContext.getResources().getColor(R.color.logo_tap_unselected));
        }

        // INSTA uses a fixed title string, while CUSTOM and NONE use localized strings.
        if (model == Logo.LogoType.INSTA) {
            tvTitle.setText("Insta360");
        } else if (model == Logo.LogoType.CUSTOM) {
            tvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.custom_design_logo));
        } else if (model == Logo.LogoType.NONE) {
            tvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.none));
        }

    }

    private int getItemWidth() {
        // Returns 0 when there are no items, which avoids dividing by zero.
        if (getItemCount() == 0)
            return 0;
        return FrameworksSystemUtils.getScreenSize()[0] / getItemCount();
    }
}
