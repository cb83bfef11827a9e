/*
 * Keeps a size-capped on-disk cache of files in the community resources folder, tracked by URL in
 * an insertion-ordered LinkedHashMap. That map is persisted as cache.txt in the same folder. The
 * constructor reloads the index from that file; add records a file, evicts the oldest entries once
 * the total reaches the limit, then rewrites the whole index. Callers go through one lazily
 * created instance, and the methods that touch the map are synchronized on it.
 */
package com.melsatra.insta360.community.util;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommunityDiskLruCache {

    private File mFolder;
    private long mMaxSize;
    private static final String CACHE_FILE_NAME = "cache.txt";
    private LinkedHashMap<String, FileInfo> mFileCacheList;

    private static final Logger sLogger = Logger.getLogger(CommunityDiskLruCache.class);

    private static CommunityDiskLruCache mInstance;

    private CommunityDiskLruCache() {
        mFolder = new File(CommunityPathUtils.getCommunityResourcesDownloadFolder());
        // 1024 × 1024 × 200 = 209,715,200 bytes, which fits in an int.
        mMaxSize = 1024 * 1024 * 200;
        mFileCacheList = loadOldCache();
    }

    public static CommunityDiskLruCache getInstance() {
        if (mInstance == null) {
            mInstance = new CommunityDiskLruCache();
        }
        return mInstance;
    }

    /**
     * Any failure, including a missing cache.txt on first run or a line without a second field,
     * takes the catch path. That path deletes every file in the folder, cache.txt included, and
     * returns an empty map so that the files and the index start out matching.
     */
    private synchronized LinkedHashMap<String, FileInfo> loadOldCache() {
        File file = new File(mFolder.getAbsolutePath() + "/" + CACHE_FILE_NAME);
        try {
            FileReader fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);

            LinkedHashMap<String, FileInfo> map = new LinkedHashMap<>();

            // 每行格式: "key path,size"
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                if (line.equals("")) {
                    continue;
                }

                // Element 0 is the URL key and element 1 is the "path,size" part given to
                // FileInfo, so a key or path containing a space would shift these fields.
                String[] split = line.split(" ");
                map.put(split[0], new FileInfo(split[1]));
            }
            bufferedReader.close();
            fileReader.close();
            return map;

        } catch (Exception e) {
            // 缓存记录无法读取时，清空缓存目录
            LinkedHashMap<String, FileInfo> map = new LinkedHashMap<>();
            map.clear();
            if (mFolder.exists()){
                File[] files = mFolder.listFiles();
                if (files!=null && files.length > 0){
                    for (File file1:files){
                        FileUtils.fullDelete(file1);
                    }
                }
            }
            return map;
        }
    }

    public synchronized void add(String url, File file) {
        sLogger.d("add file " + file.getName());
        if (!mFolder.exists()) {
            mFolder.mkdirs();
        }

        // Accepts only files whose parent is exactly the cache folder; a file in a sub-folder is
        // ignored and not recorded.
        if (mFolder.getAbsolutePath().equals(file.getParentFile().getAbsolutePath())) {
        } else {
            sLogger.d("file is not under cache folder, ignore.");
            return;
        }

        //放入缓存
        mFileCacheList.remove(url);
        mFileCacheList.put(url, new FileInfo(file));

        //检查缓存占用，收缩缓存大小
        trim();

        //记录到文件
        File cacheFile = new File(mFolder.getAbsolutePath() + "/" + CACHE_FILE_NAME);
        try {
            FileWriter fileWriter = new FileWriter(cacheFile);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

            for (Map.Entry<String, FileInfo> stringFileInfoEntry : mFileCacheList.entrySet()) {
                bufferedWriter.write(stringFileInfoEntry.getKey() + " " + stringFileInfoEntry.getValue().toString());
                bufferedWriter.newLine();
            }

            bufferedWriter.close();
            fileWriter.close();

        } catch (Exception e) {
        }
    }

    /**
     * Sums every entry's size, then while the total is at or above the limit and more than one
     * entry remains, deletes the oldest file and recurses. For example, entries of 150 MB then 80
     * MB total 230 MB, so the 150 MB file goes and 80 MB stays. A single file larger than the cap
     * is kept.
     */
    private void trim() {
        //计算缓存占用大小
        int size = 0;
        Iterator<Map.Entry<String, FileInfo>> iterator = mFileCacheList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, FileInfo> next = iterator.next();
            size += next.getValue().mFileSize;
        }
        sLogger.d("cache size: " + size);

        //如果大于上限，删除最老的缓存文件
        if (size >= mMaxSize && mFileCacheList.size() > 1) {
            Iterator<Map.Entry<String, FileInfo>> iterator1 = mFileCacheList.entrySet().iterator();
            if (iterator1.hasNext()) {
                Map.Entry<String, FileInfo> next = iterator1.next();
                sLogger.d("cache full, delete " + next.getValue().mFile.getName());
                FileUtils.fullDelete(next.getValue().mFile);
                iterator1.remove();
            }

            trim();
        }
    }

    @Override
    public String toString() {
        String str = "";
        for (FileInfo fileInfo : mFileCacheList.values()) {
            str += fileInfo.mFile.getName() + ", ";
        }
        return str;
    }

    private static class FileInfo {
        public File mFile;
        public long mFileSize;

        public FileInfo(File file) {
            mFile = file;
            mFileSize = file.length();
        }

        /**
         * Parses the "path,size" form written by toString; the size goes through Integer.valueOf,
         * so a value beyond int range throws and sends loading to the clearing path.
         */
        public FileInfo(String str) {
            String[] split = str.split(",");
            mFile = new File(split[0]);
            mFileSize = Integer.valueOf(split[1]);
        }

        @Override
        public String toString() {
            return mFile.getAbsolutePath() + "," + mFileSize;
        }

    }
}
