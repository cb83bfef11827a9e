/*
 * Static helpers that send asynchronous Facebook Graph API requests with the current access token
 * and hand parsed results to small callback interfaces, so callers never touch raw JSON. Comment
 * and reaction pages become model lists plus Cursors, which a caller passes back to fetch the next
 * page. Avatar and user-info lookups need the user's id. They take it from the current Profile
 * when one is loaded; otherwise they fetch it with getUserId or wait for it with a ProfileTracker.
 * Graph failures surface as the Graph error code or exception, and local JSON parse failures as
 * code -1 or the JSONException.
 */
package com.melsatra.insta360one2.live;

import android.os.Bundle;
import android.util.Log;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.thirdplatform.network.api.ThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.network.result.FacebookBindingResult;
import com.melsatra.insta360one2.live.model.Comment;
import com.melsatra.insta360one2.live.model.Cursors;
import com.melsatra.insta360one2.live.model.LiveViews;
import com.melsatra.insta360one2.live.model.Reaction;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FbUtil {

    /**
     * Receives the id of the logged-in user; onErrorCode gets the Graph error code, or -1 when the
     * id cannot be read from the response.
     */
    public interface FbIdListener {
        void onGetId(String id);
        void onErrorCode(int errorCode);
    }

    /**
     * Receives one page of comments with the cursors for paging, or the exception from Graph or
     * from JSON parsing.
     */
    public interface FbCommentListener {
        void onGetCommentSuccess(List<Comment> list, Cursors cursors);
        void onGetCommentError(Exception e);
    }

    /**
     * Same contract as FbCommentListener, for reactions.
     */
    public interface FbReactionListener {
        void onGetReactionSuccess(List<Reaction> list, Cursors cursors);
        void onGetReactionError(Exception e);
    }

    /**
     * Receives live and total view counts, or a Graph error code, or -1 when the counts cannot be
     * read.
     */
    public interface FbLiveViewsListener {
        void onGetViewsSuccess(LiveViews viewsBuilder);
        void onErrorCode(int errorCode);
    }

    /**
     * Receives the URL of the user's profile picture requested at width 160, or an error code as
     * in FbIdListener.
     */
    public interface FbUserAvatarListener {
        void onGetAvatarSuccess(String url);
        void onErrorCode(int errorCode);
    }

    /**
     * Asks Graph for the current user's id and name and passes on only the id; callbacks arrive
     * asynchronously through executeAsync.
     */
    public static void getUserId(FbIdListener fbIdListener) {
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me?fields=id,name",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() == null) {
                            // A successful response without an id field reaches neither callback.
                            if (response.getJSONObject().has("id")){
                                try {
                                    String fbId = response.getJSONObject().getString("id");
                                    fbIdListener.onGetId(fbId);
                                } catch (JSONException e) {
                                    // -1 marks a local parse failure, as distinct from codes that
                                    // come from Graph.
                                    fbIdListener.onErrorCode(-1);
                                }
                            }
                        }
                        else {
                            // Logs the Graph error before passing its numeric code on.
                            Logger.getLogger(getClass()).i(response.getError().toString());
                            fbIdListener.onErrorCode(response.getError().getErrorCode());
                        }
                    }
                }

        ).executeAsync();
    }

    /**
     * Fetches one page of up to limit comments on the given live video, moving forward with the
     * after cursor of the previous page; null cursors fetch the first page.
     */
    public static void getComments(FbCommentListener listener, String liveVideoId, int limit, Cursors cursors) {
        Log.i("dev-test", "getComments");
        // With no cursor, the query ends in an empty "&after=" value.
        String after = "";
        if (cursors != null) {
            after = cursors.getAfter();
        }
        // For id "123", limit 20 and after cursor "abc", the path is
        // "/123/comments?limit=20&after=abc".
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + liveVideoId + "/comments?limit=" + limit + "&after=" + after,
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        // A fresh list per response, so each page is delivered on its own and not
                        // appended to earlier pages.
                        List<Comment> list = new ArrayList<>();
                        if (response.getError() == null) {
                            try {
                                JSONArray jsonArr = response.getJSONObject().getJSONArray("data");
                                Logger.getLogger(getClass()).i("comments" + response.getJSONObject());
                                // An empty data array still reaches onGetCommentSuccess, with an
                                // empty list.
                                if(jsonArr != null && jsonArr.length()>0) {
                                    for (int i = 0; i < jsonArr.length(); i++) {
                                        // Every comment needs created_time, message, id and a from
                                        // object with id and name; one missing field throws, drops
                                        // the whole page and reports onGetCommentError instead of
                                        // a partial list.
                                        JSONObject object = jsonArr.getJSONObject(i);
                                        Comment comment = new Comment();
                                        comment.setCreatedTime(object.getString("created_time"));
                                        comment.setMessage(object.getString("message"));
                                        comment.setMessageId(object.getString("id"));

                                        JSONObject objectFrom = object.getJSONObject("from");
                                        comment.setUserId(objectFrom.getString("id"));
                                        comment.setUserName(objectFrom.getString("name"));
                                        list.add(comment);
                                    }
                                }
                                // Without paging, the callback gets null cursors, and passing
                                // those back fetches the first page again.
                                if (!response.getJSONObject().has("paging")) {
                                    listener.onGetCommentSuccess(list, null);
                                    return;
                                }
                                JSONObject paging = response.getJSONObject().getJSONObject("paging");
                                // Shadows the method's cursors parameter; it holds the cursors of
                                // this response and stays null when paging has no cursors object.
                                Cursors cursors = null;
                                if (paging.has("cursors")){
                                     JSONObject jsonCursors = paging.getJSONObject("cursors");
                                    cursors = new Cursors();
                                    // Both before and after must be present once cursors exist, or
                                    // the whole page fails as a JSONException.
                                    cursors.setBefore(jsonCursors.getString("before"));
                                    cursors.setAfter(jsonCursors.getString("after"));
                                }
                                listener.onGetCommentSuccess(list, cursors);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onGetCommentError(e);
                            }
                        } else {
                            // Graph errors are passed on as their exception, not as an error code
                            // as the id, view and avatar calls do.
                            listener.onGetCommentError(response.getError().getException());
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * Fetches one page of reactions like getComments, but steps through pages with the before
     * cursor rather than after.
     */
    public static void getReactions(FbReactionListener listener, String videoId, int limit, Cursors cursors) {
        Log.i("dev-test", "getReactions");
        // With no cursors given, before stays empty and the query ends in "&before=".
        String before = "";
        if (cursors != null) {
            before = cursors.getBefore();
        }
        // For id "123", limit 20 and before cursor "xyz", the path is
        // "/123/reactions?limit=20&before=xyz".
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + videoId + "/reactions?limit=" + limit + "&before=" + before,
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        List<Reaction> list = new ArrayList<>();
                        if (response.getError() == null) {
                            try {
                                JSONArray jsonArr = response.getJSONObject().getJSONArray("data");
                                Logger.getLogger(getClass()).i("reactions" + response.getJSONObject());
                                if(jsonArr != null && jsonArr.length()>0) {
                                    for (int i = 0; i < jsonArr.length(); i++) {
                                        JSONObject object = jsonArr.getJSONObject(i);
                                        Reaction reaction = new Reaction();
                                        // Each reaction needs id, name and type; a missing field
                                        // fails the whole page through onGetReactionError.
                                        reaction.setId(object.getString("id"));
                                        reaction.setName(object.getString("name"));
                                        reaction.setType(object.getString("type"));
                                        list.add(reaction);
                                    }
                                }
                                // Paging and cursor handling match getComments.
                                if (!response.getJSONObject().has("paging")) {
                                    listener.onGetReactionSuccess(list, null);
                                    return;
                                }
                                JSONObject paging = response.getJSONObject().getJSONObject("paging");
                                Cursors cursors = null;
                                if (paging.has("cursors")){
                                    JSONObject jsonCursors = paging.getJSONObject("cursors");
                                    cursors = new Cursors();
                                    cursors.setBefore(jsonCursors.getString("before"));
                                    cursors.setAfter(jsonCursors.getString("after"));
                                }
                                listener.onGetReactionSuccess(list, cursors);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onGetReactionError(e);
                            }
                        } else {
                            listener.onGetReactionError(response.getError().getException());
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * Reads the live and total view counts of the given video in one request.
     */
    public static void getViews(FbLiveViewsListener listener, String videoId) {
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + videoId + "?fields=live_views,total_views",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() == null) {
                            JSONObject object = response.getJSONObject();
                            try {
                                // live_views is read as a number, while total_views is read as a
                                // string and parsed, so "1500" becomes 1500; a missing field
                                // reports -1.
                                LiveViews viewsBuilder = new LiveViews(
                                        object.getInt("live_views"),
                                        Integer.valueOf(object.getString("total_views")));
                                listener.onGetViewsSuccess(viewsBuilder);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onErrorCode(-1);
                            }
                        }
                        else {
                            // Graph errors give their error code.
                            listener.onErrorCode(response.getError().getErrorCode());
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * Gets the profile picture URL of the current user, resolving the user id first when no
     * Profile is loaded yet.
     */
    public static void getUserAvatar(FbUserAvatarListener listener) {
        final Bundle params = new Bundle();
        // With redirect off, the picture edge answers with JSON whose data object holds the url,
        // which is what the callbacks read, instead of redirecting to the image.
        params.putBoolean("redirect", false);
        // No loaded Profile means no id at hand, so the id is fetched first and the picture
        // request runs from its callback.
        if (Profile.getCurrentProfile() == null) {
            getUserId(new FbIdListener() {
                @Override
                public void onGetId(String id) {
                    // Same request and parsing as the Profile branch below, using the id just
                    // fetched; the final params bundle is shared by both branches.
                    new GraphRequest(
                            AccessToken.getCurrentAccessToken(),
                            "/" + id +"/picture?width=160",
                            params,
                            HttpMethod.GET,
                            new GraphRequest.Callback() {
                                public void onCompleted(GraphResponse response) {
                                    if (response.getError() == null) {
                                        Logger.getLogger(getClass()).i(response.getJSONObject().toString());
                                        try {
                                            JSONObject object = response.getJSONObject().getJSONObject("data");
                                            listener.onGetAvatarSuccess(object.getString("url"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            listener.onErrorCode(-1);
                                        }
                                    }
                                    else {
                                        Logger.getLogger(getClass()).i(response.getError().toString());
                                        listener.onErrorCode(response.getError().getErrorCode());
                                    }
                                }
                            }
                    ).executeAsync();
                }

                // Failures of the id lookup go to the avatar listener unchanged, so the caller
                // sees one error path for both steps.
                @Override
                public void onErrorCode(int errorCode) {
                    listener.onErrorCode(errorCode);
                }
            });
        }
        else {
            // A loaded Profile supplies the id directly, saving the extra id request.
            new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/" + Profile.getCurrentProfile().getId() +"/picture?width=160",
                    params,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            if (response.getError() == null) {
                                Logger.getLogger(getClass()).i(response.getJSONObject().toString());
                                try {
                                    JSONObject object = response.getJSONObject().getJSONObject("data");
                                    listener.onGetAvatarSuccess(object.getString("url"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    listener.onErrorCode(-1);
                                }
                            }
                            else {
                                Logger.getLogger(getClass()).i(response.getError().toString());
                                listener.onErrorCode(response.getError().getErrorCode());
                            }
                        }
                    }
            ).executeAsync();
        }


    }

    // Counts of 1000 and more are shown in thousands with one decimal, e.g. 1234 -> "1.2k"
    public static String getNumStrK(int num) {
        // Anything below 1000, including zero and negative counts, is returned as plain digits.
        if(num<1000)
            return num+"";
        else {
            // Integer division drops the last two digits before dividing by 10.0, so the result
            // truncates rather than rounds. For example, 1999 becomes 19 and then "1.9k", 12345
            // becomes 123 and then "12.3k", and 1000 becomes "1.0k".
            double num0=(((num/100)/10.0));
            return num0+"k";
        }
    }

    /**
     * Receives the raw Graph response of getUserInfo; only successful responses reach it.
     */
    public interface GetFbUserInfoLinstener{
        void onGetFbUserInfoLinstener(GraphResponse response);
    }


    /**
     * Requests the listed profile fields for the current user. It reads the id from
     * Profile.getCurrentProfile(), so a Profile must be loaded first, which recordFbUserInfo
     * arranges.
     */
    public static void getUserInfo(GetFbUserInfoLinstener getFbUserInfoLinstener){
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,first_name,last_name,age_range,link,gender,locale,timezone,updated_time,verified");
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + Profile.getCurrentProfile().getId(),
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        // On a Graph error, or with a null listener, nothing is called back.
                        if (response.getError() == null) {
                            if(getFbUserInfoLinstener != null){
                                getFbUserInfoLinstener.onGetFbUserInfoLinstener(response);
                            }
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * Chains getUserInfo into the server binding call, so nothing is sent when the Graph request
     * fails.
     */
    public static void sendUserInfoToServer(final String liveVideoId){
        getUserInfo(new GetFbUserInfoLinstener() {
            @Override
            public void onGetFbUserInfoLinstener(GraphResponse response) {
                JSONObject object = response.getJSONObject();
                // The response JSON is wrapped in FbBindingProfile, whose id and extra JSON are
                // what the binding call sends.
                FbBindingProfile fbBindingProfile= new FbBindingProfile(object);
                Map<String, String> extraJson = new HashMap<>();
                extraJson.put("gender", fbBindingProfile.getGender());
                extraJson.put("age_range", fbBindingProfile.getAge_range().toString());

                // Sends the binding to the app's server; the subscriber's callbacks are empty, so
                // success and failure both end here.
                ThirdPlatformApi.facebookBinding(fbBindingProfile.getId(),fbBindingProfile.getExtraJson())
                        .subscribe(new InstaApiSubscriber<FacebookBindingResult>() {
                            @Override
                            public void onApiSuccess(FacebookBindingResult result) {
                            }

                            @Override
                            public void onApiError(InstaApiError e) {
                            }

                            @Override
                            public void onPlainError(Throwable e) {
                            }
                        });
            }
        });

    }



    /**
     * Sends the user's Facebook profile to the server once a Profile is available, either at once
     * or after the next profile change.
     */
    public static void recordFbUserInfo(final String liveVideoId) {
        if (Profile.getCurrentProfile() == null) {
            // Wait until the profile is loaded before sending it
            ProfileTracker profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                    // Tracking stops on the first change, so the profile is sent once and later
                    // profile changes do not send it again.
                    stopTracking();
                    sendUserInfoToServer(liveVideoId);
                }
            };
            // The tracker is referenced only by its own callback, which ends the tracking after
            // one change.
            profileTracker.startTracking();
        }
        else {
            sendUserInfoToServer(liveVideoId);
        }
    }
}
