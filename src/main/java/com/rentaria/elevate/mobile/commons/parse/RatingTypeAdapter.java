/*
 * Maps a rating to and from a one-member JSON object whose member name is the rating code and
 * whose value is its name.
 */
package com.rentaria.elevate.mobile.commons.parse;

import com.rentaria.elevate.mobile.commons.entities.Rating;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

public class RatingTypeAdapter implements JsonDeserializer<Rating>, JsonSerializer<Rating> {
    @Override
    public Rating deserialize(
            JsonElement json,
            Type typeOfT,
            JsonDeserializationContext context)
                                     throws JsonParseException {
        if (!json.isJsonObject()) {
            return null;
        }

        Rating result = null;
        JsonObject jsonObject = json.getAsJsonObject();
        Set<Map.Entry<String, JsonElement>> jsonEntries = jsonObject.entrySet();

        // In the expected format, there will be one only CODE/NAME pair
        int count = 0;
        // Only an object with exactly one primitive member gives a Rating, so {"X":"Y"} yields
        // code X and name Y. Several inputs yield null: {}, because the loop never runs;
        // {"X":"Y","Z":"W"}, because count reaches 2; and {"X":[...]}, because the value is not
        // primitive.
        for (Map.Entry<String, JsonElement> i : jsonEntries) {
            count++;
            if (count > 1) {
                return null;
            }
            if (!i.getValue().isJsonPrimitive()) {
                return null;
            }
            result = new Rating(i.getKey(), i.getValue().getAsJsonPrimitive().getAsString());
        }
        return result;
    }

    @Override
    public JsonElement serialize(Rating src, Type typeOfSrc, JsonSerializationContext context) {
        // Writes the reverse shape, with the code as the member name and the name as its value.
        JsonObject result = new JsonObject();
        result.addProperty(src.getCode(), src.getName());
        return result;
    }
}
