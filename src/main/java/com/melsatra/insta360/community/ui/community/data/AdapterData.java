/*
 * Presents an ordered list of keyed sections as one flat list of positions for a list adapter.
 * Each entry pairs a string key with an ICommunityData section. A flat position is mapped to a
 * section by walking the entries in order and adding up their sizes, so the order of entries is
 * the order of items. Sections are added, swapped, renamed or dropped by key. The class also holds
 * page, id and feed-time values that its own methods only store and return.
 */
package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.util.CommunityAppConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdapterData {
    public static final int HEADER_ID_POPULAR = 1;
    public static final int HEADER_ID_RECENT = 2;

    /**
     * These are view-type codes. getItem copies a section's getType into each item, so every
     * position in one section shares a single type.
     */
    public static final int TYPE_EMPTY = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_POST = 2;
    public static final int TYPE_POST_IMAGE = 3;
    public static final int TYPE_BANNER = 4;
    public static final int TYPE_SEARCH = 5;
    public static final int TYPE_FEED = 6;
    public static final int TYPE_USER = 7;
    public static final int TYPE_GROUP_HEADER = 8;
    public static final int TYPE_EMPTY_SYNC = 9;
    public static final int TYPE_TIP = 10;
    public static final int TYPE_TAG_INFO = 11;
    public static final int TYPE_FADE_LINE = 12;
    public static final int TYPE_COMMENT = 13;
    public static final int TYPE_NOTIFICATION = 14;
    public static final int TYPE_FOLLOW = 15;
    public static final int TYPE_CONTENT_PUBLISHED_ENTRY = 17;
    public static final int TYPE_CONTENT_PUBLISHED = 16;
    public static final int TYPE_RECOMMEND_USERS = 18;

    private int mCurrentPage = 1;

    private String mCurrentId = null;

    /**
     * Starts at the FEED_WITHOUT_FEED_TIME constant until a caller sets a feed time.
     */
    private long mCurrentFeedTime = CommunityAppConstants.Constants.FEED_WITHOUT_FEED_TIME;

    private List<CommunityDataEntry> mCommunityDataEntryList = new ArrayList<>();

    public List<CommunityDataEntry> getDataList() {
        return mCommunityDataEntryList;
    }

    /**
     * Describes one resolved flat position: the section's key, type and header id, plus the
     * position inside that section and the content found there.
     */
    public static class AdapterItem {
        public String mKey;

        public int mSubPosition;

        public int mType;

        public ICommunityData.ICommunityDataInfo mContent;

        public int mHeaderId;
    }

    /**
     * This inner class is non-static, so each entry belongs to an enclosing AdapterData instance.
     */
    public class CommunityDataEntry {
        public String mKey;
        public ICommunityData mCommunityData;
    }

    /**
     * The sum of all section sizes, which is the number of flat positions getItem can resolve.
     */
    public int totalSize() {
        int size = 0;
        for (CommunityDataEntry dataEntry : mCommunityDataEntryList) {
            size += dataEntry.mCommunityData.size();
        }
        return size;
    }

    /**
     * Walks the sections while keeping a running count of the items in earlier sections. For
     * example, with sections of sizes 3 and 5, position 4 fails 4 < 3 and the count becomes 3.
     * Then 4 < 8 holds, and sub-position 1 of the second section is returned. A position at or
     * past totalSize yields null.
     */
    public AdapterItem getItem(int position) {
        // Number of items in the entries before the current one
        int totalPosition = 0;
        for (CommunityDataEntry dataEntry : mCommunityDataEntryList) {
            ICommunityData communityData = dataEntry.mCommunityData;

            int size = communityData.size();

            if (position < size + totalPosition) {

                AdapterItem item = new AdapterItem();
                item.mKey = dataEntry.mKey;
                item.mSubPosition = position - totalPosition;
                item.mType = communityData.getType();

                item.mContent = communityData.get(item.mSubPosition);
                item.mHeaderId = communityData.getHeaderId();

                return item;

            } else {
                totalPosition += size;
            }
        }
        return null;
    }

    /**
     * Uses the same walk as getItem and removes the item from the section itself. A position out
     * of range does nothing.
     */
    public void removeItem(int position) {
        int totalPosition = 0;
        for (CommunityDataEntry dataEntry : mCommunityDataEntryList) {
            ICommunityData communityData = dataEntry.mCommunityData;

            int size = communityData.size();

            if (position < size + totalPosition) {
                communityData.remove(position - totalPosition);
                return;
            }
            totalPosition += size;
        }
    }

    /**
     * Returns the first section with a matching key, or null if none matches.
     */
    public ICommunityData get(String key) {
        for (CommunityDataEntry dataEntry : mCommunityDataEntryList) {
            if (dataEntry.mKey.equals(key)) {
                return dataEntry.mCommunityData;
            }
        }
        return null;
    }

    public void addAtLast(String key, ICommunityData communityData) {
        CommunityDataEntry dataEntry = new CommunityDataEntry();
        dataEntry.mKey = key;
        dataEntry.mCommunityData = communityData;
        mCommunityDataEntryList.add(dataEntry);
    }

    /**
     * Here index counts entries, not flat item positions.
     */
    public void addAt(int index, String key, ICommunityData communityData) {
        CommunityDataEntry dataEntry = new CommunityDataEntry();
        dataEntry.mKey = key;
        dataEntry.mCommunityData = communityData;
        mCommunityDataEntryList.add(index, dataEntry);
    }

    /**
     * Every entry with the key is updated, so duplicate keys all receive the same section. An
     * unknown key changes nothing.
     */
    public void set(String key, ICommunityData communityData) {
        for (CommunityDataEntry dataEntry : mCommunityDataEntryList) {
            if (dataEntry.mKey.equals(key)) {
                dataEntry.mCommunityData = communityData;
            }
        }
    }

    /**
     * The iterator's remove lets entries be dropped during the loop without a
     * ConcurrentModificationException. Every entry with the key is removed.
     */
    public void remove(String key) {
        Iterator<CommunityDataEntry> iterator = mCommunityDataEntryList.iterator();
        while (iterator.hasNext()) {
            CommunityDataEntry dataEntry = iterator.next();
            if (dataEntry.mKey.equals(key)) {
                iterator.remove();
            }
        }
    }

    /**
     * Renames every entry with oldKey and gives it the new section. If none match, nothing is
     * added.
     */
    public void replace(String oldKey, String newKey, ICommunityData communityData) {
        for (CommunityDataEntry dataEntry : mCommunityDataEntryList) {
            if (dataEntry.mKey.equals(oldKey)) {
                dataEntry.mKey = newKey;
                dataEntry.mCommunityData = communityData;
            }
        }
    }

    /**
     * Matches the section by reference rather than equals and returns its first flat position. It
     * returns -1 if the section is not held.
     */
    public int getStartPosition(ICommunityData communityData) {
        int startPosition = 0;
        for (CommunityDataEntry dataEntry : mCommunityDataEntryList) {
            if (dataEntry.mCommunityData == communityData) {
                return startPosition;
            }
            startPosition += dataEntry.mCommunityData.size();
        }
        return -1;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
    }

    public String getCurrentId() {
        return mCurrentId;
    }

    public void setCurrentId(String currentId) {
        mCurrentId = currentId;
    }

    public long getCurrentFeedTime() {
        return mCurrentFeedTime;
    }

    public void setCurrentFeedTime(long currentFeedTime) {
        mCurrentFeedTime = currentFeedTime;
    }

}
