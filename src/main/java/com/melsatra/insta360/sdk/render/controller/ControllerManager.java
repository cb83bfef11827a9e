package com.melsatra.insta360.sdk.render.controller;

import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The controllers of a renderer by name, in the order they were added. Messages (1: a touch
 * event, 2: a frame with the player's gyro data) go to every controller in that order, while the
 * manager is enabled; disabling it (during a view animation) holds all messages back without
 * changing the controllers' own state.
 */
public class ControllerManager {

    private final Insta360PanoRenderer mRenderer;
    private final Map<String, IPanoController> mControllers = new LinkedHashMap<>();
    private volatile boolean mEnabled = true;

    public ControllerManager(Insta360PanoRenderer renderer) {
        mRenderer = renderer;
    }

    /**
     * A controller added under a name already in use replaces the one before.
     */
    public synchronized void addController(String name, IPanoController controller) {
        mControllers.put(name, controller);
    }

    public synchronized IPanoController removeController(String name) {
        return mControllers.remove(name);
    }

    /**
     * The first controller of the given class, or null.
     */
    public synchronized <T extends IPanoController> T getControllerByClass(Class<T> clazz) {
        for (IPanoController controller : mControllers.values()) {
            if (clazz.isInstance(controller)) {
                return clazz.cast(controller);
            }
        }
        return null;
    }

    public void dispatchMessage(int flags, Object... params) {
        if (!mEnabled) {
            return;
        }
        for (IPanoController controller : snapshot()) {
            controller.onUpdate(flags, params);
        }
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void release() {
        for (IPanoController controller : snapshot()) {
            controller.destroy();
        }
        synchronized (this) {
            mControllers.clear();
        }
    }

    private synchronized List<IPanoController> snapshot() {
        return new ArrayList<>(mControllers.values());
    }
}
