/*
 * Binds a three-column RecyclerView grid of album works and empty-state views, grouped under
 * sticky headers by creation day or under one shared sample title. setDataItemList clears all
 * grouping state and computes a padded slot number for each position, where the last item of a
 * group spans the rest of its row. getSpanSize, getItemLayoutParams and getItemIndexInRow all read
 * those slots, so setDataItemList must run before any binding. Binding a work either shows its
 * cached info and thumbnail or queues background work. Extra-data loads and thumbnail
 * load-then-export go through a priority queue capped at mMaxWorkLoadCount running tasks; each
 * finishing callback frees a slot, pulls the next task and can trigger a main-thread
 * notifyItemChanged.
 */
package com.melsatra.insta360.album.mvp.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.mvp.model.IDataItem;
import com.melsatra.insta360.album.mvp.model.dateItem.CameraAlbumConnectEmptyDataItem;
import com.melsatra.insta360.album.mvp.model.dateItem.CameraAlbumNotConnectEmptyDataItem;
import com.melsatra.insta360.album.mvp.model.dateItem.IEmptyDataItem;
import com.melsatra.insta360.album.mvp.model.dateItem.PhoneAlbumEmptyDataItem;
import com.melsatra.insta360.album.mvp.model.dateItem.SampleEmptyDataItem;
import com.melsatra.insta360.album.mvp.model.dateItem.WorkDataItem;
import com.melsatra.insta360.album.mvp.view.viewholder.DataItemViewHolder;
import com.melsatra.insta360.album.mvp.view.viewholder.StickerHeaderViewHolder;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.PriorityQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class AlbumTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter {

    private static final Logger sLogger = Logger.getLogger(AlbumTypeAdapter.class);
    private List<IDataItem> mDataItemList;
    private IAlbumItemClickListener mAlbumItemClickListener;
    /**
     * Maps a header title to its numeric header id, so works with the same title share one id.
     */
    private HashMap<String, Long> mHeaderIdsCacheMap;
    /**
     * Keyed only by the last position of a group that has a following group; the value is how many
     * columns that item spans to fill its row.
     */
    private HashMap<Integer, Integer> mHeaderGroupMap;
    /**
     * Maps each adapter position to its slot in a grid where the empty cells after a short group
     * are counted, so slot / ITEM_COLUMN_NUM is the row and slot % ITEM_COLUMN_NUM is the column.
     */
    private HashMap<Integer, Integer> mCalculatePositionGroupMap;
    /**
     * Row indices (in the padded grid) that begin a group; getItemLayoutParams doubles the top
     * margin for these rows.
     */
    private List<Integer> mGroupFistRowList;
    /**
     * Row indices (in the padded grid) that end a group; getItemLayoutParams doubles the bottom
     * margin for these rows.
     */
    private List<Integer> mGroupLastRowList;

    private static final int TYPE_WORK = 0;
    private static final int TYPE_SAMPLE_EMPTY = 1;
    private static final int TYPE_PHONE_ALBUM_EMPTY = 2;
    private static final int TYPE_CAMERA_ALBUM_CONNECT_EMPTY = 3;
    private static final int TYPE_CAMERA_ALBUM_DISCONNECT_EMPTY = 4;

    public static final int ITEM_COLUMN_NUM = 3;
    private static final int ITEM_MARGIN_DP = 4;
    private static final int ROW_PADDING_DP = 12;

    private Context mContext;

    /**
     * Last header id handed out; getHeaderId pre-increments it, so ids start at 1.
     */
    private long mLastHeaderId;
    private boolean mIsLoadThumbnailEnabled;

    private int[] mScreenSize;

    private IAlbumDependency.AlbumType mAlbumType;

    // thumbnail export limit
    private Handler mMainHandler;
    private PriorityQueue<WorkLoadTask> mWorkLoadTaskPriorityQueue;
    /**
     * Number of started load tasks whose end callback has not yet run; compared against
     * mMaxWorkLoadCount before polling the queue.
     */
    private AtomicInteger mWorkLoadCount = new AtomicInteger(0);
    private int mMaxWorkLoadCount;
    public static final int MAX_WORK_LOAD_COUNT = 3;
    /**
     * Works whose task has started and not ended, in start order; index 0 is the oldest. Guarded
     * by its own monitor because callbacks may touch it outside the adapter's lock.
     */
    private final ArrayList<IWork> mWorkLoadThumbnailList = new ArrayList<>();

    public AlbumTypeAdapter(Context context, IAlbumDependency.AlbumType albumType) {
        mContext = context;
        mHeaderIdsCacheMap = new HashMap<>();
        mHeaderGroupMap = new HashMap<>();
        mCalculatePositionGroupMap = new HashMap<>();
        mGroupFistRowList = new ArrayList<>();
        mGroupLastRowList = new ArrayList<>();
        mLastHeaderId = 0;
        mIsLoadThumbnailEnabled = true;
        mScreenSize = FrameworksSystemUtils.getScreenSize();

        mAlbumType = albumType;

        // thumbnail export limit
        mMainHandler = new Handler(Looper.getMainLooper());
        mWorkLoadTaskPriorityQueue = new PriorityQueue<>();
        mMaxWorkLoadCount = MAX_WORK_LOAD_COUNT;
    }

    public void setDataItemList(List<IDataItem> dataItemList) {
        // The id counter and every grouping map are reset before the new list is assigned, because
        // updateHeaderGroupMap calls getHeaderId and would otherwise reuse ids and rows from the
        // old list.
        mLastHeaderId = 0;
        // reset header id map
        mHeaderIdsCacheMap.clear();
        mHeaderGroupMap.clear();
        mCalculatePositionGroupMap.clear();
        mGroupFistRowList.clear();
        mGroupLastRowList.clear();
        mDataItemList = dataItemList;
        updateHeaderGroupMap();
    }

    /**
     * 背景现在动态限制同一时间请求数
     */
    public void setMaxWorkLoadCount(int maxWorkLoadCount) {
        mMaxWorkLoadCount = maxWorkLoadCount;
        // 剔除超出部分的加载任务
        synchronized (mWorkLoadThumbnailList) {
            // Drops the oldest in-flight works first until no more than the new maximum remain,
            // stopping both their load and export.
            while (!mWorkLoadThumbnailList.isEmpty() && mMaxWorkLoadCount < mWorkLoadThumbnailList.size()) {
                IWork work = mWorkLoadThumbnailList.get(0);
                sLogger.d("stop load/export thumbnail for max work load count changed, work is: " + Arrays.toString(work.getUrlsForPlay()));
                Album.getInstance().getDependency().stopLoadThumbnail(work);
                Album.getInstance().getDependency().stopExportThumbnail(work);
                mWorkLoadThumbnailList.remove(work);
            }
        }
        // 补充空余下来的加载任务
        for (int i = 0; i < mMaxWorkLoadCount; i++) {
            runTaskInQueue();
        }
    }

    public void setLoadThumbnailEnabled(boolean loadThumbnailEnabled) {
        mIsLoadThumbnailEnabled = loadThumbnailEnabled;
    }

    /**
     * 返回计算后的位置，0开始，包含分组末尾补齐的空位
     */
    public int getItemCalculatePosition(int position) {
        // Unboxes the map value, so a position outside the current list throws a
        // NullPointerException.
        return mCalculatePositionGroupMap.get(position);
    }

    /**
     * Walks the list once, adding the empty cells left after each group to a running offset.
     * Example: groups A={0,1} and B={2,...}. Item 1 has slot 1; the header changes, so it spans 3
     * - 1 % 3 = 2 and the offset becomes 1. Row 0 is recorded as a last row and row (1 + 1 + 1) /
     * 3 = 1 as a first row, and item 2 lands in slot 3, at column 0 of row 1.
     */
    private void updateHeaderGroupMap() {
        int headerNumberSum = 0;
        for (int i = 0; i < mDataItemList.size(); i++) {
            int position = i;
            int calculatePosition = position + headerNumberSum;
            mCalculatePositionGroupMap.put(position, calculatePosition);
            if (i < mDataItemList.size() - 1) {
                // 是一组的最后一位
                if (getHeaderId(position) != getHeaderId(position + 1)) {
                    // When the last item already sits in the final column, the span is 1 and the
                    // offset does not grow.
                    int spanSize = ITEM_COLUMN_NUM - calculatePosition % ITEM_COLUMN_NUM;
                    mHeaderGroupMap.put(position, spanSize);
                    headerNumberSum += spanSize - 1;
                    mGroupLastRowList.add(calculatePosition / ITEM_COLUMN_NUM);
                    mGroupFistRowList.add((calculatePosition + headerNumberSum + 1) / ITEM_COLUMN_NUM);
                }
            }
            // 最后一位
            if (i == (mDataItemList.size() - 1)) {
                mCalculatePositionGroupMap.put(position, position + headerNumberSum);
            }
        }
        // The first row and the row of the final item are always group boundaries, and no group
        // change marks them, so they are added here unless already present.
        if (mDataItemList.size() != 0) {
            if (!mGroupFistRowList.contains(0)) {
                mGroupFistRowList.add(0);
            }
            if (!mGroupLastRowList.contains(mCalculatePositionGroupMap.get(mDataItemList.size() - 1) / ITEM_COLUMN_NUM)) {
                mGroupLastRowList.add(mCalculatePositionGroupMap.get(mDataItemList.size() - 1) / ITEM_COLUMN_NUM);
            }
        }
    }

    public void setAlbumItemClickListener(IAlbumItemClickListener albumItemClickListener) {
        mAlbumItemClickListener = albumItemClickListener;
    }

    @Override
    public int getItemCount() {
        if (mDataItemList == null) {
            return 0;
        } else {
            return mDataItemList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        IDataItem item = mDataItemList.get(position);
        if (item instanceof WorkDataItem) {
            return TYPE_WORK;
        } else if (item instanceof SampleEmptyDataItem) {
            return TYPE_SAMPLE_EMPTY;
        } else if (item instanceof PhoneAlbumEmptyDataItem) {
            return TYPE_PHONE_ALBUM_EMPTY;
        } else if (item instanceof CameraAlbumConnectEmptyDataItem) {
            return TYPE_CAMERA_ALBUM_CONNECT_EMPTY;
        } else if (item instanceof CameraAlbumNotConnectEmptyDataItem) {
            return TYPE_CAMERA_ALBUM_DISCONNECT_EMPTY;
        }
        // The default adapter view type is 0, the same value as TYPE_WORK.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_WORK:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item_album_type_data_item, parent, false);
                return new DataItemViewHolder(view);
            case TYPE_SAMPLE_EMPTY:
                return Album.getInstance().getDependency().getAlbumSampleEmptyView().getViewHolder();
            case TYPE_PHONE_ALBUM_EMPTY:
                // The adapter's context is cast to FrameworksActivity here and for the
                // disconnected-camera view, so this adapter must be built with such an activity
                // when these items appear.
                return Album.getInstance().getDependency().getPhoneAlbumEmptyView((FrameworksActivity) mContext, parent).getViewHolder();
            case TYPE_CAMERA_ALBUM_CONNECT_EMPTY:
                return Album.getInstance().getDependency().getCameraConnectEmptyView(mAlbumType).getViewHolder();
            case TYPE_CAMERA_ALBUM_DISCONNECT_EMPTY:
               return  Album.getInstance().getDependency().getCameraDisconnectEmptyView((FrameworksActivity) mContext).getViewHolder();
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only work items need binding; every empty-state holder comes ready-made from the
        // dependency.
        if (getItemViewType(position) == TYPE_WORK) {
            WorkDataItem workDataItem = (WorkDataItem) mDataItemList.get(position);
            DataItemViewHolder dataItemViewHolder = (DataItemViewHolder) holder;
            // 动态宽高 start
            LinearLayout.LayoutParams layoutParams = getItemLayoutParams(position);
            dataItemViewHolder.mFlContainer.setLayoutParams(layoutParams);

            // 不要给图片设置宽高，图片宽高根据父容器FrameLayout来宽高

            // Title
            dataItemViewHolder.mIvVideoTypeIcon.setImageDrawable(null);
            // Cover
            dataItemViewHolder.mRivSelectedCover.setVisibility(workDataItem.getSelectedIndex() != -1 ? View.VISIBLE : View.GONE);
            // Index
            dataItemViewHolder.mTvSelectIndex.setVisibility(mShowSelectedIndex ? View.VISIBLE : View.GONE);
            // A selected index of -1 means not selected; the shown number is 1-based, so index 0
            // displays "1".
            if (workDataItem.getSelectedIndex() != -1) {
                dataItemViewHolder.mTvSelectIndex.setSelected(true);
                dataItemViewHolder.mTvSelectIndex.setText(workDataItem.getSelectedIndex() + 1 + "");
            } else {
                dataItemViewHolder.mTvSelectIndex.setSelected(false);
                dataItemViewHolder.mTvSelectIndex.setText("");
            }
            // Ring
            dataItemViewHolder.mRivThumbnailRing.setImageDrawable(null);
            // Trim
            if (workDataItem.mWork.isVideo() && !workDataItem.mWork.containLocalWork() && workDataItem.getSelectedIndex() != -1) {
                dataItemViewHolder.mRivTrim.setVisibility(View.VISIBLE);
                if (workDataItem.mTrimStart != -1 && workDataItem.mTrimEnd != -1) {
                    dataItemViewHolder.mRivTrim.setImageResource(R.drawable.album_type_icon_video_has_trim);
                } else {
                    dataItemViewHolder.mRivTrim.setImageResource(R.drawable.album_type_icon_video_no_trim);
                }
            } else {
                dataItemViewHolder.mRivTrim.setVisibility(View.GONE);
            }

            // 单次操作反馈
            if (workDataItem.mIsSingleSelected) {
                dataItemViewHolder.mRivThumbnailBring.setVisibility(View.VISIBLE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f, 0.0f);
                alphaAnimation.setDuration(800);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                dataItemViewHolder.mRivThumbnailBring.startAnimation(alphaAnimation);
                workDataItem.mIsSingleSelected = false;
            } else {
                dataItemViewHolder.mRivThumbnailBring.setVisibility(View.GONE);
            }

            onBindWorkInfo(dataItemViewHolder, workDataItem);
        }
    }

    private void onBindWorkInfo(DataItemViewHolder dataItemViewHolder, WorkDataItem workDataItem) {
        // 缩略图加载策略，先直接用本地，如果本地没有再下载，下载分优先级
        if ((Album.getInstance().getDependency().isSample(workDataItem.mWork) && !workDataItem.mWork.containLocalWork()) || workDataItem.mWork.hasExtraData()) {
            dataItemViewHolder.mTvDuration.setVisibility(workDataItem.mWork.isVideo() ? View.VISIBLE : View.GONE);
            dataItemViewHolder.mTvDuration.setText(workDataItem.mWork.isVideo() ? FrameworksSystemUtils.getFormattedTime(getDisplayDuration(workDataItem)) + "" : "");
            // 标题类型
            // photo logo 优先级 HDR>Raw>Interval
            if (workDataItem.mWork.isPhoto()) {
                if (workDataItem.mWork.isHDRPhoto()) {
                    dataItemViewHolder.mIvVideoTypeIcon.setImageResource(R.drawable.album_type_icon_hdr);
                } else if (workDataItem.mWork.isRaw()) {
                    dataItemViewHolder.mIvVideoTypeIcon.setImageResource(R.drawable.album_type_icon_raw);
                } else if (workDataItem.mWork.isIntervalShooting()) {
                    dataItemViewHolder.mIvVideoTypeIcon.setImageResource(R.drawable.album_type_icon_interval_shooting);
                }
            }
            // video logo 优先级 HDR>延时摄影>LOG>5p7>50fps>100fps
            if (workDataItem.mWork.isVideo() && !workDataItem.mWork.isBulletTime()) {
                if (workDataItem.mWork.isHDRVideo()) {
                    dataItemViewHolder.mIvVideoTypeIcon.setImageResource(R.drawable.album_type_icon_hdr);
                } else if (workDataItem.mWork.isTimeLapse()) {
                    dataItemViewHolder.mIvVideoTypeIcon.setImageResource(R.drawable.album_type_icon_timelapse);
                } else if (workDataItem.mWork.isLog()) {
                    dataItemViewHolder.mIvVideoTypeIcon.setImageResource(R.drawable.album_type_icon_log);
                } else if (workDataItem.mWork.is5p7K()) {
                    dataItemViewHolder.mIvVideoTypeIcon.setImageResource(R.drawable.album_type_icon_5_7_k);
                } else if (workDataItem.mWork.is50Fps()) {
                    dataItemViewHolder.mIvVideoTypeIcon.setImageResource(R.drawable.album_type_icon_50_fps);
                } else if (workDataItem.mWork.is100Fps()) {
                    dataItemViewHolder.mIvVideoTypeIcon.setImageResource(R.drawable.album_type_icon_100_fps);
                }
            }
            // bullet time 也有 LOG 的概念
            if (workDataItem.mWork.isVideo() && workDataItem.mWork.isBulletTime()) {
                if (workDataItem.mWork.isLog()) {
                    dataItemViewHolder.mIvVideoTypeIcon.setImageResource(R.drawable.album_type_icon_log);
                }
            }
            // The ring depends on selection first, then on whether a local copy exists; a work
            // flagged both 360 and 180 ends with the 180 ring because that check runs second.
            if (workDataItem.getSelectedIndex() != -1) {
                if (workDataItem.mWork.isVR360()) {
                    dataItemViewHolder.mRivThumbnailRing.setImageResource(R.drawable.album_type_item_ring_360_selected);
                }
                if (workDataItem.mWork.isVR180()) {
                    dataItemViewHolder.mRivThumbnailRing.setImageResource(R.drawable.album_type_item_ring_180_selected);
                }
            } else {
                if (workDataItem.mWork.isVR360()) {
                    if (workDataItem.mWork.containLocalWork()) {
                        dataItemViewHolder.mRivThumbnailRing.setImageResource(R.drawable.album_type_item_ring_360_local);
                    } else {
                        dataItemViewHolder.mRivThumbnailRing.setImageResource(R.drawable.album_type_item_ring_360_remote);
                    }
                }
                if (workDataItem.mWork.isVR180()) {
                    if (workDataItem.mWork.containLocalWork()) {
                        dataItemViewHolder.mRivThumbnailRing.setImageResource(R.drawable.album_type_item_ring_180_local);
                    } else {
                        dataItemViewHolder.mRivThumbnailRing.setImageResource(R.drawable.album_type_item_ring_180_remote);
                    }
                }
            }
            // The placeholder background is set before loading so a recycled holder never shows
            // the previous work's thumbnail.
            dataItemViewHolder.mRivThumbnail.setImageResource(R.drawable.album_type_item_bg);

            // A cached album thumbnail is loaded directly; otherwise a load-and-export task is
            // queued, but only while thumbnail loading is enabled.
            if (Album.getInstance().getDependency().isAlbumThumbnailExist(workDataItem.mWork)) {
                Glide.with(mContext)
                        .load(Album.getInstance().getDependency().getAlbumThumbnailPath(workDataItem.mWork))
                        .apply(new RequestOptions().placeholder(R.drawable.album_type_item_bg))
                        .into(dataItemViewHolder.mRivThumbnail);
            } else if (mIsLoadThumbnailEnabled) {
                loadWorkThumbnail(workDataItem.mWork);
            }
        } else {
            dataItemViewHolder.mTvDuration.setVisibility(View.GONE);
            dataItemViewHolder.mIvVideoTypeIcon.setImageResource(android.R.color.transparent);
            dataItemViewHolder.mRivThumbnail.setImageResource(R.drawable.album_type_item_bg);
            loadWorkExtraData(workDataItem.mWork);
        }

        // Click listener
        dataItemViewHolder.mFlContainer.setOnClickListener(v -> {
            if (mAlbumItemClickListener != null && dataItemViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                mAlbumItemClickListener.onItemClickListener(dataItemViewHolder.getAdapterPosition());
            }
        });
        dataItemViewHolder.mFlContainer.setOnLongClickListener(v -> {
            if (mAlbumItemClickListener != null && dataItemViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                mAlbumItemClickListener.onItemLongClickListener(dataItemViewHolder.getAdapterPosition());
            }
            // Returning true consumes the long press, so a normal click does not also fire.
            return true;
        });
        dataItemViewHolder.mTvSelectIndex.setOnClickListener(v -> {
            if (mAlbumItemClickListener != null && dataItemViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                mAlbumItemClickListener.onItemIndexClickListener(dataItemViewHolder.getAdapterPosition());
            }
        });
        dataItemViewHolder.mRivTrim.setOnClickListener(v -> {
            if (mAlbumItemClickListener != null && dataItemViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                mAlbumItemClickListener.onItemTrimClickListener(dataItemViewHolder.getAdapterPosition());
            }
        });
    }

    private void notifyPayLoad(IWork work) {
        // Posted to the main looper so the notify runs on the UI thread, whatever thread the load
        // or export callback used. Every list entry holding this exact work instance is refreshed.
        mMainHandler.post(() -> {
            for (IDataItem iDataItem : mDataItemList) {
                if (iDataItem instanceof WorkDataItem && ((WorkDataItem) iDataItem).mWork == work) {
                    notifyItemChanged(mDataItemList.indexOf(iDataItem));
                }
            }
        });
    }

    private long getDisplayDuration(WorkDataItem workDataItem) {
        // Trim bounds are divided by 1000 to match getDurationInS and rounded. Example: start 1200
        // and end 4700 give 3500 / 1000 = 3.5, shown as 4. Without both bounds the full duration
        // is used.
        return workDataItem.mTrimStart != -1 && workDataItem.mTrimEnd != -1 ?
                Math.round((workDataItem.mTrimEnd - workDataItem.mTrimStart) / 1000f) :
                workDataItem.mWork.getDurationInS();
    }

    private void loadWorkExtraData(IWork work) {
        sLogger.d(mAlbumType + " offer " + (work.isPhoto() ? "photo" : "video") + " task: load extra data");
        // Priority 1 is lower than the thumbnail task's 2, so extra-data loads are polled before
        // any queued thumbnail.
        offerNewToQueueAndRemoveOld(new WorkLoadTask(work, 1, new Runnable() {
            @Override
            public void run() {
                // Counts the slot as taken before the async call; the finish callback must call
                // endTaskInQueue or the slot is never freed.
                startTaskInQueue(work);
                Album.getInstance().getDependency().loadExtraData(work,
                        new IAlbumDependency.ILoadExtraDataListener() {
                            @Override
                            public void onExtraDataLoadFinish(IWork targetWork, int resultCode,
                                    byte[] extraData) {
                                endTaskInQueue(targetWork);
                                // The row is refreshed only when data arrived; on a failed load
                                // the slot is still freed.
                                if (targetWork.hasExtraData()) {
                                    notifyPayLoad(targetWork);
                                }
                            }
                        });
            }
        }));
        // Tries to start a task at once in case a slot is free; otherwise the task waits for an
        // endTaskInQueue call.
        runTaskInQueue();
    }

    private void loadWorkThumbnail(IWork work) {
        sLogger.d(mAlbumType + " offer " + (work.isPhoto() ? "photo" : "video") + " task: load thumbnail");
        offerNewToQueueAndRemoveOld(new WorkLoadTask(work, 2, new Runnable() {
            @Override
            public void run() {
                startTaskInQueue(work);
                Album.getInstance().getDependency().startLoadThumbnail(work,
                        new IAlbumDependency.ILoadThumbnailListener() {
                            @Override
                            public void onSuccess(IWork work) {
                                onResult();
                            }

                            @Override
                            public void onFail(IWork work) {
                                onResult();
                            }

                            // Success and failure are handled alike: a valid work moves on to
                            // export and keeps its slot until the export callback ends it, while
                            // an invalid work frees the slot at once.
                            private void onResult() {
                                if (!work.isValid()) {
                                    endTaskInQueue(work);
                                } else {
                                    exportAlbumThumbnail(work);
                                }
                            }
                        });
            }
        }));
        runTaskInQueue();
    }

    private void exportAlbumThumbnail(IWork work) {
        // export thumbnail for album
        String thumbnailPath = Album.getInstance().getDependency().getAlbumThumbnailPath(work);
        // Each of the three outcomes ends the task so the slot is released, but only success
        // refreshes the row.
        Album.getInstance().getDependency().startExportThumbnail(work, thumbnailPath,
                new IAlbumDependency.IExportThumbnailCallback() {
                    @Override
                    public void exportThumbnailSuccess(String inputUrl, String outputPath) {
                        sLogger.d("exportThumbnailSuccess");
                        endTaskInQueue(work);
                        notifyPayLoad(work);
                    }

                    @Override
                    public void exportThumbnailError(String inputUrl, String outputPath,
                            int errorCode) {
                        sLogger.d("exportThumbnailError: " + errorCode);
                        endTaskInQueue(work);
                    }

                    @Override
                    public void exportThumbnailCancel(String inputUrl, String outputPath) {
                        sLogger.d("exportThumbnailCancel");
                        endTaskInQueue(work);
                    }
                });
    }

    /**
     * At most one queued task per work and priority: an older duplicate is removed, and the new
     * one, with its later creation time, goes ahead of other same-priority tasks. Synchronized on
     * the adapter, the same lock runTaskInQueue holds.
     */
    private synchronized void offerNewToQueueAndRemoveOld(WorkLoadTask task) {
        WorkLoadTask findTask = null;
        for (WorkLoadTask eachTask : mWorkLoadTaskPriorityQueue) {
            if (eachTask.mPriority == task.mPriority && eachTask.mWork == task.mWork) {
                findTask = eachTask;
                break;
            }
        }
        if (findTask != null) {
            mWorkLoadTaskPriorityQueue.remove(findTask);
        }
        mWorkLoadTaskPriorityQueue.offer(task);
        sLogger.d("offer a new task, current queue size is " + mWorkLoadTaskPriorityQueue.size());
    }

    private synchronized void runTaskInQueue() {
        // Starts at most one task per call. The task runs inside this lock, and a callback that
        // ends synchronously can re-enter here, which Java's reentrant monitors allow.
        if (mWorkLoadCount.get() < mMaxWorkLoadCount) {
            WorkLoadTask task = mWorkLoadTaskPriorityQueue.poll();
            if (task != null) {
                sLogger.d(mAlbumType + " poll task, priority is " + task.mPriority + " (" + (mWorkLoadCount.get() + 1) + " of " + mMaxWorkLoadCount + ")");
                task.run();
            } else {
                sLogger.d(mAlbumType + " poll task, but no more task");
            }
        } else {
            sLogger.d(mAlbumType + " max work load count running: " + mMaxWorkLoadCount);
        }
    }

    /**
     * The counter goes up before the work is listed; setMaxWorkLoadCount reads the list to decide
     * what to stop.
     */
    private void startTaskInQueue(IWork work) {
        mWorkLoadCount.incrementAndGet();

        synchronized (mWorkLoadThumbnailList) {
            mWorkLoadThumbnailList.add(work);
        }
    }

    private void endTaskInQueue(IWork work) {
        synchronized (mWorkLoadThumbnailList) {
            mWorkLoadThumbnailList.remove(work);
        }

        // Frees the slot and immediately tries to start the next queued task, which keeps up to
        // mMaxWorkLoadCount tasks running.
        mWorkLoadCount.decrementAndGet();
        runTaskInQueue();
    }

    @NonNull
    private LinearLayout.LayoutParams getItemLayoutParams(int position) {
        int itemMarginPx = FrameworksSystemUtils.dp2px(ITEM_MARGIN_DP);
        int rowPaddingPx = FrameworksSystemUtils.dp2px(ROW_PADDING_DP);
        // Each column's share of the screen after the 12 dp side paddings; the square tile is that
        // share minus an item margin on each side.
        int rowWidthPx = (mScreenSize[0] - FrameworksSystemUtils.dp2px(ROW_PADDING_DP * 2)) / ITEM_COLUMN_NUM;
        int dynamicWidthHeight = rowWidthPx - FrameworksSystemUtils.dp2px(ITEM_MARGIN_DP * 2);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dynamicWidthHeight, dynamicWidthHeight);
        // Places the tile inside its grid cell by removing that column's cell offset of screen
        // width / ITEM_COLUMN_NUM. Example, if dp2px gave 12 for 4 dp, 36 for 12 dp, 72 for 24 dp
        // and 24 for 8 dp on a 1080 px screen: the tile is (1080 - 72) / 3 - 24 = 312, and the
        // margins for columns 0, 1 and 2 are 48, 24 and 0. The tiles start at 48, 384 and 720,
        // leaving 48 px on each side.
        layoutParams.leftMargin = rowPaddingPx + itemMarginPx + dynamicWidthHeight * (mCalculatePositionGroupMap.get(position) % ITEM_COLUMN_NUM) + itemMarginPx * 2 * (mCalculatePositionGroupMap.get(position) % ITEM_COLUMN_NUM) - mScreenSize[0] / ITEM_COLUMN_NUM * (mCalculatePositionGroupMap.get(position) % ITEM_COLUMN_NUM);
        // A group's first and last rows get double vertical margins, which adds space around each
        // sticky header section.
        if (mGroupFistRowList.contains(mCalculatePositionGroupMap.get(position) / ITEM_COLUMN_NUM)) {
            layoutParams.topMargin = itemMarginPx * 2;
        } else {
            layoutParams.topMargin = itemMarginPx;
        }
        if (mGroupLastRowList.contains(mCalculatePositionGroupMap.get(position) / ITEM_COLUMN_NUM)) {
            layoutParams.bottomMargin = itemMarginPx * 2;
        } else {
            layoutParams.bottomMargin = itemMarginPx;
        }
        layoutParams.width = dynamicWidthHeight;
        layoutParams.height = dynamicWidthHeight;
        return layoutParams;
    }

    /**
     * Returns the column 0 to 2 from the padded slot; non-work items span a full row, so they
     * report column 0.
     */
    public int getItemIndexInRow(int position) {
        if (getItemViewType(position) != TYPE_WORK) {
            return 0;
        }
        return mCalculatePositionGroupMap.get(position) % ITEM_COLUMN_NUM;
    }

    @Override
    public long getHeaderId(int position) {
        // Empty-state items all share id -1.
        if (mDataItemList.get(position) instanceof IEmptyDataItem) {
            return -1;
        }

        // Header ids are handed out lazily in first-seen order; a null title from non-work types
        // is a valid HashMap key.
        String header = getHeaderForPosition(position);
        Long cachedHeaderId = mHeaderIdsCacheMap.get(header);
        // A missing or zero cached id gets a fresh one; ids handed out here start at 1, so 0 is
        // never reused.
        if (cachedHeaderId == null || cachedHeaderId == 0) {
            cachedHeaderId = ++mLastHeaderId;
            mHeaderIdsCacheMap.put(header, cachedHeaderId);
        }
        return cachedHeaderId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item_album_type_sticker_header, parent, false);
        return new StickerHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerHeaderViewHolder stickerHeaderViewHolder = (StickerHeaderViewHolder) holder;
        String headerForPosition = getHeaderForPosition(position);
        stickerHeaderViewHolder.mTvTitle.setText(headerForPosition);
    }

    private String getHeaderForPosition(int position) {
        switch (getItemViewType(position)) {
            case TYPE_WORK:
                WorkDataItem workDataItem = (WorkDataItem) mDataItemList.get(position);
                // All samples share one header title, so they form a single group whatever their
                // creation times.
                if (Album.getInstance().getDependency().isSample(workDataItem.mWork)) {
                    return FrameworksStringUtils.getInstance().getString(R.string.album_header_title_sample);
                } else {
                    return getHeaderTitle(workDataItem);
                }
            case TYPE_SAMPLE_EMPTY:
            case TYPE_PHONE_ALBUM_EMPTY:
            case TYPE_CAMERA_ALBUM_CONNECT_EMPTY:
            case TYPE_CAMERA_ALBUM_DISCONNECT_EMPTY:
                return null;
            default:
                return null;
        }
    }

    /**
     * An invalid work gets an empty title, so invalid works share a group.
     */
    private String getHeaderTitle(WorkDataItem workDataItem) {
        String headerTitle = "";
        if (TextUtils.isEmpty(headerTitle)) {
            if (workDataItem.mWork.isValid()) {
                long creationTime = workDataItem.mWork.getCreationTime();
                Calendar compareCalendar = Calendar.getInstance();
                compareCalendar.setTimeInMillis(creationTime);
                Calendar today = today();
                Calendar yesterday = yesterday();

                if (isSameDay(compareCalendar, today)) {
                    headerTitle = FrameworksStringUtils.getInstance().getString(R.string.album_header_today);
                } else if (isSameDay(compareCalendar, yesterday)) {
                    headerTitle = FrameworksStringUtils.getInstance().getString(R.string.album_header_yesterday);
                } else if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                    // For Simplified Chinese, a date in the current year keeps only the part after
                    // the first '-', that is month and day; other years show the full
                    // year-month-day.
                    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
                    String date = sdfDate.format(compareCalendar.getTime());
                    int year1 = today.get(Calendar.YEAR);
                    int year2 = compareCalendar.get(Calendar.YEAR);
                    if (year1 == year2) {
                        headerTitle = date.substring(date.indexOf("-") + 1);
                    } else {
                        headerTitle = date;
                    }
                } else {
                    // Other languages use the medium English date style, whatever the device
                    // locale.
                    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
                    String formatDate = dateFormat.format(compareCalendar.getTime());
                    headerTitle = formatDate;
                }
            }
        }
        return headerTitle;
    }

    private Calendar today() {
        // Only the date fields matter to isSameDay, so the uncleared milliseconds do no harm.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        return today;
    }

    private Calendar yesterday() {
        Calendar yesterday = Calendar.getInstance();
        // On the first of a month this sets day 0, which the default lenient Calendar rolls back
        // to the last day of the previous month.
        yesterday.set(Calendar.DAY_OF_MONTH, yesterday.get(Calendar.DAY_OF_MONTH) - 1);
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        return yesterday;
    }

    /**
     * Compares calendar year, month and day only, so times within the same day match.
     */
    private boolean isSameDay(Calendar compareCalendar1, Calendar compareCalendar2) {
        int year1 = compareCalendar1.get(Calendar.YEAR);
        int year2 = compareCalendar2.get(Calendar.YEAR);
        int month1 = compareCalendar1.get(Calendar.MONTH);
        int month2 = compareCalendar2.get(Calendar.MONTH);
        int day1 = compareCalendar1.get(Calendar.DAY_OF_MONTH);
        int day2 = compareCalendar2.get(Calendar.DAY_OF_MONTH);
        return year1 == year2 && month1 == month2 && day1 == day2;
    }

    /**
     * 设置占多少格子
     */
    public int getSpanSize(int position) {
        // Empty-state items fill the whole row.
        if (getItemViewType(position) != TYPE_WORK) {
            return ITEM_COLUMN_NUM;
        }
        // Only a group's last item has an entry; it takes the columns left in its row so the next
        // group starts on a new row. Every other work spans one column.
        Integer integer = mHeaderGroupMap.get(position);
        if (integer != null && integer > 0) {
            return integer;
        } else {
            return 1;
        }
    }

    public interface IAlbumItemClickListener {

        void onItemClickListener(int position);

        void onItemIndexClickListener(int position);

        void onItemLongClickListener(int position);

        void onItemTrimClickListener(int position);

    }

    /**
     * When false, the selection number stays hidden even for selected items, though the selected
     * cover still shows.
     */
    private boolean mShowSelectedIndex;

    public void setShowSelectedIndex(boolean showSelectedIndex) {
        mShowSelectedIndex = showSelectedIndex;
    }

    /**
     * A queued load with its priority and creation time; the PriorityQueue orders on compareTo.
     */
    private static class WorkLoadTask implements Comparable<WorkLoadTask> {

        private IWork mWork;
        private int mPriority; // 较小值优先
        private long mTaskCreateTime;
        private Runnable mRunnable;

        private WorkLoadTask(IWork work, int priority, Runnable runnable) {
            mWork = work;
            mPriority = priority;
            // Uptime clock, so ordering is not affected by wall-clock changes.
            mTaskCreateTime = SystemClock.uptimeMillis();
            mRunnable = runnable;
        }

        @Override
        public int compareTo(@NonNull WorkLoadTask o) {
            if (mPriority == o.mPriority) { // 同级别后创建的先出
                // The newer task sorts first, so the most recently bound items load first. This
                // never returns 0; equal times give 1 whichever side is compared.
                return mTaskCreateTime > o.mTaskCreateTime ? -1 : 1;
            }
            return mPriority < o.mPriority ? -1 : 1;
        }

        public void run() {
            // A task with no runnable does nothing; nothing then calls startTaskInQueue, so no
            // slot is used.
            if (mRunnable != null) {
                mRunnable.run();
            }
        }
    }
}
