/*
 * Drives a YouTube live session for the camera: startLive builds an OAuth credential for the
 * stored account, then either reuses the saved RTMP ingestion URL or creates a new stream and
 * binds it to the saved broadcast. A chain of worker threads then polls the stream until it is
 * active, and then polls the broadcast lifecycle, moving it to testing and then live, with each
 * step starting the next on a fresh thread. Every step reports progress by setting the inherited
 * status fields and posting a message to YoutubeHandler, which calls the listener's
 * onStatusChanged on the handler's looper. setLiveListener must run before startLive, because
 * updateListener uses the handler it creates. stopLive sets isFinish, which makes every guarded
 * step return early and silences the handler.
 */
package com.melsatra.insta360one2.live.platform;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.settings.CaptureResolution;
import com.melsatra.insta360one2.camera.ui.CaptureActivity;
import com.melsatra.insta360one2.camera.utils.CaptureSettingUtils;
import com.melsatra.insta360one2.live.LiveListener;
import com.melsatra.insta360one2.live.LiveManager;
import com.melsatra.insta360one2.live.liveinfo.YtLiveInfo;
import com.facebook.FacebookSdk;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamListResponse;
import com.google.api.services.youtube.model.LiveStreamSnippet;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import permissions.dispatcher.NeedsPermission;

public class YoutubePlatform extends LivePlatform<YtLiveInfo> {

    public String TAG = "youtube live";
    /**
     * OAuth scopes passed to GoogleAccountCredential in startLive; every YouTube client built
     * later uses that credential.
     */
    private static final String[] SCOPES = {"profile", "https://www.googleapis.com/auth/youtube"};
    private GoogleAccountCredential credential;
    /**
     * Holds only the most recently started polling or transition worker; each step overwrites it,
     * and nothing in this class joins or interrupts it.
     */
    private Thread mThread;
    /**
     * Rebuilt on each worker thread from the credential; pause and resume use whichever instance
     * was built last, so they need createStream or a polling step to have run first.
     */
    private YouTube youtube;
    // The YouTube clients reach the API at the root URL of the setting "youtube.api.root" when it is set.
    private static final HttpTransport TRANSPORT = AndroidHttp.newCompatibleTransport();
    private static final JsonFactory JSON_FACTORY = new GsonFactory();
    private YoutubeHandler handler;
    private static final int YOUTUBE_UPDATE = 0x1;
    private String rtmpUrl;
    /**
     * Copied from mLiveInfo in createBroadcast and kept here, so resetting mLiveInfo in stopLive
     * does not change the id that the final complete transition sends.
     */
    private String broadcastId = "";
    private String streamId = "";
    /**
     * isProgressing is true only while a pause or resume control request is in flight. isFinish is
     * private, is set only by stopLive and is never cleared here, so once stopped, every guarded
     * step of this instance returns early.
     */
    private boolean isProgressing = false;
    private boolean isFinish = false;

    public YoutubePlatform(Context context, CaptureActivity.CaptureMode captureMode) {
        // Loads the saved live info for this capture mode; startLive reloads it, so info stored
        // after construction is what a start uses.
        super(context, (YtLiveInfo) LiveManager.getLiveInfo(captureMode, LiveManager.PLATFORM_YOUTUBE), captureMode);
    }

    @Override
    void showLiveParamsDialog(long start) {
    }

    @Override
    public String getPlayUrl() {
        if (mLiveInfo != null) {
            // The watch link depends only on the saved broadcast id, not on the stream created by
            // this class.
            return "https://www.youtube.com/watch?v=" + mLiveInfo.broadcastId;
        }
        return null;
    }

    @Override
    public void setLiveListener(LiveListener liveListener) {
        super.setLiveListener(liveListener);
        // The handler binds to the looper of the calling thread, so listener callbacks run there;
        // updateListener dereferences it, so this must be called before startLive.
        handler = new YoutubeHandler(liveListener);
    }

    @Override
    public LiveAvailableStatus checkAvailable() {
        if (mLiveInfo == null || mLiveInfo.broadcastId.equals("")) {
            return LiveAvailableStatus.ERROR;
        }
        long currentTime = System.currentTimeMillis();
        // An endTime of 0 means no scheduled end, so only the start time is checked. For example,
        // with startTime one hour ahead the user gets a warning toast and IN_AVAILABLE; with an
        // endTime already passed, the saved info is reset and stored, and ERROR is returned.
        if(mLiveInfo.endTime == 0){
            if(mLiveInfo.startTime > currentTime){
                // mContext must be a FrameworksActivity here, or the cast throws.
                InstaToast toast = new InstaToast().setInfoText(R.string.youtube_live_not_start_yet).setType(InstaToast.Type.Warn);
                ((FrameworksActivity)mContext).showToast(toast);
                return LiveAvailableStatus.IN_AVAILABLE;
            }
        } else {
            if(mLiveInfo.startTime > currentTime){
                InstaToast toast = new InstaToast().setInfoText(R.string.youtube_live_not_start_yet).setType(InstaToast.Type.Warn);
                ((FrameworksActivity)mContext).showToast(toast);
                return LiveAvailableStatus.IN_AVAILABLE;

            } else if (mLiveInfo.endTime <= currentTime) {
                // Persists the cleared info so the expired broadcast is not offered again.
                mLiveInfo.reset();
                LiveManager.setLiveInfo(mCaptureMode, LiveManager.PLATFORM_YOUTUBE, mLiveInfo);
                return LiveAvailableStatus.ERROR;
            }
        }
        return LiveAvailableStatus.AVAILABLE;
    }

    @Override
    @NeedsPermission(Manifest.permission.READ_CONTACTS)
    public void startLive() {
        // Re-reads the stored info so that an account or broadcast chosen after construction is
        // used.
        mLiveInfo = (YtLiveInfo) LiveManager.getLiveInfo(mCaptureMode, LiveManager.PLATFORM_YOUTUBE);
        mStatus = LivePlatformStatus.STATE_PREPARING;
        mMsg = FrameworksStringUtils.getInstance().getString(R.string.start_create_live_room);
        // Reports PREPARING before any network work starts.
        updateListener();
        // The credential uses the application context held by the Facebook SDK and the account
        // saved with the live info; every client built later in the chain reads it.
        credential = GoogleAccountCredential.usingOAuth2(
                FacebookSdk.getApplicationContext(), Arrays.asList(SCOPES));
        // set exponential backoff policy
        credential.setBackOff(new ExponentialBackOff());
        credential.setSelectedAccount(new Account(mLiveInfo.accountName, mLiveInfo.accountType));
        createBroadcast();
    }

    @Override
    public void stopLive(boolean success, long end) {
        mMsg = "";
        isFinish = true;
        isProgressing = false;
        // Stops the handler from forwarding further updates, so worker threads that are still
        // running cannot report after the stop.
        handler.setFinish(true);
        if (success) {
            // Only a successful stop moves the broadcast to complete and clears the saved info;
            // otherwise the saved info, including any RTMP URL, stays stored.
            transitionLiveEnd();
            mLiveInfo.reset();
            LiveManager.setLiveInfo(mCaptureMode, LiveManager.PLATFORM_YOUTUBE, mLiveInfo);
        }
    }

    @Override
    public void pause() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    isProgressing = true;
                    // Shows the slate on the broadcast through a control request; if stopLive ran
                    // in the meantime, the result is dropped without touching the status.
                    youtube.liveBroadcasts().control(broadcastId, "snippet,contentDetails").setDisplaySlate(true).execute();
                    if (isFinish) {
                        return;
                    }
                    isProgressing = false;
                    mStatus = LivePlatformStatus.STATUS_PAUSE;
                    mLiveError = PAUSE_SUCCESS;
                    updateListener();
                } catch (IOException e) {
                    if (!isFinish) {
                        isProgressing = false;
                        mLiveError = PAUSE_ERROR;
                        updateListener();
                    }
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void resume() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    isProgressing = true;
                    // Same flow as pause with the slate turned off, returning the status to living
                    // on success.
                    youtube.liveBroadcasts().control(broadcastId, "snippet,contentDetails").setDisplaySlate(false).execute();
                    if (isFinish) {
                        return;
                    }
                    isProgressing = false;
                    mStatus = LivePlatformStatus.STATE_LIVING;
                    mLiveError = RESUME_SUCCESS;
                    updateListener();
                } catch (IOException e) {
                    if (!isFinish) {
                        isProgressing = false;
                        mLiveError = RESUME_ERROR;
                        updateListener();
                    }
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void createBroadcast() {
        broadcastId = mLiveInfo.broadcastId;
        // With an RTMP URL saved by an earlier bind, stream creation and binding are skipped and
        // status polling starts at once; otherwise a new stream is created and bound to the saved
        // broadcast.
        if (mLiveInfo.rtmpUrl.equals("")) {
            createStream(broadcastId);
        } else {
            rtmpUrl = mLiveInfo.rtmpUrl;
            streamId = mLiveInfo.streamId;
            mUrl = rtmpUrl;
            mStatus = LivePlatformStatus.STATE_PUSHING;
            updateListener();
            getStreamStatus();
        }

    }

    @NeedsPermission(Manifest.permission.GET_ACCOUNTS)
    private void createStream(final String broadcastId) {
        if (isFinish) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread because the insert here and the bind that follows are
                // blocking network calls; bindBroadcastAndStream runs on this same thread.
                youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential).setRootUrl(System.getProperty("youtube.api.root", YouTube.DEFAULT_ROOT_URL)).setApplicationName(mContext.getPackageName()).build();
                //create stream
                mMsg = FrameworksStringUtils.getInstance().getString(R.string.live_create_stream);
                updateListener();
                LiveStreamSnippet liveStreamSnippet = new LiveStreamSnippet();
                liveStreamSnippet.setTitle("Insta360Stream");
                CdnSettings cdnSettings = new CdnSettings();
                cdnSettings.setFrameRate("30fps");
                // The ingest resolution follows the current capture resolution through
                // getCustomizedName, so for example CAPTURE_960P requests 720p.
                cdnSettings.setResolution(getCustomizedName(CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), 1)));
                cdnSettings.setIngestionType("rtmp");

                LiveStream liveStream = new LiveStream();
                liveStream.setKind("youtube#liveStream");
                liveStream.setSnippet(liveStreamSnippet);
                liveStream.setCdn(cdnSettings);

                try {
                    LiveStream returnedStream = youtube.liveStreams().insert("snippet,cdn", liveStream).execute();
                    // The push URL is the ingestion address joined to the stream name by a slash;
                    // it stays in fields until the bind succeeds, and only then is it saved to
                    // mLiveInfo.
                    rtmpUrl = returnedStream.getCdn().getIngestionInfo().getIngestionAddress() + "/" + returnedStream.getCdn().getIngestionInfo().getStreamName();
                    streamId = returnedStream.getId();
                    bindBroadcastAndStream(broadcastId, returnedStream.getId());
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed insert is reported once and not retried.
                    mLiveError = CREATE_STREAM_FAIL;
                    updateListener();
                }
            }
        }).start();

    }

    /**
     * Binds the new stream to the broadcast. Only after the bind succeeds are the URL and stream
     * id saved, so that a later start can skip creation. A failed bind reports BIND_STREAM_FAIL
     * and saves nothing.
     */
    @NeedsPermission(Manifest.permission.GET_ACCOUNTS)
    private void bindBroadcastAndStream(String broadcastId, String streamId) {
        if (isFinish) {
            return;
        }
        try {
            youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential).setRootUrl(System.getProperty("youtube.api.root", YouTube.DEFAULT_ROOT_URL)).setApplicationName(mContext.getPackageName()).build();
            YouTube.LiveBroadcasts.Bind liveBroadcastBind = youtube.liveBroadcasts().bind(broadcastId, "id,contentDetails");
            liveBroadcastBind.setStreamId(streamId);
            liveBroadcastBind.execute();

            mLiveInfo.rtmpUrl = rtmpUrl;
            mLiveInfo.streamId = streamId;
            LiveManager.setLiveInfo(mCaptureMode, LiveManager.PLATFORM_YOUTUBE, mLiveInfo);
            mUrl = rtmpUrl;
            mStatus = LivePlatformStatus.STATE_PUSHING;
            updateListener();
            getStreamStatus();
        } catch (IOException e) {
            e.printStackTrace();
            mLiveError = BIND_STREAM_FAIL;
            updateListener();
        }
    }

    private void getStreamStatus() {
        if (isFinish) {
            return;
        }
        mMsg = FrameworksStringUtils.getInstance().getString(R.string.live_start_test);
        updateListener();
        // Each round polls the stream status on a new thread. Any result other than active, or any
        // IOException, starts the next round at once with no delay, until the stream goes active
        // or isFinish is set.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                YouTube.LiveStreams.List liveStreamRequest = null;
                try {
                    youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential).setRootUrl(System.getProperty("youtube.api.root", YouTube.DEFAULT_ROOT_URL)).setApplicationName(mContext.getPackageName()).build();
                    liveStreamRequest = youtube.liveStreams().list("status");
                    liveStreamRequest.setId(streamId);
                    LiveStreamListResponse liveStreamResponse = liveStreamRequest.execute();

                    // No item means the saved stream id matches no stream, so a new one is created
                    // and bound, which restarts polling.
                    if (liveStreamResponse.getItems().size() == 0) {
                        createStream(broadcastId);
                    } else {
                        LiveStream stream = liveStreamResponse.getItems().get(0);
                        String streamStatus = stream.getStatus().getStreamStatus();
                        if (streamStatus.equals("active")) {
                            getBroadCastStatus();
                        } else {
                            getStreamStatus();
                        }
                    }
                } catch (IOException e) {
                    getStreamStatus();
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    private void getBroadCastStatus() {
        if (isFinish) {
            return;
        }
        mMsg = FrameworksStringUtils.getInstance().getString(R.string.live_test_starting);
        updateListener();
        // Each round reads the broadcast lifecycle on a new thread, and the result decides the
        // next step.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential).setRootUrl(System.getProperty("youtube.api.root", YouTube.DEFAULT_ROOT_URL)).setApplicationName(mContext.getPackageName()).build();
                    YouTube.LiveBroadcasts.List liveBroadcastRequest = youtube.liveBroadcasts().list("status");
                    liveBroadcastRequest.setId(broadcastId);

                    LiveBroadcastListResponse returnedListResponse = liveBroadcastRequest.execute();
                    List<LiveBroadcast> returnedList = returnedListResponse.getItems();

                    // Maps the lifecycle string to a code. Any status not listed keeps -1 and
                    // falls to the default branch, which reports a failure and leaves mMsg as it
                    // was.
                    int status = -1;
                    // Reads the first item only. An empty result means the broadcast looked up
                    // by broadcastId no longer exists, which is reported as a failure.
                    if (returnedList == null || returnedList.isEmpty()) {
                        mLiveError = BIND_STREAM_FAIL;
                        updateListener();
                        return;
                    }
                    String liveBroadcastStatus = returnedList.get(0).getStatus().getLifeCycleStatus();
                    switch (liveBroadcastStatus) {
                        case "testStarting":
                            status = 1;
                            break;
                        case "ready":
                            status = 2;
                            break;
                        case "testing":
                            status = 3;
                            break;
                        case "liveStarting":
                            status = 4;
                            break;
                        case "live":
                            status = 0;
                            break;
                    }
                    // testStarting and liveStarting poll again, ready moves to testing, testing
                    // moves to live, and live reports success. A typical trace from ready:
                    // transition to testing, a poll sees testStarting, then testing, transition to
                    // live, then liveStarting, then live, which clears mMsg and sets STATE_LIVING.
                    switch (status) {
                        case 0:
                            mMsg = "";
                            mStatus = LivePlatformStatus.STATE_LIVING;
                            mLiveError = LIVE_SUCCESS_FOR_YOUTUBE;
                            updateListener();
                            break;
                        case 1:
                            getBroadCastStatus();
                            break;
                        case 2:
                            transitionLiveTest();
                            break;
                        case 3:
                            transitionLiveBegin();
                            break;
                        case 4:
                            getBroadCastStatus();
                            break;
                        default:
                            mLiveError = BIND_STREAM_FAIL;
                            updateListener();
                            break;
                    }
                } catch (IOException e) {
                    // A failed list request retries immediately on a new thread.
                    getBroadCastStatus();
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    private void transitionLiveTest() {
        if (isFinish) {
            return;
        }
        // Requests the testing transition and then goes back to polling whether the request
        // succeeded or failed, so the next lifecycle read decides what happens.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential).setRootUrl(System.getProperty("youtube.api.root", YouTube.DEFAULT_ROOT_URL)).setApplicationName(mContext.getPackageName()).build();
                    youtube.liveBroadcasts().transition("testing", broadcastId, "status").execute();
                    getBroadCastStatus();
                } catch (IOException e) {
                    e.printStackTrace();
                    getBroadCastStatus();
                }

            }
        });
        mThread.start();
    }

    private void transitionLiveBegin() {
        if (isFinish) {
            return;
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential).setRootUrl(System.getProperty("youtube.api.root", YouTube.DEFAULT_ROOT_URL)).setApplicationName(mContext.getPackageName()).build();
                    youtube.liveBroadcasts().transition("live", broadcastId, "status").execute();
                    getBroadCastStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                    getBroadCastStatus();
                }
            }
        });
        mThread.start();
    }

    /**
     * Not guarded by isFinish, because stopLive calls it after setting the flag; failures are only
     * printed and nothing is reported.
     */
    private void transitionLiveEnd() {
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential).setRootUrl(System.getProperty("youtube.api.root", YouTube.DEFAULT_ROOT_URL)).setApplicationName(mContext.getPackageName()).build();
                    youtube.liveBroadcasts().transition("complete", broadcastId, "status").execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    private void updateListener() {
        // Posting to the handler instead of calling the listener directly moves callbacks made on
        // worker threads onto the handler's thread; the message carries only the update code.
        Message msg = new Message();
        msg.what = YOUTUBE_UPDATE;
        handler.sendMessage(msg);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // Restarts from createBroadcast with the credential built in startLive, so startLive must
        // have run first.
        if (requestCode == 250 && resultCode == Activity.RESULT_OK) {
            createBroadcast();
        }
    }

    @Override
    public boolean isProgressing() {
        return isProgressing;
    }

    /**
     * CAPTURE_960P gives 720p, CAPTURE_1088P and CAPTURE_1280P give 1080p, and any other value,
     * null included, gives 1440p.
     */
    public String getCustomizedName(CaptureResolution resolution) {
        if (resolution == CaptureResolution.CAPTURE_960P) {
            return "720p";
        } else if (resolution == CaptureResolution.CAPTURE_1088P) {
            return "1080p";
        } else if (resolution == CaptureResolution.CAPTURE_1280P) {
            return "1080p";
        } else {
            return "1440p";
        }
    }

    @Override
    public String getName() {
        return "Youtube";
    }


    /**
     * Forwards update messages to the listener it was created with, unless setFinish(true) has
     * been called. Its isFinish is separate from the outer flag, and in this class only stopLive
     * sets it.
     */
    private class YoutubeHandler extends Handler {

        private LiveListener liveListener;
        private boolean isFinish;

        YoutubeHandler(LiveListener listener) {
            liveListener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinish()) {
                return;
            }
            if (msg.what == YOUTUBE_UPDATE) {
                liveListener.onStatusChanged();
            }
        }

        public boolean isFinish() {
            return isFinish;
        }

        public void setFinish(boolean finish) {
            isFinish = finish;
        }
    }
}
