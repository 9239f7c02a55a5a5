/*
 * Converts a map from string keys to lists of TV event details to and from a JSON object that
 * holds one array member per key. Each list element goes through the Gson context in both
 * directions, so the element format comes from whatever Gson uses for TVEventDetails.
 */
package com.rentaria.elevate.mobile.commons.parse;

import com.rentaria.elevate.mobile.commons.entities.ChannelEventsMap;
import com.rentaria.elevate.mobile.commons.entities.TVEvent;
import com.rentaria.elevate.mobile.commons.entities.TVEventDetails;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Type adapter for ChannelEvents map, to and from JSON.
 */
public class ChannelEventsMapTypeAdapter implements JsonSerializer<ChannelEventsMap>, JsonDeserializer<ChannelEventsMap> {
    @Override
    public ChannelEventsMap deserialize(
            JsonElement json,
            Type typeOfT,
            JsonDeserializationContext context)
                                     throws JsonParseException {
        // An empty object is returned in the case of an unexpected format
        if (!json.isJsonObject()) {
            return new ChannelEventsMap();
        }

        // Members whose value is not an array are skipped without error: {"a":[{..},{..}],"b":"x"}
        // yields a map with a holding two entries and no b.
        ChannelEventsMap result = new ChannelEventsMap();
        JsonObject root = json.getAsJsonObject();
        Set<Map.Entry<String, JsonElement>> rootEntries = root.entrySet();
        for (Map.Entry<String, JsonElement> i : rootEntries) {
            if (!i.getValue().isJsonArray()) {
                continue;
            }

            List<TVEventDetails> list = new ArrayList<>(i.getValue().getAsJsonArray().size());
            for (JsonElement j : i.getValue().getAsJsonArray()) {
                // Element order within each array is kept in the list.
                list.add(context.deserialize(j, TVEventDetails.class));
            }
            result.put(i.getKey(), list);
        }
        return result;
    }

    @Override
    public JsonElement serialize(ChannelEventsMap src, Type typeOfSrc, JsonSerializationContext context) {
        // A null map or an empty map is written as JSON null rather than as {}.
        if (src == null || src.isEmpty()) {
            return JsonNull.INSTANCE;
        }

        JsonObject root = new JsonObject();
        Set<Map.Entry<String, List<TVEventDetails>>> eventsEntries = src.entrySet();
        for (Map.Entry<String, List<TVEventDetails>> i : eventsEntries) {
            JsonArray events = new JsonArray();
            List<TVEventDetails> tvEventDetails = i.getValue();
            // context.serialize(Object) picks the adapter from the element's runtime class, so the
            // TVEvent loop type does not narrow what is written.
            for (TVEvent tvEvent : tvEventDetails) {
                JsonElement tvEventJsonElement = context.serialize(tvEvent);
                events.add(tvEventJsonElement);
            }
            root.add(i.getKey(), events);
        }
        return root;
    }
}
