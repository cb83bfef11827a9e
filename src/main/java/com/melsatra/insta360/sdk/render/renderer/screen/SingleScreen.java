/*
 * Lays out one RenderLayer covering the whole surface on each resize and reports the normal screen
 * type, leaving all drawing to the base class.
 */
package com.melsatra.insta360.sdk.render.renderer.screen;

import java.util.ArrayList;
import java.util.List;

public class SingleScreen extends  BaseScreen {

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        
        List<RenderLayer> layers = new ArrayList<RenderLayer>();
        
        layers.add(new RenderLayer(0, 0, mViewportWidth, mViewportHeight));
        

        // 设置层级顺序
        mLayers = layers;
    }
    
    @Override
    public int getScreenType() {
        return super.getScreenType();
    }
}
