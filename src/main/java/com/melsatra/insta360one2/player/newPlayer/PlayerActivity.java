/*
 * Hosts a PlayerFragment full screen and passes it the work to play and where that work sits in
 * the album. launch and launchForResult build the same Intent, and onCreateByFrameworks reads it
 * back to create the fragment in R.id.fl_player_rootview. Later the activity forwards its first
 * window focus, its activity results, back presses and finish to that fragment. Resume turns on
 * full screen and keep-screen-on, and pause turns both off.
 */
package com.melsatra.insta360one2.player.newPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360one2.R;

@NoOrientationControl
public class PlayerActivity extends FrameworksActivity {

    /**
     * Extra keys written by the static getIntent and read in onCreateByFrameworks, so both sides
     * must use these same constants.
     */
    private static final String KEY_WORK_ID = "work_id";
    private static final String KEY_ALBUM_LOCATION = "album_location";

    /**
     * Stays true until the first focus gain has been forwarded, so the fragment's onWindowFocused
     * runs only once per activity instance.
     */
    private boolean mIsInit = true;
    /**
     * Assigned in onCreateByFrameworks; every callback except finish calls it without a null
     * check.
     */
    private PlayerFragment mPlayerFragment;

    public static void launch(Context context, IAlbumDependency.AlbumLocation albumLocation, int workId) {
        context.startActivity(getIntent(context, albumLocation, workId));
    }

    public static void launchForResult(Activity activity, IAlbumDependency.AlbumLocation albumLocation, int workId, int requestCode) {
        activity.startActivityForResult(getIntent(activity, albumLocation, workId), requestCode);
    }

    @NonNull
    private static Intent getIntent(Context context, IAlbumDependency.AlbumLocation albumLocation, int workId) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra(KEY_WORK_ID, workId);
        intent.putExtra(KEY_ALBUM_LOCATION, albumLocation);
        return intent;
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_player_new);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // If the work id extra is absent the fragment gets -1; if the location extra is absent the
        // cast yields null.
        mPlayerFragment = PlayerFragment.newInstance(
                getIntent().getIntExtra(KEY_WORK_ID, -1),
                (IAlbumDependency.AlbumLocation) getIntent().getSerializableExtra(KEY_ALBUM_LOCATION)
        );
        fragmentManager.beginTransaction().replace(R.id.fl_player_rootview, mPlayerFragment).commit();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Later focus changes, such as returning from a dialog, are not forwarded.
        if (mIsInit && hasFocus) {
            mPlayerFragment.onWindowFocused();
            mIsInit = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the fragment through onActivityResult2, after the activity's own handling.
        mPlayerFragment.onActivityResult2(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setFullScreen(true);
        setScreenAlwaysWaked(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes onResume's two settings in reverse order.
        setScreenAlwaysWaked(false);
        setFullScreen(false);
    }

    @Override
    public void onBackPressed() {
        // A true return means the fragment consumed the press, so the activity stays open.
        if (mPlayerFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Guarded because finish can run before onCreateByFrameworks has created the fragment.
        if (mPlayerFragment != null) {
            mPlayerFragment.onActivityFinish();
        }
        super.finish();
    }

    @Override
    public InstaToast.ToastTheme getAirToastTheme() {
        return InstaToast.ToastTheme.light;
    }
}
