package com.rentaria.elevate.mobile.commons.parse;

import com.rentaria.elevate.mobile.commons.BaseResponse;
import com.rentaria.elevate.mobile.commons.entities.ChannelEventsMap;
import com.rentaria.elevate.mobile.commons.entities.Rating;
import com.rentaria.elevate.mobile.commons.entities.UserProperties;
import com.google.gson.GsonBuilder;

/**
 * Registers the app's own JSON adapters on a Gson builder.
 */
public final class TypeAdapters {

    private TypeAdapters() {
    }

    /**
     * Each adapter is registered for its exact type only, so subclasses of BaseResponse keep
     * Gson's field-by-field parsing. Returns the same builder.
     */
    public static GsonBuilder registerTypeAdapters(GsonBuilder builder) {
        return builder
                .registerTypeAdapter(BaseResponse.class, new BaseResponseTypeAdapter())
                .registerTypeAdapter(ChannelEventsMap.class, new ChannelEventsMapTypeAdapter())
                .registerTypeAdapter(Rating.class, new RatingTypeAdapter())
                // nullSafe: a JSON null reads as null, as it does for the other three adapters.
                .registerTypeAdapter(UserProperties.class, new UserPropertiesTypeAdapter().nullSafe());
    }
}
