// Stand-in for the maker's native video editor (com.melsatra.arveditor.strategy): captures the
// frame at a time of the input video as a JPEG picture. The frame comes from Android's media
// metadata retriever; the GL texture filter is not run (no GL here).
package com.melsatra.arveditor.strategy;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.FileOutputStream;
import java.io.IOException;

public class StrategyCapture extends Strategy {

    private long mTimestampMs;

    public void setTimestamp(long timestampMs) {
        mTimestampMs = timestampMs;
    }

    private int option(String key) {
        for (String option : mOptions) {
            int eq = option.lastIndexOf('=');
            if (eq > 0 && option.substring(0, eq).endsWith(key)) {
                try {
                    return Integer.parseInt(option.substring(eq + 1));
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    @Override
    public boolean run() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame;
        try {
            retriever.setDataSource(mInput);
            frame = retriever.getFrameAtTime(mTimestampMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            frame = null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (frame == null) {
            return false;
        }
        int w = option("Width"), h = option("Height");
        if (w > 0 && h > 0) {
            frame = Bitmap.createScaledBitmap(frame, w, h, true);
        }
        try (FileOutputStream out = new FileOutputStream(mOutput)) {
            return frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
