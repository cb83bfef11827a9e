/*
 * Lets the user create a new YouTube live broadcast or edit an existing one, with a title, a
 * description and optional scheduled start and end times. onCreateByFrameworks reads the capture
 * mode and an optional broadcast id from the launching intent. A non-empty id starts a background
 * list call whose result fills the form through setBroadcastMsg, while an empty id leaves a blank
 * form. The time rows open LiveTimeActivity, and the picked milliseconds come back through
 * onActivityResult. confirm checks the inputs and routes to createBroadcast or updateBroadcast,
 * which call the YouTube Data API on a new thread, then post the returned broadcast on the default
 * EventBus from the UI thread and finish, with the isDestory flag stopping UI work after teardown.
 */
package com.melsatra.insta360one2.live.ui;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.CircularProgress;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.WebviewActivity;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.One2CameraDetector;
import com.melsatra.insta360one2.camera.ui.CaptureActivity;
import com.melsatra.insta360one2.live.LiveManager;
import com.melsatra.insta360one2.live.liveinfo.YtLiveInfo;
import com.melsatra.insta360one2.statistic.camera.CaptureAnalyticsEvent;
import com.melsatra.insta360one2.utils.One2SystemUtils;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 1. 用于编辑youtube直播间
 * 2. {@linkplain #CAPTURE_MODE} 用于区分使用者
 */
public class BroadcastActivity extends FrameworksActivity implements YoutubeAuthDialog.YoutubeAuthListener {

    /**
     * Intent extra key for the CaptureActivity.CaptureMode that picks the saved YouTube account
     * from LiveManager and, in LIVE mode, makes new broadcasts request a 360 projection.
     */
    public static final String CAPTURE_MODE = "capture_mode";
    /**
     * Request codes for LiveTimeActivity; onActivityResult uses them to tell a start pick from an
     * end pick, so they must differ from each other and from the 250 and 251 authorization
     * requests.
     */
    private static final int START_TIME_CHANGE = 0x0004, END_TIME_CHANGE = 0x0005;
    /**
     * OAuth scopes handed to GoogleAccountCredential; the YouTube scope is the one the insert,
     * update and list calls run under.
     */
    private static final String[] SCOPES = {"profile", "https://www.googleapis.com/auth/youtube"};
    /**
     * Shared by every YouTube client, which is built anew inside each worker thread. The clients
     * reach the API at the root URL of the setting "youtube.api.root" when it is set.
     */
    static final HttpTransport TRANSPORT = AndroidHttp.newCompatibleTransport();
    /**
     * Gson-backed JSON parser that every client pairs with TRANSPORT.
     */
    static final JsonFactory JSON_FACTORY = new GsonFactory();
    /**
     * Built in onCreateByFrameworks. When saved YtLiveInfo exists its account is selected, so
     * worker-thread requests run as that account, and createBroadcast reads its name for the
     * channel dialog.
     */
    GoogleAccountCredential credential;
    EditText edTitle, edDescription;
    TextView tvStartTime, tvEndTime;
    /**
     * Scheduled times in epoch milliseconds, where 0 means unset: an unset start is replaced by
     * the current time when the request is built, and an unset end is left off the snippet.
     * confirm, the picker results and setBroadcastMsg all follow this rule.
     */
    long startTime = 0, endTime = 0;
    /**
     * Empty string means create mode, otherwise it holds the broadcast being edited; confirm calls
     * equals on it, so onCreateByFrameworks turns null into "".
     */
    private String id;
    /**
     * Broadcast loaded by getBroadcastMsg; updateBroadcast changes its snippet in place and sends
     * it back, and does nothing while it is null.
     */
    private LiveBroadcast liveBroadcast;
    /**
     * Most recent progress dialog; showDialog replaces the reference on every call, and
     * dismissDialog closes only the one it points to.
     */
    private Dialog dialog;
    /**
     * Set in onDestroyByFrameworks and read by the worker threads before they post work to the UI
     * thread.
     */
    boolean isDestory;
    TextView headerTitle;
    CaptureActivity.CaptureMode mCaptureMode;
    /**
     * Shown when the API reports that the account is not enabled for live streaming; this activity
     * receives its onCancel, onBrowser and onTutorial callbacks.
     */
    YoutubeAuthDialog ytDialog = new YoutubeAuthDialog();

    private void back() {
        finish();
    }

    /**
     * Opens the picker in start mode and passes both current times along; the pick comes back
     * under START_TIME_CHANGE with the chosen milliseconds in "time".
     */
    private void changeStartTime() {
        Intent intent = new Intent(this, LiveTimeActivity.class);
        intent.putExtra("start", true);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        startActivityForResult(intent, START_TIME_CHANGE);
    }

    /**
     * Same as changeStartTime, but with "start" false, so the result comes back under
     * END_TIME_CHANGE.
     */
    private void changeEndTime() {
        Intent intent = new Intent(this, LiveTimeActivity.class);
        intent.putExtra("start", false);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        startActivityForResult(intent, END_TIME_CHANGE);
    }

    /**
     * Runs every check before any network work: the title must be non-blank after trimming, a set
     * start must not be in the past, and a set end must come after the start. An empty id then
     * means create, anything else means update.
     */
    public void confirm() {
        if(TextUtils.isEmpty(edTitle.getText().toString().trim())){
            showToast(new InstaToast().setInfoText(R.string.no_youtube_title));
            return;
        }
        // The current wall-clock milliseconds for the past-start check; toMillis(false) takes
        // daylight saving into account.
        Time time = new Time();
        time.setToNow();
        // Example: a start picked for 10:00 but confirmed at 10:05 gives a warning toast and
        // nothing is sent. An unset start of 0 skips the check, because it becomes the current
        // time when the request is built.
        if(startTime != 0 && startTime < time.toMillis(false)){
            showToast(new InstaToast().setInfoText(R.string.start_before_current_error).setType(InstaToast.Type.Warn));
            return;
        }

        if (id.equals("")) {
            // Accepted when the end follows the start or no end is set. Example: start 0 and end
            // 9000 pass because 0 < 9000; start 5000 with end 5000, or start 5000 with end 3000,
            // gives the end-before-start toast.
            if (startTime < endTime) createBroadcast();
            else if (endTime == 0) createBroadcast();
            else
                showToast(new InstaToast().setInfoText(R.string.end_before_start_error).setType(InstaToast.Type.Warn));
        } else {
            // Same time rule as the create branch; updateBroadcast then returns early if no
            // broadcast was loaded.
            if (startTime < endTime) updateBroadcast();
            else if (endTime == 0) updateBroadcast();
            else
                showToast(new InstaToast().setInfoText(R.string.end_before_start_error).setType(InstaToast.Type.Warn));
        }
    }


    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        // After the layout is inflated, each label and hint is set again from
        // FrameworksStringUtils; the header title set here is replaced again further down once
        // create or edit mode is known.
        setContentView(R.layout.activity_broadcast);
        ((TextView)findViewById(R.id.tv_yt_start_time)).setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_start_time_default));
        ((TextView)findViewById(R.id.yt_confirm)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        ((TextView)findViewById(R.id.ed_yt_title)).setHint(FrameworksStringUtils.getInstance().getString(R.string.live_title_hint));
        ((TextView)findViewById(R.id.tv_yt_end_time)).setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_end_time_default));
        ((TextView)findViewById(R.id.activity_broadcast_tv2)).setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_end_time));
        ((TextView)findViewById(R.id.broadcast_header_title)).setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_create_broadcast));
        ((TextView)findViewById(R.id.activity_broadcast_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_start_time));
        ((TextView)findViewById(R.id.ed_yt_describe)).setHint(FrameworksStringUtils.getInstance().getString(R.string.share_describe_hint));
        // These view references must be in place before any listener, setBroadcastMsg or request
        // thread reads them.
        edTitle = (EditText) findViewById(R.id.ed_yt_title);
        tvEndTime = (TextView) findViewById(R.id.tv_yt_end_time);
        tvStartTime = (TextView) findViewById(R.id.tv_yt_start_time);
        headerTitle = (TextView) findViewById(R.id.broadcast_header_title);
        edDescription = (EditText) findViewById(R.id.ed_yt_describe);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        findViewById(R.id.rl_yt_start_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStartTime();
            }
        });
        findViewById(R.id.rl_yt_end_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeEndTime();
            }
        });
        findViewById(R.id.yt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        // getSerializableExtra returns null when the extra is absent; the mode decides which saved
        // account LiveManager returns and whether createBroadcast asks for a 360 projection.
        mCaptureMode = (CaptureActivity.CaptureMode) getIntent().getSerializableExtra(CAPTURE_MODE);
        credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES));
        // With a back-off set, the credential retries token requests at growing intervals instead
        // of failing on the first error.
        credential.setBackOff(new ExponentialBackOff());
        YtLiveInfo liveInfo = (YtLiveInfo) LiveManager.getLiveInfo(mCaptureMode, LiveManager.PLATFORM_YOUTUBE);
        // Without saved info no account is selected on the credential.
        if(liveInfo!=null){
            credential.setSelectedAccount(new Account(liveInfo.accountName, liveInfo.accountType));
        }

        // getExtras() is used without a null check, so the launching intent must carry at least
        // one extra.
        id = getIntent().getExtras().getString("id");
        if (TextUtils.isEmpty(id)) {
            headerTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_create_broadcast));
            // Setting null to "" is what lets confirm call id.equals("") safely.
            id = "";
            startTime = 0;
            endTime = 0;
        } else {
            headerTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_update_broadcast));
            // The dialog stays up until setBroadcastMsg or an error path in getBroadcastMsg
            // dismisses it.
            showDialog();
            getBroadcastMsg(id);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick keeps the previous time; only RESULT_OK reads the new milliseconds from
        // "time".
        if (requestCode == START_TIME_CHANGE) {
            if (resultCode == RESULT_OK) {
                startTime = data.getExtras().getLong("time");
                setStartTime();
            }
        } else if (requestCode == END_TIME_CHANGE) {
            if (resultCode == RESULT_OK) {
                endTime = data.getExtras().getLong("time");
                setEndTime();
            }
        } else if (requestCode == 251) {
            // authorization granted while creating a broadcast
            if (resultCode == RESULT_OK) {
                // After the user grants access, the insert runs again with the current form
                // values.
                createBroadcast();
            }
        } else if (requestCode == 250) {
            // authorization granted while loading a broadcast
            if (resultCode == RESULT_OK) {
                // id still holds the broadcast being edited, so the same one is fetched again.
                getBroadcastMsg(id);
            }
        }
    }

    /**
     * Shows startTime in its row. A value of 0 shows the default prompt; any other value shows a
     * medium date with a short time, in the Chinese locale when simplified Chinese is active and
     * in English for every other language.
     */
    private void setStartTime() {
        if (startTime == 0) {
            tvStartTime.setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_start_time_default));
        } else {
            Date date = new Date(startTime);
            String strDate = LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE) ?
                    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.CHINESE).format(date) :
                    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.ENGLISH).format(date);
            tvStartTime.setText(strDate);
        }
    }

    /**
     * Mirror of setStartTime for endTime and its row.
     */
    private void setEndTime() {
        if (endTime == 0) {
            tvEndTime.setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_end_time_default));
        } else {
            Date date = new Date(endTime);
            String strDate = LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE) ?
                    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.CHINESE).format(date) :
                    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.ENGLISH).format(date);
            tvEndTime.setText(strDate);
        }
    }

    /**
     * Sends the edited snippet of the loaded broadcast back to YouTube. It needs liveBroadcast
     * from getBroadcastMsg and returns without any dialog when it is null.
     */
    private void updateBroadcast() {
        if (liveBroadcast == null) return;
        // A true result returns before showDialog, so no dialog is left open.
        if (One2SystemUtils.checkApConnectAndToast(this)) {
            return;
        }
        showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The client is built on the worker thread, so the blocking token fetch and the
                // HTTP call both stay off the UI thread.
                YouTube youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential).setRootUrl(System.getProperty("youtube.api.root", YouTube.DEFAULT_ROOT_URL))
                        .setApplicationName(getPackageName()).build();
                // The loaded object's snippet is changed in place, so the form values stay in
                // liveBroadcast even if the request fails.
                LiveBroadcastSnippet broadcastSnippet = liveBroadcast.getSnippet();
                if (startTime == 0)
                    broadcastSnippet.setScheduledStartTime(new DateTime(System.currentTimeMillis()));
                else
                    broadcastSnippet.setScheduledStartTime(new DateTime(startTime));
                // With endTime 0, the snippet keeps whatever end time it already had.
                if (endTime != 0) broadcastSnippet.setScheduledEndTime(new DateTime(endTime));
                broadcastSnippet.setDescription(edDescription.getText().toString());
                broadcastSnippet.setTitle(edTitle.getText().toString());
                try {
                    // The part list tells the API which parts of the sent object to write; the
                    // broadcast it returns is what subscribers receive.
                    final LiveBroadcast returnBroadcast = youtube.liveBroadcasts().update("snippet,contentDetails", liveBroadcast).execute();
                    // The check runs after the network call returns, so a destroyed activity is
                    // never touched.
                    if (isDestory) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Subscribers on the default EventBus get the updated LiveBroadcast
                            // before the activity closes.
                            EventBus.getDefault().post(returnBroadcast);
                            dismissDialog();
                            BroadcastActivity.this.finish();
                        }
                    });
                } catch (GoogleJsonResponseException e) {
                    // API-level errors give the update-failure toast; any other exception, caught
                    // below, ends in showNetWorkError.
                    if (isDestory) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            showToast(new InstaToast().setInfoText(R.string.update_fail).setType(InstaToast.Type.Error));
                        }
                    });
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Transport and authorization failures end here, and showNetWorkError picks
                    // its text from how the camera is connected.
                    if (isDestory) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            showNetWorkError();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Builds a broadcast from the form and inserts it; unlike updateBroadcast it needs no loaded
     * broadcast.
     */
    private void createBroadcast() {
        if (One2SystemUtils.checkApConnectAndToast(this)) {
            return;
        }
        showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                YouTube youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential).setRootUrl(System.getProperty("youtube.api.root", YouTube.DEFAULT_ROOT_URL))
                        .setApplicationName(getPackageName()).build();
                LiveBroadcastSnippet broadcastSnippet = new LiveBroadcastSnippet();
                if (startTime == 0)
                    broadcastSnippet.setScheduledStartTime(new DateTime(System.currentTimeMillis()));
                else
                    broadcastSnippet.setScheduledStartTime(new DateTime(startTime));
                if (endTime != 0) broadcastSnippet.setScheduledEndTime(new DateTime(endTime));
                broadcastSnippet.setDescription(edDescription.getText().toString());
                broadcastSnippet.setTitle(edTitle.getText().toString());
                // New broadcasts are always created with public privacy.
                LiveBroadcastStatus status = new LiveBroadcastStatus();
                status.setPrivacyStatus("public");

                // 全景或VR转播
                LiveBroadcastContentDetails details = new LiveBroadcastContentDetails();
                // Only the LIVE capture mode sets a 360 projection; other modes send empty content
                // details with no projection set.
                if(mCaptureMode == CaptureActivity.CaptureMode.LIVE) {
                    details.setProjection("360");
                }

                LiveBroadcast broadcast = new LiveBroadcast();
                broadcast.setSnippet(broadcastSnippet);
                broadcast.setStatus(status);
                broadcast.setContentDetails(details);

				try {
					// insert returns the created broadcast, which includes its id as assigned by
					// the server, and that object is what subscribers receive.
					final LiveBroadcast returnedBroadcast = youtube.liveBroadcasts().insert("snippet,status,contentDetails", broadcast).execute();
                    Log.i("cyn-test", returnedBroadcast.toPrettyString());
                    if (isDestory) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The success event is counted only after the insert returns and the
                            // activity is still alive.
                            UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_YoutubeCreateRoomSuccess);
                            EventBus.getDefault().post(returnedBroadcast);
                            dismissDialog();
                            BroadcastActivity.this.finish();
                        }
                    });
				} catch (UserRecoverableAuthIOException e) {
                    // The exception carries the consent intent, which is started for result 251,
                    // so onActivityResult runs createBroadcast again once access is granted.
                    if (isDestory) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            e.printStackTrace();
                            Intent startIntent = e.getIntent();
                            startActivityForResult(startIntent, 251);
                        }
                    });
				} catch (GoogleJsonResponseException e) {
                    e.printStackTrace();
                    if (isDestory) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            e.printStackTrace();
                            dismissDialog();
                            // The error message text decides the reaction: the not-enabled message
                            // opens ytDialog, the blocked message gives a toast with a "why"
                            // action that opens a help page, and any other message, or a missing
                            // one, gives the generic failure toast.
                            if (e.getDetails() != null && e.getDetails().getMessage() != null) {
                                if (e.getDetails().getMessage().contains("The user is not enabled for live streaming.")) {
                                    // init receives the selected account name and this activity as
                                    // listener before the dialog is shown.
                                    ytDialog.init(credential.getSelectedAccountName(), BroadcastActivity.this);;
                                    ytDialog.show(getSupportFragmentManager(), "YTDialog");
                                } else if (e.getDetails().getMessage().contains("The user is blocked from live streaming.")) {
                                    showToast(new InstaToast()
                                            .setInfoText(R.string.create_fail)
                                            .setType(InstaToast.Type.Info)
                                            .setOperationText(R.string.why)
                                            .setOnOperationClicked(() -> {
                                                // The toast action is ignored once the activity is
                                                // destroyed.
                                                if (!isDestory) {
                                                    String url;
                                                    // The help page is chosen by current language: one
                                                    // for simplified Chinese, one for Japanese, and a
                                                    // third for every other language.
                                                    if (LanguageManager.getInstance().getCurrentLanguage() == Language.SIMPLIFIED_CHINESE) {
                                                        url = "https://www.camera-maker.example/support/supportcourse?post_id=12045";
                                                    }else if (LanguageManager.getInstance().getCurrentLanguage() == Language.JAPANESE){
                                                        url = "https://www.camera-maker.example/support/supportcourse?post_id=12049";
                                                    } else {
                                                        url = "https://www.camera-maker.example/support/supportcourse?post_id=12047";
                                                    }
                                                    WebviewActivity.launch(BroadcastActivity.this, url);
                                                }
                                            }));
                                } else {
                                    showToast(new InstaToast().setInfoText(R.string.create_fail).setType(InstaToast.Type.Error));
                                }
                            } else {
                                showToast(new InstaToast().setInfoText(R.string.create_fail).setType(InstaToast.Type.Error));
                            }
                        }
                    });
				} catch (Exception e) {
                    // Any other failure, network errors included, ends in showNetWorkError.
                    e.printStackTrace();
                    if (isDestory) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            showNetWorkError();
                        }
                    });
				}
            }
        }).start();
    }

    /**
     * Loads a single broadcast by id with its snippet and contentDetails. The first returned item
     * goes to setBroadcastMsg, and an empty list passes null.
     */
    private void getBroadcastMsg(final String id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                YouTube youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential).setRootUrl(System.getProperty("youtube.api.root", YouTube.DEFAULT_ROOT_URL))
                        .setApplicationName(getPackageName()).build();
                try {
                    final LiveBroadcastListResponse returnedResponse = youtube.liveBroadcasts().list("snippet,contentDetails").setId(id).execute();
                    Log.i("cyn-test", returnedResponse.toPrettyString());
                    if (isDestory) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: an id that matches nothing returns 0 items, so
                            // setBroadcastMsg(null) resets id to "" and confirm will then create a
                            // new broadcast instead of updating.
                            if (returnedResponse.getItems().size() == 0)
                                setBroadcastMsg(null);
                            else
                                setBroadcastMsg(returnedResponse.getItems().get(0));
                        }
                    });
                } catch (UserRecoverableAuthIOException e) {
                    // The progress dialog is closed, and the consent intent is started with code
                    // 250 so that onActivityResult loads the broadcast again.
                    if (isDestory) return;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dismissDialog();
                        }
                    });
                    e.printStackTrace();
                    Intent startIntent = e.getIntent();
                    startActivityForResult(startIntent, 250);
                } catch (GoogleJsonResponseException e) {
                    // An API error on load leaves liveBroadcast null, so a later confirm in edit
                    // mode reaches updateBroadcast and returns there without sending anything.
                    if (isDestory) return;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dismissDialog();
                            showNetWorkError();
                        }
                    });
                } catch (Exception e) {
                    if (isDestory) return;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dialog.dismiss();
                            showNetWorkError();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Called on the UI thread with the loaded broadcast or null. It stores the broadcast for
     * updateBroadcast and fills the fields and times from it, and null switches the form back to
     * create mode.
     */
    public void setBroadcastMsg(LiveBroadcast liveBroadcast) {
        this.liveBroadcast = liveBroadcast;
        dismissDialog();
        if (liveBroadcast == null) {
            id = "";
            edTitle.setText("");
            edDescription.setText("");
            startTime = 0;
            endTime = 0;
        } else {
            edTitle.setText(liveBroadcast.getSnippet().getTitle());
            // Puts the cursor at the end of the loaded title.
            edTitle.setSelection(edTitle.getText().toString().length());
            // The description field is left unchanged when the API returns no description.
            if (liveBroadcast.getSnippet().getDescription() != null) {
                edDescription.setText(liveBroadcast.getSnippet().getDescription());
                edDescription.setSelection(edDescription.getText().toString().length());
            }
            // The scheduled start is read without a null check; getValue gives epoch milliseconds,
            // the same unit the pickers return.
            startTime = liveBroadcast.getSnippet().getScheduledStartTime().getValue();
            if (liveBroadcast.getSnippet().getScheduledEndTime() == null)
                endTime = 0;
            else
                endTime = liveBroadcast.getSnippet().getScheduledEndTime().getValue();
        }
        // Both rows are redrawn in either branch, so the labels always match the times just set.
        setStartTime();
        setEndTime();
    }

    /**
     * Builds and shows a "Loading" progress dialog with a minimum size of 150 dp, the spinner
     * visible and the result icon hidden. A touch outside does not close it, and it is stored in
     * dialog for dismissDialog.
     */
    private Dialog showDialog() {
        dialog = new Dialog(BroadcastActivity.this, R.style.alertView);
        View commonAlertView = LayoutInflater.from(BroadcastActivity.this).inflate(R.layout.progress_dialog, null);
        TextView tvContent = (TextView) commonAlertView.findViewById(R.id.tv_unbind_desc);
        tvContent.setText("Loading");
        CircularProgress pbRogress = (CircularProgress) commonAlertView.findViewById(R.id.pb_unbinding);
        ImageView ivResult = (ImageView) commonAlertView.findViewById(R.id.iv_result);
        commonAlertView.setMinimumWidth(FrameworksSystemUtils.dp2px(150));
        commonAlertView.setMinimumHeight(FrameworksSystemUtils.dp2px(150));
        pbRogress.setVisibility(View.VISIBLE);
        ivResult.setVisibility(View.GONE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(commonAlertView);
        dialog.show();
        return dialog;
    }

    /**
     * The null check covers calls made before any dialog was created.
     */
    final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroyByFrameworks() {
        super.onDestroyByFrameworks();
        // Only sets the flag: running request threads are not stopped, and they check the flag
        // before posting UI work.
        isDestory = true;
    }

    /**
     * Closes the channel dialog when the user cancels it.
     */
    @Override
    public void onCancel() {
        if (ytDialog != null) {
            ytDialog.dismiss();
        }
    }

    /**
     * Closes the dialog and opens the YouTube channel-creation page in the in-app web view.
     */
    @Override
    public void onBrowser() {
        ytDialog.dismiss();
        WebviewActivity.launch(this,
                "https://www.youtube.com/create_channel?upsell=channel&next=%2Fmy_videos%3Fo%3DU",
                FrameworksStringUtils.getInstance().getString(R.string.channel_open_with_browser));
    }

    @Override
    public void onTutorial() {
        // The tutorial page is chosen by language: one for simplified Chinese, and another for
        // every other language.
        String url;
        if (!LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
            url = "https://support.camera-maker.example/supportcourse?post_id=2426&name=air&tab_type=1";
        } else {
            url = "https://support.camera-maker.example/supportcourse?post_id=2424&name=air&tab_type=1";
        }

        WebviewActivity.launch(this, url,
                FrameworksStringUtils.getInstance().getString(R.string.youtube_channel_tutorial));
    }

    /**
     * Toasts in this activity use the light theme.
     */
    @Override
    public InstaToast.ToastTheme getAirToastTheme() {
        return InstaToast.ToastTheme.light;
    }

    /**
     * Picks the message by connection: when the camera is connected through an adapter and the
     * phone is on the camera's Wi-Fi AP, a warning for that setup is shown; otherwise a generic
     * network error is shown.
     */
    final void showNetWorkError() {
        if (One2Camera.getInstance().getConnectMethod() == One2Camera.ConnectMethod.ADAPTER
                && One2CameraDetector.isConnectCameraWithWifiAP()) {
            showToast(new InstaToast().setInfoText(R.string.ap_network_error_toast_when_create_live).setType(InstaToast.Type.Warn));
        } else {
            showToast(new InstaToast().setInfoText(R.string.network_error).setType(InstaToast.Type.Error));
        }
    }
}
