package com.melsatra.insta360.community;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.melsatra.insta360.account.AccountTestSupport;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/** Finding and tapping the community's views in every window, and asking the server directly. */
public class CommunityViews {

    /** The shown views of this class in all windows (screens, dialogs, popups). */
    public static <T extends View> List<T> all(Class<T> type) {
        List<T> found = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            collect(global.getRootView(name), type, found);
        }
        return found;
    }

    /** The shown views of this class inside root. */
    public static <T extends View> List<T> in(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (!view.isShown()) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, found);
            }
        }
    }

    /** Taps the shown text: the view itself or the nearest parent that takes clicks. */
    public static void tap(String text) {
        View view = AccountTestSupport.find(text);
        if (view == null) {
            throw new AssertionError("not shown: " + text);
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The data of a request of the app's own API, sent now. */
    public static InstaApiResult ask(Observable<InstaApiResult> request) {
        return request.toBlocking().first();
    }
}
