/*
 * Builds a Serializable account record from a user JSON object via getApiAccount; in this package
 * it serves profile results, comment authors and banner details. Optional keys leave Java
 * defaults, with three exceptions: gender becomes -1 when present but null, type falls back to
 * "user" when missing, and follower, post and public_post come from a nested counts object. A null
 * input yields null.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * All fields are public primitives or strings, so Java serialization carries the whole record.
 */
public class ApiAccount implements Serializable{

    public long create_time;
    public int gender;
    public String nickname;
    public String description;
    public int id;
    public String avatar;
    public String source;
    public String username;
	public String password_tag;
	public boolean followed;
    public String email;
    public String fb_page;
    public boolean is_official;
    public String type;
    public int follower;
    public int post;
    public int public_post;
    public int follow_state;

    /**
     * The class keeps the implicit public constructor, unlike ApiAccessory, so an empty account
     * can also be made without this factory.
     */
    public static ApiAccount getApiAccount(JSONObject jsonObject) {

        if (jsonObject != null) {
            ApiAccount apiAccount = new ApiAccount();

            if (jsonObject.containsKey("is_official")) {
                apiAccount.is_official = jsonObject.getBoolean("is_official");
            }

            if (jsonObject.containsKey("create_time")) {
                apiAccount.create_time = jsonObject.getLong("create_time");
            }

            if (jsonObject.containsKey("gender")) {
                // fastjson's getInteger returns null for a JSON null, and unboxing that into the
                // int field would throw, so -1 marks a gender that was sent but empty; for example
                // {"gender":null} gives -1, while {} leaves 0.
                if (jsonObject.getInteger("gender") == null)
                    apiAccount.gender = -1;
                else
                    apiAccount.gender = jsonObject.getInteger("gender");
            }

            if (jsonObject.containsKey("nickname")) {
                apiAccount.nickname = jsonObject.getString("nickname");
            }

            if (jsonObject.containsKey("description")) {
                apiAccount.description = jsonObject.getString("description");
            }

            if (jsonObject.containsKey("id")) {
                apiAccount.id = jsonObject.getInteger("id");
            }

            if (jsonObject.containsKey("avatar")) {
                apiAccount.avatar = jsonObject.getString("avatar");
            }

            if (jsonObject.containsKey("source")) {
                apiAccount.source = jsonObject.getString("source");
            }

            if (jsonObject.containsKey("username")) {
                apiAccount.username = jsonObject.getString("username");
            }

            if (jsonObject.containsKey("password_tag")) {
                apiAccount.password_tag = jsonObject.getString("password_tag");
            }

            if (jsonObject.containsKey("followed")) {
                apiAccount.followed = jsonObject.getBoolean("followed");
            }

            if (jsonObject.containsKey("email")){
                apiAccount.email = jsonObject.getString("email");
            }

            if (jsonObject.containsKey("follow_state")){
                apiAccount.follow_state = jsonObject.getInteger("follow_state");
            }

            // The counters sit under a nested "counts" object; for example
            // {"counts":{"follower":3,"post":5}} sets follower to 3 and post to 5 and leaves
            // public_post at 0.
            if (jsonObject.containsKey("counts")) {
                JSONObject countObject = jsonObject.getJSONObject("counts");
                if (countObject.containsKey("follower")) {
                    apiAccount.follower = countObject.getInteger("follower");
                }

                if (countObject.containsKey("post")) {
                    apiAccount.post = countObject.getInteger("post");
                }
                if (countObject.containsKey("public_post")) {
                    apiAccount.public_post = countObject.getInteger("public_post");
                }
            }
            if (jsonObject.containsKey("fb_page"))
                apiAccount.fb_page = jsonObject.getString("fb_page");

            // When the key is missing, type becomes "user", so only an explicit JSON null leaves
            // it null.
            if (jsonObject.containsKey("type"))
                apiAccount.type = jsonObject.getString("type");
            else
                apiAccount.type = "user";

            return apiAccount;
        }
        return null;
    }

    @Override
    public String toString() {
        // The printed text covers the identity and profile strings and followed, but not type, the
        // counts, fb_page, is_official or follow_state.
        return "ApiAccount{" +
                "create_time=" + create_time +
                ", gender=" + gender +
                ", nickname='" + nickname + '\'' +
                ", description='" + description + '\'' +
                ", id=" + id +
                ", avatar='" + avatar + '\'' +
                ", source='" + source + '\'' +
                ", username='" + username + '\'' +
		        ", password_tag='" + password_tag + '\'' +
		        ", followed=" + followed +
                ", email='" + email + '\'' +
                '}';
    }
}
