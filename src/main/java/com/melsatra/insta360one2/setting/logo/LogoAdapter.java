/*
 * Binds logo thumbnails in the choose strip and rings the current logo. The mode comes from the
 * "LOGO_TYPE" preference rather than from the activity, so that value must be stored before rows
 * bind.
 */
package com.melsatra.insta360one2.setting.logo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.model.logo.Logo;
import com.melsatra.insta360one2.model.logo.LogoManager;
import com.bumptech.glide.Glide;

public class LogoAdapter extends BGARecyclerViewAdapter<Logo> {
    private LogoManager mLogoManager;
    private Context mContext;

    public LogoAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_choose_logo_item);
        this.mContext = context;
        mLogoManager = LogoManager.getInstance();
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, Logo model) {

        String logoType = SharedPreferenceUtils.getString("LOGO_TYPE", null);
        // In CUSTOM mode, row 0 is the add tile, drawn with one of two plus icons depending on
        // whether any custom logos exist. Row n shows custom logo n-1 from LogoManager, loaded
        // with Glide from its logo id.
        if (Logo.LogoType.valueOf(logoType) == Logo.LogoType.CUSTOM) {
            if (position == 0) {
                if (mLogoManager.getLogoList(Logo.LogoType.CUSTOM).size() > 0) {
                    Glide.with(mContext).load(R.drawable.ic_plus_u).into(helper.getImageView(R.id.setting_choose_logo_ImageView));
                } else {
                    Glide.with(mContext).load(R.drawable.ic_plus).into(helper.getImageView(R.id.setting_choose_logo_ImageView));
                }

            } else {
                Glide.with(mContext).load(mLogoManager.getLogoList(Logo.LogoType.CUSTOM).get(position - 1).getLogoId()).into(helper.getImageView(R.id.setting_choose_logo_ImageView));
            }
        } else {
            // Other types draw the model's thumbnail resource directly.
            int resId = model.getLogoThumbnailResId();
            helper.getImageView(R.id.setting_choose_logo_ImageView).setImageResource(resId);
        }
        // Compared by reference, so the ring marks only the very object LogoManager holds as
        // current.
        if (model == mLogoManager.getCurrentLogo()){
            helper.getView(R.id.setting_choose_logo_ringView).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.setting_choose_logo_ringView).setVisibility(View.INVISIBLE);
        }
    }
}
