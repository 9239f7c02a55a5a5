/*
 * Converts response objects that carry a status, a message and a server time to and from Gson
 * trees. The Gson-facing deserialize checks that the input is an object and then passes it to the
 * generic deserialize, which fills a BaseResponse subtype instance supplied by the caller. Both
 * serialize methods write the same three fields, one into a new object and one into an object the
 * caller already holds.
 */
package com.rentaria.elevate.mobile.commons.parse;

import com.rentaria.elevate.mobile.commons.BaseResponse;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Type adapter for base response objects, to and from JSON.
 */
public class BaseResponseTypeAdapter implements JsonDeserializer<BaseResponse>, JsonSerializer<BaseResponse> {
    @Override
    public BaseResponse deserialize(
            JsonElement json,
            Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {
        // Anything other than an object, such as an array or a bare string, is not read: a fresh
        // instance goes to BaseResponse.badResponse instead.
        if (!json.isJsonObject()) {
            return BaseResponse.badResponse(new BaseResponse());
        }
        return deserialize(new BaseResponse(), json);
    }

    @Override
    public JsonElement serialize(BaseResponse src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject root = new JsonObject();
        root.add("status", new JsonPrimitive(src.getStatus()));
        // A null message is written as JSON null, as the overload below does.
        root.addProperty("message", src.getMessage());
        root.add("sysTime", new JsonPrimitive(src.getSysTime()));
        return root;
    }

    /**
     * Writes the three fields into the caller's object and returns that same object, so a caller
     * building a larger object can add these fields alongside its own.
     */
    public JsonObject serialize(BaseResponse src, JsonObject json) {
        json.addProperty("status", src.getStatus());
        json.addProperty("message", src.getMessage());
        json.addProperty("sysTime", src.getSysTime());
        return json;
    }

    public <T extends BaseResponse> T deserialize(T response, JsonElement json) {
        try {
            JsonObject root = json.getAsJsonObject();

            // Fields are set one by one, so a failure keeps the earlier ones. With status 200
            // present but sysTime missing, getAsJsonPrimitive yields null and the call throws.
            // Status stays 200, and the catch passes the object to badResponse.
            response.setStatus(root.getAsJsonPrimitive("status").getAsInt());
            response.setSysTime(root.getAsJsonPrimitive("sysTime").getAsLong());
            JsonElement message = root.get("message");
            response.setMessage(message.isJsonNull() ? null : message.getAsString());
        } catch (Exception e) {
            BaseResponse.badResponse(response);
        }
        return response;
    }

    private boolean hasPrimitive(JsonObject root, String elementName) {
        return root.has(elementName) && root.get(elementName).isJsonPrimitive();
    }
}
