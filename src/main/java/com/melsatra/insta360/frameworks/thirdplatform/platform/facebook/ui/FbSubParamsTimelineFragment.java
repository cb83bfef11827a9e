/*
 * Builds the timeline tab from a fixed list of three audiences instead of a Graph request, so
 * loadData is overridden and never calls packGraphRequest, packData or getEmptyMsg, which just
 * return null. Its null auth type means hasPermission is true and requirePermission succeeds at
 * once. The tab loads itself in onViewCreated because, as the default first tab, it never receives
 * onTabSelected.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.ISelectParamsItem;
import com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.FbParamsItemItem;
import com.facebook.GraphRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FbSubParamsTimelineFragment extends FbSubParamsFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent may also call onSelect through its delayed restore. By then the adapter has
        // three items, so nothing reloads.
        onSelect();
    }

    @Override
    protected void loadData() {
        List<ISelectParamsItem> selectParamsItemList = new ArrayList<>();

        FbParamsItemItem fbParamsItemItem;
        // The ids "everyone", "friend" and "self" are the values stored in the chosen item, while
        // the names are localized labels for display.
        fbParamsItemItem = new FbParamsItemItem(FbParamsItemItem.GroupKey.TimeLine, "everyone",
                FrameworksStringUtils.getInstance().getString(R.string.privacy_world), null);
        selectParamsItemList.add(fbParamsItemItem);
        fbParamsItemItem = new FbParamsItemItem(FbParamsItemItem.GroupKey.TimeLine, "friend",
                FrameworksStringUtils.getInstance().getString(R.string.privacy_friends), null);
        selectParamsItemList.add(fbParamsItemItem);
        fbParamsItemItem = new FbParamsItemItem(FbParamsItemItem.GroupKey.TimeLine, "self",
                FrameworksStringUtils.getInstance().getString(R.string.privacy_self), null);
        selectParamsItemList.add(fbParamsItemItem);

        // Passing the cached item lets a restored timeline choice be matched against these three
        // entries.
        mAdapter.setParamsItems(selectParamsItemList, mCacheFbSelectParamsItem);
    }

    @Override
    IThirdPlatformApi.AuthType getAuthType() {
        return null;
    }

    @Override
    FbParamsItemItem packData(JSONObject jsonObject) {
        return null;
    }

    @Override
    GraphRequest packGraphRequest(GraphRequest.Callback callback) {
        return null;
    }

    @Override
    String getEmptyMsg(IThirdPlatformApi.Type type) {
        return null;
    }
}
