/*
 * Feeds server JSON documents to the Gson that TypeAdapters sets up on a fresh builder, then
 * checks the response objects it produces. The documents cover user properties spread over several
 * objects and partly nested as JSON text, a map from channel to events, ratings given as
 * single-pair objects, and the bare status, message and system time. Each test checks both the
 * values read and what the adapters make of malformed or unexpected parts: defaults, empty
 * collections or null entries, with no exception.
 */
package com.rentaria.elevate.mobile.commons.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rentaria.elevate.mobile.commons.BaseResponse;
import com.rentaria.elevate.mobile.commons.RatingsListResponse;
import com.rentaria.elevate.mobile.commons.TVEventsResponse;
import com.rentaria.elevate.mobile.commons.UserPropertiesResponse;
import com.rentaria.elevate.mobile.commons.entities.ChannelEventsMap;
import com.rentaria.elevate.mobile.commons.entities.Rating;
import com.rentaria.elevate.mobile.commons.entities.TVEventDetails;
import com.rentaria.elevate.mobile.commons.entities.UserProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * What the app's Gson (TypeAdapters on a plain builder, as WebModule builds it) makes of the
 * server's documents.
 */
@RunWith(RobolectricTestRunner.class)
public class TypeAdaptersTest {

    /**
     * Built once per test instance, with nothing but TypeAdapters registered on the builder, so
     * each document is read by the same setup the app uses.
     */
    private final Gson mGson = TypeAdapters.registerTypeAdapters(new GsonBuilder()).create();

    @Test
    public void userPropertiesDocument() {
        // The userProperties array holds two objects that are merged into one UserProperties.
        // Several values are JSON text inside a string (license, highlight colour, buffer, pause
        // time, groups, endpoint) and need a second parse. The "unknown.key" entry carries a
        // nested object that has to be stepped over.
        String json = "{\"status\":0,\"message\":\"\",\"sysTime\":1000,\"userProperties\":["
                + "{\"rentaria.elevate.ott.ndvr.url\":\"http://ndvr/\","
                + "\"rentaria.elevate.ott.drm.licenseAcquisition\":\"{\\\"url\\\":\\\"http://lic/\\\"}\","
                + "\"rentaria.elevate.ott.ux.anp.brandHeaderColor\":\"#FF0000\","
                + "\"rentaria.elevate.ott.ux.ant.brandHighlightColor\":\"{\\\"color\\\":\\\"#00FF00\\\"}\","
                + "\"unknown.key\":{\"nested\":[1,2]},"
                + "\"rentaria.elevate.ott.entitlement.readInterval\":\"30\","
                + "\"rentaria.elevate.ott.entitlement.maxReadInterval\":null,"
                + "\"rentaria.elevate.ott.PLTVLiveOffset\":12,"
                + "\"rentaria.elevate.ott.enableServerSideTSTVPlayURL\":\"TRUE\"},"
                + "{\"rentaria.elevate.ott.pauseLiveTVBuffer\":\"{\\\"minutes\\\":60}\","
                + "\"rentaria.elevate.ott.restartPauseTime\":\"{\\\"seconds\\\":45}\","
                + "\"rentaria.elevate.ott.ux.parcon_group\":"
                + "\"[{\\\"groupName\\\":\\\"Kids\\\",\\\"startRatingIndex\\\":0,\\\"endRatingIndex\\\":2}]\","
                + "\"rentaria.elevate.ott.aer.endpoint\":\"{\\\"url\\\":\\\"http://aer/\\\",\\\"magicID\\\":\\\"m1\\\"}\","
                + "\"rentaria.elevate.ott.ndvr.url\":\"http://ndvr2/\"}]}";

        UserPropertiesResponse response = mGson.fromJson(json, UserPropertiesResponse.class);
        UserProperties properties = response.getUserProperties();

        // Status 0 counts as success here, and status 1 does in the other tests. bareBaseResponse
        // shows that status 0 with the message field missing gives a failure.
        assertTrue(response.isSuccess());
        assertEquals(1000L, response.getSysTime());
        // A key read again in a later object overwrites the earlier value.
        assertEquals("http://ndvr2/", properties.getNdvrUrl());
        assertEquals("http://lic/", properties.getLicenseUrl());
        assertEquals("#FF0000", properties.getHeaderColor());
        assertEquals("#00FF00", properties.getHighlightColor());
        // The string "30" is read as the int 30, and the explicit null for maxReadInterval gives
        // -1. PLTVLiveOffset comes as a bare number, and the upper-case string "TRUE" still reads
        // as true.
        assertEquals(30, properties.getReadInterval());
        assertEquals(-1, properties.getMaxReadInterval());
        assertEquals(12, properties.getPlTvLiveOffset());
        assertTrue(properties.isEnableServerSideTSTVPlayURL());
        // Values held as JSON text become objects: {"minutes":60} gives a buffer of 60 minutes,
        // and {"seconds":45} gives a long of 45.
        assertEquals(60, properties.getPauseLiveTVBuffer().getMinutes());
        assertEquals(45L, properties.getRestartPauseTime().getSeconds());
        // The groups string holds a JSON array with one object, so exactly one group is read,
        // keeping its name and its end index of 2.
        assertEquals(1, properties.getParconGroups().size());
        assertEquals("Kids", properties.getParconGroups().get(0).getGroupName());
        assertEquals(2, properties.getParconGroups().get(0).getEndRatingIndex());
        assertEquals("http://aer/", properties.getAerEndPoint().url);
        assertEquals("m1", properties.getAerEndPoint().magicID);
    }

    @Test
    public void channelEventsMap() {
        // c1 holds two events, the second with only an id and a channel. c2 is a bare number, and
        // c3 is an empty array, which covers the three cases the map adapter has to tell apart.
        String json = "{\"status\":1,\"message\":\"ok\",\"sysTime\":5,\"channelEventsMap\":{"
                + "\"c1\":[{\"id\":\"e1\",\"channelID\":\"c1\",\"eventName\":\"News\",\"startDateTime\":100,"
                + "\"season\":2},{\"id\":\"e2\",\"channelID\":\"c1\"}],"
                + "\"c2\":5,\"c3\":[]}}";

        TVEventsResponse response = mGson.fromJson(json, TVEventsResponse.class);
        ChannelEventsMap map = response.getChannelEventsMap();

        assertTrue(response.isSuccess());
        assertEquals("ok", response.getMessage());
        // A value that is not an array is dropped; an empty array stays as an empty list.
        assertEquals(2, map.size());
        assertFalse(map.containsKey("c2"));
        assertTrue(map.get("c3").isEmpty());
        List<TVEventDetails> events = map.get("c1");
        assertEquals(2, events.size());
        assertEquals("e1", events.get(0).getId());
        assertEquals("News", events.get(0).getEventName());
        // startDateTime is read as a long and season as an int. The fields e2 lacks are not
        // asserted, only its id.
        assertEquals(100L, events.get(0).getStartDateTime());
        assertEquals(2, events.get(0).getSeason());
        assertEquals("e2", events.get(1).getId());

        // Not an object: an empty map, not null.
        TVEventsResponse odd = mGson.fromJson("{\"status\":0,\"channelEventsMap\":[1]}", TVEventsResponse.class);
        assertTrue(odd.getChannelEventsMap().isEmpty());
    }

    @Test
    public void ratings() {
        // Each element should be an object with exactly one pair: the key is the code and the
        // value the name. The six elements cover good pairs, a number value, two pairs, no pair
        // and an object value.
        String json = "{\"status\":0,\"message\":\"\",\"sysTime\":1,\"ratings\":["
                + "{\"G\":\"General\"},{\"PG\":\"Parental Guidance\"},{\"18\":18},"
                + "{\"A\":\"a\",\"B\":\"b\"},{},{\"X\":{\"n\":1}}]}";

        List<Rating> ratings = mGson.fromJson(json, RatingsListResponse.class).getRatings();

        // All six positions are kept, including the three that fail, so a rating's index still
        // matches its place in the server's array.
        assertEquals(6, ratings.size());
        assertEquals("G", ratings.get(0).getCode());
        assertEquals("General", ratings.get(0).getName());
        assertEquals("PG", ratings.get(1).getCode());
        assertEquals("Parental Guidance", ratings.get(1).getName());
        // A number name is kept as text.
        assertEquals("18", ratings.get(2).getName());
        // Two pairs, no pair, or a non-primitive value: no rating.
        assertNull(ratings.get(3));
        assertNull(ratings.get(4));
        assertNull(ratings.get(5));
    }

    @Test
    public void bareBaseResponse() {
        // Status 1 with a message reads as success, and sysTime 7 comes back as a long.
        BaseResponse ok = mGson.fromJson("{\"status\":1,\"message\":\"done\",\"sysTime\":7}", BaseResponse.class);
        assertTrue(ok.isSuccess());
        assertEquals("done", ok.getMessage());
        assertEquals(7L, ok.getSysTime());

        // Not an object, or a field missing: a bad response, never an exception.
        assertFalse(mGson.fromJson("[1,2]", BaseResponse.class).isSuccess());
        // Only the message is absent here, yet the response fails. The sysTime of 9 is still read,
        // so fields present before or after the gap survive.
        BaseResponse missing = mGson.fromJson("{\"status\":0,\"sysTime\":9}", BaseResponse.class);
        assertFalse(missing.isSuccess());
        assertEquals(9L, missing.getSysTime());
    }
}
