/*
 * Exports a thumbnail for a capture task through OneThumbExport and blocks until the exporter
 * reports a result. The first call builds the exporter from that task's sources, sizes and a
 * configured PanoThumbnailFilter; later calls reuse it and change only the output info. A callback
 * sets a success flag and releases a latch that the calling thread waits on. stop cancels and
 * releases the exporter so the next export builds a new one.
 */
package com.melsatra.insta360.progressbar.thumbnail;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.melsatra.arvmedia.exporter.ExportError;
import com.melsatra.arvmedia.exporter.OneExportCallback;
import com.melsatra.arvmedia.exporter.OneThumbExport;
import com.melsatra.arvmedia.exporter.TextureFilter;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.progressbar.CaptureTask;

import java.util.concurrent.CountDownLatch;

public class ThumbnailExporter implements ThumbnailExport {
    private OneThumbExport exporter;
    private Context context;
    private Handler handler;
    private int mode;

    public ThumbnailExporter(Context c){
        context = c;
        // new Handler() binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one.
        handler = new Handler();
    }

    private OneThumbExport.ThumbExportInfo createExportInfo(CaptureTask task, Context context) {
        OneThumbExport.ThumbExportInfo info = new OneThumbExport.ThumbExportInfo();
        info.setEnableX264Decoder(false);
        ISource source = SourceFactory.create(task.getSources()[0]);
        info.setInputUrl(task.getSources());
        // Two sources count as side-by-side halves, so two 1920x1920 inputs give a source width of
        // 3840.
        int w = task.getSources().length == 2 ? source.getWidth() * 2 : source.getWidth();
        info.setSrcW(w);
        info.setSrcH(source.getHeight());
        info.setTargetW(task.getWidth());
        info.setTargetH(task.getHeight());
        info.setTextureFilter(createTextureFilter(context, task));
        return info;
    }

    private TextureFilter createTextureFilter(Context context, CaptureTask task) {
        // mode becomes the filter's model type, so setMode only takes effect before the exporter
        // is created.
        PanoThumbnailFilter filter = new PanoThumbnailFilter(context, mode);
        filter.setInputUrls(task.getSources());
        filter.setTargetSize(task.getWidth(), task.getHeight());
        filter.setStitchFlag(task.isFlipVertical());
        filter.setGyroStabilize(task.isEnableCache());
        filter.setGyroReverse(task.isDirectional());
        filter.setSmoothing(task.getGyroTimelapseStep());
        return filter;
    }

    @Override
    public void stop() {
        if (exporter != null) {
            exporter.cancel();
            // Cleared to null so the next export builds a fresh exporter.
            exporter.release();
            exporter = null;
        }
    }

    public void setMode(int mode){
        this.mode = mode;
    }

    @Override
    public boolean exportThumbnail(CaptureTask task) {
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the callback, which can only capture effectively final
        // variables, report the outcome back.
        final boolean[] success = new boolean[1];

        if (exporter == null) {
            exporter = new OneThumbExport(createExportInfo(task, context));
        }

        exporter.setStateCallback(new OneExportCallback() {
            @Override
            public void onExportStateNotify(int state, ExportError error) {
                // Only state 2 counts as success; any other state records failure and logs the
                // error if one is given.
                if (state == 2) {
                    success[0] = true;
                } else {
                    success[0] = false;
                    if (error != null) {
                        Log.e("ARVMediaThumbnailExport", " Export Error: ErrorCode = " + error.getErrorCode() + ", " + error.getDomain() + ", " + error.getDesc());
                    }
                }
                // The latch holds one count, so the first notification unblocks the waiting caller
                // and later ones change only the flag.
                latch.countDown();
            }
        }, null);

        exporter.setOutputInfo((int)task.getGroupId(), task.getPath());
        exporter.start();

        try {
            // Blocks the caller until the callback fires; on interruption the export is cancelled
            // and false is returned.
            latch.await();
        } catch (InterruptedException e) {
            Log.e("ARVMediaThumbnailExport", "Export interrupted", e);
            exporter.cancel();
            return false;
        }
        return success[0];
    }
}
