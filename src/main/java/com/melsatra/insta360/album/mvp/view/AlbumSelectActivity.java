/*
 * Opens an album picker screen and passes its outcome back to the caller. launchActivity stores
 * the caller's list, limits, album types and callback in the AlbumSelectManager singleton instead
 * of the Intent, then starts the activity. onCreateByFrameworks reads those values back to add an
 * AlbumFragment in AlbumSelect mode, whose finish or cancel callback is forwarded to the stored
 * callback before the activity closes. mIsInit blocks forwarding of activity results to the
 * fragment until the window first gains focus.
 */
package com.melsatra.insta360.album.mvp.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.mvp.model.AlbumSelectManager;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import java.util.List;

public class AlbumSelectActivity extends FrameworksActivity {

    private FrameLayout mFlContainer;
    private AlbumFragment mAlbumFragment;
    private boolean mIsInit = false;

    public static void launchActivity(FrameworksActivity activity, List<IWork> originList, int maxSelectSize, int minSelectedSize,
                                      boolean showSelectedIndex, List<IAlbumDependency.AlbumType> albumTypeList,
                                      IAlbumApi.IAlbumSelectedCallback callback) {
        Intent intent = new Intent();
        intent.setClass(activity, AlbumSelectActivity.class);
        // The Intent carries no extras, so onCreateByFrameworks can only read these settings from
        // the singleton; they must be stored before startActivity.
        AlbumSelectManager.getInstance()
                .setSelectedWorkList(originList)
                .setMaxSelectSize(maxSelectSize)
                .setMinSelectedSize(minSelectedSize)
                .setSupportAlbumTypes(albumTypeList)
                .setShowSelectedIndex(showSelectedIndex)
                .setAlbumSelectedCallback(callback);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        // Clearing the saved state means the base class receives an empty bundle, so the fragment
        // is rebuilt from the singleton's current values rather than from restored state.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreateByFrameworks(savedInstanceState);

        setContentView(R.layout.activity_album_select);
        mFlContainer = (FrameLayout) findViewById(R.id.album_select_fragment_fl_contianer);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        mAlbumFragment = AlbumFragment.newInstance(AlbumFragment.AlbumModule.AlbumSelect,
                AlbumSelectManager.getInstance().getSelectedWorkList(),
                AlbumSelectManager.getInstance().getMaxSelectSize(),
                AlbumSelectManager.getInstance().getMinSelectedSize(),
                AlbumSelectManager.getInstance().isShowSelectedIndex(),
                AlbumSelectManager.getInstance().getSupportAlbumTypes(),
                new IAlbumApi.IAlbumSelectedCallback() {
                    @Override
                    public void onAlbumFinishSelected(List<IWork> selectedWorkList) {
                        AlbumSelectManager.getInstance().getAlbumSelectedCallback().onAlbumFinishSelected(selectedWorkList);
                        finish();
                    }

                    @Override
                    public void onAlbumCancelSelect() {
                        AlbumSelectManager.getInstance().getAlbumSelectedCallback().onAlbumCancelSelect();
                        finish();
                    }
                });
        transaction.add(R.id.album_select_fragment_fl_contianer, mAlbumFragment);
        transaction.commit();
        // Stays true until the window first gains focus.
        mIsInit = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mIsInit && hasFocus) {
            mIsInit = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        sLogger.d("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive before that first focus are not passed to the fragment.
        if (!mIsInit && mAlbumFragment != null) {
            mAlbumFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
