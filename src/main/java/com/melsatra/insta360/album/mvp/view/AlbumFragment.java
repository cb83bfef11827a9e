/*
 * Hosts the album screen: a phone/camera location switch, a tab bar with one AlbumTypeFragment
 * page per supported album type in a ViewPager, and header and bottom bars for multi-selection. It
 * is the view half of an MVP pair. newInstance builds a normal or a select presenter around the
 * fragment, and onCreateView binds the widgets, wires the click handlers and then calls the
 * presenter's start. The AlbumContract.View methods implemented here build the pages, fan
 * presenter updates out to every page, and report selection and location back. Shared state is the
 * page list, the current page position and the selected tab, whose AlbumType tag is how the active
 * page is found.
 */
package com.melsatra.insta360.album.mvp.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumApi.IAlbumSelectedCallback;
import com.melsatra.insta360.album.IAlbumDependency.AlbumLocation;
import com.melsatra.insta360.album.IAlbumDependency.AlbumType;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.analytics.umeng.AlbumUmengAnalytics;
import com.melsatra.insta360.album.mvp.AlbumContract;
import com.melsatra.insta360.album.mvp.AlbumContract.IAlbumNormalPresenter;
import com.melsatra.insta360.album.mvp.AlbumContract.IAlbumSelectPresenter;
import com.melsatra.insta360.album.mvp.AlbumTypeContract;
import com.melsatra.insta360.album.mvp.presenter.AlbumNormalPresenter;
import com.melsatra.insta360.album.mvp.presenter.AlbumPresenter;
import com.melsatra.insta360.album.mvp.presenter.AlbumSelectPresenter;
import com.melsatra.insta360.album.widget.AlbumDownloadDialog;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.ArrayList;
import java.util.List;

import static com.melsatra.insta360.album.IAlbumDependency.AlbumType.BULLET_TIME;
import static com.melsatra.insta360.album.IAlbumDependency.AlbumType.PHOTO;
import static com.melsatra.insta360.album.IAlbumDependency.AlbumType.VIDEO;

/**
 * Besides being the presenter's view, the fragment is the action listener and the
 * data-item-selected listener of every child page, so item clicks, selection changes and refresh
 * requests from the pages all arrive here and are forwarded to mAlbumPresenter.
 */
public class AlbumFragment extends FrameworksFragment implements AlbumTypeFragment.IAlbumActionListener, AlbumTypeContract.Presenter.IDataItemSelectedListener,
        AlbumContract.View, AlbumContract.Presenter.IRefreshDataCallback {

    private static final Logger sLogger = Logger.getLogger(AlbumFragment.class);

    // 相册模块的类型,用来区分Album模块和AlbumSelect模块
    public enum AlbumModule {Album, AlbumSelect}

    // 顶部视窗容器(包含相册位置类型)
    private FrameLayout mFlHeaderContainer;
    // 相册位置类型
    private RadioGroup mRgAlbumLocation;
    private RadioButton mRbPhoneAlbum;
    private RadioButton mRbCameraAlbum;

    private ImageView mMoreOption;
    private ImageView mIvWifiConnect;
    // 相册类型Tabs
    private TabLayout mTabLayoutTabs;
    // 存放相册类型Fragment的List
    private List<AlbumTypeFragment> mAlbumTypeFragmentList = new ArrayList<>();
    // 页面的滑动布局
    private ViewPager mVpContainer;

    // 相册控制器
    private AlbumContract.Presenter mAlbumPresenter;

    // 相册更多编辑的头部布局
    private FrameLayout mFlSelectHeaderBar;
    private TextView mTvCancel;
    private TextView mTvAllSelect;
    private TextView mTvHasSelect;
    // 相册更多编辑的底部布局
    private FrameLayout mFlSelectBottomBar;
    private LinearLayout mLlDownload;
    private TextView mTvDownload;
    private ImageView mIvShare;
    private ImageView mIvDelete;
    // 选择模块独有控件
    private ImageView mIvSelectCancel;
    private TextView mTvSelectFinish;

    /**
     * Index of the ViewPager page currently shown, updated in onPageSelected; onResume and onPause
     * use it to switch work loading on or off for that page only.
     */
    private int mCurrentPosition;

    /**
     * Tab whose AlbumType tag identifies the active page for getFragmentByTab; set to the default
     * tab in initView and then on each tab selection.
     */
    private TabLayout.Tab mSelectedTab;

    /**
     * Top padding in dp given to each page when more than one type is supported, so the list
     * starts below the tab bar.
     */
    private static final int TAB_LAYOUT_TRANSLATE_DISTANCE_DP = 52;
    private static final int VIEW_PAGER_TOP_MARGIN_DP = 56;

    /**
     * Fragment-manager tags under which the delete and sample-download confirm dialogs are shown.
     */
    private static final String DIALOG_DELETE_FILES = "dialog_delete_files";
    private static final String DIALOG_SAMPLE_DOWNLOAD = "dialog_sample_download";
    private static final int ALBUM_FRAGMENT_VP_CONTAINER_TOP_PADDING_DP = 52;
    /**
     * Bottom padding in dp given to each page when the presenter shows the selection bar, so the
     * last rows are not hidden under the floating bottom bar.
     */
    private static final int ALBUM_FRAGMENT_VP_CONTAINER_BOTTOM_PADDING_DP = 48;

    // 下载进度条
    private AlbumDownloadDialog mDownloadDialog;

    /**
     * Convenience overload that passes null for the default location and type, leaving their
     * choice to the presenter.
     */
    public static AlbumFragment newInstance(AlbumModule albumModule, List<IWork> selectedWorkList, int selectLimit, int minSelectLimit, boolean multiSelected, List<AlbumType> supportAlbumTypes, IAlbumSelectedCallback albumSelectedCallback) {
        return newInstance(albumModule, null, null, selectedWorkList, selectLimit, minSelectLimit, multiSelected, supportAlbumTypes, albumSelectedCallback);
    }

    /**
     * The fragment is created before the presenter because both presenter constructors take it
     * twice, once as the view and once as the refresh callback. Album gets an AlbumNormalPresenter
     * built from the default location and type; AlbumSelect gets an AlbumSelectPresenter built
     * from the preselected works and the result callback. Any other module is only logged, leaving
     * the presenter null.
     */
    public static AlbumFragment newInstance(AlbumModule albumModule, AlbumLocation defaultAlbumLocation, AlbumType defaultAlbumType, List<IWork> selectedWorkList, int selectLimit, int minSelectLimit, boolean multiSelected, List<AlbumType> supportAlbumTypes, IAlbumSelectedCallback albumSelectedCallback) {
        AlbumFragment albumFragment;
        // 根据module返回对应的Fragment
        AlbumPresenter albumPresenter = null;
        albumFragment = new AlbumFragment();
        switch (albumModule) {
            case Album:
                albumPresenter = new AlbumNormalPresenter(albumFragment,
                        defaultAlbumLocation, defaultAlbumType, multiSelected, selectLimit, minSelectLimit, supportAlbumTypes, albumFragment);
                break;
            case AlbumSelect:
                albumPresenter = new AlbumSelectPresenter(albumFragment,
                        selectedWorkList, multiSelected, selectLimit, minSelectLimit, supportAlbumTypes, albumSelectedCallback, albumFragment);
                break;
            default:
                sLogger.d("album dose not include this model: " + albumModule);
                break;
        }
        albumFragment.setPresenter(albumPresenter);
        return albumFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        // 初始化View
        mFlHeaderContainer = view.findViewById(R.id.album_fragment_fl_header_container);
        mRgAlbumLocation = view.findViewById(R.id.album_fragment_radio_group_container);
        mRbPhoneAlbum = view.findViewById(R.id.album_fragment_rb_phone_album);
        mRbCameraAlbum = view.findViewById(R.id.album_fragment_rb_camera_album);
        mMoreOption = view.findViewById(R.id.album_fragment_iv_more_select);
        mIvWifiConnect = view.findViewById(R.id.album_fragment_iv_wifi_connect);
        mTabLayoutTabs = view.findViewById(R.id.album_fragment_tab_layout_tabs);
        mVpContainer = view.findViewById(R.id.album_fragment_vp_container);
        mTvAllSelect = view.findViewById(R.id.album_fragment_tv_all_select);
        mTvHasSelect = view.findViewById(R.id.album_fragment_tv_has_select);
        mTvCancel = view.findViewById(R.id.album_fragment_tv_cancel);
        mIvShare = view.findViewById(R.id.album_fragment_iv_share);
        mLlDownload = view.findViewById(R.id.album_fragment_ll_download);
        mTvDownload = view.findViewById(R.id.album_fragment_tv_download);
        mIvDelete = view.findViewById(R.id.album_fragment_iv_delete);

        mFlSelectHeaderBar = view.findViewById(R.id.album_fragment_fl_select_header_bar);
        mFlSelectBottomBar = view.findViewById(R.id.album_fragment_fl_select_bottom_bar);

        mIvSelectCancel = view.findViewById(R.id.album_fragment_iv_select_cancel);
        mTvSelectFinish = view.findViewById(R.id.album_fragment_tv_select_finish);
        initUI();
        mAlbumPresenter.start();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the page at mCurrentPosition is told to load works; this indexes
        // mAlbumTypeFragmentList, so it relies on initView having filled the list.
        mAlbumTypeFragmentList.get(mCurrentPosition).setLoadWork(true);
    }

    @Override
    public void onPause() {
        // Stops the visible page's work loading before the fragment pauses, mirroring onResume.
        mAlbumTypeFragmentList.get(mCurrentPosition).setLoadWork(false);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Leaves selection mode before the presenter is destroyed, while the presenter can still
        // act on the change.
        mAlbumPresenter.setSelectedMode(false);
        mAlbumPresenter.destroy();
        super.onDestroyView();
    }

    // 处理多选模式下点击返回键退出多选的情况
    public boolean isBackCancelSelectMode() {
        // Returns true when the back press was consumed by leaving selection mode. This happens
        // only with the normal album presenter while selection mode is on; in every other case it
        // returns false.
        if (mAlbumPresenter instanceof IAlbumNormalPresenter && mAlbumPresenter.isSelectedMode()) {
            mAlbumPresenter.setSelectedMode(false);
            return true;
        }
        return false;
    }

    /**
     * Sets localized texts and installs the click handlers. Phone is checked here as a starting
     * state; initView later re-checks the button that matches the presenter's default location.
     */
    private void initUI() {

        mRbPhoneAlbum.setText(FrameworksStringUtils.getInstance().getString(R.string.album_phone_album));
        mRbPhoneAlbum.setChecked(true);
        mRbCameraAlbum.setText(FrameworksStringUtils.getInstance().getString(R.string.album_camera_album));
        mRbCameraAlbum.setChecked(false);

        mTvAllSelect.setText(FrameworksStringUtils.getInstance().getString(R.string.album_header_bar_all_select));
        mTvCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.album_header_bar_cancel));
        mTvDownload.setText(FrameworksStringUtils.getInstance().getString(R.string.album_bottom_bar_app_download));

        mTvSelectFinish.setText(FrameworksStringUtils.getInstance().getString(R.string.album_header_select_finish));

        // Cancel leaves selection mode and also empties the selection, so re-entering selection
        // mode starts with nothing selected.
        mTvCancel.setOnClickListener(view -> {
            mAlbumPresenter.setSelectedMode(false);
            mAlbumPresenter.clearAllSelectedWorks();
        });

        mTvAllSelect.setOnClickListener(view -> {
            // Select-all acts only on the page of the selected tab, found through the tab's
            // AlbumType tag.
            AlbumTypeFragment albumTypeFragment = getFragmentByTab(mSelectedTab);
            albumTypeFragment.allSelect();
            AlbumUmengAnalytics.countSelectPagAll();
        });

        mLlDownload.setOnClickListener(view->{
            // Download, share and delete exist only for the normal album presenter. With the
            // select presenter these clicks do nothing.
            if (mAlbumPresenter instanceof IAlbumNormalPresenter) {
                AlbumUmengAnalytics.countAlbumPageSaveToLocal(((IAlbumNormalPresenter) mAlbumPresenter).getSelectedWorkList());
                ((IAlbumNormalPresenter) mAlbumPresenter).clickDownload();
            }
        });

        mIvShare.setOnClickListener(view->{
            if (mAlbumPresenter instanceof IAlbumNormalPresenter) {
                ((IAlbumNormalPresenter) mAlbumPresenter).share(mAlbumPresenter.getSelectedWorkList());
            }
        });

        mIvDelete.setOnClickListener(view->{
            if (mAlbumPresenter instanceof IAlbumNormalPresenter) {
                ((IAlbumNormalPresenter) mAlbumPresenter).clickDelete();
            }
        });

        mMoreOption.setOnClickListener(view->{
            // The more-option button is the entry into selection mode; leaving it is handled by
            // cancel, back or a finished delete.
            mAlbumPresenter.setSelectedMode(true);
            AlbumUmengAnalytics.countAlbumPageSelect();
        });

        mIvSelectCancel.setOnClickListener(view->{
            // Cancel and finish are the select module's own controls and act only when the
            // presenter is the select presenter.
            if (mAlbumPresenter instanceof IAlbumSelectPresenter) {
                ((IAlbumSelectPresenter) mAlbumPresenter).cancelSelect();
            }
        });

        mTvSelectFinish.setOnClickListener(view->{
            if (mAlbumPresenter instanceof IAlbumSelectPresenter) {
                ((IAlbumSelectPresenter) mAlbumPresenter).finishSelect();
            }
        });

        // Camera connection is delegated to the album dependency and needs the host activity to be
        // a FrameworksActivity.
        mIvWifiConnect.setOnClickListener(view-> Album.getInstance().getDependency().tryConnectCamera((FrameworksActivity) getActivity()));
    }

    /**
     * Builds the delete confirmation. The description joins one phrase per nonzero type count, so
     * photoCount 2, videoCount 0 and bulletTimeCount 1 yield the photo phrase followed by the
     * bullet-time phrase. The title uses the presenter's selected-work count.
     */
    @Override
    public void showDeleteFilesDialog(int photoCount, int videoCount, int bulletTimeCount, String fileSize) {
        // 构造删除提示的内容
        StringBuilder stringBuilder = new StringBuilder();
        if (photoCount != 0) {
            stringBuilder.append(FrameworksStringUtils.getInstance().getString(R.string.album_delete_description_photo, photoCount));
        }
        if (videoCount != 0) {
            stringBuilder.append(FrameworksStringUtils.getInstance().getString(R.string.album_delete_description_video, videoCount));
        }
        if (bulletTimeCount != 0) {
            stringBuilder.append(FrameworksStringUtils.getInstance().getString(R.string.album_delete_description_bulletTime, bulletTimeCount));
        }
        // The checkbox concerns the copy in the other location: on the phone album its text refers
        // to camera works, otherwise to local works. The presenter decides its visibility from
        // whether the phone album is current.
        final ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setIcon(R.drawable.dialog_ic_problem)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.album_delete_title, mAlbumPresenter.getSelectedWorkList().size()))
                .setDescription(FrameworksStringUtils.getInstance().getString(R.string.album_delete_description, stringBuilder.toString(), fileSize))
                .setCheckBoxVisible(mAlbumPresenter.isShowDeleteCheckbox(mRgAlbumLocation.getCheckedRadioButtonId() == mRbPhoneAlbum.getId()))
                .setCheckBoxChecked(false)
                .setCheckBoxText(mRgAlbumLocation.getCheckedRadioButtonId() == mRbPhoneAlbum.getId() ? R.string.album_delete_camera_work : R.string.album_delete_local_work)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        // Confirming with the phone album checked calls delete(list, true,
                        // checked). Confirming with the camera album checked calls delete(list,
                        // checked, true). Selection mode is then left.
                        if (mAlbumPresenter instanceof IAlbumNormalPresenter) {
                            AlbumUmengAnalytics.countAlbumPageDelete(mRbPhoneAlbum.isChecked(), mAlbumPresenter.getSelectedWorkList(), confirmDialog.isCheckBoxChecked());
                            // 当前相册位置的作品总是删除,勾选框决定是否同时删除另一位置的作品
                            if (mRgAlbumLocation.getCheckedRadioButtonId() == mRbPhoneAlbum.getId()) {
                                ((IAlbumNormalPresenter) mAlbumPresenter).delete(mAlbumPresenter.getSelectedWorkList(), true, confirmDialog.isCheckBoxChecked());
                            } else {
                                ((IAlbumNormalPresenter) mAlbumPresenter).delete(mAlbumPresenter.getSelectedWorkList(), confirmDialog.isCheckBoxChecked(), true);
                            }
                            // Runs after delete has been given the selected list, because leaving
                            // selection mode comes after it.
                            mAlbumPresenter.setSelectedMode(false);
                        }
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                    }
                })
                .show(getActivity().getSupportFragmentManager(), DIALOG_DELETE_FILES);
    }

    /**
     * The progress dialog is created lazily on first use and reused afterwards. Each update resets
     * the description, re-attaches the cancel callback and passes progress truncated to int, so
     * 42.9 shows as 42. Cancelling asks the presenter to cancel the running downloads.
     */
    @Override
    public void updateCameraWorkDownloadingDialog(int downloadedWorkCount, int totalProgressWorkCount, boolean cancelable, float progress) {
        if (mDownloadDialog == null) {
            mDownloadDialog = new AlbumDownloadDialog(getActivity());
        }

        mDownloadDialog.setDescription(totalProgressWorkCount, downloadedWorkCount,cancelable)
                .setonCancelCallback(new AlbumDownloadDialog.IOnCancelCallback() {
                    @Override
                    public void onCancelCallback() {
                        mAlbumPresenter.cancelDownloadWorks();
                    }
                }).setProgress((int)progress);
        // Shows the dialog only if it is not already visible, so repeated progress updates do not
        // stack show calls.
        if (!mDownloadDialog.isShowing()) {
            mDownloadDialog.show();
        }
        if (totalProgressWorkCount > downloadedWorkCount) {
            mDownloadDialog.dismiss();
        }
    }

    @Override
    public void updateSelectedWorks() {
        // Every page, not just the visible one, refreshes its selection marks, since a selection
        // can span types.
        for (int i = 0; i < mAlbumTypeFragmentList.size(); i++) {
            mAlbumTypeFragmentList.get(i).notifyUpdateSelectedWorks();
        }
    }

    /**
     * Builds the pages and tabs from the presenter's supported types and sets up the location
     * switch and the default page. Pages are created in the fixed order photo, video, bullet time,
     * each only if supported, with the default location and the current selection mode, and with
     * this fragment as both listeners.
     */
    @Override
    public void initView() {

        List<AlbumType> supportedAlbumTypes = mAlbumPresenter.getSupportAlbumTypes();
        // 根据mAlbumPresenter提供的使用类型来设置Tab,并分别创建不同类型的Fragment添加到列表中去
        if (supportedAlbumTypes.contains(PHOTO)) {
            mAlbumTypeFragmentList.add(AlbumTypeFragment.newInstance(mAlbumPresenter.getDefaultAlbumLocation(),
                    PHOTO, mAlbumPresenter.isSelectedMode(), this, this));
        }
        if (supportedAlbumTypes.contains(VIDEO)) {
            mAlbumTypeFragmentList.add(AlbumTypeFragment.newInstance(mAlbumPresenter.getDefaultAlbumLocation(),
                    VIDEO, mAlbumPresenter.isSelectedMode(), this, this));
        }
        if (supportedAlbumTypes.contains(BULLET_TIME)) {
            mAlbumTypeFragmentList.add(AlbumTypeFragment.newInstance(mAlbumPresenter.getDefaultAlbumLocation(),
                    BULLET_TIME, mAlbumPresenter.isSelectedMode(), this, this));
        }
        // 缓存当前页以外的所有页面
        mVpContainer.setOffscreenPageLimit(supportedAlbumTypes.size() - 1);
        // The adapter serves pages straight from mAlbumTypeFragmentList, so the page count equals
        // the number of supported types that were added. Tabs get no title because
        // setupWithViewPager builds them from this adapter and icons are set below.
        mVpContainer.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                sLogger.d("ViewPager getItem: " + position);
                return mAlbumTypeFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mAlbumTypeFragmentList.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return null;
            }
        });
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example: with three pages and position 1, only page 1 gets setLoadWork(true) and
                // pages 0 and 2 get false, so only the shown page loads works.
                mCurrentPosition = position;
                for (int i = 0; i < mAlbumTypeFragmentList.size(); i++) {
                    mAlbumTypeFragmentList.get(i).setLoadWork(i == position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mVpContainer.addOnPageChangeListener(onPageChangeListener);
        // Calls the listener by hand because adding it does not report the page already shown;
        // this sets mCurrentPosition to 0 and lets only page 0 load until another page is
        // selected.
        onPageChangeListener.onPageSelected(0);
        // Links tabs and pages, so tab i is created for page i and selecting a tab moves the pager
        // to that page.
        mTabLayoutTabs.setupWithViewPager(mVpContainer);

        // 设置默认Tab页
        TabLayout.Tab tabAt = mTabLayoutTabs.getTabAt(mAlbumPresenter.getSupportAlbumTypes().indexOf(mAlbumPresenter.getDefaultAlbumType()));
        // The tab-selected listener is added only after this default selection, so the initial tab
        // neither calls changeAlbumType nor counts an analytics event.
        tabAt.select();
        mSelectedTab = tabAt;
        // 添加Tab事件监听
        mTabLayoutTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // The tab's tag is the AlbumType set further down, so the presenter and analytics get
            // the type, not the position.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mSelectedTab = tab;
                mAlbumPresenter.changeAlbumType((AlbumType)tab.getTag());
                AlbumUmengAnalytics.countAlbumPageSegment(mRbPhoneAlbum.isChecked(), (AlbumType) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                sLogger.d("TabLayout onTabUnselected: " + tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                sLogger.d("TabLayout onTabReselected: " + tab.getPosition());
            }
        });

        // 每个Tab不一定存在,所以将indexOf(AlbumType.xxx)的操作逐个判断
        if (supportedAlbumTypes.contains(PHOTO)) {
            // Icons and AlbumType tags are attached per supported type at that type's index in the
            // supported list. Each step is guarded by contains because indexOf returns -1 for a
            // missing type and getTabAt(-1) gives no tab.
            mTabLayoutTabs.getTabAt(supportedAlbumTypes.indexOf(PHOTO))
                    .setIcon(R.drawable.album_type_tab_photo_icon_selector)
                    .setTag(PHOTO);
        }
        if (supportedAlbumTypes.contains(VIDEO)) {
            mTabLayoutTabs.getTabAt(supportedAlbumTypes.indexOf(VIDEO))
                    .setIcon(R.drawable.album_type_tab_video_icon_selector)
                    .setTag(VIDEO);
        }
        if (supportedAlbumTypes.contains(BULLET_TIME)) {
            mTabLayoutTabs.getTabAt(supportedAlbumTypes.indexOf(BULLET_TIME))
                    .setIcon(R.drawable.album_type_tab_bullet_time_icon_selector)
                    .setTag(BULLET_TIME);
        }

        // With a single type the tab bar is hidden, and the top padding below is then 0 because
        // there is no bar to clear.
        mTabLayoutTabs.setVisibility(supportedAlbumTypes.size() > 1 ? View.VISIBLE : View.GONE);
        // 顶部需要添加padding再显示列表数据,因为tab有一个可向上滑动后显示的区域
        // 底部需要添加padding,因为底部选择栏是一个浮于列表之上的布局
        for (int i = 0; i < mAlbumTypeFragmentList.size(); i++) {
            // Example: with photo and video supported the tab bar shows, and each page gets top
            // padding dp2px(52). If the presenter also shows the selection bar, each page gets
            // bottom padding dp2px(48).
            mAlbumTypeFragmentList.get(i).setContainerTopPadding(supportedAlbumTypes.size() > 1 ? FrameworksSystemUtils.dp2px(TAB_LAYOUT_TRANSLATE_DISTANCE_DP) : 0);
            mAlbumTypeFragmentList.get(i).setContainerBottomPadding(mAlbumPresenter.isShowSelectedBar() ? FrameworksSystemUtils.dp2px(ALBUM_FRAGMENT_VP_CONTAINER_BOTTOM_PADDING_DP) : 0);
            mAlbumTypeFragmentList.get(i).setShowSelectedIndex(mAlbumPresenter.isShowSelectedIndex());
            mAlbumTypeFragmentList.get(i).setShowRawResource(mAlbumPresenter.isShowRawResource());
            mAlbumTypeFragmentList.get(i).setShowSampleWithoutDownload(mAlbumPresenter.isShowSampleWithoutDownload());
        }

        // Checked before the listener is attached, so applying the default location does not call
        // changeAlbumLocation or count analytics.
        mRbPhoneAlbum.setChecked(mAlbumPresenter.getDefaultAlbumLocation() == AlbumLocation.PHONE);
        mRbCameraAlbum.setChecked(mAlbumPresenter.getDefaultAlbumLocation() == AlbumLocation.CAMERA);
        // From here on, every check change, including ones from updateAlbumLocationUI, switches
        // the presenter's location and records the location event.
        mRgAlbumLocation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 切换不同AlbumLocation的Work
                mAlbumPresenter.changeAlbumLocation((checkedId == mRbPhoneAlbum.getId()) ? AlbumLocation.PHONE : AlbumLocation.CAMERA);
                // 添加友盟统计事件
                AlbumUmengAnalytics.countAlbumLocation(checkedId == mRbPhoneAlbum.getId() ? AlbumLocation.PHONE : AlbumLocation.CAMERA);
            }
        });

        // Only the default type's page refreshes now; it is found by the default type's index in
        // the supported list, so the default type must be supported.
        int defaultAlbumIndex = mAlbumPresenter.getSupportAlbumTypes().indexOf(mAlbumPresenter.getDefaultAlbumType());
        mAlbumTypeFragmentList.get(defaultAlbumIndex).refreshData();
        // 默认开启多选
        if (mAlbumPresenter instanceof IAlbumSelectPresenter) {
            // The select module always opens in selection mode.
            mAlbumPresenter.setSelectedMode(true);
        }
        // Sets the wifi icon once at build time; later camera status changes call
        // updateCameraStatusChangeUI again.
        updateCameraStatusChangeUI();
    }

    /**
     * Casts the host to FrameworksActivity, so the fragment must live in one.
     */
    @Override
    public void showToast(String text) {
        ((FrameworksActivity) getActivity()).showToast(new InstaToast().setInfoText(text));
    }

    /**
     * Returns works from the selected tab's page only.
     */
    @Override
    public List<IWork> getAllWorkList() {
        AlbumTypeFragment albumTypeFragment = getFragmentByTab(mSelectedTab);
        return albumTypeFragment.getAllWorkList();
    }

    /**
     * Unlike the presenter's own selected list used elsewhere, this is the selection of the
     * selected tab's page only.
     */
    @Override
    public List<IWork> getSelectedWorkList() {
        AlbumTypeFragment albumTypeFragment = getFragmentByTab(mSelectedTab);
        return albumTypeFragment.getSelectedWorkList();
    }

    @Override
    public void updateTabSelectedUI() {
        updateSelectedUI();
    }

    @Override
    public void updateAlbumTypeFragmentAlbumLocation(AlbumLocation albumLocation) {
        for (int i=0;i<mAlbumTypeFragmentList.size();i++){
            mAlbumTypeFragmentList.get(i).setAlbumLocation(albumLocation);
        }
    }

    @Override
    public void updateSelectedModeUI() {
        for (int i = 0; i < mAlbumTypeFragmentList.size(); i++) {
            mAlbumTypeFragmentList.get(i).updateSelectMode(mAlbumPresenter.isSelectedMode());
        }
        if (!mAlbumPresenter.isSelectedMode()) {
            // 只有当显示多选按钮的页面才进行多选的全面切换(只显示多选按钮,即处于非多选模式)
            if (mAlbumPresenter.isShowSelectedBar()) {
                // 通知退出全面模式
                Album.getInstance().notifyLeaveFullScreen(AlbumFragment.this);
            }
        } else {
            // 只有当显示多选按钮的页面才进行多选的全面切换(只显示多选按钮,即处于多选模式)
            if (mAlbumPresenter.isShowSelectedBar()) {
                // 切换全面模式
                Album.getInstance().notifyEnterFullScreen(AlbumFragment.this);
            }
        }
    }

    @Override
    public void addSelectedDataItem(int position) {
        AlbumTypeFragment albumTypeFragment = getFragmentByTab(mSelectedTab);
        albumTypeFragment.addSelectedDataItem(position);
    }

    @Override
    public void showPlayRawDialog() {
        new ConfirmDialog()
                .setTitle(R.string.gallery_raw_photo_tip_title)
                .setDescription(R.string.gallery_view_raw_not_supported)
                .setIcon(R.drawable.dialog_ic_problem)
                .setPrimaryBtnVisible(true)
                .setSecondaryBtnVisible(false)
                .show(getActivity().getSupportFragmentManager(),
                        "RAW_TIP");
    }

    /**
     * Linear scan for the page whose AlbumType equals the tab's tag. The tag is read at call time,
     * so tags set after mSelectedTab was assigned still count. It returns null when nothing
     * matches; callers here dereference the result directly.
     */
    private AlbumTypeFragment getFragmentByTab(TabLayout.Tab selectedTab) {
        for (int i = 0; i < mAlbumTypeFragmentList.size(); i++) {
            AlbumTypeFragment fragment = mAlbumTypeFragmentList.get(i);
            AlbumType currentAlbum = (AlbumType) selectedTab.getTag();
            if (fragment.getAlbumType() == currentAlbum) {
                return fragment;
            }
        }
        return null;
    }

    // 更新选择栏的布局(头部和底部)
    @Override
    public void updateSelectedUI() {
        // When the presenter hides the selection bar, both bars stay hidden and nothing else is
        // updated.
        if (mAlbumPresenter.isShowSelectedBar()) {
            // 选择栏头部和底部布局
            mFlSelectHeaderBar.setVisibility(mAlbumPresenter.isSelectedMode() ? View.VISIBLE : View.GONE);
            mFlSelectBottomBar.setVisibility(mAlbumPresenter.isSelectedMode() ? View.VISIBLE : View.GONE);
            // 相册位置布局显示
            mFlHeaderContainer.setVisibility(mAlbumPresenter.isSelectedMode() ? View.GONE : View.VISIBLE);
            // 获取与selectedTab(现在选中哪一个tab)对应的allWork和selectedWork的数量
            AlbumTypeFragment albumTypeFragment = getFragmentByTab(mSelectedTab);
            // These counts come from the selected tab's page, while the selected count and size
            // further down come from the presenter's list, which can span tabs.
            int allWorkCount = albumTypeFragment.getAllWorkList().size();
            int allSelectedWorkCount = albumTypeFragment.getSelectedWorkList().size();
            // 修改全选/取消全选按钮的状态
            mTvAllSelect.setEnabled(allWorkCount != 0);
            // Shows "cancel all select" only when the page has works, all of them are selected and
            // selection mode is on. For example, 5 of 5 gives cancel all, 4 of 5 gives select all,
            // and 0 of 0 gives select all with the button disabled.
            mTvAllSelect.setText(allWorkCount == allSelectedWorkCount && mAlbumPresenter.isSelectedMode() && allWorkCount != 0 ?
                    FrameworksStringUtils.getInstance().getString(R.string.album_header_bar_cancel_all_select)
                    : FrameworksStringUtils.getInstance().getString(R.string.album_header_bar_all_select));
            // 多选模式下更新已选数量和大小
            if (mAlbumPresenter.isSelectedMode()) {
                // 有未下载到本地的作品时才显示下载按钮
                boolean showDownloadButtons = false;
                // 获取作品总大小
                long size = 0;
                // One pass sums the byte sizes of the selected works and turns on the download
                // button as soon as any of them has no local copy.
                for (int i = 0; i < mAlbumPresenter.getSelectedWorkList().size(); i++) {
                    if (mAlbumPresenter.getSelectedWorkList().get(i).containLocalWork() == false) {
                        showDownloadButtons = true;
                    }
                    size += mAlbumPresenter.getSelectedWorkList().get(i).getSize();
                }
                // Below 1 GB the size is formatted with 0 decimals, otherwise with 2, so small
                // totals show whole units and large ones show e.g. 1.25 GB.
                boolean isLessThan1Gb = FrameworksSystemUtils.convertStorageUnit(size, FrameworksSystemUtils.StorageUnit.GB) < 1;

                String sizeStr = FrameworksSystemUtils.getFormattedSize(size, isLessThan1Gb ? 0 : 2);
                mTvHasSelect.setText(String.format(FrameworksStringUtils.getInstance().getString(R.string.album_header_bar_has_select)
                        , mAlbumPresenter.getSelectedWorkList().size(), sizeStr));

                // Download visibility only changes in selection mode; outside it the bottom bar is
                // hidden anyway.
                mLlDownload.setVisibility(showDownloadButtons ? View.VISIBLE : View.GONE);
            }
            // 设置分享和删除按钮的状态
            mIvShare.setEnabled(mAlbumPresenter.getSelectedWorkList().size() > 0);
            // Share and delete are enabled only with at least one selected work in the presenter's
            // list.
            mIvDelete.setEnabled(mAlbumPresenter.getSelectedWorkList().size() > 0);
        } else {
            mFlSelectHeaderBar.setVisibility(View.GONE);
            mFlSelectBottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClickListener(int position, IWork work) {
        mAlbumPresenter.clickItem(position, work);
    }

    @Override
    public void onItemLongClickListener(int position, IWork work) {
        mAlbumPresenter.longClickItem(position, work);
    }

    @Override
    public void onItemIndexClickListener(int position, IWork work) {
        mAlbumPresenter.clickIndexItem(position, work);
    }

    @Override
    public void onAlbumBeginRefreshing() {
        mAlbumPresenter.refreshData();
    }

    @Override
    public void onItemTrimClickListener(int position, IWork work, long[] trimData) {
        mAlbumPresenter.clickTrimItem(position, work, trimData);
    }

    @Override
    public int getDataItemSelectedIndex(IWork work) {
        return mAlbumPresenter.getSelectedWorkIndex(work);
    }

    @Override
    public void onDataItemSelected(List<IWork> workList) {
        mAlbumPresenter.addSelectedWorks(workList);
    }

    @Override
    public void onDataItemUnSelected(List<IWork> workList) {
        mAlbumPresenter.removeSelectedWorks(workList);
    }

    @Override
    public void onAllDataItemsUnSelected() {
        mAlbumPresenter.clearAllSelectedWorks();
    }

    @Override
    public void onDataUpdated(List<IWork> newData, List<IWork> oldData, AlbumType type) {
        mAlbumPresenter.updateSelectedWorkList(newData, oldData, type);
    }

    @Override
    public void setPresenter(AlbumContract.Presenter presenter) {
        mAlbumPresenter = presenter;
    }

    /**
     * Description and title depend on the sample count and on wifi. One sample gets a text with
     * its size at 2 decimals, a wifi or no-wifi variant. Several samples get a plural text without
     * a size, again in a wifi or no-wifi variant.
     */
    @Override
    public void showSampleDownloadDialog(List<IWork> samples) {
        String descriptionText = "";
        // 判断当前网络是否连接上wifi再决定采用哪个文本
        if (samples.size() == 1) {
            if (FrameworksSystemUtils.isWifiNetWorkAvailable()) {
                descriptionText = FrameworksStringUtils.getInstance().getString(R.string.album_download_sample_description,
                        FrameworksSystemUtils.getFormattedSize(samples.get(0).getSize(), 2));
            } else {
                descriptionText = FrameworksStringUtils.getInstance().getString(R.string.album_download_sample_description_without_wifi,
                        FrameworksSystemUtils.getFormattedSize(samples.get(0).getSize(), 2));
            }
        } else {
            if (FrameworksSystemUtils.isWifiNetWorkAvailable()) {
                descriptionText = FrameworksStringUtils.getInstance().getString(R.string.album_download_samples_description);
            } else {
                descriptionText = FrameworksStringUtils.getInstance().getString(R.string.album_download_samples_description_without_wifi);
            }
        }
        ConfirmDialog confirmDialog = new ConfirmDialog()
                // 设置下载说明Dialog的默认属性
                .setIcon(R.drawable.dialog_ic_problem)
                .setTitle(samples.size() == 1 ? R.string.album_download_sample_title : R.string.album_download_samples_title)
                .setDescription(descriptionText)
                .setDescriptionCenter(true)
                .setBtnPrimaryText(R.string.album_download_sample_btn_confirm)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    // Wifi and mobile availability are checked again at click time, because the
                    // network may have changed while the dialog was open.
                    @Override
                    public void onBtnPrimaryClicked() {
                        // 没有网络的话提示网络连接失败
                        if (FrameworksSystemUtils.isWifiNetWorkAvailable() == false
                                && FrameworksSystemUtils.isMobileNetWorkAvailable(AlbumFragment.this.getActivity()) == false) {
                            ((FrameworksActivity) AlbumFragment.this.getActivity()).showToast(new InstaToast().setInfoText(R.string.network_error)
                                    .setType(InstaToast.Type.Error));
                        }
                        // Downloading is offered only through the normal presenter, which first
                        // checks that local storage can hold the samples; if it cannot, a warning
                        // toast is shown instead.
                        if (mAlbumPresenter instanceof IAlbumNormalPresenter) {
                            // 依据用户选择的文件大小判断手机本地是否有足够空间来保存
                            if (((IAlbumNormalPresenter) mAlbumPresenter).checkSamplesDownloadStorageEnabled(samples)) {
                                // 开始下载文件
                                mAlbumPresenter.startDownloadWorks(samples);
                            } else {
                                // 本地空间不足
                                ((FrameworksActivity) AlbumFragment.this.getActivity()).showToast(
                                        new InstaToast().setInfoText(R.string.album_not_enough_storage_for_download_sample)
                                                .setType(InstaToast.Type.Warn));
                            }
                        }
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                    }
                });
        confirmDialog.show(getActivity().getSupportFragmentManager(), DIALOG_SAMPLE_DOWNLOAD);
    }

    @Override
    public void onWorkUpdated() {
        sLogger.d("onWorkUpdated");
        for (int i = 0; i < mAlbumTypeFragmentList.size(); i++) {
            mAlbumTypeFragmentList.get(i).updateWorkData();
        }
    }

    @Override
    public void onSampleUpdated() {
        sLogger.d("onSampleUpdated");
        for (int i = 0; i < mAlbumTypeFragmentList.size(); i++) {
            mAlbumTypeFragmentList.get(i).updateSampleWorkData();
        }
    }

    @Override
    public void onRefreshResult() {
        sLogger.d("onRefreshResult");
        for (int i = 0; i < mAlbumTypeFragmentList.size(); i++) {
            mAlbumTypeFragmentList.get(i).updateRefreshResult();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sLogger.d("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        mAlbumPresenter.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void updateAlbumTypeUI(AlbumType albumType) {
        if (null == albumType) {
            sLogger.e("albumType is null!");
            return;
        }
        switch (albumType) {
            case PHOTO:
                mTabLayoutTabs.getTabAt(mAlbumPresenter.getSupportAlbumTypes().indexOf(PHOTO)).select();
                break;
            case VIDEO:
                mTabLayoutTabs.getTabAt(mAlbumPresenter.getSupportAlbumTypes().indexOf(VIDEO)).select();
                break;
            case BULLET_TIME:
                mTabLayoutTabs.getTabAt(mAlbumPresenter.getSupportAlbumTypes().indexOf(BULLET_TIME)).select();
                break;
            default:
                sLogger.e("albumType does not match anyone defined!");
                break;
        }
    }

    @Override
    public void updateAlbumLocationUI(AlbumLocation albumLocation) {
        if (null == albumLocation) {
            sLogger.e("albumLocation is null!");
            return;
        }
        switch (albumLocation) {
            case PHONE:
                mRbPhoneAlbum.setChecked(true);
                break;
            case CAMERA:
                mRbCameraAlbum.setChecked(true);
                break;
            default:
                sLogger.e("albumLocation does not match anyone defined!");
                break;
        }
    }

    @Override
    public void updateTrimWork(IWork work, long start, long end) {
        for (int i = 0; i < mAlbumTypeFragmentList.size(); i++) {
            mAlbumTypeFragmentList.get(i).updateTrimWork(work, start, end);
        }
    }

    @Override
    public long[] getTrimData(IWork work) {
        for (int i = 0; i < mAlbumTypeFragmentList.size(); i++) {
            if (mAlbumTypeFragmentList.get(i).getAllWorkList().contains(work)) {
                return mAlbumTypeFragmentList.get(i).getTrimData(work);
            }
        }
        return null;
    }

    @Override
    public void clearTrimData() {
        for (int i = 0; i < mAlbumTypeFragmentList.size(); i++) {
            mAlbumTypeFragmentList.get(i).clearTrimData();
        }
    }

    @Override
    public AlbumLocation getCurrentAlbumLocation() {
        if (mRgAlbumLocation.getCheckedRadioButtonId() == mRbPhoneAlbum.getId()) {
            return AlbumLocation.PHONE;
        } else if (mRgAlbumLocation.getCheckedRadioButtonId() == mRbCameraAlbum.getId()) {
            return AlbumLocation.CAMERA;
        }
        return null;
    }

    @Override
    public void scrollToIdentifyWork(AlbumType albumType, IWork identifyWork) {
        // 找到自定义选择value所对应的albumType,并进行滑到该位置
        getAlbumTypeFragment(albumType).scrollToIdentifyWork(identifyWork);
    }

    @Override
    public void setSingleSelectedWork(IWork singleSelectedWork) {
        for (int i = 0; i < mAlbumTypeFragmentList.size(); i++) {
            mAlbumTypeFragmentList.get(i).setAlbumSingleSelectedWork(singleSelectedWork);
        }
    }

    // 更新相机连接状态布局
    @Override
    public void updateCameraStatusChangeUI() {
        // The icon resource comes from the album dependency, so it reflects the dependency's view
        // of the camera connection.
        mIvWifiConnect.setImageResource(Album.getInstance().getDependency().getWifiConnectIcon());
    }

    @Override
    public void setScreenAlwaysWaked(boolean isAlwaysWaked) {
        ((FrameworksActivity) getActivity()).setScreenAlwaysWaked(isAlwaysWaked);
    }

    @Override
    public void updateIvWifiConnectVisible(boolean visible) {
        mIvWifiConnect.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateMoreOptionVisible(boolean visible) {
        mMoreOption.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateIvSelectCancelVisible(boolean visible) {
        mIvSelectCancel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateTvSelectFinishVisible(boolean visible) {
        mTvSelectFinish.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 根据相册类型匹配相册类型{@link AlbumTypeFragment}
     *
     * @param albumType 相册类型:照片/视频/子弹时间
     * @return 相册类型 {@link AlbumTypeFragment}
     */
    private AlbumTypeFragment getAlbumTypeFragment(AlbumType albumType) {
        // 列表只包含支持的类型,所以按类型查找而不是按固定下标
        for (int i = 0; i < mAlbumTypeFragmentList.size(); i++) {
            // Matches by the page's own AlbumType. Example: with only video and bullet time
            // supported, BULLET_TIME is found at list index 1, not 2.
            if (mAlbumTypeFragmentList.get(i).getAlbumType() == albumType) {
                return mAlbumTypeFragmentList.get(i);
            }
        }
        return null;
    }

    /**
     * The pages' scroll notifications need no action from this fragment.
     */
    @Override
    public void onScrollUpListener() {
    }

    @Override
    public void onScrollDownListener() {
    }
}
