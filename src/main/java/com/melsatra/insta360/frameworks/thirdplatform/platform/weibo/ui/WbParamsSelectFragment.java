/*
 * Builds the Weibo option list: a vertical list with two items keyed "everyone" and "self". Both
 * are handed to a ThirdPlatformParamsAdapter together with the parent fragment's cached selection.
 * Whatever the adapter reports as selected is exposed to the parent.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.weibo.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.ISelectParamsItem;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.ui.ThirdPlatformParamsAdapter;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.ui.ThirdPlatformParamsSelectFragment;
import com.melsatra.insta360.frameworks.thirdplatform.platform.weibo.WbParamsItemItem;

import java.util.ArrayList;
import java.util.List;

public class WbParamsSelectFragment extends ThirdPlatformParamsSelectFragment {

    private ThirdPlatformParamsAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parent's returned view is ignored; only the root of the layout inflated below is
        // returned.
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_third_platform_params_select, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.third_party_params_select_recycler_view);

        mAdapter = new ThirdPlatformParamsAdapter();
        // A fresh item list is built on every view creation and paired with
        // mCacheSelectParamsItem, a field of the parent fragment, so the adapter receives both the
        // choices and the previously cached selection.
        mAdapter.setParamsItems(initSelectParamsItem(), mCacheSelectParamsItem);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public IThirdPlatformApi.Platform getPlatform() {
        return IThirdPlatformApi.Platform.WEIBO;
    }

    @Override
    public ISelectParamsItem getCurrentSelectParamsItem() {
        // Valid only after onCreateView has run, since that is where mAdapter is assigned; before
        // then this throws NullPointerException.
        return mAdapter.getSelectedParamsItem();
    }

    /**
     * List order is display order: index 0 is "everyone", index 1 is "self". The first argument is
     * the key and the second is the localized label from the string resources.
     */
    public List<ISelectParamsItem> initSelectParamsItem() {
        List<ISelectParamsItem> items = new ArrayList<>();
        items.add(new WbParamsItemItem("everyone", FrameworksStringUtils.getInstance().getString(R.string.privacy_world)));
        items.add(new WbParamsItemItem("self", FrameworksStringUtils.getInstance().getString(R.string.privacy_self)));
        return items;
    }

}
