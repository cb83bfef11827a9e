/*
 * Player view that renders the work through a SphericalStitchModel in place of the base class's
 * model.
 */
package com.melsatra.insta360one2.view.player;

import android.content.Context;
import android.util.AttributeSet;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;

public class StitchPlayerView extends BasePlayerView {

    public StitchPlayerView(Context context) {
        super(context);
    }

    public StitchPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StitchPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StitchPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected RenderModel getRenderModel(String url) {
        // A new model is built from the url on each call without calling super, so any model setup
        // the base getRenderModel does is bypassed here.
        SphericalStitchModel stitchModel = new SphericalStitchModel(url, false);
        return stitchModel;
    }
}
