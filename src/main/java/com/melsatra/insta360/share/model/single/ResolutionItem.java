/*
 * Fixed output sizes with display names, each twice as wide as tall: r4k is 4*960 by 4*480,
 * 3840x1920; r1440P is 2560x1280; r960P is 1920x960.
 */
package com.melsatra.insta360.share.model.single;

public enum ResolutionItem {

    r4k("4K", 4 * 960, 4 * 480),
    r1440P("1440P", 5 * 512, 5 * 256),
    r960P("960P", 2 * 960, 2 * 480);

    private String mName;
    private int width;
    private int height;

    ResolutionItem(String name, int width, int height) {
        this.mName = name;
        this.width = width;
        this.height = height;
    }

    public String getName() {
        return mName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
