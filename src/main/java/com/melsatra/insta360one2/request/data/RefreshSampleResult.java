/*
 * Plain holder for a list of ApiSample, used as the typed payload of InstaApiResult2 in the
 * samples request; samples stays null until setSamples is called.
 */
package com.melsatra.insta360one2.request.data;

import com.melsatra.insta360one2.request.struct.ApiSample;

import java.util.List;

public class RefreshSampleResult {

    private List<ApiSample> samples;

    public List<ApiSample> getSamples() {
        return samples;
    }

    public void setSamples(List<ApiSample> samples) {
        this.samples = samples;
    }
}
