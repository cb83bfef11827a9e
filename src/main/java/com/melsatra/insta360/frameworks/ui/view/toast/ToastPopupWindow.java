/*
 * Shows the entries as a vertical list inside a popup window and decides when they leave. Callers
 * add entries through this class, which caps the list at five by evicting one when full. For
 * auto-dismissing entries it then posts a delayed message carrying the entry's id. The nested
 * handler runs on the thread that built the window and asks the adapter to remove that id, so an
 * entry already gone is simply not found. Removal, clearing and refresh calls pass straight
 * through to the adapter.
 */
package com.melsatra.insta360.frameworks.ui.view.toast;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ToastPopupWindow extends PopupWindow {

    /**
     * Upper bound on visible entries; once this many are shown, add has the adapter evict one.
     */
    private static final int AIR_TOAST_SIZE = 5;

    private RecyclerView mRecyclerView;

    private ToastAdapter mAdapter;

    /**
     * Default delay in ms before removal, used when an entry's duration is -1.
     */
    private static final long REMOVE_DELAY = 3000;

    private static final Logger sLogger = Logger.getLogger(ToastPopupWindow.class);

    private ToastHandler mHandler;

    public ToastPopupWindow(Context context, InstaToast.ToastTheme theme) {
        // Width matches the parent and height wraps the list. The focusable flag passed here is
        // turned off again below.
        super(LayoutInflater.from(context).inflate(R.layout.popup_air_toast_list, null), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.air_toast_recycler_view);
        mRecyclerView.setLayoutParams(getLayoutParams(context));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mAdapter = new ToastAdapter(theme);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mHandler = new ToastHandler(mAdapter);
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
        // From API 23 the layout type setter is called directly. Below that it is found by
        // reflection, and a failed lookup or call is only printed while construction goes on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        } else {
            try {
                Method method = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", new Class[]{Integer.TYPE});
                if (method != null) {
                    method.invoke(this, new Object[]{Integer.valueOf(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL)});
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    private LinearLayout.LayoutParams getLayoutParams(Context context) {
        LinearLayout.LayoutParams layoutParams;
        // In landscape the list is 344 dp wide; otherwise it spans the full width.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams = new LinearLayout.LayoutParams(FrameworksSystemUtils.dp2px(344), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return layoutParams;
    }

    public void add(InstaToast instaToast) {
        // With fewer than five entries the new one is appended; otherwise one is evicted first, so
        // the count stays at five.
        if (mAdapter.getItemCount() < AIR_TOAST_SIZE) {
            mAdapter.add(instaToast);
        } else {
            mAdapter.removeMostPosibilityAndAdd(instaToast);
        }

        disappearIfNeed(instaToast);
    }

    private void disappearIfNeed(InstaToast instaToast) {
        // disappear if need
        if (instaToast.getType() != InstaToast.Type.Snackbar && instaToast.getType() != InstaToast.Type.Close) {
            // Only entries that are neither Snackbar nor Close and have Future dismissal get a
            // timer. E.g. an Info entry with duration -1 is removed 3000 ms after adding, and with
            // duration 1500 after 1500 ms.
            if (instaToast.getDisappearType() == InstaToast.DisappearType.Future) {
                Message message = Message.obtain();
                message.what = ToastHandler.KEY_REMOVE_AIR_TOAST;
                // The message carries the id rather than the entry, so the handler finds the entry
                // by id when the delay ends.
                message.arg1 = instaToast.getId();
                long duration = instaToast.getDuration();
                mHandler.sendMessageDelayed(message, duration == -1 ? REMOVE_DELAY : duration);
            }
        }
    }

    public void addAndRemove(InstaToast newToast, InstaToast oldToast) {
        // Unlike add, this skips the five-entry check; the count stays the same only when oldToast
        // is in the list.
        mAdapter.add(newToast);
        mAdapter.remove(oldToast);

        disappearIfNeed(newToast);
    }

    public void remove(InstaToast instaToast) {
        mAdapter.remove(instaToast);
    }

    public void removeAll() {
        mAdapter.removeAll();
    }

    public void refresh(InstaToast instaToast) {
        mAdapter.refresh(instaToast);
    }

    // ToastHandler
    public static class ToastHandler extends Handler {
        public static final int KEY_REMOVE_AIR_TOAST = 101;

        /**
         * Held weakly so a pending delayed message does not keep the adapter alive. If the adapter
         * has been collected, the message is ignored.
         */
        private WeakReference<ToastAdapter> mAdapter;

        public ToastHandler(ToastAdapter adapter) {
            mAdapter = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            // Other message codes are ignored. An id no longer in the list removes nothing and
            // sends no notification.
            if (msg.what == ToastHandler.KEY_REMOVE_AIR_TOAST && mAdapter.get() != null) {
                mAdapter.get().remove(msg.arg1);
            }

        }
    }

}
