/*
 * Gson adapter that writes enum values as their constant names and reads them back for one enum
 * class, given at construction. On reading, unrecognised names become null instead of failing the
 * parse.
 */
package com.melsatra.insta360one2.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class GsonEnumTypeAdapter<E extends Enum<E>> implements JsonSerializer<E>, JsonDeserializer<E> {

    private Class<E> mEnumClass;

    public GsonEnumTypeAdapter(Class<E> enumClass) {
        mEnumClass = enumClass;
    }

    @Override
    public E deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            String value = json.getAsString();
            // Exact, case-sensitive name match. Only IllegalArgumentException from an unknown name
            // is caught; other failures from getAsString still propagate.
            return Enum.valueOf(mEnumClass, value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public JsonElement serialize(E src, Type typeOfSrc, JsonSerializationContext context) {
        // A null enum value is serialized as null, not as a string.
        if (src == null) {
            return null;
        }
        return new JsonPrimitive(src.name());
    }
}
