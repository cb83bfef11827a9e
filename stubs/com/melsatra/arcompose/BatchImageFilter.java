// Stand-in for the maker's native batch renderer (com.melsatra.arcompose): the GL step run on each
// frame of a batch task.
package com.melsatra.arcompose;

public interface BatchImageFilter {

    int init(BatchTask task, BatchPipelineInfo info);

    int filter(BatchTask task, BatchPipelineInfo info, BatchData data);

    void deInit(BatchTask task, BatchPipelineInfo info);
}
