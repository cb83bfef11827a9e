/*
 * Registers the fragment on the default EventBus in onCreate when its own class declares an
 * @Subscribe method, and unregisters it in onDestroy; the two hooks run inside that window.
 */
package com.melsatra.insta360.frameworks.ui.base;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.melsatra.insta360.frameworks.log.Logger;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base fragment, the counterpart of FrameworksActivity: a subclass that declares @Subscribe
 * methods is registered on EventBus from creation to destruction, and does its setup in
 * onCreateByFragment and its teardown in onDestroyByFrameworks.
 */
public class FrameworksFragment extends Fragment {

    protected static final Logger sLogger = Logger.getLogger(FrameworksFragment.class);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getDeclaredMethods sees only the concrete class, so @Subscribe methods inherited from a
        // parent class do not lead to registration.
        for (Method method : getClass().getDeclaredMethods()) {
            if (method.getAnnotation(Subscribe.class) != null) {
                // EventBus throws when an already registered object registers again, hence the
                // check.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                break;
            }
        }
        // The hook runs after registration, so events posted during setup already reach the
        // fragment.
        onCreateByFragment(savedInstanceState);
    }

    @CallSuper
    public void onCreateByFragment(@Nullable Bundle savedInstanceState) {
        sLogger.d(getClass().getSimpleName() + " onCreateByFragment()");
    }

    @Override
    public void onDestroy() {
        // Teardown runs while the fragment is still registered; it is unregistered only
        // afterwards.
        onDestroyByFrameworks();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @CallSuper
    public void onDestroyByFrameworks() {
        sLogger.d(getClass().getSimpleName() + " onDestroyByFrameworks()");
    }
}
