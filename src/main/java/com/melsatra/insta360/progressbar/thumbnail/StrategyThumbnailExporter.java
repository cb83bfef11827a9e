/*
 * Produces a thumbnail per capture task through an INSEditor capture strategy, with one reused
 * BidirectionalThumbnailFilter doing the rendering. Each export reconfigures the filter from the
 * task, creates the strategy only if none exists, points it at the task's input and output, and
 * starts the editor. The strategy is kept between calls and released by stop or by a failed start,
 * so the next call builds a new one.
 */
package com.melsatra.insta360.progressbar.thumbnail;

import android.content.Context;
import android.util.Log;

import com.melsatra.arveditor.INSEditor;
import com.melsatra.arveditor.strategy.Strategy;
import com.melsatra.arveditor.strategy.StrategyCapture;
import com.melsatra.insta360.progressbar.CaptureTask;

public class StrategyThumbnailExporter implements ThumbnailExport {
    private INSEditor editor;
    private BidirectionalThumbnailFilter filter;
    private Strategy strategy;

    public StrategyThumbnailExporter(Context c){
        editor = new INSEditor();
        // One filter serves every task, so each export must overwrite all of its settings before
        // starting.
        filter = new BidirectionalThumbnailFilter(c);
    }

    @Override
    public void stop() {
        editor.releaseStrategy();
        strategy = null;
    }

    @Override
    public boolean exportThumbnail(CaptureTask task) {
        // Only the first source of the task is used; the filter reads these values when its init
        // runs.
        filter.setInputUrl(task.getSources()[0]);
        filter.setTargetSize(task.getWidth(), task.getHeight());
        filter.setStitchFlag(task.isFlipVertical());
        filter.setGyroStabilize(task.isEnableCache());

        // The strategy persists across calls, so the filter is attached only once, when it is
        // created.
        if(strategy == null){
            Log.i("INSThumbnailExport", "task run init.");
            strategy = editor.createStrategy(Strategy.Type.Capture);
            strategy.setTextureFilter(filter);
        }

        strategy.setInput(task.getSources()[0]);
        strategy.setOutput(task.getPath());
        final String[] options = new String[]{
                "ARVEditor:Width=" + task.getWidth(), "ARVEditor:Height=" + task.getHeight(),
                "ARVEditor:ARVEditor:DisableHWDecode=0"
        };
        strategy.setOptions(options);
        StrategyCapture capture = (StrategyCapture)strategy;
        // The task's group id is passed as the capture timestamp.
        capture.setTimestamp(task.getGroupId());

        boolean result = editor.start();
        // Releasing and clearing the strategy on failure forces a fresh one on the next call.
        if(!result){
            Log.i("INSThumbnailExport", "task run failed.");
            editor.releaseStrategy();
            strategy = null;
        }
        return result;
    }
}
