/*
 * Shows the current user's recent conversations in a RecyclerView and keeps that list up to date
 * through a SessionListPresenter, which pushes list contents, single-row refreshes and
 * connection-status text back through the view contract. The list, adapter and presenter are built
 * only after login data sync has completed; until then a progress dialog covers the screen.
 * Tapping a one-to-one conversation opens its chat screen, and long-pressing any row asks for
 * confirmation before the presenter deletes that session and its history. The presenter is
 * released when the view is destroyed, which stops its update and status callbacks.
 */
package com.melsatra.insta360.message.session;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.view.dialog.ComponentConfirmDialog;
import com.melsatra.insta360.message.analytics.MessageAnalyticsUtil;
import com.melsatra.insta360.message.analytics.MessageUmengAnalytics;
import com.melsatra.insta360.message.p2p.P2PMessageActivity;
import com.melsatra.insta360.nim.custom.CustomAttachment;
import com.melsatra.insta360.nim.uikit.api.model.main.LoginSyncDataStatusObserver;
import com.melsatra.insta360.nim.uikit.business.recent.RecentContactsCallback;
import com.melsatra.insta360.nim.uikit.business.recent.adapter.RecentContactAdapter;
import com.melsatra.insta360.nim.uikit.common.fragment.TFragment;
import com.melsatra.insta360.nim.uikit.common.ui.dialog.DialogMaker;
import com.melsatra.insta360.nim.uikit.common.ui.recyclerview.listener.SimpleClickListener;
import com.melsatra.message.R;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class SessionListFragment extends TFragment implements SessionListContract.View {
    // container
    private RecyclerView mRecyclerView;
    /**
     * Stays null until initMessageList runs, so every method that touches it assumes sync has
     * finished.
     */
    private RecentContactAdapter mAdapter;

    // data
    private List<RecentContact> mItems;
    /**
     * Built once by initCallBack and shared by the adapter and the row tap handler.
     */
    private RecentContactsCallback mCallback;

    // view
    private View mEmptyBg;
    /**
     * Connection status bar, shown or hidden by the presenter's online-status observer.
     */
    private TextView mStatusTv;

    // presenter
    private SessionListPresenter mPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.nim_recent_contacts, container, false);
        TextView emptyTextView = (TextView) view.findViewById(R.id.message_list_empty_hint);
        emptyTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.nothing_hear));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before initMessageList, which reads mRecyclerView, and before any refresh,
        // which reads mEmptyBg.
        findViews();

        // 等待同步数据完成
        final View rootView = getView();
        // A true result means sync is already done, so the list is built at once below; otherwise
        // the observer builds it later.
        boolean syncCompleted = LoginSyncDataStatusObserver.getInstance().observeSyncDataCompletedEvent(new Observer<Void>() {
            @Override
            public void onEvent(Void v) {
                // Builds the list only if the fragment still shows the view captured at
                // registration, so a destroyed or recreated view is never wired up. The progress
                // dialog is dismissed in every case.
                if (rootView != null && getView() == rootView) {
                    initMessageList();
                }
                DialogMaker.dismissProgressDialog();
            }
        });

        if (!syncCompleted) {
            // Blocks the screen until the sync observer fires, and touching outside cannot dismiss
            // it.
            DialogMaker.showProgressDialog(getActivity(), "").setCanceledOnTouchOutside(false);
        } else {
            initMessageList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MessageUmengAnalytics.onFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MessageUmengAnalytics.onFragmentPause(this);
    }

    /**
     * Confirming passes the contact id to the presenter, which deletes it as a one-to-one session,
     * then records the delete event; cancelling does nothing.
     */
    private void showDeleteSessionDialog(final RecentContact recentContact){
        ComponentConfirmDialog deleteSessionDialog = new ComponentConfirmDialog(getActivity());
        deleteSessionDialog.setDescription(FrameworksStringUtils.getInstance().getString(R.string.delete_session_hint));
        deleteSessionDialog.setConfirmText(FrameworksStringUtils.getInstance().getString(R.string.delete));
        deleteSessionDialog.setCancelText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        deleteSessionDialog.setOnComponentConfirmDialogListener(new ComponentConfirmDialog.OnComponentConfirmDialogListener() {
            @Override
            public void onConfirm() {
                mPresenter.deleteSession(recentContact.getContactId());
                MessageUmengAnalytics.Message_PrivateMessageListDelete();
            }

            @Override
            public void onCancel() {

            }
        });
        deleteSessionDialog.showDialog();
    }

    /**
     * A tap is forwarded to mCallback when it exists, a long-press opens the delete dialog, and
     * child-view clicks are ignored.
     */
    private SimpleClickListener<RecentContactAdapter> mTouchListener = new SimpleClickListener<RecentContactAdapter>() {
        @Override
        public void onItemClick(RecentContactAdapter adapter, View view, int position) {
            if (mCallback != null) {
                RecentContact recent = adapter.getItem(position);
                mCallback.onItemClick(recent);
            }
        }

        @Override
        public void onItemLongClick(RecentContactAdapter adapter, View view, int position) {
            RecentContact recent = adapter.getItem(position);
            showDeleteSessionDialog(recent);
        }

        @Override
        public void onItemChildClick(RecentContactAdapter adapter, View view, int position) {

        }

        @Override
        public void onItemChildLongClick(RecentContactAdapter adapter, View view, int position) {

        }
    };

    /**
     * 界面刷新通知
     */
    private void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
        // For example, if refreshMessage receives an empty list, the empty background becomes
        // VISIBLE; with one item it is GONE.
        boolean isEmpty = mItems.isEmpty();
        mEmptyBg.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    private void findViews() {
        mRecyclerView = findView(R.id.recycler_view);
        mEmptyBg = findView(R.id.emptyBg);
        mStatusTv = findView(R.id.tv_status_desc_label);
    }

    /**
     * The presenter must be created last, because its constructor immediately calls
     * refreshMessage, which needs mItems, mAdapter and mEmptyBg already in place.
     */
    private void initMessageList() {
        // The adapter keeps this same list object, so later refreshes change it in place rather
        // than replacing it.
        mItems = new ArrayList<>();

        initCallBack();

        // adapter
        mAdapter = new RecentContactAdapter(mRecyclerView, mItems);
        mAdapter.setCallback(mCallback);

        // recyclerview
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Row taps reach the adapter through this touch listener, not through click listeners on
        // the item views.
        mRecyclerView.addOnItemTouchListener(mTouchListener);
        OverScrollDecoratorHelper.setUpOverScroll(mRecyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);

        // presenter
        mPresenter = new SessionListPresenter(getActivity(), this);
    }


    private void initCallBack() {
        // Returns early if the callback already exists, so a second initialisation reuses the
        // first instance.
        if (mCallback != null) {
            return;
        }

        /**
         * 会话列表项点击事件处理
         */
        mCallback = new RecentContactsCallback() {
            @Override
            public void onUnreadCountChange(int unreadCount) {
            }

            @Override
            public void onItemClick(RecentContact recent) {
                // Only one-to-one sessions open a chat screen; taps on other session types do
                // nothing.
                if (recent.getSessionType() == SessionTypeEnum.P2P){
                    P2PMessageActivity.start(getActivity(), recent.getContactId(),
                            null, MessageAnalyticsUtil.SESSION_ENTRY);
                }
            }

            @Override
            public String getDigestOfAttachment(RecentContact recentContact, MsgAttachment attachment) {
                // A custom attachment's summary in the list is its title; any other attachment
                // gets null from this method.
                if (attachment instanceof CustomAttachment) {
                    return ((CustomAttachment) attachment).getTitle();
                }

                return null;
            }

            @Override
            public String getDigestOfTipMsg(RecentContact recent) {
                return null;
            }

            @Override
            public void onRecentContactsLoaded() {
            }
        };
    }

    // 在主线程刷新指定位置的列表项
    @Override
    public void refreshViewHolderByIndex(final int index) {
        // The adapter notification is posted to the main thread because RecyclerView must only be
        // changed there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemChanged(index);
            }
        });
    }

    @Override
    public void refreshMessage(List<RecentContact> recentContactList) {
        // The incoming list is copied into mItems instead of assigning it, because the adapter
        // still holds the original mItems reference.
        mItems.clear();
        mItems.addAll(recentContactList);
        notifyDataSetChanged();
    }

    @Override
    public void kickOut(StatusCode code) {

    }

    @Override
    public void showStatusView(String text) {
        // The bar is made visible on each call, so repeated status changes only swap the text.
        mStatusTv.setVisibility(View.VISIBLE);
        mStatusTv.setText(text);
    }

    @Override
    public void hideStatusView() {
        mStatusTv.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The presenter is null when the view is destroyed before sync completes. Releasing it
        // unregisters its callbacks so they no longer reach this dead view.
        if (mPresenter != null) {
            mPresenter.release();
        }
    }
}
