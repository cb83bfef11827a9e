package com.melsatra.insta360one2.view.bgm;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import com.melsatra.insta360.frameworks.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A bundled background music: an mp3 in the assets, copied to a temp file (the path the player and the exporter
 * take as bgm url) and previewed with a MediaPlayer. The "no music" entry has no asset.
 */
public class Music {

    private static final Logger sLogger = Logger.getLogger(Music.class);

    private final String mTitle;
    private final String mAssetPath;
    private String mTempFile;
    private MediaPlayer mPlayer;
    private long mDuration = -1;

    public Music(String title, String assetPath) {
        mTitle = title;
        mAssetPath = assetPath;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The temp file of the music, copied from the assets on first use; "" for the "no music" entry.
     */
    public String getTempFile(Context context) {
        if (mAssetPath == null) {
            return "";
        }
        File file = new File(context.getCacheDir(), mAssetPath);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (InputStream in = context.getAssets().open(mAssetPath); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                sLogger.e("copy music fail: " + e.getMessage());
                file.delete();
            }
        }
        mTempFile = file.getAbsolutePath();
        return mTempFile;
    }

    /**
     * Length in ms, 0 for the "no music" entry, a file not copied yet or an unreadable one.
     */
    public long getDuration() {
        if (mDuration < 0) {
            mDuration = 0;
            if (mPlayer != null) {
                mDuration = Math.max(mPlayer.getDuration(), 0);
            } else if (mTempFile != null) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(mTempFile);
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    mDuration = duration == null ? 0 : Long.parseLong(duration);
                } catch (Exception e) {
                    sLogger.e("read music duration fail: " + e.getMessage());
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return mDuration;
    }

    /**
     * Plays the music in a loop from offsetPercent of its length.
     */
    public void play(Context context, float offsetPercent) {
        release();
        if (mAssetPath == null) {
            return;
        }
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(getTempFile(context));
            mPlayer.setLooping(true);
            mPlayer.prepare();
            mDuration = Math.max(mPlayer.getDuration(), 0);
            mPlayer.seekTo((int) (mDuration * offsetPercent));
            mPlayer.start();
        } catch (Exception e) {
            sLogger.e("play music fail: " + e.getMessage());
            release();
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public void start() {
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    public void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    public void setVolume(float volume) {
        if (mPlayer != null) {
            mPlayer.setVolume(volume, volume);
        }
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
