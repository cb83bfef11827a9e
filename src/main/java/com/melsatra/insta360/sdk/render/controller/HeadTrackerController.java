package com.melsatra.insta360.sdk.render.controller;

import android.app.Activity;

/**
 * Turns the view with the phone's motion, and turns the activity with the phone when it is held
 * the other way round.
 */
public class HeadTrackerController extends VR180HeadTrackerController {

    public HeadTrackerController(final Activity activity) {
        super(activity, new ActivityOrientationChange() {
            @Override
            public void onOrientationChange(int orientation) {
                activity.setRequestedOrientation(orientation);
            }
        });
    }
}
