/*
 * Full-screen player screen for one VR image work, looked up by id. launch passes the id and the
 * caller's class name as extras. onCreateByFrameworks resolves the work and hooks loading feedback
 * to the player listener, and the first window focus change sizes the player container to 16:9 and
 * starts playback. Lifecycle callbacks forward resume, pause and destroy to the player view, and
 * finish releases player resources whether it is reached from the back button, the loading
 * callback or an invalid-work event.
 */
package com.melsatra.insta360one2.player.normalPlayer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.model.work.WorkFactory;
import com.melsatra.insta360one2.view.player.VRImagePlayerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NoOrientationControl
public class VRImageActivity extends FrameworksActivity{

    private static final String KEY_FROM = "player_activity_from";
    private static final String KEY_WORK_ID = "work_id";

    /**
     * Stays true until the first window focus change, so the sizing, playback start and toast run
     * only once.
     */
    private boolean mIsInit = true;
    private FrameLayout mMainLayout;
    VRImagePlayerView mPlayerView;
    private IWork mWork;

    public static void launch(Context context, int workId){
        Intent intent = new Intent(context, VRImageActivity.class);
        intent.putExtra(KEY_FROM, context.getClass().getSimpleName());
        intent.putExtra(KEY_WORK_ID, workId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState){
        super.onCreateByFrameworks(savedInstanceState);

        setFullScreen(true);
        setContentView(R.layout.activity_vr_image);

        // A missing extra yields id -1, which is passed to WorkFactory unchanged.
        mWork = WorkFactory.get(getIntent().getIntExtra(KEY_WORK_ID, -1));

        mMainLayout = findViewById(R.id.player_vr_image_main_layout);
        mPlayerView = findViewById(R.id.player_vr_image_player);
        mPlayerView.setPlayerViewListener(new IPlayerView.IPlayerViewListener() {
            @Override
            public void onVideoPlaying() {
            }

            @Override
            public void onVideoProgressChanged(long current, long duration) {
            }

            @Override
            public void onVideoPaused() {

            }

            @Override
            public void onVideoStopped() {
            }

            @Override
            public void onSourceLoadError() {
            }

            @Override
            public void onRenderAfter() {
            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {
            }

            @Override
            public void onLoadExtraDataStatusChanged() {
                if (mPlayerView.isLoadingExtraData()) {
                    // The lambda given with the loading indicator calls finish, so that route also
                    // goes through the resource release in finish.
                    showLoading(true, dialog -> finish());
                }
            }

            @Override
            public void onSourceLoadStatusChanged() {
                // Loading is hidden only once the source has stopped loading; the extra-data
                // callback never hides it.
                if (!mPlayerView.isLoadingSource()) {
                    hideLoading();
                }
            }
        });

        findViewById(R.id.player_vr_image_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume(){
        super.onResume();
        setScreenAlwaysWaked(true);
        mPlayerView.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mIsInit) {
            mIsInit = false;

            int[] screenSize = FrameworksSystemUtils.getScreenSize(Configuration.ORIENTATION_LANDSCAPE);
            ViewGroup.LayoutParams vl = mMainLayout.getLayoutParams();
            // Fits a 16:9 box inside the landscape screen size using integer division. For 2340 x
            // 1080, 2340/16*9 = 1314 is not below 1080, so the height-bound branch gives 1080/9*16
            // = 1920 by 1080.
            if (screenSize[0]/16*9 < screenSize[1]) {
                vl.width = screenSize[0];
                vl.height = screenSize[0] / 16 * 9;
            } else {
                vl.width = screenSize[1] /  9 * 16;
                vl.height = screenSize[1];
            }
            mMainLayout.setLayoutParams(vl);
            // Playback starts only after the container has its new size.
            mPlayerView.playWork(mWork);
            showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.vr_image_toast)));
        }
    }

    @Override
    protected void onPause(){
        // The player is paused before the screen-on flag is cleared and before the superclass
        // pause runs.
        mPlayerView.onPause();
        setScreenAlwaysWaked(false);
        super.onPause();
    }

    @Override
    protected void onDestroyByFrameworks(){
        if(mPlayerView != null){
            // Detaching the listener first drops the player view's reference to this activity
            // before the player is destroyed.
            mPlayerView.setPlayerViewListener((IPlayerView.IPlayerViewListener) null);
            mPlayerView.onDestroy();
        }
        super.onDestroyByFrameworks();
    }

    @Override
    public void finish() {
        if (mPlayerView != null) {
            mPlayerView.destroyResources();
        }
        super.finish();
    }

    @Override
    public InstaToast.ToastTheme getAirToastTheme(){
        return InstaToast.ToastTheme.light;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkValidChangeEvent(WorkValidChangeEvent event) {
        // Only a successful validity-change event for this exact work instance, compared by
        // reference, is acted on. The screen closes when that work is no longer valid.
        if (event.getEventId() == FrameworksAppConstants.Constants.EVENT_ID_WORK_VALID_CHANGE && event.getErrorCode() == 0 && mWork == event.getWork()){
            if (!mWork.isValid()) {
                finish();
            }
        }
    }

}
