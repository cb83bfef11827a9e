/*
 * Hosts a platform-specific fragment where the user picks a sharing parameter for one platform and
 * type, then persists the choice. launch passes the platform and type as enum names in extras and
 * starts the activity for a result. onCreateByFrameworks parses them back, picks the Facebook or
 * Weibo fragment, and hands it the cached selection as a JSON string argument. The header bar's
 * extra button reads the fragment's current selection, saves it through SelectParamsItemCache
 * under the same platform and type, and finishes with RESULT_OK.
 */
package com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi.Platform;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi.Type;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.ISelectParamsItem;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.SelectParamsItemCache;
import com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.ui.FbParamsSelectFragment;
import com.melsatra.insta360.frameworks.thirdplatform.platform.weibo.ui.WbParamsSelectFragment;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;

public class ThirdPlatformParamsSelectActivity extends FrameworksActivity {

    private Type mType;
    private Platform mPlatform;
    private ThirdPlatformParamsSelectFragment mThirdPlatformParamsSelectFragment;

    /**
     * The enum names travel as strings so onCreateByFrameworks can rebuild them with valueOf. The
     * caller receives the result under requestCode.
     */
    public static void launch(FrameworksActivity activity, Platform platform, Type type, int requestCode) {
        Intent intent = new Intent(activity, ThirdPlatformParamsSelectActivity.class);
        intent.putExtra("third_platform_param_platform", platform.name());
        intent.putExtra("third_platform_param_type", type.name());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        setContentView(R.layout.activity_third_platform_params_select);

        HeaderBar headerBar = findViewById(R.id.third_party_params_select_headerbar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_to));
        headerBar.setExtraBtnText(FrameworksStringUtils.getInstance().getString(R.string.sure));

        // valueOf throws if an extra is missing or is not a constant name, so the activity must be
        // started through launch.
        mPlatform = Platform.valueOf(getIntent().getStringExtra("third_platform_param_platform"));
        mType = Type.valueOf(getIntent().getStringExtra("third_platform_param_type"));

        // Only FACEBOOK and WEIBO get a fragment, which matches the platforms
        // SelectParamsItemCache handles.
        switch (mPlatform) {
            case FACEBOOK:
                mThirdPlatformParamsSelectFragment = new FbParamsSelectFragment();
                break;
            case WEIBO:
                mThirdPlatformParamsSelectFragment = new WbParamsSelectFragment();
                break;
        }


        //==================================activity 向fragment传参的技术实现=============================================
        Bundle args = new Bundle();
        // The cache returns the saved choice, or its default everyone item if nothing was saved.
        // The fragment receives it as JSON under the key third_platform_param.
        ISelectParamsItem selectParamsItem = SelectParamsItemCache.loadSelectParamsItemCache(mPlatform, mType);
        if (selectParamsItem != null) {
            args.putString("third_platform_param", selectParamsItem.toJson().toString());
            mThirdPlatformParamsSelectFragment.setArguments(args);
        }
        //==================================activity 向fragment传参的技术实现===============================================

        headerBar.setOnClickTextExtraListener(view -> {
            // Tapping confirm does nothing while the fragment has no selection. Only a non-null
            // choice is saved and returned.
            ISelectParamsItem currentSelectParamsItem = mThirdPlatformParamsSelectFragment.getCurrentSelectParamsItem();
            if (currentSelectParamsItem != null) {
                SelectParamsItemCache.saveSelectParamsItemCache(mPlatform, mType, currentSelectParamsItem);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        // After recreation, the fragment manager has already restored the earlier fragment into
        // the container. Reusing it avoids adding a second one, and the instance created above is
        // then left unused.
        ThirdPlatformParamsSelectFragment restoredFragment = (ThirdPlatformParamsSelectFragment) getSupportFragmentManager()
                .findFragmentById(R.id.third_party_params_select_fragment_container);
        if (restoredFragment != null) {
            mThirdPlatformParamsSelectFragment = restoredFragment;
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.third_party_params_select_fragment_container, mThirdPlatformParamsSelectFragment)
                    .commitNow();
        }
    }

    /**
     * Returns the type parsed from the launch intent, or null before onCreateByFrameworks runs.
     */
    public Type getType() {
        return mType;
    }
}
