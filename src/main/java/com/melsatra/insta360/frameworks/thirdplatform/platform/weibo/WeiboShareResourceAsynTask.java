/*
 * Uploads a file to Weibo's multimedia API in sections on a background thread and reports progress
 * and the outcome to a share listener. doInBackground runs three steps in order. init posts the
 * file's name, length, MD5 and status text and stores the returned fileToken and section size.
 * splitFileSections cuts the file into section files, each named by its checksum, under a temp
 * folder. upload then posts each section by index. The fields link the steps, so init must succeed
 * before splitting and splitting before uploading. Errors come back as ErrorCode values, plus
 * mSubErrorCode taken from the server's reply.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.weibo;

import android.os.AsyncTask;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.ThirdPlatformUtils;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class WeiboShareResourceAsynTask extends AsyncTask<String, Float, Integer> {

    private static Logger sLogger = Logger.getLogger(WeiboShareResourceAsynTask.class);
    IThirdPlatformApi.ShareResourcesParams mWeiboShareResourceParams;
    IThirdPlatformApi.IShareResultListener mShareResultListener;

    /**
     * Token from init that ties each section upload to the same file.
     */
    private String mFileToken;
    /**
     * Section length in bytes: init's "length" field times 1024, so 512 gives 524288. It stays 0
     * if the reply lacks that key.
     */
    private int mSectionSize;
    /**
     * Section files in file order; the file at index i starts at byte mSectionSize * i of the
     * source.
     */
    private List<File> mUploadFileList;

    /**
     * Weibo's error_code from a non-200 reply, passed to onFail as the sub-code; it stays -1 when
     * the failure carried no server code.
     */
    private int mSubErrorCode = -1;

    public WeiboShareResourceAsynTask(IThirdPlatformApi.ShareResourcesParams weiboShareResourcesParams, IThirdPlatformApi.IShareResultListener shareResultListener) {
        mWeiboShareResourceParams = weiboShareResourcesParams;
        mShareResultListener = shareResultListener;
    }

    @Override
    protected void onPostExecute(Integer errorCode) {
        if (errorCode != FrameworksAppConstants.ErrorCode.OK) {
            if (mShareResultListener != null) {
                mShareResultListener.onFail(errorCode, mSubErrorCode, "");
            }
        } else {
            if (mShareResultListener != null) {
                mShareResultListener.onSuccess();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        if (mShareResultListener != null) {
            mShareResultListener.onProgress(values[0]);
        }
    }

    @Override
    protected Integer doInBackground(String[] params) {

        // initialize task
        int initStatue = isCancelled() ? FrameworksAppConstants.ErrorCode.THIRDPARTY_WEIBO_SHARE_UPLOAD_CANCEL : init();
        if (initStatue != FrameworksAppConstants.ErrorCode.OK) {
            return initStatue;
        }
        // getRandromProgress is given the band 0.1 to 0.3 after init, and 0.3 to 0.5 after
        // splitting.
        publishProgress(ThirdPlatformUtils.getRandromProgress(0.1f, 0.3f));

        // split file sections
        mUploadFileList = new ArrayList<File>();
        int splitStatue = isCancelled() ? FrameworksAppConstants.ErrorCode.THIRDPARTY_WEIBO_SHARE_UPLOAD_CANCEL : splitFileSections();
        if (splitStatue != FrameworksAppConstants.ErrorCode.OK) {
            return splitStatue;
        }
        publishProgress(ThirdPlatformUtils.getRandromProgress(0.3f, 0.5f));

        // upload file sections
        for (int i = 0; i < mUploadFileList.size(); i++) {
            int uploadStatus = isCancelled() ? FrameworksAppConstants.ErrorCode.THIRDPARTY_WEIBO_SHARE_UPLOAD_CANCEL : upload(i);
            // A per-section success moves on to the next index. OK means the server returned the
            // fid, so the whole file is done. Any other code stops the loop.
            if (uploadStatus == FrameworksAppConstants.ErrorCode.THIRDPARTY_WEIBO_SHARE_UPLOAD_PER_SECTION_FILE_SUCCESS) {
                // Section i of n gets the band 0.5 + 0.69*i/n to 0.5 + 0.69*(i+1)/n; with n = 4
                // and i = 1 that is 0.6725 to 0.845.
                publishProgress(ThirdPlatformUtils.getRandromProgress(0.5f + 0.69f * i / mUploadFileList.size(), 0.5f +
                        0.69f * (i + 1) / mUploadFileList.size()));
                continue;
            } else if (uploadStatus == FrameworksAppConstants.ErrorCode.OK) {
                return uploadStatus;
            } else {
                return uploadStatus;
            }
        }

        // Every section was taken but no answer carried the file's fid, so the upload never
        // completed.
        return FrameworksAppConstants.ErrorCode.THIRDPARTY_WEIBO_SHARE_UPLOAD_UPLOAD_FAIL;
    }

    /**
     * Appended to multimediaBase(); the upload path is built inline in upload.
     */
    public static final String WEIBO_INIT_URL = "/2/multimedia/open_init.json";

    /**
     * The multimedia API host: the setting "weibo.multimedia.base" when set (runs and tests point
     * it at 127.0.0.1), else Weibo's own.
     */
    private static String multimediaBase() {
        return System.getProperty("weibo.multimedia.base", "https://multimedia.api.weibo.com");
    }

    /**
     * Posts a form with the stored access token, type panorama_image, the file's name, byte length
     * and MD5, the title as status text, and a visibility flag. A 200 reply fills mFileToken and
     * mSectionSize only if those keys are present. A non-200 reply stores its error_code. A
     * missing error_code, or any I/O or JSON failure, lands in the catch and yields the plain
     * init-fail code.
     */
    private int init() {
        sLogger.d("Weibo init");

        HttpPost post = new HttpPost(multimediaBase() + WEIBO_INIT_URL);
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        data.add(new BasicNameValuePair("access_token", AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance
                ()).getToken()));
        data.add(new BasicNameValuePair("type", "panorama_image"));
        data.add(new BasicNameValuePair("name", new File(mWeiboShareResourceParams.mFilePath).getName()));
        data.add(new BasicNameValuePair("length", new File(mWeiboShareResourceParams.mFilePath).length() + ""));
        data.add(new BasicNameValuePair("check", getMD5(mWeiboShareResourceParams.mFilePath)));
        data.add(new BasicNameValuePair("client", "android"));
        data.add(new BasicNameValuePair("status_text", mWeiboShareResourceParams.mTitle));
        // Sends "0" only when the selected item's id is "everyone", otherwise "1".
        data.add(new BasicNameValuePair("status_visible", /*(0 表示发表给所有人, 1表示发表一条仅自己可见的微博 )*/  ((
                mWeiboShareResourceParams.mBaseSelectParamsItem.getId()).equals("everyone") ? "0" : "1")));
        // the access token (first entry) is left out of the log
        sLogger.d("weibo init params: " + data.subList(1, data.size()).toString());

        try {
            post.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
            post.setHeader("Content-Type", "application/x-www-form-urlencoded");

            DefaultHttpClient client = new DefaultHttpClient();
            // Both connecting and reading time out after 15000 ms.
            client.getParams().setParameter("http.connection.timeout", 15000);  //连接超时
            client.getParams().setParameter("http.socket.timeout", 15000);      //读取数据超时

            HttpResponse response = client.execute(post);
            String resultJson = EntityUtils.toString(response.getEntity());
            sLogger.d("Weibo init result: " + resultJson);
            if (response.getStatusLine().getStatusCode() == 200) {
                sLogger.i("Weibo init success");
                JSONObject jsonObject = new JSONObject(resultJson);
                if (jsonObject.has("fileToken")) {
                    mFileToken = jsonObject.getString("fileToken");
                }
                if (jsonObject.has("length")) {
                    mSectionSize = jsonObject.getInt("length") * 1024;
                }

                return FrameworksAppConstants.ErrorCode.OK;

            } else {
                sLogger.d("Weibo init fail: " + response.getStatusLine().getStatusCode());
                JSONObject jsonObject = new JSONObject(resultJson);
                mSubErrorCode = jsonObject.getInt("error_code");
                return FrameworksAppConstants.ErrorCode.THIRDPARTY_WEIBO_SHARE_UPLOAD_INIT_FAIL_SEVER_ERROR;
            }
        } catch (Exception e) {
            e.printStackTrace();
            sLogger.e("Weibo init fail");
            return FrameworksAppConstants.ErrorCode.THIRDPARTY_WEIBO_SHARE_UPLOAD_INIT_FAIL;
        }
    }

    /**
     * Writes the sections into a "temp" folder beside the source. The count is length /
     * mSectionSize + 1, so a 1,200,000-byte file with 524,288-byte sections gives 2 + 1 = 3
     * sections, the last holding the remaining 151,424 bytes. When the length is an exact multiple
     * of the section size, the extra section is empty.
     */
    private int splitFileSections() {
        sLogger.d("Weibo split file sections");
        File createFile = new File(new File(mWeiboShareResourceParams.mFilePath).getParent() + "/temp");
        createFile.deleteOnExit();
        createFile.mkdirs();
        int sectionCount = (int) (new File(mWeiboShareResourceParams.mFilePath).length() / mSectionSize) + 1;
        for (int i = 0; i < sectionCount; ++i) {
            FileOutputStream out = null;
            FileInputStream in = null;
            try {
                File sectionFile = new File(createFile, "section_" + i);
                // Any section file with the same name left from an earlier run is removed before
                // writing.
                sectionFile.delete();
                sectionFile.createNewFile();
                out = new FileOutputStream(sectionFile);
                in = new FileInputStream(new File(mWeiboShareResourceParams.mFilePath));
                byte[] b = new byte[8056];
                int size = 0, bytes = 0;
                // Each read asks for the full 8056-byte buffer until fewer bytes than that remain
                // in the section, then only for the remainder, so a section never exceeds
                // mSectionSize. With 524288-byte sections and full reads, 65 reads fill 523640
                // bytes and a last read of 648 completes the section.
                if (b.length + size < mSectionSize) {
                    bytes = b.length;
                } else {
                    bytes = mSectionSize - size;
                }
                // The source is reopened for each section and skipped to that section's start,
                // mSectionSize * i.
                in.skip(mSectionSize * i);
                while (bytes > 0) {
                    int num = in.read(b, 0, bytes);
                    if (num > 0) {
                        out.write(b, 0, num);
                        size += num;
                        if (b.length + size < mSectionSize) {
                            bytes = b.length;
                        } else {
                            bytes = mSectionSize - size;
                        }
                    } else {
                        // End of the source: the read returns -1 and the section ends short, which
                        // is how the last section ends.
                        bytes = 0;
                    }
                }

                in.close();
                out.close();

                // The section is renamed to its checksum so that upload can send the file name as
                // sectioncheck.
                String checkSum = getMD5(sectionFile.getAbsolutePath());
                File afFile = new File(sectionFile.getParentFile(), checkSum);
                FileUtils.move(sectionFile, afFile, true);
                mUploadFileList.add(afFile);
            } catch (IOException e) {
                sLogger.e("Weibo split file sections fail!!");
                e.printStackTrace();
                // An IOException stops the splitting; sections already written stay in the list
                // and on disk.
                return FrameworksAppConstants.ErrorCode.THIRDPARTY_WEIBO_SPLITE_FILE_SECTION_FAIL_FOR_IO_EXCEPTION;
            }
        }

        return FrameworksAppConstants.ErrorCode.OK;
    }

    /**
     * Posts section nIndex as the raw body, with the token, fileToken, the section's name as its
     * checksum and its start offset in the query; index 2 with 524288-byte sections sends
     * startloc=1048576. A 200 reply with fid means Weibo has the whole file, and one with succ
     * means only this section was taken. A non-200 reply stores error_code. Exceptions, including
     * a missing error_code, give the plain section-fail code.
     */
    public int upload(int nIndex) {

        int startLoc = mSectionSize * nIndex;
        File afFile = mUploadFileList.get(nIndex);

        String url = multimediaBase() + "/2/multimedia/open_upload.json?access_token="
                + AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance()).getToken() + "&filetoken=" + mFileToken + "&sectioncheck="
                + afFile.getName() + "&startloc=" + startLoc + "&client=android&type=panorama_image";
        sLogger.d("weibo upload pano pic upload params filetoken: " + mFileToken);
        sLogger.d("weibo upload pano pic upload params sectioncheck: " + afFile.getName());
        sLogger.d("weibo upload pano pic upload params startloc: " + startLoc);

        HttpPost post = new HttpPost(url);
        try {
            // The body is labelled image/jpeg whatever the section holds.
            FileEntity fileEntity = new FileEntity(afFile, "image/jpeg");

            post.setEntity(fileEntity);

            DefaultHttpClient client = new DefaultHttpClient();
            client.getParams().setParameter("http.connection.timeout", 15000);  //连接超时
            client.getParams().setParameter("http.socket.timeout", 15000);      //读取数据超时

            HttpResponse response = client.execute(post);
            String resultString = EntityUtils.toString(response.getEntity());
            sLogger.d("weibo upload pano pic result: " + resultString);
            sLogger.d("weibo upload pano pic error code: " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == 200) {
                sLogger.i("weibo upload pano pic upload success: " + resultString);
                JSONObject jsonObject = new JSONObject(resultString);
                if (jsonObject.has("fid")) {
                    sLogger.d("weibo upload pano pic upload all success");
                    return FrameworksAppConstants.ErrorCode.OK;
                } else if (jsonObject.has("succ")) {
                    sLogger.d("weibo upload pano pic upload one success");
                    return FrameworksAppConstants.ErrorCode.THIRDPARTY_WEIBO_SHARE_UPLOAD_PER_SECTION_FILE_SUCCESS;
                }

                return FrameworksAppConstants.ErrorCode.THIRDPARTY_WEIBO_SHARE_UPLOAD_SECTION_FAIL;
            } else {
                sLogger.i("weibo upload pano pic upload fail: errorCode: " + response.getStatusLine().getStatusCode());

                JSONObject jsonObject = new JSONObject(resultString);
                mSubErrorCode = jsonObject.getInt("error_code");
                return FrameworksAppConstants.ErrorCode.THIRDPARTY_WEIBO_SHARE_UPLOAD_SECTION_FAIL_SEVER_ERROR;
            }
        } catch (Exception e) {
            sLogger.i("weibo upload pano pic upload fail: Exception: " + e.getMessage());
            return FrameworksAppConstants.ErrorCode.THIRDPARTY_WEIBO_SHARE_UPLOAD_SECTION_FAIL;
        }
    }


    /**
     * Returns null when the file can't be opened or read, so callers get null rather than an
     * exception.
     */
    private String getMD5(String filePath) {
        String fileString = null;
        try {
            fileString = MD5Util.getFileMD5String(new FileInputStream(filePath));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileString;
    }
}
