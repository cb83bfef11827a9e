/*
 * Background upload of saved editing records. It reads every file in the given directory, parses
 * the whole text of each file as one JSON object (the shape saveNewPlayerEditDataToFile writes),
 * and collects the objects into a list. That list is wrapped in a single collect payload of the
 * form {app, records:[{event:"EditerData", data:{editDataList:[...]}, timestamp}]} and sent
 * through One2Request.collect. When the server reports success, every file listed at the start is
 * deleted. Files that cannot be read or parsed are skipped for the upload, yet they are still in
 * that listing and so are also deleted on success.
 */
package com.melsatra.insta360one2.statistic.player.newplayer.serverAnalytics;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360one2.request.One2Request;
import com.melsatra.insta360one2.request.data.CollectResultData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * 剪辑的编辑数据上传任务
 */
public class NewPlayerServerAnalyticsTask extends AsyncTask<String, Object, Object> {
    /**
     * Logger shared by every instance; used to report an empty or missing directory and each
     * result of the upload.
     */
    private static Logger sLogger = Logger.getLogger(NewPlayerServerAnalyticsTask.class);
    /**
     * Set once by the constructor and read only when the task runs in the background.
     */
    private String fileDir;//数据保存路径

    public NewPlayerServerAnalyticsTask(String dataFileDir) {
        this.fileDir = dataFileDir;
    }

    @Override
    protected Object doInBackground(String[] params) {
        //读取本地数据
        JSONArray jsonArray = new JSONArray();

        // A missing directory means there is nothing saved to upload, so the task ends before
        // making any request.
        File cacheDir = new File(fileDir);
        if (!cacheDir.exists()) {
            sLogger.e("file dir not exist!");
            return null;
        }
        // listFiles returns null if the path is not a directory or cannot be read.
        File[] files = cacheDir.listFiles();
        if (files == null) {
            sLogger.e("files is null!");
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            try {
                // Each file is read on its own, so a failure in one file only drops that file from
                // the batch.
                BufferedReader in = new BufferedReader(new FileReader(files[i]));
                String line;
                StringBuilder sb = new StringBuilder();
                // readLine removes line terminators, so the file's lines are joined with no
                // separators before parsing.
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                // Content that is not a JSON object makes fastjson throw a JSONException, which
                // the catch below absorbs.
                JSONObject jsonObject = JSONObject.parseObject(String.valueOf(sb));
                jsonArray.add(jsonObject);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // If no file produced an object, no request is sent.
        if (jsonArray.size() == 0) {
            sLogger.e("JsonArray length is 0!");
            return null;
        }

        JSONObject top = new JSONObject();
        try {
            // The app name comes from the framework configuration, so the same task can report
            // under different app names.
            top.put("app", FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest());

            JSONArray jsonArray1 = new JSONArray();


            JSONObject jsonObject1 = new JSONObject();
            // All the collected edit records go into a single record, so one request uploads the
            // whole batch.
            jsonObject1.put("editDataList", jsonArray);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("event", "EditerData");
            jsonObject2.put("data", jsonObject1);
            // Wall-clock ms when the payload is built, not when the records were saved.
            jsonObject2.put("timestamp", System.currentTimeMillis());
            jsonArray1.add(jsonObject2);


            top.put("records", jsonArray1);


            sLogger.d("record JSON: " + top.toString());

            // The upload result arrives through the subscriber; only onApiSuccess changes state on
            // disk.
            RxNetworkHelper.pack(One2Request.collect(top), CollectResultData.class)
                    .subscribe(new InstaApiSubscriber<CollectResultData>() {
                        @Override
                        public void onApiSuccess(CollectResultData data) {
                            sLogger.d("Collect onApiSuccess");
                            // Deletes by the listing taken before the upload, so files created
                            // after that listing are kept for the next run.
                            for (int i = 0; i < files.length; i++) {
                                files[i].delete();
                            }
                        }

                        @Override
                        public void onApiError(InstaApiError error) {
                            // On an API error the files are kept, so the next run sends them
                            // again.
                            sLogger.d("Collect onApiError" + error.toString());
                        }

                        @Override
                        public void onPlainError(Throwable t) {
                            t.printStackTrace();
                            sLogger.d("Collect onPlainError");
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
