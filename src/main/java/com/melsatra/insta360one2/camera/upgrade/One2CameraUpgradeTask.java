/*
 * Uploads one firmware file to the camera as a single multipart/form-data POST on an AsyncTask
 * worker thread and reports the outcome to a listener. The constructor fixes the file, the URL and
 * a random boundary. doInBackground computes the exact body length first, streams the file in
 * chunks while publishing percent progress, then maps the HTTP status to a result code.
 * onPostExecute, or onCancelled after a cancel, passes one code to the listener and drops it.
 * cancel() also disconnects the connection held in mCon so blocked I/O ends.
 */
package com.melsatra.insta360one2.camera.upgrade;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360one2.utils.One2AppConstants;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class One2CameraUpgradeTask extends AsyncTask<String, Integer, Integer> {

    public static final int HTTP_REQUEST_ERR_UNKNOWN = 1000;
    public static final int HTTP_REQUEST_ERR_REPEAT = 1001;
    public static final int HTTP_REQUEST_ERR_FORM = 1002;
    public static final int HTTP_REQUEST_ERR_FNLEN = 1003;
    public static final int HTTP_REQUEST_ERR_FSIZE = 1004;
    public static final int HTTP_REQUEST_ERR_FCHECK = 1005;

    public static final int HTTP_SEVER_ERR_PROCESS = 2000;
    public static final int HTTP_SEVER_ERR_TFCARD = 2001;
    public static final int HTTP_SEVER_ERR_MANDFLASH = 2002;
    public static final int HTTP_SEVER_ERR_MOMERY_OUT = 2003;
    public static final int HTTP_SEVER_ERR_MK_FILE = 2004;
    public static final int HTTP_SEVER_ERR_UPDATE = 2005;

    private static final Logger sLogger = Logger.getLogger(One2CameraUpgradeTask.class);

    public interface IOne2CameraUpgradeResultListener {
        void onResult(int resultCode);
        void onProgress(int percent);
    }

    private IOne2CameraUpgradeResultListener mOne2CameraUpgradeResultListener;
    private File mFile;
    private String mUploadUrl;
    /**
     * Volatile because cancel() reads it on the calling thread while doInBackground sets it and
     * disconnect() clears it on the worker thread.
     */
    private volatile HttpURLConnection mCon;
    private String mBoundary;

    public One2CameraUpgradeTask(String path, String url, IOne2CameraUpgradeResultListener listener) {
        mFile = new File(path);
        mUploadUrl = url;
        mOne2CameraUpgradeResultListener = listener;
        // A 36-character random UUID string separates the multipart parts; it is fixed for the
        // task because the length calculation and the written body must use the same one.
        mBoundary = UUID.randomUUID().toString();
    }

    @Override
    protected void onPostExecute(Integer code) {
        sLogger.d("upload firmware to camera result: " + code);
        if (mOne2CameraUpgradeResultListener != null) {
            mOne2CameraUpgradeResultListener.onResult(code);
            // Clearing the listener means it gets at most one result from this task and no later
            // progress calls.
            mOne2CameraUpgradeResultListener = null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        sLogger.d("upload firmware to camera progress: " + progress[0]);
        if (mOne2CameraUpgradeResultListener != null) {
            mOne2CameraUpgradeResultListener.onProgress(progress[0]);
        }
    }

    @Override
    protected void onCancelled() {
        sLogger.d("upload firmware to camera cancel");
        super.onCancelled();
        if (mOne2CameraUpgradeResultListener != null) {
            // task cancelled
            mOne2CameraUpgradeResultListener.onResult(One2AppConstants.ErrorCode.CAMERA_UPLOAD_FIRMWARE_OTHER_HTTP_CANCEL);
            mOne2CameraUpgradeResultListener = null;
        }
    }

    /**
     * cancel(false) only marks the task and does not interrupt the thread; disconnecting is what
     * breaks a write or a response wait blocked in I/O. The local copy keeps a concurrent
     * disconnect() on the worker, which nulls mCon, from leaving null between the check and the
     * call.
     */
    public void cancel() {
        super.cancel(false);
        HttpURLConnection con = mCon;
        if (con != null) {
            con.disconnect();
        }
    }

    @Override
    protected Integer doInBackground(String... strings) {
        // A task cancelled before it runs returns without opening the file or the connection;
        // AsyncTask then calls onCancelled, not onPostExecute, which delivers the cancel code.
        if (isCancelled()) {
            return One2AppConstants.ErrorCode.CAMERA_UPLOAD_FIRMWARE_OTHER_HTTP_CANCEL;
        }
        try {
            String lineStart = "--";
            String lineEnd = "\r\n";

            FileInputStream fis = new FileInputStream(mFile);
            URL url = new URL(mUploadUrl);
            mCon = (HttpURLConnection) url.openConnection();
            mCon.setDoOutput(true);
            mCon.setUseCaches(false);
            mCon.setAllowUserInteraction(false);

            // Counts ahead of time every byte written below: boundary line, Content-Disposition
            // line, Content-Type line, blank line, file, line end, closing boundary. For a file
            // named fw.bin this is 40 + 64 + 40 + 2 + 2 + 42 = 190 bytes plus the file length.
            long totalLength = 0;
            totalLength += (lineStart  + mBoundary + lineEnd).getBytes("UTF-8").length;
            totalLength += ("Content-Disposition: form-data; name=\"file\"; filename=" + "\"" + mFile.getName() + "\"" + lineEnd).getBytes("UTF-8").length;
            totalLength += ("Content-Type:application/octet-stream " + lineEnd).getBytes("UTF-8").length;
            totalLength += (lineEnd).getBytes("UTF-8").length;
            totalLength += (lineEnd).getBytes("UTF-8").length;
            totalLength += (lineStart + mBoundary + lineStart + lineEnd).getBytes("UTF-8").length;
            totalLength += mFile.length();
            sLogger.i("totalLength: " + totalLength);
            // Fixed-length streaming sends the body without buffering the whole file in memory,
            // but the bytes written must then equal totalLength exactly.
            mCon.setFixedLengthStreamingMode(totalLength);

            mCon.setRequestMethod("POST");
            mCon.setRequestProperty("Connection", "Close");
            mCon.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + mBoundary);
            // Allows 30 seconds to connect and 60 seconds for each read, which includes the wait
            // for the camera's response.
            mCon.setConnectTimeout(30 * 1000);
            mCon.setReadTimeout(60 * 1000);
            mCon.connect();
            DataOutputStream dos = new DataOutputStream(mCon.getOutputStream());

            dos.writeBytes(lineStart + mBoundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=" + "\"" + mFile.getName() + "\"" + lineEnd);
            dos.writeBytes("Content-Type:application/octet-stream " + lineEnd);
            dos.writeBytes(lineEnd);

            long uploadedLength = 0;
            // The file is sent in chunks of at most 262,144 bytes.
            int maxBufferSize = 256 * 1024;
            int bufferSize = Math.min(fis.available(), maxBufferSize);
            byte[] buffer = new byte[bufferSize];
            int bytesRead = fis.read(buffer, 0, bufferSize);
            while (bytesRead > 0) {
                // Checked before every chunk, so a cancel stops the upload between writes.
                if(isCancelled()) {
                    return One2AppConstants.ErrorCode.CAMERA_UPLOAD_FIRMWARE_OTHER_HTTP_CANCEL;
                }
                dos.write(buffer, 0, bufferSize);
                uploadedLength += bufferSize;
                // uploadedLength is a long, so 100 * uploadedLength does not overflow for large
                // files; after the first 262,144-byte chunk of a 1,000,000-byte file this
                // publishes 26.
                publishProgress((int)(100*uploadedLength/mFile.length()));
                bufferSize = Math.min(fis.available(), maxBufferSize);
                bytesRead = fis.read(buffer, 0, bufferSize);
            }
            dos.writeBytes(lineEnd);
            dos.writeBytes(lineStart + mBoundary + lineStart + lineEnd);
            dos.flush();

            dos.close();
            fis.close();
            // Sent once the body is flushed and closed, whatever the last chunk reported.
            publishProgress(100);

            int responseCode = mCon.getResponseCode();
            String responseMessage = mCon.getResponseMessage();
            sLogger.d("update firmware to camera, http url connection: response code: " + responseCode + ", response message: " + responseMessage);
            // The connection is released before the result is chosen, and a cancel that came while
            // waiting for the response still takes priority over the HTTP status.
            disconnect();

            if (isCancelled()) {
                return One2AppConstants.ErrorCode.CAMERA_UPLOAD_FIRMWARE_OTHER_HTTP_CANCEL;
            }

            // 0 means success. For 400 and 500, the response message is parsed as an integer and
            // returned as the result, and an empty message falls back to the status itself. Any
            // other status gives a generic HTTP error code.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                sLogger.d("camera upload firmware ok");
                return 0;
            } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                sLogger.e("camera upload firmware http error 400");
                return !TextUtils.isEmpty(responseMessage) ? Integer.parseInt(responseMessage) : HttpURLConnection.HTTP_BAD_REQUEST;
            } else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                sLogger.e("camera upload firmware http error 500");
                return !TextUtils.isEmpty(responseMessage) ? Integer.parseInt(responseMessage) : HttpURLConnection.HTTP_INTERNAL_ERROR;
            } else {
                sLogger.e("camera upload firmware http error other");
                return One2AppConstants.ErrorCode.CAMERA_UPLOAD_FIRMWARE_OTHER_HTTP_ERROR;
            }
        } catch (IOException e) {
            sLogger.e("camera upload firmware io exception");
            e.printStackTrace();
            disconnect();
            return One2AppConstants.ErrorCode.CAMERA_UPLOAD_FIRMWARE_IOEXCEPTION;
        }
    }

    /**
     * Used on the normal path and the exception path to close and clear the connection, so a later
     * cancel() finds nothing to disconnect.
     */
    private void disconnect() {
        if (mCon != null) {
            mCon.disconnect();
            mCon = null;
        }
    }
}
