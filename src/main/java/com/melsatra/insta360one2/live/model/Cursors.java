/*
 * Holds the before and after cursor strings of one page; either stays null until its setter is
 * called.
 */
package com.melsatra.insta360one2.live.model;

/**
 * The paging cursors of one Graph API page.
 */
public class Cursors {
    private String before;
    private String after;

    public String getBefore() {
        return before;
    }

    public void setBefore(String before) {
        this.before = before;
    }

    public String getAfter() {
        return after;
    }

    public void setAfter(String after) {
        this.after = after;
    }
}
