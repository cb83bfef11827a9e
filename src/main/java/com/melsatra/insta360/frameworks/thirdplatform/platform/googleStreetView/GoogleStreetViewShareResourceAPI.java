/*
 * Shares a local photo or video to Google Street View Publish in two background stages, each
 * started only after a fresh authorization through GoogleStreetViewManager. start stores the
 * activity, params and listener on the single shared instance and asks for a token. On success the
 * resource task gets an upload URL, opens a resumable session and sends the file in 2 MiB chunks.
 * A second token request then leads to the metadata task, which posts location and time data that
 * reference that upload URL. Results reach the caller through setShareSuccessResult,
 * setShareFailResult or setShareCancelResult, each of which notifies the listener and then clears
 * the stored state, while stop raises a cancel flag that every stage checks before it starts.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.googleStreetView;

import android.app.Activity;
import android.os.AsyncTask;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.ThirdPlatformUtils;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one share at a time: its instance fields describe the current share and are overwritten by
 * each call to start.
 */
public class GoogleStreetViewShareResourceAPI {

    private static Logger sLogger = Logger.getLogger(GoogleStreetViewShareResourceAPI.class);

    /**
     * Created lazily by getInstance and never reset, so the same object and its fields serve every
     * share.
     */
    private static GoogleStreetViewShareResourceAPI sInstance;

    /**
     * Passed to the authorization call and held until clearData runs.
     */
    private Activity mActivity;
    /**
     * Set by stop and cleared only by start. updateToken and both stage starters check it first,
     * so a stop during authorization still surfaces as a cancel once the auth callback runs.
     */
    private boolean mIsCancel;
    private IThirdPlatformApi.ShareResourcesParams mShareResourcesParams;
    /**
     * Nulled by clearData after the first final result, so any later callback reaches no listener.
     */
    private IThirdPlatformApi.IShareResultListener mShareResultListener;
    /**
     * Kept so stop can cancel it; clearData does not null it after a normal finish.
     */
    private AsyncTask<String, Float, Integer> mUploadResourceTask;
    private AsyncTask<String, Float, Integer> mUploadMetaDataTask;
    /**
     * URL from the resource task's onSuccess, handed to the metadata task and placed in the body's
     * uploadReference.
     */
    private String mUploadUrl;

    /**
     * Built once when the class loads, so FrameworksApplication and its config must exist before
     * this class is first used. Only the photo URLs carry the API key as a query parameter.
     */
    // The API host: the setting "streetview.publish.base" when set (runs and tests point it at
    // 127.0.0.1), else Google's own.
    private static final String STREET_VIEW_PUBLISH_BASE = System.getProperty("streetview.publish.base", "https://streetviewpublish.googleapis.com");
    /**
     * Chosen by getRequestUploadUrl and getUploadMetaDataUrl when isJpegOrPng accepts the file
     * path.
     */
    private static final String URL_GOOGLE_STREET_VIEW_REQUEST_UPLOAD_URL_FOR_PHOTO = STREET_VIEW_PUBLISH_BASE + "/v1/photo:startUpload?key="
            + FrameworksApplication.getInstance().getFrameworksConfig().getGoogleApiKey();
    private static final String URL_GOOGLE_STREET_VIEW_UPLOAD_METADATA_FOR_PHOTO = STREET_VIEW_PUBLISH_BASE + "/v1/photo?key="
            + FrameworksApplication.getInstance().getFrameworksConfig().getGoogleApiKey();
    /**
     * Video endpoints are used when isJpegOrPng rejects the path; the metadata endpoint also sets
     * inputType=VIDEO in its query.
     */
    private static final String URL_GOOGLE_STREET_VIEW_REQUEST_UPLOAD_URL_FOR_VIDEO = STREET_VIEW_PUBLISH_BASE + "/v1/photoSequence:startUpload";
    private static final String URL_GOOGLE_STREET_VIEW_UPLOAD_METADATA_FOR_VIDEO = STREET_VIEW_PUBLISH_BASE + "/v1/photoSequence?inputType=VIDEO";

    /**
     * Tells updateToken which stage to run once authorization succeeds.
     */
    private enum ToShareStep {
        ToUploadResource, ToUploadMetaData
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private GoogleStreetViewShareResourceAPI() {
    }

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static GoogleStreetViewShareResourceAPI getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleStreetViewShareResourceAPI();
        }
        return sInstance;
    }

    /**
     * Stores the inputs, clears any earlier cancel flag and starts with authorization rather than
     * the upload, so the first request already has a current token in
     * GoogleStreetViewManager.mToken. Calling it while a share runs replaces the listener that the
     * running stage's results will reach.
     */
    public void start(Activity activity, IThirdPlatformApi.ShareResourcesParams shareParams,
                      IThirdPlatformApi.IShareResultListener shareResultListener) {
        mActivity = activity;
        mShareResourcesParams = shareParams;
        mShareResultListener = shareResultListener;
        mIsCancel = false;
        updateToken(ToShareStep.ToUploadResource);
    }

    /**
     * cancel(false) lets a blocking HTTP call finish; AsyncTask then calls onCancelled instead of
     * onPostExecute, which reports cancel through the task's listener. If no task is running, for
     * example during authorization, the flag alone makes the next stage report cancel.
     */
    public void stop() {
        mIsCancel = true;
        if (mUploadResourceTask != null) {
            mUploadResourceTask.cancel(false);
            mUploadResourceTask = null;
        }

        if (mUploadMetaDataTask != null) {
            mUploadMetaDataTask.cancel(false);
            mUploadMetaDataTask = null;
        }
    }

    /**
     * Drops the activity, listener and params after a final result, so the finished share holds no
     * Activity and any further result call notifies nobody. Task fields and mIsCancel are left as
     * they are.
     */
    private void clearData() {
        mActivity = null;
        mShareResultListener = null;
        mShareResourcesParams = null;
        mUploadUrl = null;
    }

    /**
     * Run from the auth success callback. The URL from the task's onSuccess is stored, and another
     * updateToken runs before the metadata stage.
     */
    private void startUploadResource() {
        if (mIsCancel) {
            setShareCancelResult();
            return;
        }

        mUploadResourceTask = new GoogleStreetViewUploadResourcesAsyncTask(mShareResourcesParams, new IUploadResourceListener() {
            @Override
            public void onSuccess(String url) {
                sLogger.d("upload resource success");
                mUploadUrl = url;
                updateToken(ToShareStep.ToUploadMetaData);
            }
            @Override
            public void onFail(int errorCode,int subErrorCode, String errorMsg) {
                sLogger.d("upload resource errorCode: " + errorCode + ", subErrorCode: " + subErrorCode + ", errorMsg: " + errorMsg);
                setShareFailResult(errorCode,subErrorCode, errorMsg);
            }
            @Override
            public void onCancel() {
                setShareCancelResult();
            }
            @Override
            public void onProgress(float progress) {
                sLogger.d("upload resource progress: " + progress);
                setShareProgressResult(progress);
            }
        });

        // execute() uses AsyncTask's default serial executor, and the listener callbacks above
        // arrive on the main thread.
        mUploadResourceTask.execute();
    }

    /**
     * Asks GoogleStreetViewManager to authorize for sharing, then runs the stage named by
     * toShareStep. An auth failure or cancel ends the share here with the matching result.
     */
    private void updateToken(final ToShareStep toShareStep) {

        if (mIsCancel) {
            setShareCancelResult();
            return;
        }

        GoogleStreetViewManager.getInstance().authWithPermission(mActivity, IThirdPlatformApi.AuthType.Share, new IThirdPlatformApi.IAuthResultListener() {
            @Override
            public void onSuccess() {
                sLogger.d("update token success");

                // ToUploadResource comes from start, and ToUploadMetaData comes from the resource
                // task's success callback.
                switch (toShareStep) {
                    case ToUploadResource:
                        startUploadResource();
                        break;
                    case ToUploadMetaData:
                        startUploadMetaData();
                        break;
                    default:
                        sLogger.e("toShareStep does not math any one!");
                        break;
                }
            }

            @Override
            public void onFail(int errorCode, int subErrorCode, String errorMsg) {
                sLogger.d("update token fail errorCode: " + errorCode + ", subErrorCode: " + subErrorCode + ", errorMsg: " + errorMsg);
                setShareFailResult(errorCode, subErrorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                sLogger.d("update token cancel");
                setShareCancelResult();
            }
        });
    }

    /**
     * Final stage; it depends on mUploadUrl having been set by the resource stage's onSuccess.
     */
    private void startUploadMetaData() {
        if (mIsCancel) {
            setShareCancelResult();
            return;
        }

        // The URL is passed in at construction, so the task keeps it even after clearData nulls
        // the field.
        mUploadMetaDataTask = new GoogleStreetViewUploadMetaDataAsyncTask(mShareResourcesParams, mUploadUrl, new IUploadMetaDataListener() {
            @Override
            public void onSuccess() {
                sLogger.d("upload meta data success");
                setShareSuccessResult();
            }
            @Override
            public void onFail(int errorCode, int subErrorCode, String errorMsg) {
                sLogger.d("upload meta data fail errorCode: " + errorCode + ", subErrorCode: " + subErrorCode + ", errorMsg: " + errorMsg);
                setShareFailResult(errorCode, subErrorCode, errorMsg);
            }
            @Override
            public void onCancel() {
                setShareCancelResult();
            }
            @Override
            public void onProgress(float progress) {
                sLogger.d("upload meta data progress: " + progress);
                setShareProgressResult(progress);
            }
        });
        mUploadMetaDataTask.execute();
    }

    /**
     * Forwards progress without clearing state. The resource task's bounds top out at 0.99, and
     * the metadata task then publishes 1.
     */
    private void setShareProgressResult(float progress) {
        if (mShareResultListener != null) {
            mShareResultListener.onProgress(progress);
        }
    }

    /**
     * Cancel, fail and success each notify once and then call clearData, which nulls the listener
     * so any duplicate result finds no one to notify.
     */
    private void setShareCancelResult() {
        sLogger.d("set share result cancel");
        if (mShareResultListener != null) {
            mShareResultListener.onCancel();
        }
        clearData();
    }

    /**
     * When the failure comes from either task's onPostExecute, errorMsg is always empty; auth
     * failures pass GoogleStreetViewManager's message through.
     */
    private void setShareFailResult(int errorCode, int subErrorCode, String errorMsg) {
        sLogger.d("set share result fail");
        if (mShareResultListener != null) {
            mShareResultListener.onFail(errorCode, subErrorCode, errorMsg);
        }
        clearData();
    }

    private void setShareSuccessResult() {
        sLogger.d("set share result success");
        if (mShareResultListener != null) {
            mShareResultListener.onSuccess();
        }
        clearData();
    }

    /**
     * 顺序分别执行：请求url，上传session初始化，分段数据上传
     */
    private class GoogleStreetViewUploadResourcesAsyncTask extends AsyncTask<String, Float, Integer> {
        /**
         * Holds -1 until a request gets a non-200 HTTP status, then holds that status. IO, JSON
         * and missing-field failures leave it unchanged.
         */
        private int mSubErrorCode = -1;
        /**
         * This mUploadUrl shadows the outer field: it comes from the startUpload response and
         * leaves through onSuccess. mResumableSessionUrl comes from the session start response and
         * is the target of every chunk POST.
         */
        private String mUploadUrl, mResumableSessionUrl;
        private IUploadResourceListener mUploadResourceListener;
        private IThirdPlatformApi.ShareResourcesParams mShareResourcesParams;

        public GoogleStreetViewUploadResourcesAsyncTask(IThirdPlatformApi.ShareResourcesParams shareResourcesParams, IUploadResourceListener uploadResourceListener) {
            mUploadResourceListener = uploadResourceListener;
            mShareResourcesParams = shareResourcesParams;
        }

        /**
         * Runs on the main thread only when the task was not cancelled. An OK code sends the
         * upload URL onward; any other code is reported with an empty message.
         */
        @Override
        protected void onPostExecute(Integer errorCode) {
            sLogger.i("onPostExecute");
            if (errorCode == FrameworksAppConstants.ErrorCode.OK) {
                if (mUploadResourceListener != null) {
                    mUploadResourceListener.onSuccess(mUploadUrl);
                }
            } else {
                if (mUploadResourceListener != null) {
                    mUploadResourceListener.onFail(errorCode, mSubErrorCode,"");
                }
            }
        }

        /**
         * Only the first value is used, because doInBackground publishes one value per call.
         */
        @Override
        protected void onProgressUpdate(Float... values) {
            if (mUploadResourceListener != null) {
                mUploadResourceListener.onProgress(values[0]);
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute once cancel() has been called, whatever
         * doInBackground returned. A task stopped mid-chunk therefore reports cancel, not fail.
         */
        @Override
        protected void onCancelled(Integer result) {
            if (mUploadResourceListener != null) {
                mUploadResourceListener.onCancel();
            }
            super.onCancelled(result);
        }

        /**
         * Runs three stages in order: get the upload URL, open the resumable session, send the
         * chunks. Each stage is replaced by the cancel code when the task is cancelled, and any
         * non-OK code returns at once. Progress passes through the bounds 0–0.1, 0.1–0.2 and
         * 0.2–0.3, then 0.3–0.99 across the chunks.
         */
        @Override
        protected Integer doInBackground(String... strings) {
            int result = 0;
            publishProgress(ThirdPlatformUtils.getRandromProgress(0.0f, 0.1f));

            if (isCancelled()) {
                result = FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_UPLOAD_CANCEL;
            } else {
                // 请求文件上传Url
                result = getUploadPhotoUrl();
            }

            if (result != FrameworksAppConstants.ErrorCode.OK) {
                return result;
            }
            publishProgress(ThirdPlatformUtils.getRandromProgress(0.1f, 0.2f));


            if (isCancelled()) {
                result = FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_UPLOAD_CANCEL;
            } else {
                // 上传session初始化
                result = initResumableUploadSession();
            }

            if (result != FrameworksAppConstants.ErrorCode.OK) {
                return result;
            }
            publishProgress(ThirdPlatformUtils.getRandromProgress(0.2f, 0.3f));

            // Counts failed attempts on the current chunk. A chunk gets one try plus up to three
            // retries: failures one to three raise the count to 3, and the fourth failure returns
            // its code. A success resets the count.
            int retryTimes = 0;
            // Chunks are 2,097,152 bytes, and the count below rounds up. A 5 MiB file is 2 full
            // chunks plus a 1 MiB remainder, so 3 uploads; exactly 4 MiB gives 2. An empty file
            // gives 0, so the loop is skipped and the OK from session start is returned with no
            // chunk sent.
            int chunkSize = 2 * 1024 * 1024;

            //每段上传的数据大小， offset是分段标识
            long offset = 0;
            //数据需要上传的块
            int uploadCount = (new File(mShareResourcesParams.mFilePath).length() % chunkSize == 0) ?
                    (int) (new File(mShareResourcesParams.mFilePath).length() / chunkSize) : ((int) (new File(mShareResourcesParams.mFilePath).length() / chunkSize) + 1);
            //当前数据上传的块
            int currentUploadCount = 0;

            // 每块失败后最多重试3次，成功后重试次数清零
            while (currentUploadCount < uploadCount) {

                // A cancel inside the loop counts like a failed attempt, so it uses up the retry
                // count before the cancel code is returned; onCancelled reports it either way.
                if (isCancelled()) {
                    result = FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_UPLOAD_CANCEL;
                } else {
                    // resumable分段上传
                    result = resumableUploadFile(chunkSize, offset, ((currentUploadCount + 1) == uploadCount));
                }

                // After the last chunk the offset may pass the end of the file, but the loop ends
                // there and never uses it.
                if (result == FrameworksAppConstants.ErrorCode.OK) {
                    offset += chunkSize;

                    sLogger.d("resumableUpload success!");
                    currentUploadCount++;
                    // Chunk k of n maps to the range 0.3 + 0.69·(k−1)/n up to 0.3 + 0.69·k/n. With
                    // n = 3, chunk 1 gives 0.30–0.53 and chunk 3 gives 0.76–0.99.
                    publishProgress(ThirdPlatformUtils.getRandromProgress(0.3f + 0.69f * (currentUploadCount - 1) / (float) uploadCount, 0.3f + 0.69f * currentUploadCount / uploadCount));

                    retryTimes = 0;
                    continue;
                }

                if (retryTimes >= 3) {
                    sLogger.e("resumableUpload error: " + result);
                    return result;
                }

                sLogger.e("resumableUpload retry size: " + retryTimes);
                retryTimes++;
            }

            // Reached with OK after the last chunk, or with the session-start OK when the file is
            // empty.
            return result;
        }

        /**
         * POSTs with the bearer token to the photo or video startUpload URL and keeps the returned
         * uploadUrl for both the session start and the metadata.
         */
        private int getUploadPhotoUrl() {
            sLogger.d("getUploadPhotoUrl");

            HttpPost getUrlPost = new HttpPost(getRequestUploadUrl());
            getUrlPost.addHeader("Authorization", "Bearer " + GoogleStreetViewManager.getInstance().mToken);
            DefaultHttpClient getUrlHttpClient = new DefaultHttpClient();
            try {
                HttpResponse getUrlResponse = getUrlHttpClient.execute(getUrlPost);
                // The body is read before the status check so that failures are logged with the
                // response text.
                String uploadUrlStr = EntityUtils.toString(getUrlResponse.getEntity());
                sLogger.i("response url string: " + uploadUrlStr);

                if (getUrlResponse.getStatusLine().getStatusCode() == 200) {
                    try {
                        JSONObject uploadObject = new JSONObject(uploadUrlStr);
                        if (uploadObject.has("uploadUrl")) {
                            mUploadUrl = uploadObject.getString("uploadUrl");
                            return FrameworksAppConstants.ErrorCode.OK;
                        }
                        sLogger.e("get upload photo url fail for response not contain url!");
                        return FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_GET_URL_JSON_NOT_CONTAINS_URL;
                    } catch (JSONException e) {
                        sLogger.e("get upload photo url fail for response JSONException!");
                        e.printStackTrace();
                        return FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_GET_URL_JSON_PARSE_ERROR;
                    }
                }

                sLogger.e("get upload photo url fail");
                mSubErrorCode = getUrlResponse.getStatusLine().getStatusCode();
                return FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_GET_URL_FAIL;
            } catch (IOException e) {
                sLogger.e("get upload photo url fail for IOException!");
                e.printStackTrace();
                return FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_GET_URL_FOR_IOEXCEPTION;
            }
        }

        /**
         * Starts a resumable upload at mUploadUrl and declares the total length and content type
         * up front. A 200 response counts as OK only if it carries an X-Goog-Upload-URL header,
         * matched case-insensitively, with the last match winning. A 200 without that header fails
         * and leaves the subcode unchanged.
         */
        private int initResumableUploadSession() {
            sLogger.d("initResumableUploadSession");

            HttpPost initPost = new HttpPost(mUploadUrl);
            initPost.addHeader("Authorization", "Bearer " + GoogleStreetViewManager.getInstance().mToken);
            initPost.addHeader("X-Goog-Upload-Protocol", "resumable");
            // The length is read from the file here and read again for the chunk count, so the
            // file must not change between the two reads.
            initPost.addHeader("X-Goog-Upload-Header-Content-Length", String.valueOf(new File(mShareResourcesParams.mFilePath).length()));
            initPost.addHeader("X-Goog-Upload-Header-Content-Type", getResumableUploadContentType());
            initPost.addHeader("X-Goog-Upload-Command", "start");
            DefaultHttpClient initHttpClient = new DefaultHttpClient();
            try {
                HttpResponse initResponse = initHttpClient.execute(initPost);
                if (initResponse.getStatusLine().getStatusCode() == 200) {
                    for (Header header : initResponse.getAllHeaders()) {
                        if (header.getName().equalsIgnoreCase("X-Goog-Upload-URL")) {
                            mResumableSessionUrl = header.getValue();
                            sLogger.i("Resumable Session Url: " + mResumableSessionUrl);
                        }
                    }
                    return mResumableSessionUrl != null ? FrameworksAppConstants.ErrorCode.OK
                            : FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_INIT_RESUMABLE_UPLOAD_SESSION_FAIL;

                } else {
                    sLogger.e("init resumable upload session fail!");
                    mSubErrorCode = initResponse.getStatusLine().getStatusCode();
                    return FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_INIT_RESUMABLE_UPLOAD_SESSION_FAIL;
                }
            } catch (IOException e) {
                sLogger.e("init resumable upload session fail for IOException!");
                e.printStackTrace();
                return FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_INIT_RESUMABLE_UPLOAD_SESSION_FAIL_FOR_IOEXCEPTION;
            }
        }

        /**
         * Reads up to chunkSize bytes from lastOffset and POSTs them to the session URL together
         * with that offset; the last chunk carries the finalize command. These requests send no
         * Authorization header, only the session URL.
         */
        private int resumableUploadFile(long chunkSize, long lastOffset, boolean isFinishThis) {
            sLogger.i("resumableUploadFile: upload size:" + chunkSize + ",offset: " + lastOffset + ",isLastChunk " + isFinishThis);

            HttpPost uploadPost = new HttpPost(mResumableSessionUrl);
            uploadPost.addHeader("X-Goog-Upload-Command", isFinishThis ? "upload, finalize" : "upload");
            uploadPost.addHeader("X-Goog-Upload-Offset", String.valueOf(lastOffset));

            RandomAccessFile raf = null;
            ByteArrayOutputStream bos = null;

            try {
                //以只读方式打开源文件
                raf = new RandomAccessFile(new File(mShareResourcesParams.mFilePath), "r");
                raf.seek(lastOffset);

                //定义每次读取的字节数
                int readSize = 0;
                // A full 2 MiB chunk takes two 1 MiB reads. A final 1.5 MiB remainder takes one
                // full read and one half read that ends at the end of the file.
                final int BUFFER_SIZE = 1024 * 1024;
                final byte[] buffer = new byte[BUFFER_SIZE];
                //写到ByteArrayOutputStream的数据大小
                readSize = (int) Math.min(raf.length() - lastOffset, chunkSize);
                // The loop stops when the expected size is reached or the file ends.
                bos = new ByteArrayOutputStream(readSize);
                int length;
                while (bos.size() < readSize && (length = raf.read(buffer)) != -1) {
                    bos.write(buffer, 0, length);
                }
            } catch (IOException e) {
                sLogger.e("resumable upload file fail for output file IOException!");
                e.printStackTrace();
                closeBos(raf, bos, "resumable upload file close stream IOException for output file");
                return FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_INIT_RESUMABLE_UPLOAD_FAIL_FOR_OUTPUT_FILE_IOEXCEPTION;
            }

            // The whole chunk is held in memory as one byte array, up to 2 MiB per request.
            uploadPost.setEntity(new ByteArrayEntity(bos.toByteArray()));
            DefaultHttpClient uploadHttpClient = new DefaultHttpClient();
            try {
                HttpResponse uploadResponse = uploadHttpClient.execute(uploadPost);
                String responseFileResult = EntityUtils.toString(uploadResponse.getEntity());
                sLogger.i("resumble upload file data result: " + responseFileResult);
                // Any non-200 answer counts as a failed attempt, so doInBackground retries the
                // same offset.
                if (uploadResponse.getStatusLine().getStatusCode() == 200) {
                    return FrameworksAppConstants.ErrorCode.OK;
                } else {
                    sLogger.e("resumable upload file fail!");
                    mSubErrorCode = uploadResponse.getStatusLine().getStatusCode();
                    return FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_INIT_RESUMABLE_UPLOAD_FAIL;
                }
            } catch (IOException e) {
                sLogger.e("resumable upload file fail for http request IOException!");
                e.printStackTrace();
                return FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_INIT_RESUMABLE_UPLOAD_FAIL_FOR_HTTP_REQUEST_IOEXCEPTION;
            } finally {
                // Closes the file and buffer whether the request succeeds or fails; the read-error
                // path closes them in its own catch before it returns.
                closeBos(raf, bos, "resumable upload file close stream IOException for http request");
            }
        }

        /**
         * Closes the file, then the buffer. A close failure is only logged and never changes the
         * result code.
         */
        private void closeBos(RandomAccessFile raf, ByteArrayOutputStream bos, String exceptionMessage) {
            try {
                sLogger.d("close stream");
                if (raf != null) {
                    raf.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                sLogger.e(exceptionMessage);
                e.printStackTrace();
            }
        }

        /**
         * Photo endpoints for paths that isJpegOrPng accepts, video endpoints otherwise. The same
         * test picks the content type, the metadata URL and the metadata body, so all of them
         * follow one decision.
         */
        private String getRequestUploadUrl() {
            return FrameworksSystemUtils.isJpegOrPng(mShareResourcesParams.mFilePath) ?
                    URL_GOOGLE_STREET_VIEW_REQUEST_UPLOAD_URL_FOR_PHOTO : URL_GOOGLE_STREET_VIEW_REQUEST_UPLOAD_URL_FOR_VIDEO;
        }

        /**
         * Sent in the session start headers as the content type of the whole upload.
         */
        private String getResumableUploadContentType() {
            return FrameworksSystemUtils.isJpegOrPng(mShareResourcesParams.mFilePath) ? "image/jpeg" : "video/mp4";
        }
    }


    /**
     * Sends a single metadata POST that references the upload URL. Unlike the chunk upload it has
     * no retry, so one failed request fails the share.
     */
    private class GoogleStreetViewUploadMetaDataAsyncTask extends AsyncTask<String, Float, Integer> {

        /**
         * Same rule as in the resource task: it changes only when a request gets a non-200 status.
         */
        private int mSubErrorCode = -1;
        private String mUploadUrl;
        private IUploadMetaDataListener mUploadMetaDataListener;
        private IThirdPlatformApi.ShareResourcesParams mShareResourcesParams;

        public GoogleStreetViewUploadMetaDataAsyncTask(IThirdPlatformApi.ShareResourcesParams shareResourcesParams, String url, IUploadMetaDataListener uploadMetaDataListener) {
            mUploadMetaDataListener = uploadMetaDataListener;
            mShareResourcesParams = shareResourcesParams;
            mUploadUrl = url;
        }

        @Override
        protected void onPostExecute(Integer errorCode) {
            sLogger.i("onPostExecute");
            if (errorCode == FrameworksAppConstants.ErrorCode.OK) {
                if (mUploadMetaDataListener != null) {
                    mUploadMetaDataListener.onSuccess();
                }
            } else {
                if (mUploadMetaDataListener != null) {
                    mUploadMetaDataListener.onFail(errorCode, mSubErrorCode, "");
                }
            }
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            if (mUploadMetaDataListener != null) {
                mUploadMetaDataListener.onProgress(values[0]);
            }
        }

        @Override
        protected void onCancelled(Integer result) {
            if (mUploadMetaDataListener != null) {
                mUploadMetaDataListener.onCancel();
            }
            super.onCancelled(result);
        }

        @Override
        protected Integer doInBackground(String... strings) {
            int result = 0;
            // Progress jumps to 1 before the single request is sent.
            publishProgress(1f);

            if (isCancelled()) {
                result = FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_UPLOAD_CANCEL;
            } else {
                // 上传METADATA
                result = uploadMetadata();
            }

            return result;
        }

        /**
         * Builds the body, POSTs it with the bearer token and maps a 200 status to OK. Errors
         * while building the JSON and network errors each get their own code.
         */
        private int uploadMetadata() {
            sLogger.d("uploadMetadata");
            try {
                HttpPost metadataPost = new HttpPost(getUploadMetaDataUrl());
                metadataPost.addHeader("Authorization", "Bearer " + GoogleStreetViewManager.getInstance().mToken);

                JSONObject jsonObject = getMetaDataJSONObject();
                sLogger.i("jsonStr: " + jsonObject.toString());
                StringEntity stringEntity = new StringEntity(jsonObject.toString());
                stringEntity.setContentType("text/json");
                stringEntity.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
                metadataPost.setEntity(stringEntity);

                HttpResponse response = new DefaultHttpClient().execute(metadataPost);
                String resultStr = EntityUtils.toString(response.getEntity());

                sLogger.i("response metadata string: " + resultStr);

                if (response.getStatusLine().getStatusCode() == 200) {
                    return FrameworksAppConstants.ErrorCode.OK;
                } else {
                    sLogger.e("upload metadata fail!");
                    mSubErrorCode = response.getStatusLine().getStatusCode();
                    return FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_UPLOAD_META_DATA_FAIL;
                }
            } catch (JSONException e) {
                sLogger.e("upload metadata fail for JSONException!");
                e.printStackTrace();
                return FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_UPLOAD_META_DATA_FAIL_FOR_JSON_EXCEPTION;
            } catch (IOException e) {
                sLogger.e("upload metadata fail for IOException!");
                e.printStackTrace();
                return FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_UPLOAD_META_DATA_FAIL_FOR_IO_EXCEPTION;
            }
        }

        /**
         * Both branches put the upload URL under uploadReference. Photos add one pose and a
         * capture time from the params; videos add a capture time and a GPS timeline built from
         * mGpsList.
         */
        private JSONObject getMetaDataJSONObject() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            if (FrameworksSystemUtils.isJpegOrPng(mShareResourcesParams.mFilePath)) {
                JSONObject uploadReferenceObject = new JSONObject();
                uploadReferenceObject.put("uploadUrl", mUploadUrl);
                jsonObject.put("uploadReference", uploadReferenceObject);

                JSONObject poseObject = new JSONObject();
                // The heading is the same fixed value for every photo and is not taken from the
                // params.
                poseObject.put("heading", 105);

                JSONObject latLngPair = new JSONObject();
                latLngPair.put("latitude", mShareResourcesParams.mLatitude);
                latLngPair.put("longitude", mShareResourcesParams.mLongitude);
                poseObject.put("latLngPair", latLngPair);
                jsonObject.put("pose", poseObject);

                JSONObject timeObject = new JSONObject();
                timeObject.put("seconds", mShareResourcesParams.mCaptureTime / 1000);
                jsonObject.put("captureTime", timeObject);
            } else {
                JSONObject uploadReferenceObject = new JSONObject();
                uploadReferenceObject.put("uploadUrl", mUploadUrl);
                jsonObject.put("uploadReference", uploadReferenceObject);

                // Needs at least one GPS entry, because the first entry's time becomes the capture
                // time override.
                jsonObject.put("captureTimeOverride", getFormatTime(mShareResourcesParams.mGpsList.get(0).mUTCTime));

                JSONArray gpsJSONArray = new JSONArray();
                for (int i = 0; i < mShareResourcesParams.mGpsList.size(); i++) {
                    IThirdPlatformApi.GPSData gpsData = mShareResourcesParams.mGpsList.get(i);
                    JSONObject gpsJSONObject = new JSONObject();

                    JSONObject latLngPair = new JSONObject();
                    latLngPair.put("latitude", gpsData.mLatitude);
                    latLngPair.put("longitude", gpsData.mLongitude);
                    gpsJSONObject.put("latLngPair", latLngPair);

                    // altitude is filled from mGeoidUndulation, and each point's time goes through
                    // getFormatTime.
                    gpsJSONObject.put("altitude", gpsData.mGeoidUndulation);
                    gpsJSONObject.put("gpsRecordTimestampUnixEpoch", getFormatTime(gpsData.mUTCTime));

                    gpsJSONArray.put(gpsJSONObject);
                }
                jsonObject.put("rawGpsTimeline", gpsJSONArray);
            }
            return jsonObject;
        }

        private String getUploadMetaDataUrl() {
            return FrameworksSystemUtils.isJpegOrPng(mShareResourcesParams.mFilePath) ? URL_GOOGLE_STREET_VIEW_UPLOAD_METADATA_FOR_PHOTO : URL_GOOGLE_STREET_VIEW_UPLOAD_METADATA_FOR_VIDEO;
        }
    }

    /**
     * Formats milliseconds since the epoch in UTC and appends a Z. The S field is the millisecond
     * count padded to nine digits, so a value of 1500 ends in ":01.000000500Z". A new formatter is
     * made on every call, so no formatter is shared between threads.
     */
    private String getFormatTime(long utcTime) {
        String timeFormatPattern = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSS";
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormatPattern);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timeResult = sdf.format(utcTime) + "Z";
        return timeResult;
    }

    /**
     * Callbacks from the resource task, delivered on the main thread by AsyncTask; onSuccess
     * carries the upload URL the metadata stage needs.
     */
    interface IUploadResourceListener {
        void onSuccess(String url);

        void onCancel();

        void onFail(int errorCode,int subErrorCode, String errorMsg);

        void onProgress(float progress);
    }

    /**
     * The same set of callbacks for the metadata task, with no URL on success.
     */
    interface IUploadMetaDataListener {
        void onSuccess();

        void onCancel();

        void onFail(int errorCode,int subErrorCode, String errorMsg);

        void onProgress(float progress);
    }

}
