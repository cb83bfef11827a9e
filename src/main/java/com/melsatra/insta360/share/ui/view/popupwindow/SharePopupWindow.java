/*
 * Shows a focusable popup at the bottom of the screen with a four-column grid of share targets,
 * and reports the tapped target to a listener. The target list depends on the share type and on
 * whether the share dependency reports mainland. It is loaded only once ShareTargetUtils says the
 * targets are ready. If they are not ready at show time, the popup shows a loading view and
 * registers itself on the default EventBus. It then fills the grid when a ShareTargetsReadyEvent
 * with the ready id arrives on the main thread. dismiss undoes that registration.
 */
package com.melsatra.insta360.share.ui.view.popupwindow;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.event.ShareTargetsReadyEvent;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.model.target.ShareTargetUtils;
import com.melsatra.insta360.share.util.ShareAppConstants.Constants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SharePopupWindow extends PopupWindow {

    public interface OnShareTargetSelectListener {

        void onShareTargetSelected(ShareTarget shareTarget);

    }

    private TextView mTitleTextView;
    private ImageButton mCloseButton;
    /**
     * The loading view and the scroll content are shown one at a time: loading while targets are
     * not ready, content once setDataSource has run.
     */
    private FrameLayout mLoadingFrameLayout;
    private ScrollView mContentScrollView;
    private RecyclerView mShareTargetRecyclerView;
    private ShareTargetAdapter mShareTargetAdapter;
    private OnShareTargetSelectListener mOnShareTargetSelectListener;
    /**
     * setDataSource uses this type to pick the target list. It starts as PHOTO and is read only
     * when show runs or the ready event arrives, so a setType after that has no effect until the
     * next show.
     */
    private IShareApi.ShareTargetType mType;

    public SharePopupWindow() {
        // The content view is inflated from the application context with no parent. Width fills
        // the screen, height wraps the content, and the true flag makes the popup focusable.
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_share, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ((TextView) getContentView().findViewById(R.id.popup_share_title)).setText(FrameworksStringUtils.getInstance().getString(R.string.shareto));
        ((TextView) getContentView().findViewById(R.id.popup_share_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.installed_platform_only));
        mType = IShareApi.ShareTargetType.PHOTO;
        // The title view already holds the default share-to text set just above; setTitle replaces
        // it.
        mTitleTextView = (TextView) getContentView().findViewById(R.id.popup_share_title);
        mCloseButton = (ImageButton) getContentView().findViewById(R.id.popup_share_close);
        mLoadingFrameLayout = (FrameLayout) getContentView().findViewById(R.id.popup_share_loading);
        mContentScrollView = (ScrollView) getContentView().findViewById(R.id.popup_share_content);
        mShareTargetRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_share_recycler_view);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.share_popup_window_anim);
        // An empty background drawable is set alongside outside-touchable so that touches outside
        // the popup dismiss it.
        setBackgroundDrawable(new BitmapDrawable());

        mShareTargetAdapter = new ShareTargetAdapter(mShareTargetRecyclerView);
        mShareTargetRecyclerView.setAdapter(mShareTargetAdapter);
        // Four targets per row, so ten targets fill two full rows and leave two in a third.
        mShareTargetRecyclerView.setLayoutManager(new GridLayoutManager(FrameworksApplication.getInstance(), 4));
        mShareTargetAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View itemView, int position) {
                // The popup closes before the listener runs, and closing also unregisters it from
                // EventBus. The item is read by position from the adapter's current data, so it
                // matches the list shown at click time.
                dismiss();
                if (mOnShareTargetSelectListener != null) {
                    mOnShareTargetSelectListener.onShareTargetSelected(mShareTargetAdapter.getData().get(position));
                }
            }
        });

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    public void setType(IShareApi.ShareTargetType type){
        mType=type;
    }

    private void setDataSource() {
        // Mainland mode overrides the type for every case except WECHAT_MINIPROGRAM. Mainland with
        // VIDEO gets the mainland list, while mainland with WECHAT_MINIPROGRAM falls through to
        // the switch and gets getTargetsForWeChat.
        if (Share.getInstance().getShareDependency().isMainland() && mType != IShareApi.ShareTargetType.WECHAT_MINIPROGRAM) {
            mShareTargetAdapter.setData(ShareTargetUtils.getTargetsForMainLand());
        } else {
            // Each type maps to one ShareTargetUtils list; a type with no case here leaves the
            // adapter's data unchanged.
            switch (mType) {
                case PHOTO:
                    mShareTargetAdapter.setData(ShareTargetUtils.getTargetsForPhoto());
                    break;
                case VIDEO:
                    mShareTargetAdapter.setData(ShareTargetUtils.getTargetsForVideo());
                    break;
                case ALBUM:
                    mShareTargetAdapter.setData(ShareTargetUtils.getTargetsForAlbum());
                    break;
                case COMMUNITY:
                    mShareTargetAdapter.setData(ShareTargetUtils.getTargetsForRecommended());
                    break;
                case LINK:
                    mShareTargetAdapter.setData(ShareTargetUtils.getTargetsForLink());
                    break;
                case NORMAL_PHOTO:
                    mShareTargetAdapter.setData(ShareTargetUtils.getTargetsForNormalPhoto());
                    break;
                case NORMAL_VIDEO:
                    mShareTargetAdapter.setData(ShareTargetUtils.getTargetsForNormalVideo());
                    break;
                case VR180_PHOTO:
                    mShareTargetAdapter.setData(ShareTargetUtils.getTargetsForVr180Photo());
                    break;
                case VR180_VIDEO:
                    mShareTargetAdapter.setData(ShareTargetUtils.getTargetsForVr180Video());
                    break;
                case WECHAT_MINIPROGRAM:
                    mShareTargetAdapter.setData(ShareTargetUtils.getTargetsForWeChat());
                    break;
            }
        }
    }

    /**
     * When targets are ready, this fills and reveals the grid at once; otherwise it shows the
     * loading view and waits for the ready event. In both cases the popup is anchored at the
     * bottom of the activity's content view.
     */
    public void show(Activity activity) {
        if (ShareTargetUtils.isShareTargetsReady()) {
            setDataSource();
            mLoadingFrameLayout.setVisibility(View.GONE);
            mContentScrollView.setVisibility(View.VISIBLE);
        } else {
            mLoadingFrameLayout.setVisibility(View.VISIBLE);
            mContentScrollView.setVisibility(View.GONE);
            // After the event fills the grid, the popup stays registered until dismiss.
            EventBus.getDefault().register(this);
        }
        showAtLocation((View) activity.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void dismiss() {
        // The check is needed because registration happens only when targets were not ready at
        // show time.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Reached on every dismissal path, including an item click and the close button.
        super.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareTargetsReady(ShareTargetsReadyEvent event) {
        // Events with other ids are ignored. A matching event runs the same fill and visibility
        // switch as the ready path in show.
        if (event.getEventId() == Constants.EVENT_ID_SHARE_TARGETS_READY) {
            setDataSource();
            mLoadingFrameLayout.setVisibility(View.GONE);
            mContentScrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener is read at click time, so with a null listener a tap just closes the popup
     * without reporting the target.
     */
    public void setOnShareTargetSelectListener(OnShareTargetSelectListener listener) {
        mOnShareTargetSelectListener = listener;
    }

}
