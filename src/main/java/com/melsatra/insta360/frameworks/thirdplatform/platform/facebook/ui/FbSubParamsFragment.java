/*
 * Serves as the shared base for each Facebook target tab, which lists selectable items in a
 * RecyclerView. On creation it rebuilds any cached selection from the "third_platform_param"
 * argument. hasPermission and requirePermission check or obtain the subclass's auth type, and a
 * null type means no permission is needed. onSelect triggers loadData only while the adapter is
 * empty. loadData runs the subclass's GraphRequest, turns each entry of the response's "data"
 * array into an item through packData, and fills the adapter or shows an empty or error message.
 * Subclasses supply the auth type, empty message, parser and request.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.ui;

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
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.SelectParamsItemCache;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.ui.ThirdPlatformParamsAdapter;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.ui.ThirdPlatformParamsSelectActivity;
import com.melsatra.insta360.frameworks.thirdplatform.platform.ThirdPlatformManager;
import com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.FacebookManager;
import com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.FbParamsItemItem;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class FbSubParamsFragment extends FrameworksFragment {

    protected RecyclerView mRecyclerView;
    protected ThirdPlatformParamsAdapter mAdapter;
    /**
     * The previously chosen item, rebuilt from arguments. It is handed to the adapter with every
     * loaded list and stays null when no arguments were set.
     */
    protected FbParamsItemItem mCacheFbSelectParamsItem;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_third_platform_params_select, container, false);
        mRecyclerView = rootView.findViewById(R.id.third_party_params_select_recycler_view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ThirdPlatformParamsAdapter();
        mRecyclerView.setAdapter(mAdapter);

        if (getArguments() != null) {
            // The JSON string comes from the parent's cached item, and the result is cast to the
            // Facebook item type.
            mCacheFbSelectParamsItem = (FbParamsItemItem) SelectParamsItemCache.createGetPermissionsParams(IThirdPlatformApi.Platform.FACEBOOK,
                    getArguments().getString("third_platform_param"));
        }
        return rootView;
    }

    /**
     * Returning null means the tab needs no permission; both permission methods then report
     * success immediately.
     */
    abstract IThirdPlatformApi.AuthType getAuthType();

    abstract String getEmptyMsg(IThirdPlatformApi.Type type);

    /**
     * Returning null skips that entry, so subclasses filter or tolerate bad entries here.
     */
    abstract FbParamsItemItem packData(JSONObject jsonObject);

    /**
     * loadData calls executeAsync on whatever this returns.
     */
    abstract GraphRequest packGraphRequest(GraphRequest.Callback callback);

    ISelectParamsItem getCurrentSelectParamsItem() {
        return mAdapter.getSelectedParamsItem();
    }

    public boolean hasPermission() {
        if (getAuthType() == null) {
            return true;
        } else {
            // fb 账号已解绑（当前 token 为空）时提示并退出页面
            if (AccessToken.getCurrentAccessToken() == null && getActivity() != null) {
                ((FrameworksActivity) getActivity()).showToast(new InstaToast().setInfoText(R.string.fb_unbind));

                getActivity().finish();
            }
            // Even after finishing the activity for a missing token, the method still returns the
            // manager's answer for this auth type.
            return FacebookManager.getInstance().hasPermission(getAuthType());
        }
    }

    /**
     * The listener may be null. Only stateCode is forwarded on failure; stateError and the message
     * are dropped.
     */
    public void requirePermission(final IRequirePermissionListener listener) {
        if (getAuthType() == null) {
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            ThirdPlatformManager.getInstance().authWithPermission(getActivity(), IThirdPlatformApi.Platform.FACEBOOK, getAuthType(), new IThirdPlatformApi.IAuthResultListener() {
                @Override
                public void onSuccess() {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onFail(int stateCode, int stateError, String message) {
                    if (listener != null) {
                        listener.onError(stateCode);
                    }
                }

                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }
    }

    public void onSelect() {
        // Loading only when the adapter reports no items keeps repeated tab selections from
        // refetching a list that is already shown.
        if (mAdapter.getDataSize() == 0) {
            mAdapter.setLoading(true);
            loadData();
        }
    }

    protected void loadData() {
        packGraphRequest(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // The response arrives asynchronously, so nothing is touched if the activity has
                // finished or been destroyed.
                if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                    // The loading state is cleared before branching, so it ends for success,
                    // empty, parse error and request error alike.
                    mAdapter.setLoading(false);
                    if (response.getError() == null) {

                        List<ISelectParamsItem> selectParamsItemList = new ArrayList<>();
                        try {

                            // A response without a "data" array throws JSONException and is shown
                            // as a network error.
                            JSONArray jsonArray = response.getJSONObject().getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                FbParamsItemItem fbParamsItemItem = packData(jsonObject);
                                if (fbParamsItemItem != null) {
                                    selectParamsItemList.add(fbParamsItemItem);
                                }
                            }

                            // An empty result can also come from packData filtering out every
                            // entry. The message depends on the host activity's type, and the cast
                            // assumes the host is a ThirdPlatformParamsSelectActivity.
                            if (selectParamsItemList.size() == 0) {
                                mAdapter.setEmptyMsg(getEmptyMsg(((ThirdPlatformParamsSelectActivity) getActivity()).getType()));
                            } else {
                                mAdapter.setParamsItems(selectParamsItemList, mCacheFbSelectParamsItem);
                            }
                        } catch (JSONException e) {
                            ((FrameworksActivity) getActivity())
                                    .showToast(new InstaToast().setInfoText(R.string.network_error).setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR));
                            // A parse failure is reported with the generic network error code,
                            // unlike request errors, which carry the Graph error code.
                            mAdapter.setEmptyMsg(FrameworksStringUtils.getInstance().getString(R.string.network_error));
                        }
                    } else {
                        ((FrameworksActivity) getActivity())
                                .showToast(new InstaToast().setInfoText(R.string.network_error).setErrorCode(response.getError().getErrorCode()));
                        mAdapter.setEmptyMsg(FrameworksStringUtils.getInstance().getString(R.string.network_error));
                    }
                }
            }
        }).executeAsync();
    }

    /**
     * Lets the parent react to the outcome of requirePermission: success loads the tab, while
     * cancel and error revert the tab.
     */
    interface IRequirePermissionListener {
        void onSuccess();

        void onCancel();

        void onError(int errorCode);

    }

}
