package org.rajawali3d.postprocessing.passes;

import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.filter.IPanoComponent;

/**
 * A pass that takes the purple fringe off bright edges (rm_purple_fragment_shader). It carries
 * a name so it can be found and taken out again.
 */
public class RmPurplePass extends EffectPass implements IPanoComponent {

    private String mName;

    public RmPurplePass(String ownerIdentity) {
        super();
        createMaterial(R.raw.minimal_vertex_shader, R.raw.rm_purple_fragment_shader);
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public String getName() {
        return mName;
    }
}
