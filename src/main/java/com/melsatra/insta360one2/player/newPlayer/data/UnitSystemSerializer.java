/*
 * Encodes UnitSystem as its enum ordinal and decodes a number back to the constant at that index,
 * in the same way as RecordSerializer.
 */
package com.melsatra.insta360one2.player.newPlayer.data;

import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class UnitSystemSerializer implements JsonSerializer<INewPlayerView.UnitSystem>, JsonDeserializer<INewPlayerView.UnitSystem> {

    @Override
    public JsonElement serialize(INewPlayerView.UnitSystem src, Type typeOfSrc, JsonSerializationContext context) {
        // Writing the ordinal ties saved data to constant order, so reordering UnitSystem changes
        // how older data reads back.
        JsonPrimitive JsonSerializeObject = new JsonPrimitive(src.ordinal());
        return JsonSerializeObject;
    }

    @Override
    public INewPlayerView.UnitSystem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // 按序号取值，超出范围返回null
        if (json.getAsInt() < INewPlayerView.UnitSystem.values().length) {
            return INewPlayerView.UnitSystem.values()[json.getAsInt()];
        }
        // Numbers at or past values().length give null, so the field becomes null rather than the
        // METRIC default that PlayerSaveData starts with.
        return null;
    }
}
