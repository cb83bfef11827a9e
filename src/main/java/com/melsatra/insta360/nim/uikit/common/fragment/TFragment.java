package com.melsatra.insta360.nim.uikit.common.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base fragment of the IM screens.
 */
public abstract class TFragment extends Fragment {

    /**
     * Looks a view up in this fragment's view, so it works from onActivityCreated on.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int resId) {
        return (T) (getView().findViewById(resId));
    }
}
