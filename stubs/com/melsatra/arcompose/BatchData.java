// Stand-in for the maker's native batch renderer (com.melsatra.arcompose): one input frame of a
// batch task.
package com.melsatra.arcompose;

public class BatchData {
    public BatchTask task;
    public int textureId;
}
