package com.melsatra.insta360one2.live.model;

/**
 * One reaction on a live video: who reacted (id, name) and how (type, e.g. LIKE or LOVE).
 */
public class Reaction {
    private String id;
    private String name;
    private String type;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
