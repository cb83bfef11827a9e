/*
 * Gson adapter that writes a record type as its ordinal integer and reads it back by indexing
 * values(). The stored form depends on the enum's declaration order, so reordering constants
 * changes which type a saved number maps to.
 */
package com.melsatra.insta360one2.player.newPlayer;

import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class EnumSerializer implements JsonSerializer<INewPlayerView.Record.Type>, JsonDeserializer<INewPlayerView.Record.Type> {

    @Override
    public JsonElement serialize(INewPlayerView.Record.Type type, Type typeOfSrc, JsonSerializationContext jsonSerializationContext) {
        return new JsonPrimitive(type.ordinal());
    }

    @Override
    public INewPlayerView.Record.Type deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // A number at or past the constant count yields null rather than throwing; for example,
        // with three constants, 0 to 2 map to types and 3 gives null.
        return jsonElement.getAsInt() < INewPlayerView.Record.Type.values().length ?
                INewPlayerView.Record.Type.values()[jsonElement.getAsInt()] : null;
    }
}
