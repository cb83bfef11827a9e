/*
 * Lists every ShareMusic value, plays the tapped track from assets in a looping MediaPlayer, and
 * returns the chosen value to the caller under "selected_music". The caller starts the screen
 * through launchActivityForResult with the current choice, which the adapter marks. The confirm
 * button, header back, header title and back key each set the result, stop playback and release
 * the player before finishing. onDestroyByFrameworks repeats stop and release, and both are
 * null-guarded. A work-validity listener registered at creation and unregistered at destruction
 * closes the screen, without setting a result, when a listed work becomes invalid.
 */
package com.melsatra.insta360.share.ui.album;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.album.ShareMusic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareMusicActivity extends FrameworksActivity {

    private ShareMusicAdapter mShareMusicAdapter;
    private ListView mLvMusic;
    private TextView mTvMusicSure;
    /**
     * Created with the activity. release() sets this to null, so after any exit path the stop and
     * release calls find nothing to do.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();

    public static void launchActivityForResult(Activity activity, ShareMusic music, int requestCode) {
        Intent intent = new Intent(activity, ShareMusicActivity.class);
        // The same extra key is read back in initView and written in setBackResult. Reading it
        // with getSerializableExtra requires a Serializable ShareMusic.
        intent.putExtra("selected_music", music);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_music);

        ((TextView) findViewById(R.id.share_music_sure)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        mLvMusic = (ListView) findViewById(R.id.share_music_list);
        mTvMusicSure = (TextView) findViewById(R.id.share_music_sure);
        ((HeaderBar) findViewById(R.id.share_music_header_bar)).setTitle(FrameworksStringUtils.getInstance().getString(R.string.music));

        initView();

        // This registration is paired with the unregister call in onDestroyByFrameworks, which
        // keeps the screen from being notified after destruction.
        Share.getInstance().getShareDependency().registerWorkValidChangeListener(mWorkValidChangeListener);
    }

    @Override
    protected void onDestroyByFrameworks() {
        Share.getInstance().getShareDependency().unregisterWorkValidChangeListener(mWorkValidChangeListener);
        // After a normal exit the player is already null, and both calls skip it.
        stopPlay();
        release();
        super.onDestroyByFrameworks();
    }

    private void initView() {

        ArrayList<ShareMusic> shareMusicList = new ArrayList<>();
        // The rows follow the enum declaration order, so row index i equals the value's ordinal,
        // which onItemClick depends on.
        shareMusicList.addAll(Arrays.asList(ShareMusic.values()));

        mShareMusicAdapter = new ShareMusicAdapter(shareMusicList, this);
        // If the caller passed null, no row matches the selection and none is marked.
        ShareMusic music = (ShareMusic) getIntent().getSerializableExtra("selected_music");
        mShareMusicAdapter.setSelectMusic(music);
        mLvMusic.setAdapter(mShareMusicAdapter);
        mTvMusicSure.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        mTvMusicSure.setEnabled(true);
        mTvMusicSure.setClickable(true);

        mLvMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Maps the row back through values() instead of the adapter's list, which is
                // correct only because both share the same order.
                ShareMusic music = ShareMusic.values()[i];
                mShareMusicAdapter.setSelectMusic(music);
                // setSelectMusic only stores the value, so this call is what redraws the marked
                // row.
                mShareMusicAdapter.notifyDataSetChanged();
                startPlay(music);
            }
        });

        mTvMusicSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBackResult();
                stopPlay();
                release();
                finish();
            }
        });

        findViewById(R.id.headerBar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackClick();
            }
        });

        findViewById(R.id.headerBar_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackClick();
            }
        });
    }

    private void startPlay(ShareMusic music) {
        // Choosing None silences any preview instead of trying to open an asset.
        if (music == ShareMusic.None) {
            stopPlay();
            return;
        }
        try {
            // The asset is opened before reset, so if opening fails the previous track keeps
            // playing. reset returns the player to the idle state that setDataSource requires when
            // switching tracks.
            AssetFileDescriptor afd = getAssets().openFd(music.getPath());
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mMediaPlayer.prepare();
            mMediaPlayer.setLooping(true);
            mMediaPlayer.start();
        } catch (Exception e) {
            sLogger.e("start play share album music fail");
            e.printStackTrace();
        }
    }

    private void release() {
        // The null check lets every exit path and onDestroyByFrameworks call this in any order.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void stopPlay() {
        try {
            // The try block guards isPlaying and stop, which MediaPlayer can reject with
            // IllegalStateException in some states.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        } catch (Exception e) {
            sLogger.e("stop play share album music fail");
            e.printStackTrace();
        }
    }

    private void onBackClick() {
        // The result is set before finish so the caller receives it.
        setBackResult();
        stopPlay();
        release();
        finish();
    }

    public void setBackResult() {
        Intent intent = new Intent();
        // Always returns RESULT_OK with the current selection, even when leaving by back. That
        // selection is the one passed in if nothing was tapped.
        intent.putExtra("selected_music", mShareMusicAdapter.getSelectedMusic());
        setResult(RESULT_OK, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setBackResult();
            stopPlay();
            release();
            finish();
            // Returning true consumes the back key so the default back handling does not also
            // finish the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private IShareDependency.IWorkValidChangeListener mWorkValidChangeListener = new IShareDependency.IWorkValidChangeListener() {
        @Override
        public void onWorkValidChange(IWork changedWork) {
            List<IWork> workList = ShareManager.getInstance().getWorkList();
            for (int i = 0; i < workList.size(); i++) {
                IWork work = workList.get(i);
                // Identity comparison: the screen closes only when the changed work is one of the
                // shared works and has become invalid.
                if (work == changedWork
                        && !work.isValid()) {
                    finish();
                    break;
                }
            }
        }
    };
}
