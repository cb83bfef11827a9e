/*
 * Plain bean for one sample. Each getter and setter returns or stores its value unchanged, with no
 * checks, so any field the converter does not set keeps its Java default (0, false or null).
 */
package com.melsatra.insta360one2.request.struct;

/**
 * One sample of the samples list (updateSamples). The JSON converter fills it through the
 * setters, by the keys the names spell.
 */
public class ApiSample {

    private int id;
    private String app;
    /**
     * create_time keeps the received text and create_timestamp keeps a number; nothing here makes
     * the two agree.
     */
    private String create_time;
    private long create_timestamp;
    private String thumb;
    private String origin;
    private String type;
    private int duration;
    /**
     * A long, so sizes above the int maximum of 2,147,483,647 still fit without overflow.
     */
    private long size;
    private String language;
    private String label;
    private int order_index;
    /**
     * Defaults to false, so a sample whose setter is never called reads as disabled.
     */
    private boolean enabled;
    /**
     * Stored as given; this class neither computes nor checks any checksum.
     */
    private String md5;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public long getCreate_timestamp() {
        return create_timestamp;
    }

    public void setCreate_timestamp(long create_timestamp) {
        this.create_timestamp = create_timestamp;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getOrder_index() {
        return order_index;
    }

    public void setOrder_index(int order_index) {
        this.order_index = order_index;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
