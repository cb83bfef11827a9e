// Stand-in for yslibrary's KeyboardVisibilityEvent library (net.yslibrary.android:keyboardvisibilityevent),
// which no served package holds: the listener the comment screen passes in.
package net.yslibrary.android.keyboardvisibilityevent;

public interface KeyboardVisibilityEventListener {
    void onVisibilityChanged(boolean isOpen);
}
