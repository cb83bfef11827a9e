// Stand-in for the maker's native batch renderer (com.melsatra.arcompose): the GL pipeline a batch
// filter draws in.
package com.melsatra.arcompose;

public class BatchPipelineInfo {
    public int filterRenderFBO;
    public boolean isOesTexture;
    public boolean renderResultNeedReverse;
}
