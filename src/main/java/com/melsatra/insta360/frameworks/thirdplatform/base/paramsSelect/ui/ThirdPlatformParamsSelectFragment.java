package com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.ISelectParamsItem;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.SelectParamsItemCache;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;

/**
 * Page of ThirdPlatformParamsSelectActivity for one platform. The choice saved before comes in the
 * "third_platform_param" argument (JSON); subclasses call super.onCreateView first and then find it
 * in mCacheSelectParamsItem (null when none was passed).
 */
public abstract class ThirdPlatformParamsSelectFragment extends FrameworksFragment {

    protected ISelectParamsItem mCacheSelectParamsItem;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null && args.getString("third_platform_param") != null) {
            mCacheSelectParamsItem = SelectParamsItemCache.createGetPermissionsParams(getPlatform(), args.getString("third_platform_param"));
        }
        return null;
    }

    public abstract IThirdPlatformApi.Platform getPlatform();

    /**
     * The item the user has selected now, or null when none.
     */
    public abstract ISelectParamsItem getCurrentSelectParamsItem();
}
