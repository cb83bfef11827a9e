package com.melsatra.insta360one2.view.bgm;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360one2.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The bundled background musics, listed (title, file) in assets/bgm/musics.json in the order of the music choices;
 * index 0 is the "no music" entry.
 */
public class MusicConfig {

    private static final Logger sLogger = Logger.getLogger(MusicConfig.class);
    private static final String CONFIG = "bgm/musics.json";

    private final List<Music> mMusics = new ArrayList<>();

    public static MusicConfig createFromAssets(Context context) {
        MusicConfig config = new MusicConfig();
        config.mMusics.add(new Music(FrameworksStringUtils.getInstance().getString(R.string.none), null));
        try (InputStream in = context.getAssets().open(CONFIG)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            JSONArray musics = JSONArray.parseArray(out.toString("UTF-8"));
            for (int i = 0; i < musics.size(); i++) {
                JSONObject music = musics.getJSONObject(i);
                config.mMusics.add(new Music(music.getString("title"), "bgm/" + music.getString("file")));
            }
        } catch (Exception e) {
            sLogger.e("read " + CONFIG + " fail: " + e.getMessage());
        }
        return config;
    }

    public List<Music> getMusics() {
        return mMusics;
    }

    /**
     * Index of the music in the list; a music that isn't listed (or none) is the "no music" entry, 0.
     */
    public int getMusicPosition(Music music) {
        int position = mMusics.indexOf(music);
        return position < 0 ? 0 : position;
    }
}
