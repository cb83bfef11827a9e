/*
 * Converts PlayerSaveData to and from a JSON tree with Gson, encoding Record.Type and UnitSystem
 * as ordinals through RecordSerializer and UnitSystemSerializer. On reading, version 2 data is
 * first rewritten in the tree: each two-int mScreenRatio, at the top level and inside each record
 * object, is matched against the view mode list given to the constructor and an mViewModeName key
 * is added. The edited tree is then handed to a plain Gson instance that fills PlayerSaveData by
 * field name.
 */
package com.melsatra.insta360one2.player.newPlayer.data;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

public class PlayerSaveDataSerializer implements JsonSerializer<PlayerSaveData>, JsonDeserializer<PlayerSaveData> {

    private static Logger sLogger = Logger.getLogger(PlayerSaveDataSerializer.class);

    /**
     * View modes searched in order by getViewMode when converting version 2 data; the first whose
     * screen ratio equals the stored pair is used.
     */
    private List<INewPlayerView.ViewMode> mViewModeListForConvertVersion2;

    public PlayerSaveDataSerializer(@Nonnull List<INewPlayerView.ViewMode> viewModeListForConvertVersion2) {
        mViewModeListForConvertVersion2 = viewModeListForConvertVersion2;
    }

    @Override
    public JsonElement serialize(PlayerSaveData src, Type typeOfSrc, JsonSerializationContext context) {
        // Builds a separate Gson that does not include this serializer, so toJsonTree uses
        // field-by-field reflection instead of calling serialize again.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(INewPlayerView.Record.Type.class, new RecordSerializer());
        builder.registerTypeAdapter(INewPlayerView.UnitSystem.class, new UnitSystemSerializer());
        Gson gson = builder.create();
        JsonElement serializeObj =  gson.toJsonTree(src);
        return serializeObj;
    }

    @Override
    public PlayerSaveData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // 老版本数据兼容
        // mViewMode兼容
        // mScreenRatio -> mViewModeName
        JsonObject jsonObject = json.getAsJsonObject();
        // The version is read before anything else; only the value 2 triggers the conversion
        // below, and any other version goes straight to Gson.
        int version = jsonObject.get("mVersion").getAsInt();
        if (version == 2) {
            // 取值为ScreenRatios并转化为ViewMode.name
            sLogger.d("deserialize a version 2 PlayerSaveData");
            JsonElement screenRatioElement = jsonObject.get("mScreenRatio");
            if (screenRatioElement.isJsonArray()) {
                JsonArray screenRatioArray = screenRatioElement.getAsJsonArray();
                // Only the first two elements are read, e.g. a stored [16, 9] becomes {16, 9} and
                // is compared against each view mode's getScreenRatio().
                int[] screenRatios = new int[]{
                        screenRatioArray.get(0).getAsInt(),
                        screenRatioArray.get(1).getAsInt(),
                };

                INewPlayerView.ViewMode viewMode = getViewMode(screenRatios);
                sLogger.d("convert ScreenRatios, ScreenRatios: " + Arrays.toString(screenRatios) + " to ViewMode: " + viewMode);
                // Adds the key to the caller's JsonObject in place; the old mScreenRatio key
                // stays, but PlayerSaveData has no such field, so Gson skips it.
                jsonObject.addProperty("mViewModeName", viewMode.getViewModeName());
            }

            // 将RecordList中的每一项ScreenRatios转化为ViewModeName
            JsonElement recordListElement = jsonObject.get("mRecordList");
            if (recordListElement.isJsonArray()) {
                JsonArray recordListElementAsJsonArray = recordListElement.getAsJsonArray();
                for (int i = 0; i < recordListElementAsJsonArray.size(); i++) {
                    JsonElement e = recordListElementAsJsonArray.get(i);
                    if (e.isJsonObject()) {
                        JsonObject recordJsonObject = (JsonObject) e;
                        JsonArray screenRatioArray = recordJsonObject.get("mScreenRatio").getAsJsonArray();
                        int[] screenRatios = new int[]{
                                screenRatioArray.get(0).getAsInt(),
                                screenRatioArray.get(1).getAsInt(),
                        };
                        INewPlayerView.ViewMode viewMode = getViewMode(screenRatios);
                        sLogger.d("convert Record, ScreenRatios: " + Arrays.toString(screenRatios) + " to ViewMode: " + viewMode);
                        recordJsonObject.addProperty("mViewModeName", viewMode.getViewModeName());
                    }
                }
            }
        }

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(INewPlayerView.Record.Type.class, new RecordSerializer());
        builder.registerTypeAdapter(INewPlayerView.UnitSystem.class, new UnitSystemSerializer());
        Gson gson = builder.create();
        // Runs after the rewrite so the added mViewModeName keys are present when Gson fills the
        // object, again without this serializer registered.
        PlayerSaveData backup = gson.fromJson(jsonObject, PlayerSaveData.class);
        return backup;
    }

    private INewPlayerView.ViewMode getViewMode(int[] screenRatios) {
        for (INewPlayerView.ViewMode viewMode : mViewModeListForConvertVersion2) {
            // Arrays.equals needs the same length and order, so {9, 16} does not match a mode
            // whose ratio is {16, 9}.
            if (Arrays.equals(screenRatios, viewMode.getScreenRatio())) {
                return viewMode;
            }
        }
        return null;
    }
}
