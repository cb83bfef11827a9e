/*
 * Parses one activity item, such as a follow, a like or a comment, into an ApiAction whose data
 * field holds a typed payload chosen by the action string. getApiAction reads id, action and
 * target first, because the switch on action picks the payload parser: ApiDataFollowUser,
 * ApiDataLikePost or ApiDataCommentPost. For comment actions with an empty data object the whole
 * factory returns null, so callers get no action for that item.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiAction {

    /**
     * These four strings are the action values the data switch recognises; any other action leaves
     * data null.
     */
    private static final String FOLLOW_USER = "follow_user";
    private static final String LIKE_POST = "like_post";
    private static final String COMMENT_POST = "comment_post";
    private static final String COMMENT_RESPONSE = "comment_response";

    public int id;
    public String action;
    public String target;
    /**
     * Typed as Object because its class depends on action, so callers cast according to action.
     */
    public Object data;
    public long create_time;

    private ApiAction() {

    }

    public static ApiAction getApiAction(JSONObject jsonObject) {
        if (jsonObject != null) {
            ApiAction apiAction = new ApiAction();
            
            if (jsonObject.containsKey("id")) {
                apiAction.id = jsonObject.getInteger("id");
            }

            if (jsonObject.containsKey("action")) {
                apiAction.action = jsonObject.getString("action");
            }

            if (jsonObject.containsKey("target")) {
                apiAction.target = jsonObject.getString("target");
            }

            if (jsonObject.containsKey("data")) {
                // This runs after action is read, because the switch depends on it.
                switch (apiAction.action) {
                    case FOLLOW_USER:
                        apiAction.data = ApiDataFollowUser.getApiDataFollowUser(jsonObject.getJSONObject("data"));
                        break;
                    case LIKE_POST:
                        apiAction.data = ApiDataLikePost.getApiDataLikePost(jsonObject.getJSONObject("data"));
                        break;
                    case COMMENT_POST:
                    case COMMENT_RESPONSE:
                        // An empty comment payload such as "data":{} makes the factory return null
                        // rather than an action with null data.
                        if (jsonObject.getJSONObject("data").size() != 0) {
                            apiAction.data = ApiDataCommentPost.getApiDataCommentPost(jsonObject.getJSONObject("data"));
                        } else {
                            return null;
                        }
                        break;
                }
            }

            if (jsonObject.containsKey("create_time")) {
                apiAction.create_time = jsonObject.getLong("create_time");
            }
            return apiAction;
        }
        return null;
    }

    @Override
    public String toString() {
        return "ApiAction{" +
                "action='" + action + '\'' +
                ", target='" + target + '\'' +
                ", data=" + data +
                ", create_time=" + create_time +
                '}';
    }
}
