package com.rentaria.elevate.mobile.commons;

import com.caldelio.player.logging.LOG;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

/**
 * Readers of single JSON values that tolerate JSON null and values sent with another type (the
 * server sends most properties as text). Each consumes exactly one value.
 */
public final class JsonUtils {
    private static final int NOT_SET = -1;

    private JsonUtils() {
    }

    /**
     * A string, number or boolean as text; JSON null gives "", never null.
     */
    public static String readNullSafeString(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return "";
        }
        if (token == JsonToken.BOOLEAN) {
            return String.valueOf(in.nextBoolean());
        }
        return in.nextString();
    }

    /**
     * A number, or text holding one, such as 30 or "30". JSON null, empty or non-numeric text
     * give -1, the "not set" value that SharedPreferencesUtil checks for.
     */
    public static int readNullSafeInt(JsonReader in) throws IOException {
        String value = readNullSafeString(in).trim();
        if (value.isEmpty()) {
            return NOT_SET;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            LOG.w("readNullSafeInt(): not a number: %s", value);
            return NOT_SET;
        }
    }

    /**
     * A boolean, or text "true" in any letter case. JSON null and any other text give false.
     */
    public static boolean readTypeSafeBoolean(JsonReader in) throws IOException {
        return Boolean.parseBoolean(readNullSafeString(in).trim());
    }
}
