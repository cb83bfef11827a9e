/*
 * Lets the user bind a Google account and choose one YouTube live broadcast for the current
 * capture mode. The choice lives in mLiveInfo, and each change is saved to LiveManager under
 * PLATFORM. login starts the account picker, and onActivityResult stores the picked account.
 * getBroadcast loads a saved broadcast on a worker thread and posts it to the adapter on the UI
 * thread, while onBroadcast accepts a LiveBroadcast delivered through EventBus. After each change
 * updateUI derives what is visible from mLiveInfo and the adapter's list, and confirm saves the
 * choice and closes the host activity.
 */
package com.melsatra.insta360one2.live.ui;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.One2CameraDetector;
import com.melsatra.insta360one2.live.LiveManager;
import com.melsatra.insta360one2.live.liveinfo.YtLiveInfo;
import com.melsatra.insta360one2.statistic.camera.CaptureUmengAnalytics;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;

import java.util.Arrays;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;

import permissions.dispatcher.NeedsPermission;

/**
 * mLiveInfo and mCaptureMode are used here but declared in LiveChoiceFragment; the type argument
 * makes mLiveInfo a YtLiveInfo.
 */
public class LiveYTFragment extends LiveChoiceFragment<YtLiveInfo> {

    private static final Logger sLogger = Logger.getLogger(LiveYTFragment.class);

    /**
     * Key for this platform in every LiveManager call and in the authorization analytics event.
     */
    private static final int PLATFORM = 1;

    /**
     * Transport and JSON factory used to build YouTube clients. The clients reach the API at the
     * root URL of the setting "youtube.api.root" when it is set.
     */
    static final HttpTransport TRANSPORT = AndroidHttp.newCompatibleTransport();
    static final JsonFactory JSON_FACTORY = new GsonFactory();

    /**
     * OAuth2 scopes shared by the account-picker credential in login and by the per-request
     * credentials in getBroadcast and deleteBroadcast.
     */
    static final String[] SCOPES = {
            "profile",
            "https://www.googleapis.com/auth/youtube"
    };

    /**
     * Request code that onActivityResult matches to recognise the account picker's result.
     */
    private static final int REQUEST_ACCOUNT_PICKER = 2;

    /**
     * The size of its list drives updateUI and decides whether creating a broadcast first asks for
     * confirmation.
     */
    BroadcastAdapter adapter;
    // view
    RecyclerView recyclerView;
    FrameLayout llBroadcastContent;
    LinearLayout broadcastLayout;
    TextView tvYtAccount;
    ImageButton btnEdit;
    ImageButton btnShare;
    ImageButton btnDelete;
    LinearLayout loadingLayout;
    LinearLayout emptyLayout;
    /**
     * Set in onDestroyByFrameworks; worker threads check it after their blocking network call so
     * they stop before touching the UI.
     */
    boolean isDestory;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_yt_live, container, false);

        ((TextView) view.findViewById(R.id.btn_create_broadcast)).setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_create_broadcast));
        ((TextView) view.findViewById(R.id.fragment_yt_live_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_account_bind));
        ((TextView) view.findViewById(R.id.fragment_yt_live_tv2)).setText(FrameworksStringUtils.getInstance().getString(R.string.current_event));
        ((TextView) view.findViewById(R.id.fragment_yt_live_tv3)).setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_no_broadcast_yet));
        ((TextView) view.findViewById(R.id.tv_yt_account)).setText(FrameworksStringUtils.getInstance().getString(R.string.fb_unbind));

        // Order matters: initData needs recyclerView from initView, and updateUI needs both the
        // views and the adapter.
        initView(view);
        initData();
        updateUI();
        return view;
    }

    private void initData() {
        // The cast assumes LiveManager holds a YtLiveInfo under PLATFORM; a null result is handled
        // later by updateUI.
        mLiveInfo = (YtLiveInfo) LiveManager.getLiveInfo(mCaptureMode, PLATFORM);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new BroadcastAdapter(getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);
    }

    private void initView(View view) {
        broadcastLayout = (LinearLayout) view.findViewById(R.id.fl_yt_live_broadcasts_group);
        tvYtAccount = (TextView) view.findViewById(R.id.tv_yt_account);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        btnEdit = (ImageButton) view.findViewById(R.id.btn_edit);
        llBroadcastContent = (FrameLayout) view.findViewById(R.id.fl_yt_live_content);
        btnShare = (ImageButton) view.findViewById(R.id.btn_share);
        loadingLayout = (LinearLayout) view.findViewById(R.id.live_youtube_loading);
        emptyLayout = (LinearLayout) view.findViewById(R.id.broadcast_empty);
        btnDelete = (ImageButton) view.findViewById(R.id.btn_delete);

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveInfoDialog dialog = new LiveInfoDialog();
                dialog.setUrl("https://www.youtube.com/watch?v=" + mLiveInfo.broadcastId);
                dialog.show(getFragmentManager(), "share");
            }
        });


        view.findViewById(R.id.btn_create_broadcast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When one broadcast is already listed, a confirmation naming its snippet title
                // appears before BroadcastActivity opens; otherwise it opens at once. An empty
                // "id" extra goes with creating, while edit passes the current broadcast's id.
                if (adapter.getData().size() == 1) {
                    new ConfirmDialog().setTitle(FrameworksStringUtils.getInstance()
                            .getString(R.string.youtube_create_broadcast_ask)).setDescription(FrameworksStringUtils.getInstance()
                            .getString(R.string.youtube_create_broadcast_content, adapter.getData().get(0).getSnippet().getTitle()))
                            .setIcon(R.drawable.dialog_ic_problem).setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                        public void onBtnPrimaryClicked() {
                            Intent intent = new Intent(getActivity(), BroadcastActivity.class);
                            intent.putExtra("capture_mode", mCaptureMode);
                            intent.putExtra("id", "");
                            startActivity(intent);
                        }

                        public void onBtnSecondaryClicked() {
                        }
                    }).show(getFragmentManager(), "CreateYoutube");
                } else {
                    Intent intent = new Intent(getActivity(), BroadcastActivity.class);
                    intent.putExtra("id", "");
                    intent.putExtra("capture_mode", mCaptureMode);
                    startActivity(intent);
                }
            }
        });

        view.findViewById(R.id.rl_yt_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // login runs only when checkGooglePlayServicesAvailable returns true.
                if (checkGooglePlayServicesAvailable()) {
                    login();
                }
            }
        });

        btnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), BroadcastActivity.class);
                        // Edits whichever broadcast the adapter reports as current.
                        intent.putExtra("id", adapter.curBroadcast().getId());
                        intent.putExtra("capture_mode", mCaptureMode);
                        startActivity(intent);
                    }
                }
        );

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ConfirmDialog().setTitle(FrameworksStringUtils.getInstance().getString(R.string.youtube_delete_broadcast))
                        .setDescription(FrameworksStringUtils.getInstance().getString(R.string.youtube_delete_broadcast_content)).setIcon(R.drawable.dialog_ic_problem)
                        .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                            public void onBtnPrimaryClicked() {
                                // The remote delete runs on a background thread and is not
                                // awaited; the local info is reset, saved and the list emptied
                                // straight away.
                                deleteBroadcast(mLiveInfo.broadcastId);
                                // clear data
                                mLiveInfo.reset();
                                LiveManager.setLiveInfo(mCaptureMode, PLATFORM, mLiveInfo);
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                                updateUI();
                            }

                            public void onBtnSecondaryClicked() {
                            }
                        }).show(getFragmentManager(), "DeleteYoutube");

            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fetches only when a broadcast id was saved; updateUI then shows the loading layout,
        // because the list is still empty and the id is non-empty.
        if (mLiveInfo != null && !TextUtils.isEmpty(mLiveInfo.broadcastId)) {
            getBroadcast(mLiveInfo.broadcastId);
            updateUI();
        }
    }

    @Override
    public void confirm() {
        // Checks the bound account before the broadcast id, so an unbound user always gets the
        // unbind toast first.
        if (mLiveInfo == null || mLiveInfo.accountName.equals("")) {
            ((FrameworksActivity) getActivity()).showToast(new InstaToast().setInfoText(R.string.fb_unbind));
        } else if (TextUtils.isEmpty(mLiveInfo.broadcastId)) {
            ((FrameworksActivity) getActivity()).showToast(new InstaToast().setInfoText(R.string.youtube_no_broadcast_yet));
        } else {
            // Saves both the platform choice and the info for this capture mode before closing the
            // host activity.
            LiveManager.setPlatform(mCaptureMode, PLATFORM);
            LiveManager.setLiveInfo(mCaptureMode, PLATFORM, mLiveInfo);
            getActivity().finish();
        }
    }

    /**
     * Replaces the list with just the delivered broadcast, then copies it into mLiveInfo and saves
     * it, so the next getBroadcast uses the new id.
     */
    @Subscribe
    public void onBroadcast(LiveBroadcast event) {
        adapter.getData().clear();
        adapter.getData().add(0, event);
        adapter.notifyDataSetChanged();
        updateUI();
        mLiveInfo.setBroadcast(event);
        LiveManager.setLiveInfo(mCaptureMode, PLATFORM, mLiveInfo);
    }

    /**
     * Returns false only for user-recoverable status codes. For example, a success code is not
     * recoverable, so the method returns true; a non-recoverable failure code also returns true.
     */
    private boolean checkGooglePlayServicesAvailable() {
        final int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
            ((FrameworksActivity) getActivity()).showToast(new InstaToast().setInfoText(R.string.no_google_play));
            return false;
        }
        return true;
    }

    @NeedsPermission(Manifest.permission.GET_ACCOUNTS)
    private void login() {
        CaptureUmengAnalytics.CameraPage_ClickLinkToYoutube();

        // Initialize credentials and service object.
        GoogleAccountCredential credential = GoogleAccountCredential
                .usingOAuth2(FacebookSdk.getApplicationContext(), Arrays.asList(SCOPES));
        // set exponential backoff policy
        credential.setBackOff(new ExponentialBackOff());
        // show account choose window of google account
        startActivityForResult(
                credential.newChooseAccountIntent(),
                REQUEST_ACCOUNT_PICKER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, a null intent or missing extras leave the current info untouched.
        if (requestCode == REQUEST_ACCOUNT_PICKER && data != null
                && data.getExtras() != null && resultCode == Activity.RESULT_OK) {
            String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
            String accountType = data.getExtras().getString(AccountManager.KEY_ACCOUNT_TYPE);
            if (accountName != null) {
                // A new YtLiveInfo replaces the previous one and the list is cleared, so the old
                // account's broadcast is no longer shown.
                mLiveInfo = new YtLiveInfo(accountName, accountType);
                LiveManager.setLiveInfo(mCaptureMode, PLATFORM, mLiveInfo);
                adapter.clear();
                adapter.notifyDataSetChanged();
                updateUI();
                CaptureUmengAnalytics.CameraPage_LinkToYoutubeSuccess();
            }
            // This authorization event fires on any OK result with extras, even when no account
            // name came back.
            CaptureUmengAnalytics.CameraPage_LiveAuthorizeSuccess(PLATFORM);
        }
        // The superclass sees every result, including ones not handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void getBroadcast(final String id) {
        // With the camera on the ADAPTER method and connected through its Wi-Fi AP, no request is
        // made; only a warning toast appears.
        if (One2Camera.getInstance().getConnectMethod() == One2Camera.ConnectMethod.ADAPTER
                && One2CameraDetector.isConnectCameraWithWifiAP()) {
            ((FrameworksActivity) getActivity()).showToast(new InstaToast().setInfoText(R.string.ap_network_error_toast_when_create_live)
                    .setType(InstaToast.Type.Warn));
            return;
        }

        // The API call's execute() blocks on the network, so all of the work runs on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh credential and YouTube client are built for each call, signed in as the
                // account saved in mLiveInfo.
                GoogleAccountCredential credential = GoogleAccountCredential
                        .usingOAuth2(FacebookSdk.getApplicationContext(), Arrays.asList(SCOPES));
                // set exponential backoff policy
                credential.setBackOff(new ExponentialBackOff());
                credential.setSelectedAccount(new Account(mLiveInfo.accountName, mLiveInfo.accountType));
                YouTube youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential).setRootUrl(System.getProperty("youtube.api.root", YouTube.DEFAULT_ROOT_URL))
                        .setApplicationName(FrameworksApplication.getInstance().getPackageName())
                        .build();
                try {
                    // The "id,snippet" parts are requested because the create-broadcast dialog
                    // reads the snippet title.
                    YouTube.LiveBroadcasts.List livesBroadcastsRequest = youtube.liveBroadcasts().list("id,snippet");
                    livesBroadcastsRequest.setId(id);

                    final LiveBroadcastListResponse ie = livesBroadcastsRequest.execute();
                    // Checked after the blocking call, since the fragment may have been destroyed
                    // while waiting; the UI runnable also requires a non-null adapter.
                    if (isDestory) {
                        return;
                    }
                    getActivity().runOnUiThread(() -> {
                        if (adapter != null) {
                            // Appends the returned items rather than replacing the list.
                            adapter.addMoreData(ie.getItems());
                            adapter.notifyDataSetChanged();
                            updateUI();
                        }
                    });
                } catch (GoogleJsonResponseException e) {
                    if (isDestory) {
                        return;
                    }
                    getActivity().runOnUiThread(() -> {
                        if (adapter != null) {
                            // A JSON error with a detail message shows load_error; one without
                            // details shows network_error.
                            if (e.getDetails() != null && e.getDetails().getMessage() != null) {
                                ((FrameworksActivity) getActivity()).showToast(new InstaToast().setInfoText(R.string.load_error).setType(InstaToast.Type.Error));
                            } else {
                                ((FrameworksActivity) getActivity()).showToast(new InstaToast().setInfoText(R.string.network_error).setType(InstaToast.Type.Error));
                            }
                        }
                    });
                    e.printStackTrace();
                } catch (Exception e) {
                    if (isDestory) {
                        return;
                    }
                    getActivity().runOnUiThread(() -> ((FrameworksActivity) getActivity()).showToast(new InstaToast().setInfoText(R.string.network_error).setType(InstaToast.Type.Error)));
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Delete is fire-and-forget: it builds the same kind of client as getBroadcast, and any
     * exception is only printed.
     */
    public void deleteBroadcast(final String id) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                GoogleAccountCredential credential = GoogleAccountCredential
                        .usingOAuth2(FacebookSdk.getApplicationContext(), Arrays.asList(SCOPES));
                // set exponential backoff policy
                credential.setBackOff(new ExponentialBackOff());
                credential.setSelectedAccount(new Account(mLiveInfo.accountName, mLiveInfo.accountType));
                YouTube youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential).setRootUrl(System.getProperty("youtube.api.root", YouTube.DEFAULT_ROOT_URL))
                        .setApplicationName(FrameworksApplication.getInstance().getPackageName())
                        .build();
                YouTube.LiveBroadcasts.Delete liveBroadcasts = null;
                try {
                    liveBroadcasts = youtube.liveBroadcasts().delete(id);
                    liveBroadcasts.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * Returns a one-entry map; for "youtube" it gives {platform=youtube}.
     */
    private HashMap<String, String> createPlatformMap(String platform) {
        HashMap<String, String> map = new HashMap<>();
        map.put("platform", platform);
        return map;
    }

    /**
     * With no info or a null account name, the broadcast area is hidden. With an empty list and no
     * id, the create group shows and loading hides; with an empty list and a saved id, loading
     * shows instead. A non-empty list shows the broadcast with its edit, share and delete buttons.
     */
    public void updateUI() {
        if (mLiveInfo == null || mLiveInfo.accountName == null) {
            tvYtAccount.setText(FrameworksStringUtils.getInstance().getString(R.string.fb_unbind));
            llBroadcastContent.setVisibility(View.GONE);
        } else {
            llBroadcastContent.setVisibility(View.VISIBLE);
            if (adapter.getData().size() == 0) {
                if (TextUtils.isEmpty(mLiveInfo.broadcastId)) {
                    broadcastLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    broadcastLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                emptyLayout.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.GONE);
                btnEdit.setVisibility(View.GONE);
                btnShare.setVisibility(View.GONE);
            } else {
                broadcastLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                btnDelete.setVisibility(View.VISIBLE);
                btnEdit.setVisibility(View.VISIBLE);
                btnShare.setVisibility(View.VISIBLE);
            }

            // The account label is overwritten only by a non-empty name; an empty name leaves the
            // text that is already there.
            if (!TextUtils.isEmpty(mLiveInfo.accountName)) {
                tvYtAccount.setText(mLiveInfo.accountName);
            }
        }

    }

    @Override
    public void onDestroyByFrameworks() {


        // Set before the superclass teardown so that running worker threads see it and skip their
        // UI updates.
        isDestory = true;
        super.onDestroyByFrameworks();
    }
}
