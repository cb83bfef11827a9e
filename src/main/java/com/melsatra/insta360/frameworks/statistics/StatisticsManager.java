/*
 * Queues statistics work on one background thread: saving a JSON string as a new file in a
 * directory, and uploading records either from such a directory or from an in-memory JSONArray.
 * Both task kinds share a single-thread executor, so they run one at a time in submission order,
 * and a save queued before an upload is on disk before that upload lists the directory. An upload
 * merges all records into one collect request tagged with the app name, and on success it deletes
 * the files it read. Results reach an optional IUploadTaskListener, and failures hand back the
 * record array.
 */
package com.melsatra.insta360.frameworks.statistics;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360.frameworks.request.FrameworkRequest;
import com.melsatra.insta360.frameworks.request.model.CollectResultData;
import com.melsatra.insta360.frameworks.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatisticsManager {

    private static final Logger sLogger = Logger.getLogger(StatisticsManager.class);

    /**
     * Created lazily by getInstance, so the process has one executor and one task queue.
     */
    private static StatisticsManager sInstance;

    private ExecutorService mExecutorService;

    private StatisticsManager() {
        // A single worker thread serializes every queued file read, file write and upload
        // submission; the executor's queue is unbounded, so tasks pile up rather than being
        // rejected.
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances, each with its own
     * thread.
     */
    public synchronized static StatisticsManager getInstance() {
        if (sInstance == null) {
            sInstance = new StatisticsManager();
        }
        return sInstance;
    }

    /**
     * Directory upload with no listener, so its outcome is only logged.
     */
    public void uploadRecord(String filePath) {
        uploadRecord(filePath, null);
    }

    /**
     * 上传统计录
     *
     * @param filePath 文件目录
     */
    public void uploadRecord(String filePath, IUploadTaskListener uploadTaskListener) {
        mExecutorService.execute(new UploadTask(filePath, uploadTaskListener));
    }

    /**
     * onFail receives the records that were sent, so the caller can store or resend them. Neither
     * method runs when a task stops early because the directory is missing or holds zero records.
     */
    public interface IUploadTaskListener {
        void onSuccess();

        void onFail(JSONArray jsonArray);
    }

    /**
     * Uploads records already in memory: the task skips the directory step and deletes no files.
     */
    public void uploadRecord(JSONArray jsonArray, IUploadTaskListener listener) {
        mExecutorService.execute(new UploadTask(jsonArray, listener));
    }

    /**
     * The constructor used decides the mode: the path constructor leaves mArray null, which
     * selects directory mode, and the array constructor sets mArray, which skips straight to the
     * request.
     */
    private class UploadTask implements Runnable {

        private String mFilePath;
        private IUploadTaskListener mListener;
        private JSONArray mArray;
        /**
         * Holds every entry listed from the directory, kept for deletion after a successful upload
         * whether or not that entry yielded any records.
         */
        private File[] mReadFiles;

        public UploadTask(String filePath, IUploadTaskListener listener) {
            mFilePath = filePath;
            mListener = listener;
        }

        public UploadTask(JSONArray array, IUploadTaskListener listener) {
            mArray = array;
            mListener = listener;
        }

        @Override
        public void run() {
            if (mArray == null) {
                File file = new File(mFilePath);
                if (!file.exists()) {
                    sLogger.e("file dir not exist!");
                    return;
                }
                // listFiles returns null when the path is not a directory or cannot be read, so an
                // existing plain file also ends the task here.
                File[] files = file.listFiles();
                if (files == null) {
                    sLogger.e("files is null!");
                    return;
                }
                mReadFiles = files;
                mArray = new JSONArray();
                // Each file is expected to hold one JSON array. Its lines are joined without
                // separators before parsing, so an array split across lines still parses; for
                // example, files holding [a,b] and [c] give mArray [a,b,c].
                for (int i = 0; i < files.length; i++) {
                    BufferedReader br = null;
                    // Read and parse failures are caught per file, so a bad file skips only its
                    // own records and the loop goes on; the finally block closes the reader in
                    // every case.
                    try {
                        br = new BufferedReader(new FileReader(files[i]));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        if (!TextUtils.isEmpty(sb)) {
                            JSONArray tmpArray = JSONArray.parseArray(sb.toString());
                            if (tmpArray != null && !tmpArray.isEmpty()) {
                                mArray.addAll(tmpArray);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        if (br != null) {
                            try {
                                br.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // With nothing to send, no request is made, the listener is not called and the
                // files stay on disk.
                if (mArray.size() == 0) {
                    sLogger.e("JsonArray length is 0!");
                    return;
                }
            }

            // The body sent to collect is {"app": <app name from the frameworks config>,
            // "records": [...]}, one request carrying all the gathered records.
            JSONObject recordJson = new JSONObject();
            try {
                recordJson.put("app", FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest());
                recordJson.put("records", mArray);
                sLogger.d("record JSON: " + recordJson.toString());
                // pack turns the raw InstaApiResult into the CollectResultData that the callbacks
                // below receive.
                RxNetworkHelper.pack(FrameworkRequest.collect(recordJson), CollectResultData.class).subscribe(new InstaApiSubscriber<CollectResultData>() {
                    @Override
                    public void onApiSuccess(CollectResultData data) {
                        sLogger.d("Collect onApiSuccess");
                        // Only file-based tasks delete files, because in-memory uploads have no
                        // path. Only the files that were listed when this task read the directory
                        // are removed.
                        if (!TextUtils.isEmpty(mFilePath)) {
                            File[] files = mReadFiles;
                            if (files != null && files.length > 0) {
                                for (File file : files) {
                                    file.delete();
                                }
                            }
                        }
                        if (mListener != null) {
                            mListener.onSuccess();
                        }
                    }

                    // Both error paths return the full merged array and delete no files, so a
                    // later directory upload sends the same records again.
                    @Override
                    public void onApiError(InstaApiError e) {
                        sLogger.d("Collect onApiError" + e.toString());
                        if (mListener != null) {
                            mListener.onFail(mArray);
                        }
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        sLogger.d("Collect onPlainError");
                        if (mListener != null) {
                            mListener.onFail(mArray);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queued behind any earlier task. An empty content string or an empty path makes the task do
     * nothing.
     */
    public void saveStatisticsDataToFile(String content, String filePath) {
        mExecutorService.execute(new SaveFileTask(content, filePath));
    }

    private class SaveFileTask implements Runnable {

        private String mContent;
        private String mFilePath;

        public SaveFileTask(String content, String filePath) {
            mContent = content;
            mFilePath = filePath;
        }

        @Override
        public void run() {
            if (TextUtils.isEmpty(mContent)) {
                return;
            }
            if (TextUtils.isEmpty(mFilePath)) {
                return;
            }
            File file = new File(mFilePath);
            if (!file.exists()) {
                // mkdir creates only the last path level, so the parent directories must already
                // exist for the file to be written.
                file.mkdir();
            }
            // Each save becomes its own file, named with the current time in milliseconds, so a
            // directory upload later sees one JSON array per file.
            File saveFile = new File(file, System.currentTimeMillis() + "");
            FileUtils.saveToFile(saveFile, mContent);
        }
    }

}
