/*
 * Feeds a RecyclerView progress strip whose first and last rows are blank spacers, with each row
 * between being a square thumbnail for one second of the media. A thumbnail takes two stages.
 * ThumbnailCapture extracts a frame to a JPEG in a per-file cache folder, and that path is kept in
 * mMap by millisecond timestamp. OffscreenRender then renders the JPEG with the provider's FOV,
 * distance and quaternions, and the bitmap is placed on the ImageView still tagged with that
 * second. For non-local files, captures are queued and issued one per DEFAULT_CAPTURE_DELAY_TIME.
 * initData must run before rows bind, and release stops both workers and drops pending work.
 */
package com.melsatra.insta360one2.player.newPlayer.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.DataConvertUtil;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.progressbar.OffscreenRender;
import com.melsatra.insta360.progressbar.ThumbnailCapture;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.utils.One2AppConstants;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgressBarAdapter extends RecyclerView.Adapter {
    private static final Logger sLogger = Logger.getLogger(ProgressBarAdapter.class);

    /**
     * Gap in milliseconds between queued captures for non-local files.
     */
    private static final int DEFAULT_CAPTURE_DELAY_TIME = 3000;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_SPACE = 2;

    private Context mContext;
    private int mImageWidth;
    private int mHeaderWidth;
    /**
     * Zero until initData, so the strip is empty before then; the count includes both spacer rows.
     */
    private int mItemCount = 0;
    private String mProgressCacheDir;
    private boolean mIsLocalFile = true;
    private ThumbnailCapture mThumbnailCapture;
    /**
     * Capture output path by source timestamp in ms (source second × 1000).
     */
    private Map<Long, String> mMap = new HashMap<>();
    private Handler mHandler = new Handler();
    private OffscreenRender mOffscreenRender;
    /**
     * Views waiting for a render, by row second; held weakly and checked against their tag because
     * holders are recycled.
     */
    private Map<Integer, WeakReference<ImageView>> mCachedImageView = new HashMap<>();
    private IRenderParamProvider mProvider;
    private ITimeConverter mTimeConverter;
    private String[] mInputFilePath;
    private boolean mShowThumbnail = true;
    private boolean mIsReleased = false;

    /**
     * Row seconds waiting for a delayed capture; mCaptureRunnable locks this list while taking
     * from it.
     */
    private List<Integer> mCachedCaptureRequest = Collections.synchronizedList(new ArrayList<Integer>());

    /**
     * A null result means no render is started for that time.
     */
    public interface IRenderParamProvider {

        /**
         * @param timestamp ms
         */
        ProgressRenderParam getProgressRenderParam(long timestamp);
    }

    /**
     * Maps a row second on the bar to the source second to capture; without a converter the two
     * are equal.
     */
    public interface ITimeConverter {

        int getSrcSecond(int dstSecond);
    }

    /**
     * A null provider is only logged here; init creates both workers and registers their callbacks
     * at once.
     */
    public ProgressBarAdapter(Context context, int imageWidth, int headerWidth, IRenderParamProvider provider, ITimeConverter converter) {
        mContext = context;
        mImageWidth = imageWidth;
        mHeaderWidth = headerWidth;
        mProvider = provider;
        mTimeConverter = converter;
        if (mProvider == null) {
            sLogger.e("adapter init failed: mProvider can't be null");
        }
        init();
    }

    public ProgressBarAdapter(Context context, int imageWidth, int headerWidth, IRenderParamProvider provider) {
       this(context, imageWidth , headerWidth, provider, null);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Image rows are squares of mImageWidth, and spacer rows are mHeaderWidth wide at the same
        // height.
        if (viewType == TYPE_IMAGE) {
            ImageView image = new ImageView(mContext);
            image.setLayoutParams(new RecyclerView.LayoutParams(mImageWidth, mImageWidth));
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            holder = new ImageHolder(image);
        } else {  // TYPE_SPACE
            LinearLayout layout = new LinearLayout(mContext);
            layout.setLayoutParams(new RecyclerView.LayoutParams(mHeaderWidth, mImageWidth));
            holder = new SpaceHolder(layout);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageHolder) {
            // With a converter, for example, row 5 may capture source second 10; the row second
            // stays the view's tag.
            int second = position;
            int thumbnailPosition = position;
            if (mTimeConverter != null) {
                thumbnailPosition = mTimeConverter.getSrcSecond(position);
            }
            displayThumbnailCapture((ImageHolder)holder, second, thumbnailPosition);
        } else if (holder instanceof SpaceHolder ) {
            SpaceHolder spaceHolder = (SpaceHolder) holder;
            spaceHolder.mView.removeAllViews();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With mItemCount 12, rows 0 and 11 are spacers and rows 1 to 10 are images.
        return (position == 0 || position == (mItemCount - 1)) ? TYPE_SPACE : TYPE_IMAGE ;
    }

    @Override
    public int getItemCount() {
        return mItemCount;
    }

    /**
     * Setting mIsReleased first makes later binds and loads return. Shutdown runs on a new thread
     * when called from the main thread, so the UI thread does not wait on it; otherwise it runs
     * inline.
     */
    public void release() {
        mIsReleased = true;
        mCachedCaptureRequest.clear();
        mThumbnailCapture.cancel();
        mHandler.removeCallbacksAndMessages(null);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            new Thread(() -> {
                mThumbnailCapture.shutdown();
                mOffscreenRender.cancel();
                mOffscreenRender.shutdown();
            }).start();
        } else {
            mThumbnailCapture.shutdown();
            mOffscreenRender.cancel();
            mOffscreenRender.shutdown();
        }
    }

    public void initData(String [] inputFile, int frameCount, boolean isLocalFile) {
        // mIsLocalFile is set once the first path is non-empty; any later failed check returns
        // before the path array, count or cache folder change.
        if (inputFile == null || inputFile.length < 1) {
            sLogger.e("inputFile is empty");
            return;
        }
        String fileName0 = inputFile[0];
        if (TextUtils.isEmpty(fileName0)) {
            sLogger.e("inputFile is empty");
            return;
        }
        mIsLocalFile = isLocalFile;
        String [] result = fileName0.split("/");
        if (result == null || result.length == 0) {
            sLogger.e("inputFile is illegal. file = " + fileName0);
            return;
        }
        // The folder name is the last path segment with its extension removed, for example
        // "/x/clip.mp4" gives "clip".
        String tempName = result[result.length - 1];
        // Only the last dot is stripped, so "a.b.mp4" gives "a.b", while ".mp4" becomes empty and
        // is rejected.
        int dotIndex = tempName.lastIndexOf(".");
        if (dotIndex >= 0) {
            tempName = tempName.substring(0, dotIndex);
        }
        if (TextUtils.isEmpty(tempName)) {
            sLogger.e("inputFile is illegal. file = " + fileName0);
            return;
        }

        mInputFilePath = inputFile;
        // frameCount is used directly as the row count, spacers included.
        mItemCount = frameCount;
        // 初始化缓存目录
        mProgressCacheDir = FrameworksSystemUtils.getCurrentStoragePath() + One2AppConstants.Constants.DIR_MAIN_CACHE_PROGRESS_THUMBNAIL + tempName + "/";
        File file = new File(mProgressCacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Rebinds every row; with the flag false, each image row just has its bitmap cleared.
     */
    public void hideThumbnail() {
        mShowThumbnail = false;
        notifyDataSetChanged();
    }

    public void showThumbnail() {
        mShowThumbnail = true;
        notifyDataSetChanged();
    }

    class ImageHolder extends RecyclerView.ViewHolder {

        ImageView mView;

        public ImageHolder(View itemView) {
            super(itemView);
            mView = (ImageView) itemView;
            // The placeholder background shows until a rendered bitmap is set over it.
            mView.setBackground(mContext.getResources().getDrawable(R.drawable.ic_player_new_progress_bar_none_preview));
        }
    }

    class SpaceHolder extends RecyclerView.ViewHolder {

        ViewGroup mView;

        public SpaceHolder(View itemView) {
            super(itemView);
            mView = (ViewGroup) itemView;
        }
    }

    /**
     * Returns the cached view only if it is still alive and its tag still equals that second. A
     * recycled holder carries another second's tag, so a late bitmap is dropped instead of landing
     * on the wrong row.
     */
    private ImageView getImageView(Integer position) {
        ImageView imageView = null;
        if (mCachedImageView != null && mCachedImageView.get(position) != null) {
            if (mCachedImageView.get(position).get() != null) {
                imageView = mCachedImageView.get(position).get();
                Object tag = imageView.getTag();
                if (tag != null && tag instanceof Integer) {
                    if (DataConvertUtil.primitive((Integer) tag) != position) {
                        sLogger.d("imageView has been recycled");
                        imageView = null;
                    }
                } else {
                    sLogger.e("imageView is illegal");
                    imageView = null;
                }
            }
        }
        return imageView;
    }

    private void init() {
        mThumbnailCapture = new ThumbnailCapture(mContext, ThumbnailCapture.CAPTURE_TYPE_ARVMEDIA);
        mOffscreenRender = new OffscreenRender(mContext);
        mOffscreenRender.setWidth(96);
        mOffscreenRender.setHeight(96);
        mThumbnailCapture.setWidth(300);
        mThumbnailCapture.setHeight(150);
        mThumbnailCapture.addCallback(mCaptureCallback);
        mOffscreenRender.addCallback(mRenderCallback);
    }

    /**
     * On success the path is stored under its timestamp and the row is rebound on the handler;
     * that rebind finds the path in mMap and moves on to rendering. A failure leaves mMap
     * unchanged, so the next bind asks for a capture again. loadCapture also calls this directly
     * when the JPEG is already on disk.
     */
    private ThumbnailCapture.Callback mCaptureCallback = (input, position, timestamp, output, success) -> {
        if (success) {
            sLogger.d("captured " + position);
            mMap.put(timestamp, output);
            mHandler.post(() -> {
                notifyItemChanged(position);
            });
        }
    };

    /**
     * id is the row second passed to render; the bitmap is applied on the handler only if code is
     * zero, it is not recycled and the view for that second has not been rebound.
     */
    private OffscreenRender.Callback mRenderCallback = (id, url, code, bitmap) -> {
        if (bitmap != null) {
            mHandler.post(() -> {
                if (bitmap == null || bitmap.isRecycled() || code != 0) {
                    return;
                }
                ImageView imageView = getImageView(id);
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            });
        }
    };

    private void displayThumbnailCapture(ImageHolder holder, int second, int frame) {
        if (mIsReleased) {
            return;
        }
        if (!mShowThumbnail) {
            holder.mView.setImageBitmap(null);
            return;
        } else {
            // recycler中的holder会被复用
            if (holder.mView.getTag() != null && ((Integer)holder.mView.getTag()) != second) {
                // holder中的ImageView已经被复用，清空原图
                holder.mView.setImageBitmap(null);
                // 将不相关的数据的截取请求取消掉，最新的数据才有效
                int key = (Integer) holder.mView.getTag();
                // Cancels the pending capture keyed by the old tag times 1000; tag 7, for example,
                // cancels 7000.
                mThumbnailCapture.cancel(key * 1000L);
                if (!mIsLocalFile) {
                    // Integer.valueOf makes remove drop the entry by value, not by index.
                    mCachedCaptureRequest.remove(Integer.valueOf(key));
                }
            }
            // 必须放在上述方法后，否则扔掉缓存请求会出问题
            holder.mView.setTag(second);
            // mMap is keyed by source time, so rows that map to the same source second share one
            // capture result.
            if (TextUtils.isEmpty(mMap.get(frame * 1000L))) {
                // 非本地文件，延迟加入缓存队列
                loadCapture(second, frame, !mIsLocalFile);
            } else {
                // The view is registered under its row second so the render callback can find it;
                // no render starts when the provider has no params for that time.
                mCachedImageView.put(second, new WeakReference<>(holder.mView));
                ProgressRenderParam param = mProvider.getProgressRenderParam(frame * 1000L);
                if (param != null) {
                    mOffscreenRender.render(second, mMap.get(frame * 1000L), param.getFov(),
                            param.getDistance(), param.getRenderQuaternion(), param.getLayer0Quaternion(), param.getLayer1Quaternion());
                }
            }
        }
    }

    /**
     * Takes one of three routes. A non-empty cached JPEG is reported straight to the capture
     * callback as a success. Otherwise, when cached is true, the second joins the queue, and the
     * runnable is posted only if the queue was empty so a single chain drains it. Otherwise a
     * capture to the JPEG path starts at once.
     */
    private void loadCapture(int second, int frame, boolean cached) {
        if (mIsReleased) {
            sLogger.e("Error Status: Adapter has been released");
            return;
        }
        // Cache files are named by source second, for example frame 42 is stored as 42.jpg in the
        // folder from initData.
        String fullPath = mProgressCacheDir + frame + ".jpg";
        File file = new File(fullPath);
        if (file != null && file.exists() && file.length() != 0) {
            mCaptureCallback.onResult(mInputFilePath, second, frame * 1000L, fullPath, true);
        } else if (cached) {
           if (mCachedCaptureRequest.isEmpty()) {
               mHandler.postDelayed(mCaptureRunnable, DEFAULT_CAPTURE_DELAY_TIME);
           }
            mCachedCaptureRequest.add(second);
        } else {
            mThumbnailCapture.capture(mInputFilePath, second, frame * 1000, fullPath);
        }
    }

    /**
     * Takes the oldest queued second, converts it to a source second and loads it without
     * queueing, then reposts itself while entries remain. Three seconds queued together are thus
     * handled about 3, 6 and 9 seconds after the first was queued.
     */
    private Runnable mCaptureRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (mCachedCaptureRequest) {
                if (mCachedCaptureRequest != null && !mCachedCaptureRequest.isEmpty()){
                    int request = mCachedCaptureRequest.remove(0);
                    // Row 0 is the leading spacer and never holds an image, so a 0 entry is
                    // discarded without loading.
                    if (request != 0) {
                        // 将进度条位置换算为源文件时间
                        int srcFrame = request;
                        if (mTimeConverter != null) {
                            srcFrame = mTimeConverter.getSrcSecond(request);
                        }
                        loadCapture(request, srcFrame, false);
                    }
                    if (!mCachedCaptureRequest.isEmpty()) {
                        mHandler.postDelayed(this, DEFAULT_CAPTURE_DELAY_TIME);
                    }
                }
            }
        }
    };
}
