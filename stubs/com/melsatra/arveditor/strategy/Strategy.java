// Stand-in for the maker's native video editor (com.melsatra.arveditor.strategy): what an editor
// run does with its input.
package com.melsatra.arveditor.strategy;

import com.melsatra.arveditor.filter.TextureFilter;

public abstract class Strategy {

    public enum Type {
        Capture
    }

    String mInput;
    String mOutput;
    String[] mOptions = new String[0];
    TextureFilter mTextureFilter;

    public void setInput(String input) {
        mInput = input;
    }

    public void setOutput(String output) {
        mOutput = output;
    }

    /**
     * "Editor:Key=Value" settings.
     */
    public void setOptions(String[] options) {
        mOptions = options;
    }

    public void setTextureFilter(TextureFilter filter) {
        mTextureFilter = filter;
    }

    /**
     * Does the work; true when the output was made.
     */
    public abstract boolean run();
}
