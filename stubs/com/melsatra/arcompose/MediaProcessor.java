// Stand-in for the maker's native batch renderer (com.melsatra.arcompose.MediaProcessor). The
// native one decodes each task's file and renders it through the task's GL filter. Here tasks run
// one after another on a worker thread: the picture (an image file, or a video's first frame) is
// decoded by Android, scaled to the task's target size and handed back as JPEG; the GL filter is
// not run.
package com.melsatra.arcompose;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MediaProcessor {

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final ConcurrentLinkedQueue<Future<?>> mQueued = new ConcurrentLinkedQueue<>();

    public MediaProcessor(Context context) {
    }

    public void submit(final BatchTask task) {
        mQueued.add(mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                task.onInit();
                byte[] jpeg = render(task);
                task.onTaskComplete(jpeg == null ? -1 : 0, jpeg);
            }
        }));
    }

    private static byte[] render(BatchTask task) {
        Bitmap picture = BitmapFactory.decodeFile(task.getInput());
        if (picture == null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(task.getInput());
                picture = retriever.getFrameAtTime(0);
            } catch (RuntimeException e) {
                picture = null;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        if (picture == null) {
            return null;
        }
        if (task.getTargetWidth() > 0 && task.getTargetHeight() > 0) {
            picture = Bitmap.createScaledBitmap(picture, task.getTargetWidth(), task.getTargetHeight(), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public void cancelAllQueueingTasks() {
        Future<?> future;
        while ((future = mQueued.poll()) != null) {
            future.cancel(false);
        }
    }

    public void release() {
        cancelAllQueueingTasks();
        mExecutor.shutdownNow();
    }
}
