/*
 * Uploads local files to Alibaba Cloud OSS and reports progress and outcomes as EventBus events
 * keyed by a caller-chosen event id. The single shared instance keeps one in-flight OSS task per
 * id in mUploadTaskList. A request whose id is already present is dropped without any event, and
 * the entry is removed when that task's completion callback runs. simpleUpload sends a whole file
 * in one put, while appendUpload sends one slice starting at mNextPosition and reports the
 * object's next position, so repeated calls fed with that position send a file slice by slice. A
 * failed append deletes the remote object before its failure event is posted, and stopUpload
 * cancels the tracked task for an id.
 */
package com.melsatra.insta360.frameworks.model.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.AppendObjectRequest;
import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.event.UploadAppendResultEvent;
import com.melsatra.insta360.frameworks.event.UploadProgressEvent;
import com.melsatra.insta360.frameworks.event.UploadSimpleResultEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.params.UploadParams;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class UploadManager {

    private static Logger sLogger = Logger.getLogger(UploadManager.class);

    private static UploadManager sInstance;

    /**
     * Maps event id to its running OSS task. It is touched by callers, by OSS completion callbacks
     * and by main-thread posts, and an id stays blocked for new uploads until its entry is
     * removed.
     */
    private ConcurrentHashMap<Integer, OSSAsyncTask> mUploadTaskList;

    private UploadManager() {
        mUploadTaskList = new ConcurrentHashMap<>();
    }

    public static UploadManager getInstance() {
        if (sInstance == null) {
            sInstance = new UploadManager();
        }
        return sInstance;
    }

    /**
     * Starts an asynchronous put of the whole file at mFilePath to key mUploadUrl in mBucket,
     * without the argument checks appendUpload makes. Progress is a percent of totalSize, e.g. 300
     * of 1200 bytes gives 25. The completion callback posts an UploadSimpleResultEvent: OK on
     * success, or UPLOAD_SIMPLE_FAIL with NETWORK_ERROR on any failure.
     */
    public void simpleUpload(final int eventId, final UploadParams uploadParams) {
        // An id that is already uploading is ignored silently, and the caller gets no result event
        // for this call.
        if (mUploadTaskList.containsKey(eventId)) {
            return;
        }

        sLogger.d("do simple upload " + uploadParams.mFilePath);
        PutObjectRequest request = new PutObjectRequest(uploadParams.mBucket, uploadParams.mUploadUrl, uploadParams.mFilePath);

        //设置上传进度回调
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                UploadProgressEvent progressEvent = new UploadProgressEvent(eventId);
                progressEvent.setUploadParams(uploadParams);
                progressEvent.setProgress((int) (100 * currentSize / (float) totalSize));
                EventBus.getDefault().post(progressEvent);
            }
        });

        OSSClient ossClient = getOSSClient(uploadParams);
        // The lock is held from starting the task until its entry is stored, and both callbacks
        // take the same lock before removing it. A task that finishes at once therefore cannot
        // remove the entry before it is put, which would leave a stale id blocking later uploads.
        synchronized (mUploadTaskList) {
        OSSAsyncTask<PutObjectResult> task = ossClient.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                sLogger.d("simple upload file success");
                UploadSimpleResultEvent event = new UploadSimpleResultEvent(eventId);
                event.setErrorCode(FrameworksAppConstants.ErrorCode.OK);
                event.setUploadParams(uploadParams);
                EventBus.getDefault().post(event);
                synchronized (mUploadTaskList) { mUploadTaskList.remove(eventId); }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                sLogger.d("simple upload file fail");
                UploadSimpleResultEvent event = new UploadSimpleResultEvent(eventId);
                event.setErrorCode(FrameworksAppConstants.ErrorCode.UPLOAD_SIMPLE_FAIL);
                event.setError(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                event.setUploadParams(uploadParams);
                EventBus.getDefault().post(event);
                synchronized (mUploadTaskList) { mUploadTaskList.remove(eventId); }
            }
        });
        mUploadTaskList.put(eventId, task);
        }
    }

    /**
     * Appends one slice of the file, at most mUploadSizePerTime bytes read from mNextPosition, to
     * the remote object. On success it posts an UploadAppendResultEvent carrying the object's new
     * next position for the following call.
     */
    public void appendUpload(final int eventId, final UploadParams uploadParams) {
        if (mUploadTaskList.containsKey(eventId)) {
            return;
        }


        // The security token must be non-empty here, so getOSSClient always builds STS credentials
        // for appends. Any failed check posts UPLOAD_APPEND_FAIL_FOR_INVALID_ARGS with no next
        // position set.
        if (TextUtils.isEmpty(uploadParams.mAppKey)
                || TextUtils.isEmpty(uploadParams.mBucket)
                || TextUtils.isEmpty(uploadParams.mRegion)
                || TextUtils.isEmpty(uploadParams.mSecretKey)
                || TextUtils.isEmpty(uploadParams.mSecurityToken)
                || TextUtils.isEmpty(uploadParams.mFilePath)
                || !(new File(uploadParams.mFilePath)).exists()
                || TextUtils.isEmpty(uploadParams.mUploadUrl)) {
            sLogger.e("invalid args!");
            sendAirUploadAppendResultEvent(eventId, uploadParams, 0L, FrameworksAppConstants.ErrorCode.UPLOAD_APPEND_FAIL_FOR_INVALID_ARGS, 0);
            return;
        }

        sLogger.d("do append upload " + uploadParams.mFilePath + " to " + uploadParams.mUploadUrl + ", next position is " + uploadParams.mNextPosition);

        ByteArrayOutputStream byteArrayOutputStream = null;
        RandomAccessFile randomAccessFile = null;

        try {
            // 打开文件并定位到nextPosition
            randomAccessFile = new RandomAccessFile(new File(uploadParams.mFilePath), "r");
            randomAccessFile.seek(uploadParams.mNextPosition);

            // 取得要写入字节数组的实际大小
            int appendSize = Math.min((int) (randomAccessFile.length() - uploadParams.mNextPosition), uploadParams.mUploadSizePerTime);

            byteArrayOutputStream = new ByteArrayOutputStream(appendSize);
            byte[] buffer = new byte[1024];
            int len;
            // Reads in 1024-byte blocks until the collected size reaches appendSize or the file
            // ends.
            while (byteArrayOutputStream.size() < appendSize) {
                if ((len = randomAccessFile.read(buffer)) == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, len);
            }

            sLogger.d("append size " + byteArrayOutputStream.toByteArray().length);

            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentType("application/octet-stream");
            AppendObjectRequest request = new AppendObjectRequest(uploadParams.mBucket, uploadParams.mUploadUrl, byteArrayOutputStream.toByteArray(), metadata);
            // The remote offset for these bytes is the same offset they were read from in the
            // local file.
            request.setPosition(uploadParams.mNextPosition);
            //设置上传进度回调
            request.setProgressCallback(new OSSProgressCallback<AppendObjectRequest>() {
                @Override
                public void onProgress(AppendObjectRequest request, long currentSize, long totalSize) {
                    UploadProgressEvent event = new UploadProgressEvent(eventId);
                    // Progress is measured against the whole file's mEstimatedSize rather than
                    // this request's totalSize, e.g. currentSize 1536 of an estimated 3072 gives
                    // 50. An event is posted only when the percent changes or the request
                    // completes, and only while currentSize is at least mNextPosition. The value
                    // sent is capped at 100.
                    int progress = (int) (100 * currentSize / (float) uploadParams.mEstimatedSize);
                    if (mProgress != progress || currentSize == totalSize) {
                        mProgress = progress;
                        sLogger.d((currentSize >= uploadParams.mNextPosition ? "append upload" : "reseek") + " progress: " + progress + " (path: " + uploadParams.mFilePath + ")");
                        sLogger.d("nextPosition " + uploadParams.mNextPosition + ", currentSize: " + currentSize + ", totalSize: " + totalSize + ", estimatedSize: " + uploadParams.mEstimatedSize);
                        if (currentSize >= uploadParams.mNextPosition) {
                            event.setProgress(Math.min(progress, 100));
                            EventBus.getDefault().post(event);
                        }
                    }
                }
            });

            OSSClient ossClient = getOSSClient(uploadParams);
            synchronized (mUploadTaskList) {
            // Same lock as in simpleUpload, so the entry is stored before either callback can
            // remove it.
            OSSAsyncTask<AppendObjectResult> task = ossClient.asyncAppendObject(request, new OSSCompletedCallback<AppendObjectRequest, AppendObjectResult>() {
                @Override
                public void onSuccess(AppendObjectRequest request, AppendObjectResult result) {
                    sLogger.d("append upload success");
                    // The entry goes on the main thread together with the result, so no append
                    // starts there from the old position before the result is handled.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        mUploadTaskList.remove(eventId);
                        sendAirUploadAppendResultEvent(eventId, uploadParams, result.getNextPosition(), FrameworksAppConstants.ErrorCode.OK, 0);
                    });
                }

                @Override
                public void onFailure(AppendObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    sLogger.e("append upload fail , ClientException is " + clientExcepion + ", details " + ((clientExcepion == null) ? "" : clientExcepion.getMessage()) + ", ServiceException is " + serviceException + ", details " + ((serviceException == null) ? "" : serviceException.getMessage()));
                    // No result event is posted here. deleteUploadFile posts the failure once its
                    // delete request finishes.
                    synchronized (mUploadTaskList) { mUploadTaskList.remove(eventId); }
                    deleteUploadFile(eventId, uploadParams);
                }
            });

            mUploadTaskList.put(eventId, task);
            }
        } catch (IOException exception) {
            exception.printStackTrace();
            sendAirUploadAppendResultEvent(eventId, uploadParams, 0L, FrameworksAppConstants.ErrorCode.UPLOAD_APPEND_FAIL_FOR_INVALID_ARGS, 0);
        } finally {
            // The request already holds its own byte array from toByteArray, so both streams can
            // be closed whether or not the upload started.
            if (null != byteArrayOutputStream) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
            if (null != randomAccessFile) {
                try {
                    randomAccessFile.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Cancels only a task that is still running; an unknown id does nothing. The map entry is not
     * removed here but by the task's completion callback.
     */
    public void stopUpload(int eventId) {
        sLogger.d("stop upload");
        OSSAsyncTask task = mUploadTaskList.get(eventId);

        if (task != null && !task.isCanceled() && !task.isCompleted()) {
            task.cancel();
        }
    }

    /**
     * Deletes the remote object of a failed append, then posts UPLOAD_APPEND_FAIL. The detail is
     * NETWORK_ERROR when the delete succeeds and UPLOAD_APPEND_DELETE_FILE_FAIL when it fails too.
     */
    private void deleteUploadFile(final int eventId, final UploadParams uploadParams) {
        DeleteObjectRequest request = new DeleteObjectRequest(uploadParams.mBucket, uploadParams.mUploadUrl);
        OSSClient ossClient = getOSSClient(uploadParams);
        ossClient.asyncDeleteObject(request, new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
            @Override
            public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                sLogger.d("delete upload file success");
                sendAirUploadAppendResultEvent(eventId, uploadParams, 0L, FrameworksAppConstants.ErrorCode.UPLOAD_APPEND_FAIL, FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
            }

            @Override
            public void onFailure(DeleteObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                sLogger.e("append upload fail , ClientException is " + clientExcepion + ", details " + ((clientExcepion == null) ? "" : clientExcepion.getMessage()) + ", ServiceException is " + serviceException + ", details " + ((serviceException == null) ? "" : serviceException.getMessage()));
                sendAirUploadAppendResultEvent(eventId, uploadParams, 0L, FrameworksAppConstants.ErrorCode.UPLOAD_APPEND_FAIL, FrameworksAppConstants.ErrorCode.UPLOAD_APPEND_DELETE_FILE_FAIL);
            }
        });
    }

    private OSSClient getOSSClient(UploadParams uploadParams) {
        String endpoint = "https://" + uploadParams.mRegion + ".aliyuncs.com";
        OSSCredentialProvider credentialProvider;
        if (uploadParams.mSecurityToken == null) {
            credentialProvider = new OSSPlainTextAKSKCredentialProvider(uploadParams.mAppKey, uploadParams.mSecretKey);
        } else {
            credentialProvider = new OSSStsTokenCredentialProvider(uploadParams.mAppKey, uploadParams.mSecretKey, uploadParams.mSecurityToken);
        }

        return new OSSClient(FrameworksApplication.getInstance(), endpoint, credentialProvider);
    }

    /**
     * The error detail is set only for failures and the next position only for OK. The 0L passed
     * by failure paths is therefore never stored on the event.
     */
    private void sendAirUploadAppendResultEvent(int eventId, UploadParams uploadParams, Long nextPosition, int errorCode, int error) {
        UploadAppendResultEvent event = new UploadAppendResultEvent(eventId);
        event.setErrorCode(errorCode);
        if (errorCode != FrameworksAppConstants.ErrorCode.OK) {
            event.setError(error);
        }
        if (errorCode == FrameworksAppConstants.ErrorCode.OK) {
            event.setNextPosition(nextPosition);
        }
        event.setUploadParams(uploadParams);
        EventBus.getDefault().post(event);
    }

    /**
     * One field shared by all append uploads, starting at -1 so that the first computed percent
     * always differs and is considered for posting.
     */
    private int mProgress = -1;
}
