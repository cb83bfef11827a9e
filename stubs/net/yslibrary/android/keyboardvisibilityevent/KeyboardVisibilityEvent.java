// Stand-in for yslibrary's KeyboardVisibilityEvent library (net.yslibrary.android:keyboardvisibilityevent),
// which no served package holds: tells a listener when the soft keyboard opens or closes, judged,
// as the library does, by how much of the activity's window the keyboard covers.
package net.yslibrary.android.keyboardvisibilityevent;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardVisibilityEvent {

    /** A keyboard is taken as open when it covers more than this share of the window. */
    private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;

    public static void setEventListener(final Activity activity, final KeyboardVisibilityEventListener listener) {
        final View root = activity.findViewById(android.R.id.content).getRootView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean mWasOpened;

            @Override
            public void onGlobalLayout() {
                boolean isOpen = isKeyboardVisible(activity);
                if (isOpen != mWasOpened) {
                    mWasOpened = isOpen;
                    listener.onVisibilityChanged(isOpen);
                }
            }
        });
    }

    public static boolean isKeyboardVisible(Activity activity) {
        View root = activity.findViewById(android.R.id.content).getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int screenHeight = root.getHeight();
        return screenHeight > 0 && screenHeight - visible.height() > screenHeight * KEYBOARD_MIN_HEIGHT_RATIO;
    }
}
