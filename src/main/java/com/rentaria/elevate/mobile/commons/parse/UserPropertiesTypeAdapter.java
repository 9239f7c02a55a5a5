/*
 * Builds a UserProperties object from a JSON array of objects whose member names are property
 * keys, reading with a streaming JsonReader. read() walks every object in the array and sends each
 * key through one switch to a setter; unknown keys are skipped. Many values arrive as strings that
 * hold embedded JSON. For these, the private helpers read the string, then open a second
 * JsonReader or a Gson instance on it to pull out an object, an array or a single member.
 */
package com.rentaria.elevate.mobile.commons.parse;

import com.rentaria.elevate.mobile.commons.AerEndPoint;
import com.rentaria.elevate.mobile.commons.JsonUtils;
import com.rentaria.elevate.mobile.commons.entities.AppVersion;
import com.rentaria.elevate.mobile.commons.entities.HarmonicUrlMatching;
import com.rentaria.elevate.mobile.commons.entities.HomescreenLtvFolder;
import com.rentaria.elevate.mobile.commons.entities.PauseLiveTVBuffer;
import com.rentaria.elevate.mobile.commons.entities.RatingGrouping;
import com.rentaria.elevate.mobile.commons.entities.RestartPauseTime;
import com.rentaria.elevate.mobile.commons.entities.UserProperties;
import com.caldelio.player.logging.LOG;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class UserPropertiesTypeAdapter extends TypeAdapter<UserProperties> {

    /**
     * Only reading is implemented; serialising UserProperties through this adapter throws
     * UnsupportedOperationException.
     */
    @Override
    public void write(JsonWriter out, UserProperties value) {
        throw new UnsupportedOperationException("");
    }

    @Override
    public UserProperties read(JsonReader in) throws IOException {
        UserProperties properties = new UserProperties();

        // The top level must be an array; any other first token makes beginArray throw
        // IllegalStateException, so a single bare object is rejected.
        in.beginArray();
        // Every object in the array is read the same way, so keys may be spread across several
        // objects, and a key that appears again in a later object overwrites the earlier value.
        while (in.hasNext()) {
            in.beginObject();
            while (in.hasNext()) {
                // Keys under the anp and ant prefixes share a case, so either spelling fills the
                // same setter; if both appear, the one read last wins.
                switch (in.nextName()) {
                    case "rentaria.elevate.ott.ux.anp.brandCompanyLogoURL":
                    case "rentaria.elevate.ott.ux.ant.brandCompanyLogoURL":
                        properties.setCompanyLogoURL(JsonUtils.readNullSafeString(in));
                        break;
                    case "rentaria.elevate.ott.ux.anp.brandBackgroundPosterURL":
                    case "rentaria.elevate.ott.ux.ant.brandBackgroundPosterURL":
                        properties.setBackgroundPosterURL(JsonUtils.readNullSafeString(in));
                        break;
                    case "rentaria.elevate.ott.ux.anp.brandBackgroundColor":
                    case "rentaria.elevate.ott.ux.ant.brandBackgroundColor":
                        properties.setBackgroundColor(parseColor(in));
                        break;
                    case "rentaria.elevate.ott.ux.anp.brandHeaderColor":
                    case "rentaria.elevate.ott.ux.ant.brandHeaderColor":
                        properties.setHeaderColor(parseColor(in));
                        break;
                    case "rentaria.elevate.ott.ux.anp.brandHighlightColor":
                    case "rentaria.elevate.ott.ux.ant.brandHighlightColor":
                        properties.setHighlightColor(parseColor(in));
                        break;
                    case "rentaria.elevate.ott.ux.anp.appVersion":
                    case "rentaria.elevate.ott.ux.ant.appVersion":
                        parseAppVersion(in, properties);
                        break;
                    // These service URLs are stored as read. The license URL below goes through
                    // parseUrl, so it may also arrive wrapped in an object with a url member.
                    case "rentaria.elevate.ott.skaletor.url":
                        properties.setSkaletorUrl(JsonUtils.readNullSafeString(in));
                        break;
                    case "rentaria.elevate.ott.drm.licenseAcquisition":
                        properties.setLicenseUrl(parseUrl(in));
                        break;
                    case "rentaria.elevate.ott.ndvr.url":
                        properties.setNdvrUrl(JsonUtils.readNullSafeString(in));
                        break;
                    case "rentaria.elevate.ott.muss.url":
                        properties.setMussUrl(JsonUtils.readNullSafeString(in));
                        break;
                    case "rentaria.elevate.ott.pauseLiveTVBuffer":
                        parsePauseLiveTVBuffer(in, properties);
                        break;
                    case "rentaria.elevate.ott.entitlement.readInterval":
                        properties.setReadInterval(JsonUtils.readNullSafeInt(in));
                        break;
                    case "rentaria.elevate.ott.entitlement.maxReadInterval":
                        properties.setMaxReadInterval(JsonUtils.readNullSafeInt(in));
                        break;
                    case "rentaria.elevate.ott.PLTVLiveOffset":
                        properties.setPlTvLiveOffset(JsonUtils.readNullSafeInt(in));
                        break;
                    case "rentaria.elevate.ott.LiveOffset":
                        properties.setLiveOffset(JsonUtils.readNullSafeInt(in));
                        break;
                    case "rentaria.elevate.ott.enableServerSideTSTVPlayURL":
                        properties.setEnableServerSideTSTVPlayURL(JsonUtils.readTypeSafeBoolean(in));
                        break;
                    case "rentaria.elevate.ott.MaxEPGHistoryMinutes":
                        properties.setMaxEPGHistoryMinutes(JsonUtils.readNullSafeInt(in));
                        break;
                    case "rentaria.elevate.ott.MaxEPGFutureMinutes":
                        properties.setMaxEPGFutureMinutes(JsonUtils.readNullSafeInt(in));
                        break;
                    case "rentaria.elevate.ott.PLTVHarmonicLiveOffset":
                        properties.setPlTvHarmonicLiveOffset(JsonUtils.readNullSafeInt(in));
                        break;
                    case "rentaria.elevate.ott.harmonicUrlMatchingPattern":
                        parseHarmonicUrlMatchingPattern(in, properties);
                        break;
                    case "rentaria.elevate.ott.restartPauseTime":
                        convertRestartPausedTime(in, properties);
                        break;
                    case "rentaria.elevate.ott.ux.homescreenLTVFolder":
                        parseHomescreenLtvFolder(in, properties);
                        break;
                    case "rentaria.elevate.ott.ux.operatorContact":
                        parseOperatorContact(in, properties);
                        break;
                    case "rentaria.elevate.ott.ux.msg.outsideHomeNetworkPlaybackError":
                        parseCPLNetworkRestrictionMsg(in, properties);
                        break;
                    case "rentaria.elevate.ott.ux.parcon_group":
                        parseParconGroups(in, properties);
                        break;
                    case "rentaria.elevate.ott.aer.endpoint":
                        parseAerEndPoint(in, properties);
                        break;
                    // The value must still be consumed even for an unknown key, because leaving it
                    // unread would make the next nextName() call fail.
                    default:
                        in.skipValue();
                        break;
                }

            }
            in.endObject();
        }
        in.endArray();

        return properties;
    }

    /**
     * The value is a string that holds a JSON object. Empty text, or text that does not start with
     * an object, leaves the restart pause time unset. A JsonSyntaxException from Gson is printed
     * and likewise leaves it unset.
     */
    private void convertRestartPausedTime(JsonReader in, UserProperties properties) throws IOException {
        String jsonString = JsonUtils.readNullSafeString(in);
        if (jsonString.isEmpty()) {
            return;
        }
        // Creating an object of JsonReader and passing our JSON String to it.
        JsonReader reader = new JsonReader(new StringReader(jsonString));
        Gson gson = new Gson();
        // if the peek call returns with JsonToken.BEGIN_OBJECT only then proceed further
        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
            try {
                RestartPauseTime restartPauseTime = gson.fromJson(reader, RestartPauseTime.class);
                properties.setRestartPauseTime(restartPauseTime);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always sets a list, unlike the object helpers: empty text or text that is not an array
     * yields an empty list. Each array element is parsed into a HomescreenLtvFolder in order. A
     * malformed element is not caught here, so its exception propagates out of read().
     */
    private void parseHomescreenLtvFolder(JsonReader in, UserProperties properties) throws IOException {
        String jsonString = JsonUtils.readNullSafeString(in);
        if (jsonString.isEmpty()) {
            properties.setHomescreenLtvFolders(new ArrayList<HomescreenLtvFolder>());
            return;
        }
        List<HomescreenLtvFolder> ltvFolders = new ArrayList<>();
        // Creating an object of JsonReader and passing our JSON String to it.
        JsonReader reader = new JsonReader(new StringReader(jsonString));
        // if the peek call returns with JsonToken.BEGIN_ARRAY only then proceed further
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            Gson gson = new Gson();
            reader.beginArray();
            while (reader.hasNext()) {
                // Gson reads one element per call and advances the shared reader, so hasNext then
                // sees either the next element or the closing bracket.
                ltvFolders.add((HomescreenLtvFolder) gson.fromJson(reader, HomescreenLtvFolder.class));
            }
            reader.endArray();
        }
        properties.setHomescreenLtvFolders(ltvFolders);
    }

    /**
     * Follows the restart pause time pattern: an embedded JSON object string becomes an
     * AppVersion. Empty input, non-object input or a syntax error leaves the version unset.
     */
    private void parseAppVersion(JsonReader in, UserProperties properties) throws IOException {
        String jsonString = JsonUtils.readNullSafeString(in);
        if (jsonString.isEmpty()) {
            return;
        }
        // Creating an object of JsonReader and passing our JSON String to it.
        JsonReader reader = new JsonReader(new StringReader(jsonString));
        Gson gson = new Gson();
        // if the peek call returns with JsonToken.BEGIN_OBJECT only then proceed further
        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
            try {
                AppVersion appVersion = gson.fromJson(reader, AppVersion.class);
                properties.setAppVersion(appVersion);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Has no empty-text check, no shape check and no catch, so whatever Gson returns for the
     * embedded string is stored, and a parse error propagates out of read().
     */
    private void parsePauseLiveTVBuffer(JsonReader in, UserProperties properties) throws IOException {
        String jsonString = JsonUtils.readNullSafeString(in);
        // Creating an object of JsonReader and passing our JSON String to it.
        JsonReader reader = new JsonReader(new StringReader(jsonString));
        Gson gson = new Gson();
        PauseLiveTVBuffer pauseLiveTVBuffer = gson.fromJson(reader, PauseLiveTVBuffer.class);
        properties.setPauseLiveTVBuffer(pauseLiveTVBuffer);
    }

    /**
     * Takes the same unchecked path as the pause buffer, here for the harmonic URL matching
     * pattern.
     */
    private void parseHarmonicUrlMatchingPattern(JsonReader in, UserProperties properties) throws IOException {
        String jsonString = JsonUtils.readNullSafeString(in);
        // Creating an object of JsonReader and passing our JSON String to it.
        JsonReader reader = new JsonReader(new StringReader(jsonString));
        Gson gson = new Gson();
        HarmonicUrlMatching harmonicUrlMatching = gson.fromJson(reader, HarmonicUrlMatching.class);
        properties.setHarmonicUrlMatchingPattern(harmonicUrlMatching);
    }

    /**
     * The message is stored as plain text; no embedded JSON is parsed.
     */
    private void parseCPLNetworkRestrictionMsg(JsonReader in, UserProperties properties) throws IOException {
        String cplNetworkRestrictionMsg = JsonUtils.readNullSafeString(in);
        properties.setCplNetworkRestrictionMsg(cplNetworkRestrictionMsg);
    }

    /**
     * Expects an embedded object and reads only its activities array and msoDisplayName; other
     * members are skipped. Lenient mode covers the whole embedded parse, so looser JSON such as
     * unquoted names is accepted. Empty or non-object text sets nothing.
     */
    private void parseOperatorContact(JsonReader in, UserProperties properties) throws IOException {
        String jsonString = JsonUtils.readNullSafeString(in);
        if (jsonString.isEmpty()) {
            return;
        }
        // Creating an object of JsonReader and passing our JSON String to it.
        JsonReader reader = new JsonReader(new StringReader(jsonString));
        reader.setLenient(true);
        // if the peek call returns with JsonToken.BEGIN_OBJECT only then proceed further
        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
            reader.beginObject();
            while (reader.hasNext()) {
                String nextName = reader.nextName();
                switch (nextName) {
                    case "activities":
                        parseActivities(reader, properties);
                        break;
                    case "msoDisplayName":
                        properties.setProviderName(JsonUtils.readNullSafeString(reader));
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
        }
    }

    /**
     * Returns the text as read, or, when it holds an object, that object's color member:
     * {"color":"#112233"} gives #112233. An object with no color member returns the original
     * object text, because color is reassigned only when that member is found.
     */
    private String parseColor(JsonReader in) throws IOException {
        String color = JsonUtils.readNullSafeString(in);
        if (color.isEmpty()) {
            return color;
        }
        JsonReader reader = new JsonReader(new StringReader(color));
        // Lenient so a bare value peeks without throwing. For #FF0000 the # starts a comment and
        // the peek would find no value and throw, so only text starting with { is peeked; any
        // other text is returned unchanged.
        reader.setLenient(true);
        // if the peek call returns with JsonToken.BEGIN_OBJECT only then proceed further
        if (color.trim().startsWith("{") && reader.peek() == JsonToken.BEGIN_OBJECT) {
            reader.beginObject();
            while (reader.hasNext()) {
                String nextName = reader.nextName();
                switch (nextName) {
                    case "color":
                        color = JsonUtils.readNullSafeString(reader);
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
        }
        return color;
    }

    /**
     * Works like parseColor but reads a url member, and has no leading-brace check, so the lenient
     * peek runs on any non-empty text. An object that lacks url returns the original text.
     */
    private String parseUrl(JsonReader in) throws IOException {
        String jsonString = JsonUtils.readNullSafeString(in);
        String url = jsonString;
        if (url.isEmpty()) {
            return url;
        }
        JsonReader reader = new JsonReader(new StringReader(jsonString));
        reader.setLenient(true);
        // if the peek call returns with JsonToken.BEGIN_OBJECT only then proceed further
        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
            reader.beginObject();
            while (reader.hasNext()) {
                String nextName = reader.nextName();
                switch (nextName) {
                    case "url":
                        url = JsonUtils.readNullSafeString(reader);
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
        }
        return url;
    }

    /**
     * Reads the contact activities; each is an object with an activity name and a methods array
     * that holds the phone number.
     */
    private void parseActivities(JsonReader in, UserProperties properties) throws IOException {
        in.beginArray();
        while (in.hasNext()) {
            // Both values reset for each object, so one activity's number never carries over into
            // the next.
            in.beginObject();
            String activity = "";
            String phoneNumber = "";
            while (in.hasNext()) {

                String nextName = in.nextName();
                switch (nextName) {
                    case "methods":
                        phoneNumber = parsePhoneNumber(in);
                        break;
                    case "activity":
                        activity = JsonUtils.readNullSafeString(in);
                        break;

                    default:
                        in.skipValue();
                        break;
                }
                // This switch runs after every member, not once per object. If activity is read
                // before methods, the setter is first called with an empty number and then again
                // with the parsed one. In the other order, nothing is set until activity is read.
                // Either way the last call passes the object's number, and an unrecognised
                // activity sets nothing.
                switch (activity) {
                    case "account_support":
                        properties.setAccountSupport(phoneNumber);
                        break;
                    case "channel_subscribe":
                        properties.setPhoneNumberChannelSubscribe(phoneNumber);
                        break;
                    case "tech_support":
                        properties.setPhoneNumberTechSupport(phoneNumber);
                        break;
                }
            }
            in.endObject();
        }
        in.endArray();
    }

    /**
     * Returns the phone member of the last method object that has one, or an empty string if none
     * does; for [{"phone":"1"},{"phone":"2"}] the result is 2.
     */
    private String parsePhoneNumber(JsonReader in) throws IOException {
        String phoneNumber = "";
        in.beginArray();
        while (in.hasNext()) {
            // Each element of the methods array must be an object, or beginObject throws.
            in.beginObject();
            while (in.hasNext()) {
                String nextName = in.nextName();
                switch (nextName) {
                    case "phone":
                        phoneNumber = JsonUtils.readNullSafeString(in);
                        break;

                    default:
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
        }
        in.endArray();
        return phoneNumber;
    }

    /**
     * The list is built locally and stored only after the whole array parses. Any exception, such
     * as a non-array value or wrong value types, is printed and logged and leaves the property as
     * it was. Empty text also returns before anything is set.
     */
    private void parseParconGroups(JsonReader in, UserProperties properties) throws IOException {

        try {
            // Reading the outer string sits inside the try, so a failure there is also caught here
            // instead of leaving read().
            String jsonString = JsonUtils.readNullSafeString(in);
            List<RatingGrouping> list = new ArrayList<>();
            if (jsonString.isEmpty()) {
                return;
            }

            JsonReader reader = new JsonReader(new StringReader(jsonString));
            reader.beginArray();
            while (reader.hasNext()) {
                String groupName = null;
                // A missing index stays -1 and a missing groupName stays null, and these defaults
                // go straight into the RatingGrouping.
                int startRatingIndex = -1, endRatingIndex = -1;
                reader.beginObject();
                while (reader.hasNext()) {
                    String nextName = reader.nextName();
                    switch (nextName) {
                        case "groupName":
                            groupName = reader.nextString();
                            break;
                        case "startRatingIndex":
                            startRatingIndex = reader.nextInt();
                            break;
                        case "endRatingIndex":
                            endRatingIndex = reader.nextInt();
                            break;
                        // Unknown members are logged and skipped rather than rejected, so the
                        // group is still added.
                        default:
                            LOG.w("parseParconGroups(): unknown parcon group parameter: " + nextName);
                            reader.skipValue();
                            break;
                    }
                }
                reader.endObject();
                RatingGrouping group = new RatingGrouping(startRatingIndex, endRatingIndex, groupName);
                LOG.d("Adding rating group to list: " + group.toString());
                list.add(group);
            }
            reader.endArray();
            properties.setParconGroups(list);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.d("Invalid parcon group property");
        }
    }

    /**
     * Follows the app version pattern: an embedded object string becomes an AerEndPoint. Empty
     * input, non-object input or a syntax error leaves it unset.
     */
    private void parseAerEndPoint(JsonReader in, UserProperties properties) throws IOException {
        String jsonString = JsonUtils.readNullSafeString(in);
        if (jsonString.isEmpty()) {
            return;
        }
        // Creating an object of JsonReader and passing our JSON String to it.
        JsonReader reader = new JsonReader(new StringReader(jsonString));
        Gson gson = new Gson();
        // if the peek call returns with JsonToken.BEGIN_OBJECT only then proceed further
        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
            try {
                AerEndPoint aerEndPoint = gson.fromJson(reader, AerEndPoint.class);
                properties.setAerEndPoint(aerEndPoint);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }
}
