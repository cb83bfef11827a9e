/*
 * Tab fragment whose isCurrent asks an injected State whether it is the current tab; the empty on*
 * hooks are for subclasses to override.
 */
package com.melsatra.insta360.nim.uikit.common.fragment;

public abstract class TabFragment extends TFragment {

    private State state;

    public void setState(State state) {
        this.state = state;
    }

    /**
     * setState must be called first, since state is null until then and this call would throw.
     */
    protected final boolean isCurrent() {
        return state.isCurrent(this);
    }

    public void onCurrent() {}
    public void onCurrentScrolled() {}
    public void onCurrentTabClicked() {}
    public void onCurrentTabDoubleTap() {}
    public void onLeave() {}

    public interface State {
        boolean isCurrent(TabFragment tabFragment);
    }
}
