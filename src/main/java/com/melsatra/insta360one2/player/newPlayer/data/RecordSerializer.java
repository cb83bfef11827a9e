/*
 * Encodes Record.Type as its enum ordinal and decodes a number back to the constant at that index
 * in values().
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

public class RecordSerializer implements JsonSerializer<INewPlayerView.Record.Type>, JsonDeserializer<INewPlayerView.Record.Type> {

    @Override
    public JsonElement serialize(INewPlayerView.Record.Type src, Type typeOfSrc, JsonSerializationContext context) {
        // Stored data depends on constant order: adding or reordering constants before an existing
        // one changes what older numbers decode to.
        JsonPrimitive JsonSerializeObject = new JsonPrimitive(src.ordinal());
        return JsonSerializeObject;
    }

    @Override
    public INewPlayerView.Record.Type deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // 按序号取值，超出范围返回null
        if (json.getAsInt() < INewPlayerView.Record.Type.values().length) {
            return INewPlayerView.Record.Type.values()[json.getAsInt()];
        }
        // Reached when the number is at or past values().length, e.g. 3 with three constants,
        // giving null instead of a constant.
        return null;
    }
}
