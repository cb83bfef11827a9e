/*
 * Lets the user pick a recommended tag and returns it to the caller as the "tag" result extra with
 * RESULT_OK. Tags come from a JSON string cached in shared preferences under "share_tags"; when
 * that cache is present the list is built from it straight away. When the cache is absent or
 * empty, a loading indicator is shown and getTags fetches the tags over the network. A successful
 * fetch fills the cache and refreshes the adapter, so in this code the network request is made
 * only while the cache is absent or empty. The click handler and the network callback share
 * mGetRecommendTagsResultData.
 */
package com.melsatra.insta360.share.ui.single;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.network.api.ShareApi;
import com.melsatra.insta360.share.model.network.result.GetRecommendTagsResultData;

public class ShareTagActivity extends FrameworksActivity {

    /**
     * Result extra key the calling activity reads the chosen tag from.
     */
    public static final String SHARE_TAG = "tag";
    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;

    private ShareTagAdapter mAdapter;
    /**
     * Holds whichever tag data the list shows, cached or fetched; the click handler indexes its
     * tags array.
     */
    private GetRecommendTagsResultData mGetRecommendTagsResultData;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_share_tag);
        ((TextView) findViewById(R.id.activity_share_tag_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.share_tag_description));

        mHeaderBar = findViewById(R.id.share_tag_header_bar);
        mRecyclerView = findViewById(R.id.share_tag_list);

        // Runs after the header bar and list are looked up, since initData configures both.
        initData();
    }

    private void initData() {

        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.hot_topic));
        mHeaderBar.setTitleTextColor(getResources().getColor(R.color.white));
        // An empty default means "no cache"; both null and "" take the network branch.
        String tagJson = SharedPreferenceUtils.getString("share_tags", "");
        mAdapter = new ShareTagAdapter();
        if (tagJson != null && !tagJson.equals("")) {
            JSONObject dataJson = JSONObject.parseObject(tagJson);
            // The cached JSON is parsed into the same result type the network returns, so both
            // paths feed the adapter an identical tags array.
            mGetRecommendTagsResultData = new GetRecommendTagsResultData(dataJson);
            mAdapter.setData(mGetRecommendTagsResultData.tags);
        } else {
            showLoading();
            getTags();
            // setData(null) leaves the adapter with an empty array, so the list shows no rows
            // instead of failing on a null array until the response arrives.
            mAdapter.setData(null);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setItemClickListener(new ShareTagAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                Intent intent = new Intent();
                // The adapter was given this same tags array, so the clicked position maps
                // directly to the tapped tag.
                intent.putExtra(SHARE_TAG, mGetRecommendTagsResultData.tags[position]);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    public void getTags() {
        RxNetworkHelper.pack(ShareApi.getRecommendTags(), GetRecommendTagsResultData.class)
                .subscribe(new InstaApiSubscriber<GetRecommendTagsResultData>() {
                               @Override
                               public void onApiSuccess(GetRecommendTagsResultData getRecommendTagsResultData) {
                                   mGetRecommendTagsResultData = getRecommendTagsResultData;
                                   hideLoading();
                                   // Persisting the raw response data makes the next visit take
                                   // the cached branch and skip the request.
                                   SharedPreferenceUtils.setString("share_tags", getRecommendTagsResultData.getData().toJSONString());
                                   if (mAdapter != null) {
                                       mAdapter.setData(getRecommendTagsResultData.tags);
                                       // Required because ShareTagAdapter.setData does not notify
                                       // the RecyclerView itself.
                                       mAdapter.notifyDataSetChanged();
                                   }
                               }

                               @Override
                               public void onApiError(InstaApiError error) {
                                   hideLoading();
                                   // On a failed fetch the list stays empty and nothing is cached,
                                   // so the next visit tries the network again.
                                   showToast(new InstaToast().setInfoText(R.string.get_tag_fail).setErrorCode(error.errorCode));
                               }

                               @Override
                               public void onPlainError(Throwable throwable) {
                                   hideLoading();
                                   showToast(new InstaToast().setInfoText(R.string.get_tag_fail).setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR));
                               }
                           }
                );
    }
}
