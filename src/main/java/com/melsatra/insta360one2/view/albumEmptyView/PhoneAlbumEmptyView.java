/*
 * Empty-state view for the phone album. It shows a language-specific header image, a slogan and a
 * buy button. Tapping the button opens the store page in a browser and reports the tap through the
 * album API. Unlike the other empty views, its ViewHolder wraps the inflated layout rather than
 * this FrameLayout.
 */
package com.melsatra.insta360one2.view.albumEmptyView;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.ApiFactory;

public class PhoneAlbumEmptyView extends FrameLayout implements IAlbumDependency.IEmptyView {

    private PhoneAlbumEmptyViewHolder mPhoneAlbumEmptyViewHolder;

    public PhoneAlbumEmptyView(FrameworksActivity activity) {
        this(activity, null);
    }

    public PhoneAlbumEmptyView(FrameworksActivity activity, ViewGroup root) {
        super(activity);
        // attachToRoot is false, so the inflated view is not added to this FrameLayout or to root.
        // It is shown only through the ViewHolder that init creates.
        View view = LayoutInflater.from(activity).inflate(R.layout.recycler_view_item_album_type_all_album_empty, root, false);
        final TextView slogan = view.findViewById(R.id.album_empty_tv_slogan);
        final ImageView head = view.findViewById(R.id.album_empty_iv_head);

        // Only SIMPLIFIED_CHINESE gets the Chinese header image; every other language falls back
        // to the English one.
        if (LanguageManager.getInstance().getCurrentLanguage() == Language.SIMPLIFIED_CHINESE) {
            head.setImageResource(R.drawable.ic_phone_album_empty_head_cn);
        } else {
            head.setImageResource(R.drawable.ic_phone_album_empty_head_en);
        }
        slogan.setText(FrameworksStringUtils.getInstance().getString(R.string.album_phone_empty_slogan));

        Button mBtnBuy = (Button) view.findViewById(R.id.album_empty_btn_buy);
        mBtnBuy.setText(FrameworksStringUtils.getInstance().getString(R.string.album_phone_empty_buy));
        mBtnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameworksSystemUtils.openBrowser(activity, true,
                        "https://store.shop.example/product/one_x?utm_source=app_onex_android&utm_medium=inactive");
                // The buy tap is counted after the browser is asked to open, so each click is
                // reported once.
                ApiFactory.getInstance().getAlbumApi().countAlbumPageBuy();
            }
        });
        init(view);
    }

    /**
     * getViewHolder returns a holder whose itemView is the inflated layout, not this FrameLayout.
     */
    private void init(View view) {
        mPhoneAlbumEmptyViewHolder = new PhoneAlbumEmptyViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        return mPhoneAlbumEmptyViewHolder;
    }

    public class PhoneAlbumEmptyViewHolder extends RecyclerView.ViewHolder {
        public PhoneAlbumEmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
