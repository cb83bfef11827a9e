/*
 * Keeps an in-memory index of photo, video and bullet-time works, split into phone and camera
 * lists, and rebuilds it on its own background looper thread. A refresh request stores its
 * listener under a new event id and queues a message. The handler thread then scans local folders,
 * queries the camera and blocks until it answers, and merges both results into the existing
 * OneWork objects one type at a time, replacing the stored lists. Update listeners are told on the
 * main thread after every change, and the refresh listener gets its result after that. Deletion
 * removes works from the lists at once and deletes their files later on the handler thread.
 * mHandler is created only when the thread's looper is prepared, so start() must have run before
 * refreshOneWorkList or deleteOneWorkList is called.
 */
package com.melsatra.insta360one2.model.work;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.extradata.protobuf.ExtraMetadata.SubMediaType;
import com.melsatra.insta360.arutils.metadata.ARMetadtaUtils;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.player.newPlayer.RecordUtils;
import com.melsatra.insta360one2.utils.One2PathUtils;
import com.melsatra.insta360one2.utils.One2SystemUtils;
import com.melsatra.insta360one2.utils.PanoramaBulletTimeFileFilter;
import com.melsatra.insta360one2.utils.PanoramaPhotoFileFilter;
import com.melsatra.insta360one2.utils.PanoramaVideoFileFilter;
import com.melsatra.onecamera.cameraresponse.FileInfo;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * APP 作品的管理类
 */
public class FileManager extends HandlerThread {

    /**
     * Bundle keys for the search parameters that refreshOneWorkList1 packs and searchFiles
     * unpacks: event id, folder array, filter array (the filter at index i goes with the folder at
     * index i) and the recursion flag.
     */
    private static final String KEY_EVENT_ID = "event_id";
    private static final String KEY_FOLDERS = "folder";
    private static final String KEY_FILE_FILTER = "file_filter";
    private static final String KEY_RECURSIVE = "recursive";

    /**
     * Message code that FileHandler turns into a full refresh.
     */
    private static final int FILE_REFRESH = 1;

    /**
     * searchFiles skips any folder whose own name is exactly one of these (case-sensitive), at
     * every recursion level, including the starting folder.
     */
    private static final List<String> EXCLUDE_DIR_NAMES = Arrays.asList(
            "Android",
            "insta360atom",
            "album_share",
            "MicroMsg",
            "download",
            "cameraWorkThumb",
            "seamless",
            "sample", "sampleThumb");

    /**
     * Each type, joined with a FileLocation as "LOCATION_TYPE" (for example "PHONE_VIDEO"), is one
     * key of mOneWorkListMap.
     */
    public enum FileType {
        PHOTO,
        VIDEO,
        BULLET_TIME
    }

    /**
     * A work present on both sides is held in both the PHONE and the CAMERA list for its type.
     */
    public enum FileLocation {
        PHONE,
        CAMERA
    }

    /**
     * Created lazily by getInstance; the constructor does not start the thread.
     */
    private static FileManager sInstance = null;

    /**
     * On the first call this creates the instance as a background-priority thread named "File";
     * later calls return that same object.
     */
    public static FileManager getInstance() {
        if (sInstance == null) {
            sInstance = new FileManager("File", Process.THREAD_PRIORITY_BACKGROUND);
        }
        return sInstance;
    }

    /**
     * Sorts the given list in place. The add and merge paths call it after inserting, so stored
     * lists stay in compareTo order.
     */
    public static void sort(List<OneWork> works) {
        // use compareTo method of OneWork
        Collections.sort(works, new Comparator<OneWork>() {
            @Override
            public int compare(OneWork o1, OneWork o2) {
                return o1.compareTo(o2);
            }
        });
    }

    private static final Logger sLogger = Logger.getLogger(FileManager.class);

    /**
     * Called on the main thread, at most once per refreshOneWorkList call; refreshOneWorkList1
     * always reports 0.
     */
    public interface IOneWorkRefreshListener {
        void onOneWorkRefreshResult(int errorCode);
    }

    /**
     * Called on the main thread after any add, delete or refresh changes the stored lists.
     */
    public interface IOneWorkUpdateListener {
        void onOneWorkUpdate();
    }

    /**
     * Bound to the main looper, so every listener callback posted through it runs on the UI
     * thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Refresh listeners waiting for an answer, keyed by event id. searchFiles also checks whether
     * the key is present, and onRefreshResult removes it once the listener is taken.
     */
    private SparseArray<IOneWorkRefreshListener> mSearchCategoryListenerSparseArray;
    /**
     * Handler on this thread's looper. It stays null until onLooperPrepared runs.
     */
    private FileHandler mHandler;
    /**
     * Six lists, one for each location/type pair. It is read and replaced under this object's
     * monitor. The lists hold shared OneWork objects, so a work with both parts is the same object
     * in its phone and camera lists.
     */
    private HashMap<String, ArrayList<OneWork>> mOneWorkListMap = new HashMap<>();
    /**
     * Iterated on the main thread by onUpdateResult. It is a plain ArrayList, so the same listener
     * can appear twice.
     */
    private List<IOneWorkUpdateListener> mOneWorkUpdateListenerList = new ArrayList<>();

    /**
     * The only constructor is private, so callers must go through getInstance.
     */
    private FileManager(String name, int priority) {
        super(name, priority);
    }

    /**
     * Runs on the new thread before its loop starts. It creates the handler and the
     * pending-listener array there, and stores an empty list under all six keys, so later merges
     * read real lists and never get the throwaway fallback.
     */
    @Override
    protected void onLooperPrepared() {
        mHandler = new FileHandler();

        mSearchCategoryListenerSparseArray = new SparseArray<>();
        // init values of OneWorkListMap
        for (FileLocation fileLocation : FileLocation.values()) {
            for (FileType fileType : FileType.values()) {
                setOneWorkList(fileLocation, fileType, new ArrayList<OneWork>());
            }
        }

        super.onLooperPrepared();
    }

    /**
     * Stores the given list object itself under "LOCATION_TYPE". Anyone still holding the previous
     * list keeps its old contents.
     */
    private synchronized void setOneWorkList(FileLocation fileLocation, FileType fileType, ArrayList<OneWork> oneWorks) {
        sLogger.d("setOneWorkList, fileLocation: " + fileLocation + ", fileType: " + fileType + ", works: " + Arrays.toString(oneWorks.toArray()));
        mOneWorkListMap.put(fileLocation.name() + "_" + fileType.name(), oneWorks);
    }

    /**
     * Same as the variant above, but the caller supplies the key string directly.
     */
    private synchronized void setOneWorkList(String key, ArrayList<OneWork> oneWorks) {
        sLogger.d("setOneWorkList, key: " + key + ", works: " + Arrays.toString(oneWorks.toArray()));
        mOneWorkListMap.put(key, oneWorks);
    }

    /**
     * Builds the key from enum names, for example PHONE and PHOTO give "PHONE_PHOTO".
     */
    public ArrayList<OneWork> getOneWorkList(FileLocation fileLocation, FileType fileType) {
        return getOneWorkList(fileLocation.name() + "_" + fileType.name());
    }

    /**
     * Returns the stored list itself, so the add and delete methods change the index through this
     * reference. An unknown key yields a new empty list that is not stored, and changes made to it
     * are lost.
     */
    public synchronized ArrayList<OneWork> getOneWorkList(String key) {
        sLogger.i("getOneWorkList, key: " + key);
        ArrayList<OneWork> oneWorks = mOneWorkListMap.get(key);
        if (oneWorks == null) {
            return new ArrayList<>(); // should not return null
        } else {
            return oneWorks;
        }
    }

    /**
     * Merges all six lists into a new list that keeps the first work seen for each getId() value
     * (compared with ==). A work on both phone and camera therefore appears only once. The order
     * follows HashMap iteration, not compareTo.
     */
    public synchronized ArrayList<OneWork> getAllOneWorkList() {
        Iterator<Map.Entry<String, ArrayList<OneWork>>> iterator = mOneWorkListMap.entrySet().iterator();
        ArrayList<OneWork> allOneWorks = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<OneWork>> entry = iterator.next();
            ArrayList<OneWork> oneWorks = entry.getValue();
            for (OneWork oneWork : oneWorks) {
                boolean contains = false;
                for (OneWork existenceWork : allOneWorks) {
                    if (existenceWork.getId() == oneWork.getId()) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    allOneWorks.add(oneWork);
                }
            }
        }
        return allOneWorks;
    }

    /**
     * Returns a new list of phone photos, then phone videos, then phone bullet-time works, each
     * group in its stored order. The elements are the shared OneWork objects.
     */
    public synchronized ArrayList<OneWork> getAllLocalWorkList() {
        ArrayList<OneWork> allLocalWorkList = new ArrayList<>();
        allLocalWorkList.addAll(getOneWorkList(FileLocation.PHONE, FileType.PHOTO));
        allLocalWorkList.addAll(getOneWorkList(FileLocation.PHONE, FileType.VIDEO));
        allLocalWorkList.addAll(getOneWorkList(FileLocation.PHONE, FileType.BULLET_TIME));
        return allLocalWorkList;
    }

    /**
     * Not synchronized; the list is read on the main thread whenever an update is announced.
     */
    public void register(IOneWorkUpdateListener listener) {
        mOneWorkUpdateListenerList.add(listener);
    }

    /**
     * Removes only the first occurrence of a listener that was registered more than once.
     */
    public void unregister(IOneWorkUpdateListener listener) {
        mOneWorkUpdateListenerList.remove(listener);
    }

    /**
     * Each call takes a fresh event id from the application and stores the listener under it
     * before the message is queued. The scan can then check that the request is still pending, and
     * onRefreshResult can find the listener.
     */
    public void refreshOneWorkList(IOneWorkRefreshListener listener) {
        int eventId = One2Application.getInstance().getEventId();
        synchronized (this) {
            mSearchCategoryListenerSparseArray.put(eventId, listener);
        }
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        mHandler.enqueueMsg(FILE_REFRESH, bundle);
    }

    /**
     * The type is chosen by testing photo, then bullet time, then video. A work that answers true
     * to several of these goes to the first match, which is the same order deleteOneWorkList uses.
     */
    public void addOrRefreshOneWork(OneWork oneWork) {
        FileType fileType = null;
        if (oneWork.isPhoto()) {
            fileType = FileType.PHOTO;
        } else if (oneWork.isBulletTime()) {
            fileType = FileType.BULLET_TIME;
        } else if (oneWork.isVideo()) {
            fileType = FileType.VIDEO;
        }

        // A work with no known type, or with neither a local nor a camera part, is not indexed and
        // no listener is told.
        if (fileType == null || (oneWork.getLocalWork() == null && oneWork.getCameraWork() == null)) {
            return;
        }

        synchronized (this) {
            LocalWork localWork = oneWork.getLocalWork();
            ArrayList<OneWork> workArray = getOneWorkList(FileLocation.PHONE, fileType);
            // contains relies on OneWork.equals, so re-adding a work that is already present
            // changes nothing. Each insertion re-sorts that one list.
            if (localWork != null && !workArray.contains(oneWork)) {
                workArray.add(oneWork);
                sort(workArray);
            }
            // The camera side is checked separately, so a work with both parts ends up in both the
            // PHONE and the CAMERA list.
            CameraWork cameraWork = oneWork.getCameraWork();
            workArray = getOneWorkList(FileLocation.CAMERA, fileType);
            if (cameraWork != null && !workArray.contains(oneWork)) {
                workArray.add(oneWork);
                sort(workArray);
            }
        }
        // Called outside the lock. If this runs on the main thread, listeners are invoked before
        // the method returns.
        onUpdateResult();
    }

    /**
     * Works in two phases. First the works leave the chosen lists under the lock and listeners are
     * told, so the UI updates at once. Then the real file deletion is posted to the File thread.
     * The two flags choose the phone side, the camera side or both.
     */
    public void deleteOneWorkList(final List<OneWork> oneWorkDeleteList, final boolean isDeleteLocalWork,
                                  final boolean isDeleteCameraWork) {
        // A null or empty list returns early: nothing is removed and no listener is notified.
        if (oneWorkDeleteList == null || oneWorkDeleteList.size() == 0) {
            return;
        }
        synchronized (this) {
            // The type test order matches addOrRefreshOneWork, so each work is removed from the
            // same list it was added to.
            for (OneWork oneworkDelete : oneWorkDeleteList) {
                if (oneworkDelete.isPhoto()) {
                    if (isDeleteLocalWork) {
                        getOneWorkList(FileLocation.PHONE, FileType.PHOTO).remove(oneworkDelete);
                    }
                    if (isDeleteCameraWork) {
                        getOneWorkList(FileLocation.CAMERA, FileType.PHOTO).remove(oneworkDelete);
                    }
                } else if (oneworkDelete.isBulletTime()) {
                    if (isDeleteLocalWork) {
                        getOneWorkList(FileLocation.PHONE, FileType.BULLET_TIME).remove(oneworkDelete);
                    }
                    if (isDeleteCameraWork) {
                        getOneWorkList(FileLocation.CAMERA, FileType.BULLET_TIME).remove(oneworkDelete);
                    }
                } else if (oneworkDelete.isVideo()) {
                    if (isDeleteLocalWork) {
                        getOneWorkList(FileLocation.PHONE, FileType.VIDEO).remove(oneworkDelete);
                    }
                    if (isDeleteCameraWork) {
                        getOneWorkList(FileLocation.CAMERA, FileType.VIDEO).remove(oneworkDelete);
                    }
                }
            }
        }
        // Listeners hear about the removal before any file on disk or camera is touched.
        onUpdateResult();

        /**
         * 在 FileHandler 线程中删除文件
         */
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the File thread, so it never overlaps a refresh merge. Each selected
                // part is collected for deletion and detached from its OneWork.
                final ArrayList<LocalWork> localWorkDeleteList = new ArrayList<>();
                final ArrayList<CameraWork> cameraWorkDeleteList = new ArrayList<>();
                for (OneWork oneWorkDelete : oneWorkDeleteList) {
                    // A side is deleted only when its flag is set and the work actually has that
                    // part.
                    boolean isPhone = isDeleteLocalWork && (oneWorkDelete.getLocalWork() != null);
                    boolean isCamera = isDeleteCameraWork && (oneWorkDelete.getCameraWork() != null);
                    // Name and type flags are read while the parts are still attached; the folder
                    // cleanup below uses these saved values after the parts are set to null.
                    String name = oneWorkDelete.getName();
                    boolean isPhoto = oneWorkDelete.isPhoto();
                    boolean isHDR = oneWorkDelete.isHDRPhoto();
                    boolean isVideo = oneWorkDelete.isVideo();
                    if (isPhone) {
                        localWorkDeleteList.add(oneWorkDelete.getLocalWork());
                        oneWorkDelete.setLocalWork(null);
                    }
                    if (isCamera) {
                        cameraWorkDeleteList.add(oneWorkDelete.getCameraWork());
                        oneWorkDelete.setCameraWork(null);
                    }

                    // Side folders and recordings are removed only once no part is left. For
                    // example, deleting just the phone copy of a photo still on the camera keeps
                    // its seamless and HDR folders.
                    if (oneWorkDelete.getLocalWork() == null && oneWorkDelete.getCameraWork() == null) {
                        if (isPhoto) {
                            FileUtils.fullDelete(new File(One2PathUtils.getSeamlessUnusedFolder(name)));
                            FileUtils.fullDelete(new File(One2PathUtils.getSeamlessUsingFolder(name)));
                            if (isHDR) {
                                FileUtils.fullDelete(new File(One2PathUtils.getHDRUsingFolder(name)));
                                FileUtils.fullDelete(new File(One2PathUtils.getHDRUnusedFolder(name)));
                            }
                        }
                        if (isVideo) {
                            RecordUtils.deleteRecordFile(name);
                        }
                    }
                }

                // For each local part, every content URL and the thumbnail are deleted if they
                // exist (the delete results are not checked). Then its AR object and parsed
                // metadata are released.
                for (LocalWork localWorkToDelete : localWorkDeleteList) {
                    String[] urls = localWorkToDelete.getUrls();
                    for (String url : urls) {
                        File fileTodel = new File(url);
                        if (fileTodel.exists()) {
                            fileTodel.delete();
                        }
                    }

                    File fileTodel = new File(localWorkToDelete.getThumbnailUrl());
                    if (fileTodel.exists()) {
                        fileTodel.delete();
                    }

                    // delete ARObject
                    ARObject.destroy(localWorkToDelete.mARObject);

                    // delete ARMetadata & delete ARMetadata's thumbnail
                    ARMetadtaUtils.release(SourceFactory.create(localWorkToDelete.getUrlForParse()));
                }

                // All camera URLs are sent in one request, including the raw URLs of raw photos.
                // Local thumbnails and metadata are cleaned up only after the camera reports
                // success.
                if (!cameraWorkDeleteList.isEmpty()) {

                    ArrayList<String> urlStringList = new ArrayList<>();
                    for (CameraWork cameraWorkToDelete : cameraWorkDeleteList) {
                        urlStringList.addAll(Arrays.asList(cameraWorkToDelete.mUrls));
                        if (cameraWorkToDelete.isRaw() && cameraWorkToDelete.getRawUrls() != null) {
                            urlStringList.addAll(Arrays.asList(cameraWorkToDelete.getRawUrls()));
                        }
                    }

                    One2Camera.getInstance().deleteFileList(new One2Camera.IOne2CameraFileOperationResultCallback() {
                        @Override
                        public void onOne2CameraDeleteFiles(int errorCode) {
                            // On a non-zero error code the local thumbnails and metadata stay. The
                            // works are already gone from the lists and their camera parts are
                            // detached.
                            if (errorCode != 0) {
                                return;
                            }

                            // Cleanup is posted back to the File thread, so it runs serialized
                            // with refreshes and other deletions.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    for (CameraWork cameraWorkToDelete : cameraWorkDeleteList) {
                                        File fileTodel = new File(cameraWorkToDelete.getThumbnailUrl());
                                        if (fileTodel.exists()) {
                                            fileTodel.delete();
                                        }

                                        // delete ARObject
                                        ARObject.destroy(cameraWorkToDelete.mARObject);

                                        // delete ARMetadata & delete ARMetadata's thumbnail
                                        ARMetadtaUtils.release(SourceFactory.create(cameraWorkToDelete.getUrlForParse()));
                                    }
                                }
                            });
                        }
                    }, urlStringList);
                }
            }
        });
    }

    /**
     * Removes the listener while holding the lock, so each event id is answered at most once. An
     * id that is no longer pending is ignored.
     */
    private void onRefreshResult(int eventId, final int errorCode) {
        final IOneWorkRefreshListener l;
        synchronized (this) {
            l = mSearchCategoryListenerSparseArray.get(eventId);
            mSearchCategoryListenerSparseArray.remove(eventId);
        }
        if (l != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onOneWorkRefreshResult(errorCode);
                }
            });
        }
    }

    /**
     * Lets callers on any thread notify listeners. From the main thread the listeners run
     * immediately; from other threads they run on a later main-looper pass.
     */
    private void onUpdateResult() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mOneWorkUpdateListenerList == null) {
                    return;
                }
                for (IOneWorkUpdateListener l : mOneWorkUpdateListenerList) {
                    l.onOneWorkUpdate();
                }
            }
        };

        // Checks whether the current thread is the main looper's thread.
        boolean isMainThread = (Thread.currentThread() == Looper.getMainLooper().getThread());
        if (isMainThread) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    /**
     * Runs only on the File thread through FileHandler. It scans local folders, then the camera,
     * then merges, and logs the time each phase takes. One bundle is reused for all three types,
     * with the folder and filter overwritten on each pass and recursion always on.
     */
    private void refreshOneWorkList1(Bundle bundleSearch) {
        int eventId = bundleSearch.getInt(KEY_EVENT_ID);
        long start = SystemClock.uptimeMillis();
        Bundle bundle1 = new Bundle();
        bundle1.putInt(KEY_EVENT_ID, eventId);
        bundle1.putBoolean(KEY_RECURSIVE, true);
        HashMap<FileType, ArrayList<LocalWork>> searchLocalResultMap = new HashMap<>();
        // Each type searches exactly one root folder with its matching filter.
        for (FileType type : FileType.values()) {
            String[] searchPath = null;
            Serializable[] fileFilters = null;
            switch (type) {
                case PHOTO:
                    searchPath = new String[]{One2PathUtils.getPhotoFolder()};
                    fileFilters = new Serializable[]{new PanoramaPhotoFileFilter()};
                    break;
                case VIDEO:
                    searchPath = new String[]{One2PathUtils.getVideoFolder()};
                    fileFilters = new Serializable[]{new PanoramaVideoFileFilter()};
                    break;
                case BULLET_TIME:
                    searchPath = new String[]{One2PathUtils.getBulletTimeFolder()};
                    fileFilters = new Serializable[]{new PanoramaBulletTimeFileFilter()};
                    break;
            }
            bundle1.putStringArray(KEY_FOLDERS, searchPath);
            bundle1.putSerializable(KEY_FILE_FILTER, fileFilters);
            // Returns an empty list once the event's listener is no longer pending, so that type
            // then merges as if nothing is on the phone.
            ArrayList<LocalWork> searchLocalResult = searchFiles(bundle1);

            sLogger.d("searchLocalResult: ");
            for (int i = 0; i < searchLocalResult.size(); i++) {
                sLogger.d("searchLocalResult: " + searchLocalResult.get(i));
            }
            searchLocalResultMap.put(type, searchLocalResult);
        }

        long end = SystemClock.uptimeMillis();
        sLogger.d("search local cost time: " + (end - start) + "ms");
        start = end;
        // Blocks this thread until the camera answers, or returns an empty list at once when the
        // camera is not usable.
        ArrayList<CameraWork> searchCameraResult = startSearchCamera();
        sLogger.d("searchCameraResult: ");
        for (int i = 0; i < searchCameraResult.size(); i++) {
            sLogger.d("searchCameraResult: " + searchCameraResult.get(i));
        }
        ArrayList<CameraWork> searchPhotoResult = new ArrayList<>();
        ArrayList<CameraWork> searchVideoResult = new ArrayList<>();
        ArrayList<CameraWork> searchBulletTimeResult = new ArrayList<>();

        // Bullet time is tested before photo here, so a camera work that reports both lands in
        // BULLET_TIME. A work matching none of the three types is dropped.
        for (int i = 0; i < searchCameraResult.size(); i++) {
            CameraWork cameraWork = searchCameraResult.get(i);
            if (cameraWork.isBulletTime()) {
                searchBulletTimeResult.add(cameraWork);
            } else if (cameraWork.isPhoto()) {
                searchPhotoResult.add(cameraWork);
            } else if (cameraWork.isVideo()) {
                searchVideoResult.add(cameraWork);
            }
        }

        // Every type gets a key in both maps, so updateOneWorkList always receives non-null lists
        // for each type.
        HashMap<FileType, ArrayList<CameraWork>> searchCameraResultMap = new HashMap<>();
        searchCameraResultMap.put(FileType.PHOTO, searchPhotoResult);
        searchCameraResultMap.put(FileType.VIDEO, searchVideoResult);
        searchCameraResultMap.put(FileType.BULLET_TIME, searchBulletTimeResult);

        end = SystemClock.uptimeMillis();
        sLogger.d("search camera cost time: " + (end - start) + "ms");
        start = end;

        updateOneWorkList(searchLocalResultMap, searchCameraResultMap);

        end = SystemClock.uptimeMillis();
        sLogger.d("merge one work list cost time: " + (end - start) + "ms");

        // Update listeners run before the refresh listener, which always receives 0 from this
        // path.
        onUpdateResult();
        onRefreshResult(eventId, 0);
    }

    /**
     * Merges one type at a time. The input lists are consumed, because matched entries are removed
     * from them.
     */
    private void updateOneWorkList(HashMap<FileType, ArrayList<LocalWork>> searchLocalResultMap, HashMap<FileType, ArrayList<CameraWork>> searchCameraResultMap) {
        for (FileType type : FileType.values()) {
            updateOneWorkList(type, searchLocalResultMap.get(type), searchCameraResultMap.get(type));
        }
    }

    /**
     * 把搜索到的新的 本地作品 和 机内作品，merge 到旧的 OneWork 里去
     *
     * @param localWorkList  搜索到的新的本地作品
     * @param cameraWorkList 搜索到的新的机内作品
     */
    private synchronized void updateOneWorkList(final FileType fileType, ArrayList<LocalWork> localWorkList, ArrayList<CameraWork> cameraWorkList) {
        // Rebuilds one type's index. Old works are kept and reused when a new local or camera item
        // matches them, and unmatched new items become new works. The result is sorted, given
        // seamless and HDR URLs, and split back into phone and camera lists.
        List<OneWork> oldOneWorkList = getOneWorkList(FileLocation.PHONE, fileType); // 该 FileType 旧的本地列表
        List<OneWork> oldOneWorkList1 = getOneWorkList(FileLocation.CAMERA, fileType); // 该 FileType 旧的机内列表

        // Union of the old phone and camera lists. A work that sits in both is counted once,
        // because both lists hold the same object.
        List<OneWork> oldOneWorkListTotal = new ArrayList<>(); // 所有旧的OneWork的集合
        for (int i = 0; i < oldOneWorkList.size(); i++) {
            if (!oldOneWorkListTotal.contains(oldOneWorkList.get(i))) {
                oldOneWorkListTotal.add(oldOneWorkList.get(i));
            }
        }
        for (int i = 0; i < oldOneWorkList1.size(); i++) {
            if (!oldOneWorkListTotal.contains(oldOneWorkList1.get(i))) {
                oldOneWorkListTotal.add(oldOneWorkList1.get(i));
            }
        }

        // Each old work takes at most one new local item and one new camera item. A match is
        // removed from its input list, so it cannot attach twice, and whatever remains afterwards
        // is unmatched.
        Iterator<OneWork> oldIterator = oldOneWorkListTotal.iterator();
        while (oldIterator.hasNext()) {
            sLogger.d("merge, ********************");
            OneWork oldOneWork = oldIterator.next();
            boolean oldOneWorkContainsNewLocalWork = false;
            LocalWork localMatchedNewWork = null;
            Iterator<LocalWork> localIterator = localWorkList.iterator();
            while (localIterator.hasNext()) {
                LocalWork localWork = localIterator.next();
                // HDR or interval works with a non-empty group identify are matched by that
                // identify. Every other work is matched by an exact, case-sensitive name
                // comparison.
                if ((oldOneWork.getSubMediaType() == SubMediaType.PHOTO_HDR.getValue() || oldOneWork.getSubMediaType() == SubMediaType.PHOTO_INTERVALSHOOTING.getValue())
                        && !TextUtils.isEmpty(oldOneWork.getFileGroupIdentify())) {
                    if (oldOneWork.getFileGroupIdentify().equals(localWork.getFileGroupIdentify())) { // HDR 时用 Identify
                        oldOneWorkContainsNewLocalWork = true;
                        localMatchedNewWork = localWork;
                        localIterator.remove();
                        break;
                    }
                } else {
                    if (oldOneWork.getName().equals(localWork.getName())) { // 否则用 Name
                        oldOneWorkContainsNewLocalWork = true;
                        localMatchedNewWork = localWork;
                        localIterator.remove();
                        break;
                    }
                }
            }

            // The camera side follows the same matching rule as the local side, against the new
            // camera list.
            boolean oldOneWorkContainsNewCameraWork = false;
            CameraWork cameraMatchedNewWork = null;
            Iterator<CameraWork> cameraIterator = cameraWorkList.iterator();
            while (cameraIterator.hasNext()) {
                CameraWork cameraWork = cameraIterator.next();
                if ((oldOneWork.getSubMediaType() == SubMediaType.PHOTO_HDR.getValue() || oldOneWork.getSubMediaType() == SubMediaType.PHOTO_INTERVALSHOOTING.getValue())
                        && !TextUtils.isEmpty(oldOneWork.getFileGroupIdentify())) {
                    if (oldOneWork.getFileGroupIdentify().equals(cameraWork.getFileGroupIdentify())) { // HDR 时用 Identify
                        oldOneWorkContainsNewCameraWork = true;
                        cameraMatchedNewWork = cameraWork;
                        cameraIterator.remove();
                        break;
                    }
                } else {
                    if (oldOneWork.getName().equals(cameraWork.getName())) { // 否则用 Name
                        oldOneWorkContainsNewCameraWork = true;
                        cameraMatchedNewWork = cameraWork;
                        cameraIterator.remove();
                        break;
                    }
                }
            }

            // A work that matches nothing on either side is dropped from the result. Its parts are
            // still cleared below on the detached object.
            if (!oldOneWorkContainsNewLocalWork && !oldOneWorkContainsNewCameraWork) { // 该 旧的OneWord 与新的 Local 和 Camera 都不匹配
                sLogger.d("merge, found old OneWork which do not contains any new LocalWork or CameraWork, remove this old OneWork");
                oldIterator.remove();
            }

            // An existing LocalWork is kept rather than replaced. The new match only fills a
            // missing side, for example a work that was camera-only and now also appears on the
            // phone.
            if (oldOneWorkContainsNewLocalWork) { // 该 旧的OneWord 能匹配上新的 Local
                sLogger.d("merge, old OneWork matches new LocalWork");
                if (oldOneWork.getLocalWork() == null) { // 该 旧的OneWord 不含有 Local
                    sLogger.d("*** merge, maybe old OneWork's CameraWork matches new LocalWork, so set its LocalWork");
                    oldOneWork.setLocalWork(localMatchedNewWork);
                }
            } else { // 该 旧的OneWord 不能匹配上新的 Local
                // No local match means the file is gone from the phone, so the work keeps only its
                // camera side and later goes only into the CAMERA list.
                sLogger.d("merge, old OneWork do not match any new LocalWork, so set its LocalWork to null");
                oldOneWork.setLocalWork(null);
            }
            // The camera side keeps an existing CameraWork and fills a missing one from the match,
            // exactly like the local side above.
            if (oldOneWorkContainsNewCameraWork) { // 该 旧的OneWord 能匹配上新的 Camera
                sLogger.d("merge, old OneWork matches new CameraWork");
                if (oldOneWork.getCameraWork() == null) { // 该 旧的OneWord 不含有 Camera
                    sLogger.d("*** merge, maybe old OneWork's LocalWork matches new CameraWork, so set its CameraWork");
                    oldOneWork.setCameraWork(cameraMatchedNewWork);
                }
            } else { // 该 旧的OneWord 不能匹配上新的 Camera
                sLogger.d("merge, old OneWork do not match any new CameraWork, so set its CameraWork to null");
                oldOneWork.setCameraWork(null);
            }
        }

        // Pairs the unmatched new local and camera items with each other, using the local item's
        // type to pick identify or name matching. Both comparisons here ignore case.
        List<OneWork> newOneWorkList = new ArrayList<>();
        Iterator<LocalWork> localIterator = localWorkList.iterator();
        while (localIterator.hasNext()) {
            LocalWork localWork = localIterator.next();
            Iterator<CameraWork> cameraIterator = cameraWorkList.iterator();
            while (cameraIterator.hasNext()) {
                CameraWork cameraWork = cameraIterator.next();
                boolean isSame;
                if ((localWork.getSubMediaType() == SubMediaType.PHOTO_HDR.getValue()
                        || localWork.getSubMediaType() == SubMediaType.PHOTO_INTERVALSHOOTING.getValue())
                        && !TextUtils.isEmpty(localWork.getFileGroupIdentify())) {
                    isSame = localWork.getFileGroupIdentify().equalsIgnoreCase(cameraWork.getFileGroupIdentify()); // HDR 时用 Identify
                } else {
                    isSame = localWork.getName().equalsIgnoreCase(cameraWork.getName()); // 否则用 Name
                }

                if (isSame) {
                    sLogger.d("merge, add new OneWork which contains both new LocalWork and new CameraWork");
                    OneWork newOneWork = new OneWork();
                    newOneWork.setLocalWork(localWork);
                    newOneWork.setCameraWork(cameraWork);
                    newOneWorkList.add(newOneWork);

                    // Both items are removed, so neither shows up again in the single-sided loops
                    // below. The break moves on to the next local item.
                    localIterator.remove();
                    cameraIterator.remove();
                    break;
                }
            }
        }

        // Local items still unpaired become phone-only works.
        for (LocalWork localWork : localWorkList) {
            sLogger.d("merge, add new OneWork which only contains new LocalWork");
            OneWork newOneWork = new OneWork();
            newOneWork.setLocalWork(localWork);
            newOneWorkList.add(newOneWork);
        }

        // Camera items still unpaired become camera-only works.
        for (CameraWork cameraWork : cameraWorkList) {
            sLogger.d("merge, add new OneWork which only contains new CameraWork");
            OneWork oneWork = new OneWork();
            oneWork.setCameraWork(cameraWork);
            newOneWorkList.add(oneWork);
        }

        // The sort covers the reused old works and the new ones together, so both stored lists
        // come out in compareTo order.
        oldOneWorkListTotal.addAll(newOneWorkList); // 全部的旧OneWork + 新增的OneWork
        sort(oldOneWorkListTotal); // 重新 sort

        // For photos, a non-empty seamless folder sets the seamless URL from its first listed
        // file; HDR photos do the same with their HDR folder. File.listFiles has no defined order,
        // so with several files the chosen one depends on the listing.
        for (OneWork oneWork : oldOneWorkListTotal) {
            if (oneWork.isPhoto()) {
                File attachedToHDRFile = new File(One2PathUtils.getSeamlessUsingFolderWithoutCreate(oneWork.getName()));
                if (attachedToHDRFile.exists() && attachedToHDRFile.isDirectory() &&
                        attachedToHDRFile.listFiles().length != 0) {
                    String attachToHDRUrl = attachedToHDRFile.listFiles()[0].getAbsolutePath();
                    sLogger.d(oneWork + " attachToHDR " + attachToHDRUrl);
                    oneWork.setSeamlessUrl(attachToHDRUrl);
                }

                if (oneWork.isHDRPhoto()) {
                    File attachedToSeamlessFile = new File(One2PathUtils.getHDRUsingFolderWithoutCreate(oneWork.getName()));
                    if (attachedToSeamlessFile.exists() && attachedToSeamlessFile.isDirectory() &&
                            attachedToSeamlessFile.listFiles().length != 0) {
                        String attachToSeamlessUrl = attachedToSeamlessFile.listFiles()[0].getAbsolutePath();
                        sLogger.d(oneWork + " attachToHDR " + attachToSeamlessUrl);
                        oneWork.setHDRUrl(attachToSeamlessUrl);
                    }
                }
            }
        }

        // Every remaining work has at least one part, and one with both parts goes into both
        // lists.
        ArrayList<OneWork> oneWorkListPhone = new ArrayList<>();
        ArrayList<OneWork> oneWorkListCamera = new ArrayList<>();
        for (OneWork oneWork : oldOneWorkListTotal) {
            if (oneWork.getLocalWork() != null) {
                oneWorkListPhone.add(oneWork);
            }
            if (oneWork.getCameraWork() != null) {
                oneWorkListCamera.add(oneWork);
            }
        }

        // The new list objects replace the stored ones, so a caller holding an earlier list still
        // sees the previous contents.
        setOneWorkList(FileLocation.PHONE, fileType, oneWorkListPhone);
        setOneWorkList(FileLocation.CAMERA, fileType, oneWorkListCamera);
    }

    /**
     * Unpacks the bundle and searches each folder with the filter at the same index. A null folder
     * array gives an empty result. The filter array must have an entry for each folder.
     */
    private ArrayList<LocalWork> searchFiles(Bundle args) {
        int eventId = args.getInt(KEY_EVENT_ID);
        String[] folderPaths = args.getStringArray(KEY_FOLDERS);
        boolean recursive = args.getBoolean(KEY_RECURSIVE);
        Serializable[] fileFilterSerializable = (Serializable[]) args.getSerializable(KEY_FILE_FILTER);
        sLogger.d("search task : " + Arrays.deepToString(folderPaths));
        if (folderPaths == null) {
            sLogger.e("searchFiles, but folderPath is null");
            return new ArrayList<>();
        }
        sLogger.d("search task start");
        ArrayList<LocalWork> result = new ArrayList<>();
        for (int i = 0; i < folderPaths.length; i++) {
            result.addAll(searchFiles(eventId, recursive, folderPaths[i], (FileFilter) fileFilterSerializable[i]));
        }
        return result;
    }

    /**
     * Searches one folder and, if recursive, every subfolder. It returns empty when the event's
     * listener is no longer pending, when the path is null or not a directory, or when the folder
     * name is excluded or starts with a dot.
     */
    private ArrayList<LocalWork> searchFiles(int eventId, boolean recursive, String folderPath,
                                             FileFilter fileFilter) {
        sLogger.i("searchFiles " + folderPath);
        if (mSearchCategoryListenerSparseArray.indexOfKey(eventId) < 0) {
            return new ArrayList<>();
        }
        if (folderPath == null) {
            return new ArrayList<>();
        }
        final File folder = new File(folderPath);
        if (!folder.isDirectory()) {
            return new ArrayList<>();
        }
        if (EXCLUDE_DIR_NAMES.contains(folder.getName())) {
            return new ArrayList<>();
        }
        if (folder.getName().charAt(0) == '.') {
            return new ArrayList<>();
        }
        ArrayList<LocalWork> result = new ArrayList<>();
        // Lists only entries the filter accepts. A null listing (an I/O failure or not a
        // directory) yields the empty result.
        File[] files = folder.listFiles(fileFilter);
        if (files == null) {
            return result;
        }

        // Maps each group key to an array of file URLs. Names are split on "_" after the extension
        // is removed. A name without exactly five parts becomes its own group keyed by the full
        // name.
        HashMap<String, String[]> fileGroupHashMap = new HashMap<>();
        String[] splits = null;
        String[] urls = null;
        String[] splits1 = null;
        String key = "";
        ARObject videoW = null;
        String name = "";
        for (final File file : files) {
            name = FileUtils.removeFileExtension(file.getName());
            splits = name.split("_");
            if (splits.length != 5) {
                fileGroupHashMap.put(name, new String[]{file.getAbsolutePath()});
                continue;
            }
            // The five-part files are opened as ARObject to read their sub-media type, group
            // identify and group index.
            videoW = ARObject.create(file.getAbsolutePath());
            String fileGroupIdentify = videoW.getFileGroupIdentify();
            splits1 = null;
            if (fileGroupIdentify != null) {
                String fileUrlGroupIdentifyName = One2SystemUtils.getFileUrlName(fileGroupIdentify);
                splits1 = fileUrlGroupIdentifyName.split("_");
            }

            // The group key joins name parts 0, 1, 2 and 4, leaving out part 3. For example
            // "A_B_C_00_E" and "A_B_C_10_E" both give "ABCE". HDR and interval files use the parts
            // of their group identify's name instead, when that name also has five parts.
            if (videoW.getSubMediaType() == SubMediaType.PHOTO_HDR.getValue()
                    || videoW.getSubMediaType() == SubMediaType.PHOTO_INTERVALSHOOTING.getValue()) {
                if (splits1 != null && splits1.length == 5) {
                    key = splits1[0] + splits1[1] + splits1[2] + splits1[4];
                } else {
                    key = splits[0] + splits[1] + splits[2] + splits[4];
                }
            } else {
                key = splits[0] + splits[1] + splits[2] + splits[4];
            }

            // fillFiles may return a new, larger array, so the result is always stored back under
            // the key.
            urls = fileGroupHashMap.get(key);
            urls = fillFiles(videoW.getSubMediaType(), urls, file.getAbsolutePath(), splits, splits1, videoW.getFileGroupIndex());
            fileGroupHashMap.put(key, urls);
        }
        // Groups are compacted by dropping empty slots. A video group with only slot 1 filled
        // becomes a one-URL LocalWork.
        if (!fileGroupHashMap.isEmpty()) {
            ArrayList<LocalWork> arrayList = new ArrayList<>();
            Iterator<Map.Entry<String, String[]>> it = fileGroupHashMap.entrySet().iterator();
            List<String> groupFiles;
            while (it.hasNext()) {
                urls = it.next().getValue();
                groupFiles = new ArrayList<>(Arrays.asList(urls));
                // 去掉组内未填充的空位
                Iterator<String> itr = groupFiles.iterator();
                while (itr.hasNext()) {
                    String file = itr.next();
                    if (TextUtils.isEmpty(file)) {
                        itr.remove();
                    }
                }

                if (!groupFiles.isEmpty()) {
                    // The type is read from the first remaining file. Only a complete HDR group of
                    // exactly three files becomes one LocalWork; a partial group yields one
                    // LocalWork per frame.
                    if (ARObject.create(groupFiles.get(0)).getSubMediaType() == SubMediaType.PHOTO_HDR.getValue()) {
                        if (groupFiles.size() != 3) {
                            for (String localWorkUrl : groupFiles) {
                                arrayList.add(new LocalWork(localWorkUrl));
                            }
                        } else {
                            LocalWork localWork1 = new LocalWork(groupFiles.toArray(new String[0]));
                            arrayList.add(localWork1);
                        }
                    } else {
                        LocalWork localWork1 = new LocalWork(groupFiles.toArray(new String[0]));
                        arrayList.add(localWork1);
                    }
                }
            }
            result.addAll(arrayList);
        }
        // Each subfolder is searched with the same filter and event id. Grouping is per folder, so
        // files in different folders never join one group.
        if (recursive) {
            File[] subFolders = folder.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isDirectory();
                }
            });
            if (subFolders != null) {
                for (int i = 0; i < subFolders.length; i++) {
                    result.addAll(searchFiles(eventId, true, subFolders[i].getAbsolutePath(), fileFilter));
                }
            }
        }
        return result;
    }

    /**
     * Returns an empty list at once if the camera is not ready or its storage card state is 1.
     * Otherwise a worker thread requests the file infos and then the raw file list, and this
     * thread waits on the latch. The wait ends only when the raw-file callback calls countDown.
     */
    private ArrayList<CameraWork> startSearchCamera() {
        if (!One2Camera.getInstance().isReady() || One2Camera.getInstance().getStorageCardState() == 1) {
            return new ArrayList<>();
        }
        final ArrayList<CameraWork> arrayList = new ArrayList<>();
        final CountDownLatch latch = new CountDownLatch(1);
        new Thread(new Runnable() {
            @Override
            public void run() {

                One2Camera.getInstance().getFileInfoList(new One2Camera.IOne2CameraFileOperationResultCallback() {
                    @Override
                    public void onOne2CameraGetFileInfos(int errorCode, List<FileInfo> cameraFileInfoList) {
                        // A null list counts as empty. The error code is only logged at this
                        // point.
                        List<FileInfo> cameraFileInfoList1 = cameraFileInfoList;
                        if (cameraFileInfoList1 == null) {
                            cameraFileInfoList1 = new ArrayList<>();
                        }
                        sLogger.d("getFileInfoList finish, errorCode: " + errorCode + ", cameraFileInfoList.size(): " + cameraFileInfoList1.size() + Arrays.toString(cameraFileInfoList1.toArray()));

                        HashMap<String, Pair<String[], FileInfo>> fileGroupHashMap = new HashMap<>();

                        // Each entry's extraData is decoded as ExtraMetadata. Entries that fail to
                        // decode or decode to null are skipped and never listed.
                        for (FileInfo fileInfo : cameraFileInfoList1) {
                            ARObject addExtraObject = ARObject.create(null);
                            ExtraMetadata extraMetadata = null;
                            try {
                                extraMetadata = ExtraMetadata.ADAPTER.decode(fileInfo.extraData);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (extraMetadata == null) {
                                continue;
                            }
                            ARObject.readFromExtraMetadata(extraMetadata, addExtraObject);

                            // HDR and interval files are grouped by group identify. Any other file
                            // becomes its own CameraWork, with URLs taken from its representative
                            // file URL.
                            if (addExtraObject.getSubMediaType() == SubMediaType.PHOTO_HDR.getValue()
                                    || addExtraObject.getSubMediaType() == SubMediaType.PHOTO_INTERVALSHOOTING.getValue()) { // 聚合为一个 OneWork

                                Pair<String[], FileInfo> pair = fileGroupHashMap.get(addExtraObject.getFileGroupIdentify());
                                String[] array = null;
                                FileInfo fileInfoMain = null;
                                if (pair != null) {
                                    array = pair.first;
                                    fileInfoMain = pair.second;
                                }

                                String fileUrlName = One2SystemUtils.getFileUrlName(fileInfo.mUrl);
                                String fileUrlGroupIdentifyName = One2SystemUtils.getFileUrlName(addExtraObject.getFileGroupIdentify());
                                // The slot comes from this file's own split name and its group
                                // index, the same way as in the local search.
                                array = fillFiles(addExtraObject.getSubMediaType(), array, fileInfo.mUrl, fileUrlName.split("_"), fileUrlGroupIdentifyName.split("_"), addExtraObject.getFileGroupIndex());

                                // The file whose URL equals the group identify is the group's main
                                // file, and its extraData is used for the whole group's
                                // CameraWork.
                                if (fileInfo.mUrl.equals(addExtraObject.getFileGroupIdentify())) {
                                    fileInfoMain = fileInfo;
                                }

                                fileGroupHashMap.put(addExtraObject.getFileGroupIdentify(), Pair.create(array, fileInfoMain));
                            } else { // 单独 OneWork
                                CameraWork cameraWork = new CameraWork(One2SystemUtils.getUrlsFromRepresentativeFileUrl(fileInfo.mUrl), fileInfo.extraData);
                                arrayList.add(cameraWork);
                            }
                        }

                        Iterator<Map.Entry<String, Pair<String[], FileInfo>>> it = fileGroupHashMap.entrySet().iterator();
                        while (it.hasNext()) {
                            Pair<String[], FileInfo> pair = it.next().getValue();
                            String[] urls = pair.first;

                            // Empty slots are removed before the group is turned into works.
                            List<String> groupFiles = new ArrayList<>(Arrays.asList(urls));
                            // 去掉组内未填充的空位
                            Iterator<String> itr = groupFiles.iterator();
                            while (itr.hasNext()) {
                                String file = itr.next();
                                if (TextUtils.isEmpty(file)) {
                                    itr.remove();
                                }
                            }

                            if (!groupFiles.isEmpty()) {
                                ARObject addExtraObject = ARObject.create(null);
                                ExtraMetadata extraMetadata = null;
                                try {
                                    extraMetadata = pair.second != null ? ExtraMetadata.ADAPTER.decode(pair.second.extraData) : null;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // A group whose main file never showed up has null metadata and is
                                // skipped, even if its other frames were found.
                                if (extraMetadata == null) {
                                    continue;
                                }
                                ARObject.readFromExtraMetadata(extraMetadata, addExtraObject);

                                // The same three-frame rule as the local search applies: a partial
                                // HDR group is split into single-URL works that share the main
                                // file's metadata.
                                if (addExtraObject.getSubMediaType() == SubMediaType.PHOTO_HDR.getValue()) {
                                    if (groupFiles.size() != 3) {
                                        for (String cameraWorkUrl : groupFiles) {
                                            CameraWork cameraWork = new CameraWork(new String[]{cameraWorkUrl}, pair.second.extraData);
                                            arrayList.add(cameraWork);
                                        }
                                    } else {
                                        CameraWork cameraWork = new CameraWork(groupFiles.toArray(new String[0]), pair.second.extraData);
                                        arrayList.add(cameraWork);
                                    }
                                } else {
                                    CameraWork cameraWork = new CameraWork(groupFiles.toArray(new String[0]), pair.second.extraData);
                                    arrayList.add(cameraWork);
                                }
                            }
                        }

                        // 查询 RAW 文件并关联到对应的照片
                        One2Camera.getInstance().getFileList(3, new One2Camera.IOne2CameraFileOperationResultCallback() {
                            @Override
                            public void onOne2CameraGetFiles(int errorCode, List<String> rawFileList) {
                                // An error from the raw query is only logged. countDown still runs
                                // below, so the caller gets the works without raw URLs.
                                if (errorCode != 0) {
                                    sLogger.e("getFileList(RAW) fail, errorCode is " + errorCode);
                                } else {
                                    List<String> rawFileList1 = rawFileList;
                                    if (rawFileList1 == null) {
                                        rawFileList1 = new ArrayList<>();
                                    }
                                    sLogger.d("getFileList(RAW) finish, errorCode: " + errorCode + ", rawFileList.size(): " + rawFileList1.size() + Arrays.toString(rawFileList1.toArray()));

                                    // Each raw URL is compared with every URL of every photo work
                                    // by file URL name. The break stops scanning only the current
                                    // work's URLs, so one raw file can attach to several works
                                    // that have a file of the same name.
                                    for (String url : rawFileList1) {
                                        for (CameraWork cameraWork : arrayList) {
                                            if (!cameraWork.isPhoto()) {
                                                continue;
                                            }
                                            String[] jpegUrls = cameraWork.getUrls();
                                            for (String jpegUrl : jpegUrls) {
                                                if (One2SystemUtils.getFileUrlName(jpegUrl).equals(One2SystemUtils.getFileUrlName(url))) {
                                                    String[] rawUrls = cameraWork.getRawUrls();
                                                    String[] rawUrlsNew;
                                                    if (rawUrls == null) {
                                                        rawUrlsNew = new String[]{url};
                                                    } else {
                                                        // Grows the raw list by one, for example ["a.dng"]
                                                        // becomes ["a.dng", url].
                                                        rawUrlsNew = Arrays.copyOf(rawUrls, rawUrls.length + 1);
                                                        rawUrlsNew[rawUrlsNew.length - 1] = url;
                                                    }
                                                    cameraWork.setRawUrl(rawUrlsNew);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Releases the waiting File thread. The list is complete before
                                // this call, and the latch makes those additions visible to the
                                // returning thread.
                                latch.countDown();
                            }
                        });
                    }
                });
            }
        }).start();
        // If the wait is interrupted, the list is returned as it stands, possibly partly filled.
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * Places a URL into its group's slot array and returns the array, which may be newly created
     * or grown, for the caller to store back. Video types use two slots chosen by name part 3:
     * "00" goes to slot 0, "10" to slot 1, and any other value leaves the array unchanged.
     */
    private String[] fillFiles(int subMediaType, String[] array, String url, String[] splits, String[] splits1, int index) {
        switch (SubMediaType.fromValue(subMediaType)) {
            case VIDEO_HDR:
            case VIDEO_BULLETTIME:
            case VIDEO_TIMELAPSE:
            case VIDEO_NORMAL:
                if (array == null) {
                    array = new String[2];
                }
                if (array.length < 2) {
                    array = Arrays.copyOf(array, 2);
                }
                String type = splits[3];
                switch (type) {
                    case "00":
                        array[0] = url;
                        break;
                    case "10":
                        array[1] = url;
                        break;
                }
                break;
            // HDR keeps at least three slots and grows to index+1, but stores only indexes 0 to 2.
            // For example, index 5 grows the array to six entries and fills nothing; the empty
            // slots are dropped when the caller compacts the group.
            case PHOTO_HDR:
                if (array == null) {
                    array = new String[3];
                }
                if (array.length < index + 1) {
                    array = Arrays.copyOf(array, index + 1);
                }
                if (index < 3) {
                    switch (index) {
                        case 0:
                            array[0] = url;
                            break;
                        case 1:
                            array[1] = url;
                            break;
                        case 2:
                            array[2] = url;
                            break;
                        default:
                            break;
                    }
                }
                break;
            // Interval groups grow to fit the index. For example, index 2 followed by index 0
            // gives three slots, and the empty slot 1 is removed when the group is compacted.
            case PHOTO_INTERVALSHOOTING:
                if (array == null) {
                    array = new String[index + 1];
                }
                if (array.length < index + 1) {
                    array = Arrays.copyOf(array, index + 1);
                }
                array[index] = url;

                break;
            // Any other type starts a new one-element array, replacing what was stored under the
            // same key, so the last file with that key wins.
            default:
                array = new String[]{url};
                break;
        }
        return array;
    }

    /**
     * Created in onLooperPrepared with no looper argument, so it runs on the File thread. Messages
     * and posted runnables execute one at a time, which keeps refreshes and deletions from
     * overlapping.
     */
    private class FileHandler extends Handler {
        /**
         * Each call queues a new message, so two quick refresh requests run two full scans in
         * turn, each answering its own listener.
         */
        private boolean enqueueMsg(int what, Bundle data) {
            hasMessages(what);
            Message msg = obtainMessage(what);
            msg.setData(data);
            return sendMessage(msg);
        }

        /**
         * Only FILE_REFRESH is handled. Its data bundle carries the event id that the refresh
         * answers.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case FILE_REFRESH:
                    refreshOneWorkList1(bundle);
                    break;
            }
        }

    }
}
