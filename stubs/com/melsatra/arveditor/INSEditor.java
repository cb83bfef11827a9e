// Stand-in for the maker's native video editor (com.melsatra.arveditor.INSEditor): runs one
// strategy (what to do with the input) at a time.
package com.melsatra.arveditor;

import com.melsatra.arveditor.strategy.Strategy;
import com.melsatra.arveditor.strategy.StrategyCapture;

public class INSEditor {

    private Strategy mStrategy;

    public Strategy createStrategy(Strategy.Type type) {
        releaseStrategy();
        mStrategy = new StrategyCapture();
        return mStrategy;
    }

    /**
     * Runs the strategy on the calling thread; true when it produced its output.
     */
    public boolean start() {
        return mStrategy != null && mStrategy.run();
    }

    public void releaseStrategy() {
        mStrategy = null;
    }
}
