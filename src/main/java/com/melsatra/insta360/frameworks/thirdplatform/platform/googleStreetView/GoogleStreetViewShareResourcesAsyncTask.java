/*
 * Uploads one local JPEG photo to the Street View Publish API on a background thread, in four HTTP
 * steps that must run in order. It requests an upload URL, opens a resumable session on it, sends
 * the file in 2 MB chunks to the session URL, then publishes the photo with its location and
 * capture time. Each step stores what the next one needs in fields and returns an error code, and
 * the first code that is not OK ends the run. Progress and the final code go to the share result
 * listener on the UI thread, and any failing HTTP status is kept in mSubErrorCode.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.googleStreetView;

import android.os.AsyncTask;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.ThirdPlatformUtils;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The task parameters are unused; progress is a 0 to 1 fraction and the result is a code from
 * FrameworksAppConstants.ErrorCode.
 */
public class GoogleStreetViewShareResourcesAsyncTask extends AsyncTask<String, Float, Integer> {

    private static Logger sLogger = Logger.getLogger(GoogleStreetViewShareResourcesAsyncTask.class);

    private String mImagePath;


    private String mToken;
    private double mLatitude;
    private double mLongitude;
    /**
     * In milliseconds; uploadMetadata divides it by 1000 to send whole seconds.
     */
    private long mCaptureTime;
    // Upload Call url
    private String mUploadUrl;

    // Upload resumable session url
    private String mResumableSessionUrl;
    private IThirdPlatformApi.IShareResultListener mShareResultListener;
    /**
     * Stays -1 unless a request gets a non-200 status, which is stored here and passed to the
     * listener as the sub error code.
     */
    private int mSubErrorCode = -1;

    /**
     * Both URLs are built once when the class loads, with the API key from the frameworks config
     * appended as a query parameter.
     */
    private final static String URL_GOOGLE_STREET_VIEW_REQUEST_UPLOAD_PHOTO_URL = "https://streetviewpublish.googleapis.com/v1/photo:startUpload?key=" + FrameworksApplication.getInstance().getFrameworksConfig().getGoogleApiKey();
    private final static String URL_GOOGLE_STREET_VIEW_UPLOAD_METADATA = "https://streetviewpublish.googleapis.com/v1/photo?key=" + FrameworksApplication.getInstance().getFrameworksConfig().getGoogleApiKey();


    public GoogleStreetViewShareResourcesAsyncTask(String token, String imagePath, double latitude, double longitude, long captureTime, IThirdPlatformApi.IShareResultListener shareResultListener) {
        mToken = token;
        mImagePath = imagePath;
        mLatitude = latitude;
        mLongitude = longitude;
        mShareResultListener = shareResultListener;
        mCaptureTime = captureTime;
    }

    @Override
    protected void onPostExecute(Integer result) {
        sLogger.i("onPostExecute");
        if (result == FrameworksAppConstants.ErrorCode.OK) {
            if (mShareResultListener != null) {
                mShareResultListener.onSuccess();
            }
        } else {
            if (mShareResultListener != null) {
                mShareResultListener.onFail(result, mSubErrorCode, "");
            }
        }
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        if (mShareResultListener != null) {
            // Every publishProgress call in this class passes one value, so only the first element
            // is read.
            mShareResultListener.onProgress(values[0]);
        }
    }

    @Override
    protected Integer doInBackground(String... errorId) {
        // Each step reports progress from getRandromProgress within its own band (0-0.1, 0.1-0.2,
        // 0.2-0.3). Cancellation is checked only before each request, so a cancel takes effect at
        // the next step or chunk boundary, not during a transfer.
        publishProgress(ThirdPlatformUtils.getRandromProgress(0.0f, 0.1f));
        // -21105: task cancelled
        int resultCode = isCancelled() ? FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_UPLOAD_CANCEL : getUploadPhotoUrl();
        if (resultCode != FrameworksAppConstants.ErrorCode.OK) {
            return resultCode;
        }

        publishProgress(ThirdPlatformUtils.getRandromProgress(0.1f, 0.2f));
        resultCode = isCancelled() ? FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_UPLOAD_CANCEL : initResumableUploadSession();
        if (resultCode != FrameworksAppConstants.ErrorCode.OK) {
            return resultCode;
        }

        publishProgress(ThirdPlatformUtils.getRandromProgress(0.2f, 0.3f));
        int uploadCount = 0;
        // Chunk count is the file length divided by 2 MB, rounded up: a 5,242,880-byte file gives
        // 2 full chunks plus 1,048,576 bytes, so 3 chunks at offsets 0, 2,097,152 and 4,194,304. A
        // missing or empty file has length 0 and gives 0 chunks, so the loop sends nothing and the
        // task goes on to the metadata step.
        int chunkSize = 2 * 1024 * 1024;
        if (new File(mImagePath).length() % chunkSize == 0) {
            uploadCount = (int) (new File(mImagePath).length() / chunkSize);
        } else {
            uploadCount = (int) (new File(mImagePath).length() / chunkSize) + 1;
        }
        // The 0.3 to 0.99 band is split evenly over the chunks: with 3 chunks each gets 0.23, so
        // chunk 0 reports within 0.3-0.53, chunk 1 within 0.53-0.76 and chunk 2 within 0.76-0.99.
        // Only the chunk with i + 1 == uploadCount is sent with the finalize command, and a failed
        // chunk ends the whole task with its code.
        for (int i = 0; i < uploadCount; i++) {
            resultCode = isCancelled() ? FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_UPLOAD_CANCEL : resumableUploadFile(chunkSize, i * chunkSize, i + 1 == uploadCount);
            if (resultCode != FrameworksAppConstants.ErrorCode.OK) {
                return resultCode;
            }

            //上传的进度在0.3到0.99之间
            publishProgress(ThirdPlatformUtils.getRandromProgress(0.3f + i * 0.69f / uploadCount, 0.3f + (i + 1) * 0.69f / uploadCount));

        }
        // Full progress is reported once all chunks are sent, before the metadata request, whose
        // result becomes the task result.
        publishProgress(1.0f);
        resultCode = isCancelled() ? FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_UPLOAD_CANCEL : uploadMetadata();
        return resultCode;
    }

    //1st request: Call the google Api to get uploadUrl
    private int getUploadPhotoUrl() {
        sLogger.d("getUploadPhotoUrl");
        // A POST with the bearer token and no body; the whole response body is read before the
        // status check so it is logged either way.
        HttpPost httpPost = new HttpPost(URL_GOOGLE_STREET_VIEW_REQUEST_UPLOAD_PHOTO_URL);
        httpPost.addHeader("Authorization", "Bearer " + mToken);

        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(httpPost);
            String responseString = EntityUtils.toString(response.getEntity());
            sLogger.i("response url string: " + responseString);

            // Only status 200 counts; any other status is stored in mSubErrorCode and returned as
            // a get-URL failure. A 200 body without uploadUrl, or with unparsable JSON, gets its
            // own code.
            if (response.getStatusLine().getStatusCode() == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.has("uploadUrl")) {
                        mUploadUrl = jsonObject.getString("uploadUrl");
                    } else {
                        sLogger.e("get upload photo url fail for response not contain url!");
                        return FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_GET_URL_JSON_NOT_CONTAINS_URL;
                    }
                } catch (JSONException e) {
                    sLogger.e("get upload photo url fail for response JSONException!");
                    e.printStackTrace();
                    return FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_GET_URL_JSON_PARSE_ERROR;
                }
            } else {
                sLogger.e("get upload photo url fail");
                mSubErrorCode = response.getStatusLine().getStatusCode();
                return FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_GET_URL_FAIL;
            }

        } catch (IOException e) {
            sLogger.e("get upload photo url fail for IOException!");
            e.printStackTrace();
            return FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_GET_URL_FOR_IOEXCEPTION;
        }

        return FrameworksAppConstants.ErrorCode.OK;
    }

    //2nd request: Create an upload session to upload photo
    private int initResumableUploadSession() {
        sLogger.d("initResumableUploadSession");
        // Needs mUploadUrl from getUploadPhotoUrl; the headers start a resumable session that
        // declares the full file length and JPEG type, so the chunk offsets sent later must add up
        // to that length.
        HttpPost httpPost = new HttpPost(mUploadUrl);
        httpPost.addHeader("Authorization", "Bearer " + mToken);
        httpPost.addHeader("X-Goog-Upload-Protocol", "resumable");
        httpPost.addHeader("X-Goog-Upload-Header-Content-Length", String.valueOf(new File(mImagePath).length()));
        httpPost.addHeader("X-Goog-Upload-Header-Content-Type", "image/jpeg");
        httpPost.addHeader("X-Goog-Upload-Command", "start");

        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {

            HttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                Header[] headers = response.getAllHeaders();
                // Every header is scanned, and if several match, the last X-Goog-Upload-URL value
                // wins.
                for (int i = 0; i < headers.length; i++) {
                    // The header name is matched case-insensitively.
                    if (headers[i].getName().equalsIgnoreCase("X-Goog-Upload-URL")) {
                        mResumableSessionUrl = headers[i].getValue();
                        sLogger.i("Resumable Session Url: " + mResumableSessionUrl);
                    }
                }
            } else {
                sLogger.e("init resumable upload session fail!");
                mSubErrorCode = response.getStatusLine().getStatusCode();
                return FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_INIT_RESUMABLE_UPLOAD_SESSION_FAIL;
            }
        } catch (IOException e) {
            sLogger.e("init resumable upload session fail for IOException!");
            e.printStackTrace();
            return FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_INIT_RESUMABLE_UPLOAD_SESSION_FAIL_FOR_IOEXCEPTION;
        }
        // A 200 response without the session header is still a failure, and mSubErrorCode is left
        // unchanged in that case.
        return mResumableSessionUrl != null ? FrameworksAppConstants.ErrorCode.OK
                : FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_INIT_RESUMABLE_UPLOAD_SESSION_FAIL;
    }

    //3rd request: Create a POST request to upload the bytes of photo data.
    private int resumableUploadFile(long chunkSize, long begin, boolean isLast) {
        sLogger.i("resumableUploadFile: upload size:" + chunkSize + ",offset: " + begin + ",isLastChunk " + isLast);
        HttpPost httpPost = new HttpPost(mResumableSessionUrl);

        // Each chunk goes to the session URL with its byte offset; non-final chunks use the upload
        // command and the last one uses upload, finalize to close the session.
        httpPost.addHeader("X-Goog-Upload-Command", isLast ? "upload, finalize" : "upload");
        httpPost.addHeader("X-Goog-Upload-Offset", String.valueOf(begin));
        ByteArrayOutputStream output;
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(new File(mImagePath), "r");
            randomAccessFile.seek(begin);
            int size = 0;
            // Size is the smaller of chunkSize and the bytes left after begin; for the last chunk
            // of a 5,242,880-byte file at offset 4,194,304, that is 1,048,576 bytes.
            int fileRemain = (int) (randomAccessFile.length() - begin);
            size = fileRemain >= chunkSize ? (int) chunkSize : fileRemain;
            output = new ByteArrayOutputStream(size);
            byte temp[] = new byte[1024];
            int count = 0;
            // Reads through a 1 KB buffer until the chunk size is reached or the file ends,
            // building the whole chunk in memory before it is sent as one entity.
            while (output.size() < size && (count = randomAccessFile.read(temp)) != -1) {
                output.write(temp, 0, count);
            }
        } catch (IOException e) {
            sLogger.e("resumable upload file fail for output file IOException!");
            e.printStackTrace();
            return FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_INIT_RESUMABLE_UPLOAD_FAIL_FOR_OUTPUT_FILE_IOEXCEPTION;
        }

        httpPost.setEntity(new ByteArrayEntity(output.toByteArray()));
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(httpPost);
            String responseString = EntityUtils.toString(response.getEntity());
            sLogger.i("resumble upload file data result: " + responseString);
            // Any 200 response counts as success; the body is only logged.
            if (response.getStatusLine().getStatusCode() == 200) {

            } else {
                sLogger.e("resumable upload file fail!");
                mSubErrorCode = response.getStatusLine().getStatusCode();
                return FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_INIT_RESUMABLE_UPLOAD_FAIL;
            }

        } catch (IOException e) {
            sLogger.e("resumable upload file fail for http request IOException!");
            e.printStackTrace();
            return FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_INIT_RESUMABLE_UPLOAD_FAIL_FOR_HTTP_REQUEST_IOEXCEPTION;
        }
        return FrameworksAppConstants.ErrorCode.OK;
    }

    //4th request: Call photo.create to publish the uploaded photo on Street View.
    private int uploadMetadata() {
        sLogger.d("uploadMetadata");
        try {
            HttpPost httpPost = new HttpPost(URL_GOOGLE_STREET_VIEW_UPLOAD_METADATA);
            httpPost.addHeader("Authorization", "Bearer " + mToken);
            JSONObject jsonObject = new JSONObject();

            JSONObject uploadReference = new JSONObject();
            // The upload reference is the URL from the first request, not the session URL from the
            // second.
            uploadReference.put("uploadUrl", mUploadUrl);
            jsonObject.put("uploadReference", uploadReference);

            JSONObject pose = new JSONObject();
            // Heading is the fixed value 105 for every photo; only latitude and longitude come
            // from the caller.
            pose.put("heading", 105);
            JSONObject latLng = new JSONObject();
            latLng.put("latitude", mLatitude);
            latLng.put("longitude", mLongitude);
            pose.put("latLngPair", latLng);
            jsonObject.put("pose", pose);

            JSONObject timeStamp = new JSONObject();
            // Integer division drops the milliseconds: a capture time of 1,234,567 ms is sent as
            // 1,234 seconds.
            timeStamp.put("seconds", mCaptureTime / 1000);
            jsonObject.put("captureTime", timeStamp);

            sLogger.i("jsonStr: " + jsonObject.toString());
            StringEntity stringEntity = new StringEntity(jsonObject.toString());
            stringEntity.setContentType("text/json");
            stringEntity.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
            httpPost.setEntity(stringEntity);

            DefaultHttpClient httpClient = new DefaultHttpClient();


            HttpResponse response = httpClient.execute(httpPost);
            String responseString = EntityUtils.toString(response.getEntity());
            sLogger.i("response metadata string: " + responseString);

            if (response.getStatusLine().getStatusCode() == 200) {

            } else {
                sLogger.e("upload metadata fail!");
                mSubErrorCode = response.getStatusLine().getStatusCode();
                return FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_UPLOAD_META_DATA_FAIL;
            }
        } catch (IOException | JSONException e) {
            sLogger.e("upload metadata fail for IOException | JSONException!");
            e.printStackTrace();
            return FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_UPLOAD_META_DATA_FAIL_FOR_JSON_EXCEPTION;
        }
        return FrameworksAppConstants.ErrorCode.OK;
    }


}
