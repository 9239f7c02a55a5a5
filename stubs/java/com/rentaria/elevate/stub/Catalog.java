// Stand-in for the servers that can't be had here (portal, MSP, NDVR, MUSS, AER, stream and image
// hosts): part of the small test backend in stubs/, not of the app.
package com.rentaria.elevate.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The fixed data of the stand-in, read from standin.json: operators, products, accounts, ratings,
 * channels with their programme cycles, and the VOD catalogue. The programme schedule is computed:
 * each channel repeats its programme list from the start of the current day (UTC) when the server
 * starts (or from the instant StandInServer.setScheduleStart gave), scheduleDaysBack days into the
 * past and scheduleDaysAhead days into the future. Also writes the JSON of the entities the app
 * reads, with the keys of its entity classes.
 */
final class Catalog {

    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    final String mBaseUrl;
    final Settings settings;
    final List<Operator> operators;
    final List<Product> products;
    final List<Account> accounts;
    final List<RatingEntry> ratings;
    /** User property values by key; JSON text values are objects or arrays here. */
    final Map<String, JsonElement> userProperties;
    final List<Channel> channels;
    final Vod vod;
    /** First and last instant of the schedule. */
    final long mScheduleStart;
    final long mScheduleEnd;

    private Catalog(Data data, String baseUrl, long today) {
        mBaseUrl = baseUrl;
        settings = data.settings != null ? data.settings : new Settings();
        operators = nonNull(data.operators);
        products = nonNull(data.products);
        accounts = nonNull(data.accounts);
        ratings = nonNull(data.ratings);
        userProperties = data.userProperties != null ? data.userProperties : new LinkedHashMap<>();
        userProperties.keySet().removeIf(key -> key.startsWith("_"));
        channels = nonNull(data.channels);
        vod = data.vod != null ? data.vod : new Vod();
        mScheduleStart = today - settings.scheduleDaysBack * DAY;
        mScheduleEnd = today + (settings.scheduleDaysAhead + 1) * DAY;
    }

    /** scheduleStart: the instant the schedule is laid out from, 0 for the start of the current day. */
    static Catalog load(InputStream in, String baseUrl, long scheduleStart) throws IOException {
        if (in == null) {
            throw new IOException("data file " + StandInServer.DATA_RESOURCE + " is not on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Data data = new Gson().fromJson(reader, Data.class);
            long now = System.currentTimeMillis();
            return new Catalog(data, baseUrl, scheduleStart != 0 ? scheduleStart : now - Math.floorMod(now, DAY));
        }
    }

    /** Replaces {BASE} in a data value by the server's base URL. */
    String expand(String value) {
        return value == null ? null : value.replace("{BASE}", mBaseUrl);
    }

    Operator operator(String name) {
        for (Operator operator : operators) {
            if (operator.name.equalsIgnoreCase(name)) {
                return operator;
            }
        }
        return null;
    }

    Account account(String username) {
        for (Account account : accounts) {
            if (account.username.equalsIgnoreCase(username)) {
                return account;
            }
        }
        return null;
    }

    Product product(String id) {
        for (Product product : products) {
            if (product.id.equals(id)) {
                return product;
            }
        }
        return null;
    }

    /** True when the account holds a product of that sub-type or type (e.g. ndvr, MEDIA_ACCESS_PRODUCT). */
    boolean hasProduct(Account account, String kind) {
        for (String id : account.products) {
            Product product = product(id);
            if (product != null && (kind.equals(product.subType) || kind.equals(product.type))) {
                return true;
            }
        }
        return false;
    }

    /** Hours a recording is kept after its end: the NDVR product's retention window. */
    long retentionHours() {
        for (Product product : products) {
            if ("ndvr".equals(product.subType)) {
                try {
                    return Long.parseLong(product.properties.get("product.ndvr.retention.window.hours"));
                } catch (NumberFormatException e) {
                    break;
                }
            }
        }
        return 720;
    }

    Channel channel(String id) {
        for (Channel channel : channels) {
            if (channel.id.equals(id)) {
                return channel;
            }
        }
        return null;
    }

    /** The account's packages that carry the channel: empty when it is not subscribed. */
    List<String> subscriptions(Account account, Channel channel) {
        List<String> names = new ArrayList<>();
        for (String pack : channel.packages) {
            if (account.packages.contains(pack)) {
                names.add(pack);
            }
        }
        return names;
    }

    // ---- programme schedule -------------------------------------------------------------------

    /** The channel's events that overlap [from, to), in time order. */
    List<Event> events(Channel channel, long from, long to) {
        List<Event> events = new ArrayList<>();
        long period = channel.periodMillis();
        if (period <= 0) {
            return events;
        }
        long start = Math.max(from, mScheduleStart);
        long end = Math.min(to, mScheduleEnd);
        long cycle = Math.max(0, (start - mScheduleStart) / period);
        while (true) {
            long cycleStart = mScheduleStart + cycle * period;
            if (cycleStart >= end) {
                break;
            }
            long time = cycleStart;
            for (Programme programme : channel.programmes) {
                long next = time + TimeUnit.MINUTES.toMillis(programme.minutes);
                if (next > start && time < end) {
                    events.add(new Event(channel, programme, time, next, (int) cycle));
                }
                time = next;
            }
            cycle++;
        }
        return events;
    }

    /** The event with that id, or null. Ids are channelId.startSeconds. */
    Event event(String id) {
        if (id == null) {
            return null;
        }
        int dot = id.lastIndexOf('.');
        Channel channel = dot > 0 ? channel(id.substring(0, dot)) : null;
        if (channel == null) {
            return null;
        }
        try {
            long start = TimeUnit.SECONDS.toMillis(Long.parseLong(id.substring(dot + 1)));
            for (Event event : events(channel, start, start + 1)) {
                if (event.start == start) {
                    return event;
                }
            }
        } catch (NumberFormatException e) {
            // not an event id
        }
        return null;
    }

    /** Every event of every channel overlapping [from, to). */
    List<Event> allEvents(long from, long to) {
        List<Event> events = new ArrayList<>();
        for (Channel channel : channels) {
            events.addAll(events(channel, from, to));
        }
        return events;
    }

    // ---- VOD ---------------------------------------------------------------------------------

    Title title(String id) {
        for (Title title : vod.titles) {
            if (title.id.equals(id)) {
                return title;
            }
        }
        return null;
    }

    Folder folder(String id) {
        for (Folder folder : vod.folders) {
            if (folder.id.equals(id)) {
                return folder;
            }
        }
        return null;
    }

    List<Folder> subFolders(String parentId) {
        List<Folder> folders = new ArrayList<>();
        for (Folder folder : vod.folders) {
            if (parentId.equals(folder.parent)) {
                folders.add(folder);
            }
        }
        return folders;
    }

    List<Title> folderTitles(String folderId) {
        List<Title> titles = new ArrayList<>();
        for (Title title : vod.titles) {
            if (title.folders.contains(folderId)) {
                titles.add(title);
            }
        }
        return titles;
    }

    // ---- JSON of the entities ----------------------------------------------------------------

    JsonObject channelJson(Channel channel, Account account) {
        JsonObject json = new JsonObject();
        json.addProperty("externalId", channel.id);
        json.addProperty("majorNumber", channel.number);
        json.addProperty("callLetters", channel.callLetters);
        JsonObject source = new JsonObject();
        source.addProperty("isHD", channel.hd);
        JsonArray sources = new JsonArray();
        sources.add(source);
        json.add("sourceSummary", sources);
        JsonObject domain = new JsonObject();
        domain.addProperty("isPLTVAvailable", channel.pltv);
        domain.addProperty("isRecordableNDVR", channel.ndvr);
        domain.addProperty("restartTV", channel.restartTV);
        domain.addProperty("isFFWDEnabledCUTV", channel.ffwdCutv);
        domain.addProperty("isFFWDEnabledSOTV", channel.ffwdSotv);
        json.add("domainProperties", domain);
        json.add("subscribed", strings(subscriptions(account, channel)));
        return json;
    }

    JsonObject eventJson(Event event) {
        Programme programme = event.programme;
        JsonObject json = new JsonObject();
        json.addProperty("id", event.id);
        json.addProperty("channelID", event.channel.id);
        json.addProperty("seriesID", programme.seriesId);
        json.addProperty("posterID", event.posterId());
        json.addProperty("eventName", programme.title);
        json.addProperty("episodeName", event.episodeName());
        json.addProperty("rating", programme.rating);
        json.addProperty("isFirstRun", event.firstRun);
        json.addProperty("startDateTime", event.start);
        json.addProperty("endDateTime", event.end);
        json.addProperty("shortDesc", programme.desc);
        json.addProperty("season", event.season());
        json.addProperty("episodeNum", event.episode());
        JsonObject audioVideo = new JsonObject();
        audioVideo.addProperty("isHD", event.channel.hd);
        json.add("audioVideo", audioVideo);
        json.add("actors", strings(programme.actors));
        json.add("directors", strings(programme.directors));
        json.add("genres", strings(programme.genres));
        return json;
    }

    JsonObject vodMediaJson(Title title, String purchaseId) {
        JsonObject json = new JsonObject();
        json.addProperty("id", title.id);
        json.addProperty("title", title.title);
        json.addProperty("shortDesc", title.shortDesc);
        json.addProperty("longDesc", title.longDesc);
        json.addProperty("seriesID", title.seriesID);
        json.addProperty("season", title.season);
        json.addProperty("episodeNum", title.episodeNum);
        json.addProperty("episodeName", title.episodeName);
        json.addProperty("posterID", title.id);
        json.addProperty("rating", title.rating);
        json.addProperty("year", title.year);
        json.addProperty("duration", title.duration);
        json.add("actors", strings(title.actors));
        json.add("directors", strings(title.directors));
        json.add("genres", strings(title.genres));
        if (purchaseId != null) {
            JsonObject purchased = new JsonObject();
            purchased.addProperty("purchaseID", purchaseId);
            json.add("purchased", purchased);
        }
        return json;
    }

    /** A play URL entry (TVPlayURL / VodPlayUrl) for a clear DASH stream served by Media. */
    JsonObject playUrlJson(String kind, String id, long seconds, boolean withProtocol) {
        JsonObject json = new JsonObject();
        json.addProperty("url", streamUrl(kind, id, seconds));
        json.addProperty("container", "DASH");
        if (withProtocol) {
            json.addProperty("protocol", "http");
        }
        json.addProperty("encKeyId", "");
        return json;
    }

    String streamUrl(String kind, String id, long seconds) {
        return mBaseUrl + "media/" + Math.max(seconds, Media.SEGMENT_SECONDS) + "s/" + kind + "/" + urlSafe(id)
                + "/manifest.mpd";
    }

    static JsonArray strings(List<String> values) {
        JsonArray array = new JsonArray();
        if (values != null) {
            for (String value : values) {
                array.add(value);
            }
        }
        return array;
    }

    static String urlSafe(String text) {
        return text.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static <T> List<T> nonNull(List<T> list) {
        return list != null ? list : Collections.emptyList();
    }

    // ---- model of the data file -------------------------------------------------------------

    /** One airing of a programme on a channel. cycle counts the channel's programme cycles. */
    static final class Event {
        final Channel channel;
        final Programme programme;
        final long start;
        final long end;
        final int cycle;
        final String id;
        /** Every other airing of a first-run programme is a repeat. */
        final boolean firstRun;

        Event(Channel channel, Programme programme, long start, long end, int cycle) {
            this.channel = channel;
            this.programme = programme;
            this.start = start;
            this.end = end;
            this.cycle = cycle;
            this.id = channel.id + "." + TimeUnit.MILLISECONDS.toSeconds(start);
            this.firstRun = programme.firstRun && cycle % 2 == 0;
        }

        long durationSeconds() {
            return TimeUnit.MILLISECONDS.toSeconds(end - start);
        }

        /** Episodes of a series count up with the cycles: 20 episodes a season. */
        int season() {
            return programme.seriesId == null ? 0 : 1 + cycle / 20;
        }

        int episode() {
            return programme.seriesId == null ? 0 : 1 + cycle % 20;
        }

        String episodeName() {
            return programme.seriesId == null ? null
                    : String.format(Locale.ROOT, "%s, episode %d", programme.title, episode());
        }

        String posterId() {
            return programme.seriesId != null ? programme.seriesId : urlSafe(programme.title.toLowerCase(Locale.ROOT));
        }

        boolean matches(String keyword) {
            String needle = keyword.toLowerCase(Locale.ROOT);
            return programme.title.toLowerCase(Locale.ROOT).contains(needle)
                    || (episodeName() != null && episodeName().toLowerCase(Locale.ROOT).contains(needle));
        }
    }

    static final class Data {
        Settings settings;
        List<Operator> operators;
        List<Product> products;
        List<Account> accounts;
        List<RatingEntry> ratings;
        Map<String, JsonElement> userProperties;
        List<Channel> channels;
        Vod vod;
    }

    static final class Settings {
        int sessionIdleSeconds = 1800;
        int authTokenSeconds = 3600;
        int leaseSeconds = 300;
        int scheduleDaysBack = 7;
        int scheduleDaysAhead = 7;
        int liveStreamSeconds = 3600;
        int trailerSeconds = 64;
        /** How far ahead a new series rule schedules episodes. */
        int seriesHorizonHours = 24;
    }

    static final class Operator {
        String name;
        String displayName;
        String authType;
    }

    static final class Product {
        String id;
        String type;
        String subType;
        String vendor;
        String name;
        Map<String, String> properties = new LinkedHashMap<>();
    }

    static final class Account {
        String username;
        String password;
        String operator;
        String accountId;
        String serviceDomainId;
        int deviceLimit;
        int maxStreams;
        int ndvrQuotaMinutes;
        List<String> products = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        String maxParConEventRating;
        List<DeviceSeed> devices = new ArrayList<>();
    }

    static final class DeviceSeed {
        String deviceID;
        String friendlyName;
    }

    static final class RatingEntry {
        String code;
        String name;
    }

    static final class Channel {
        String id;
        int number;
        String callLetters;
        boolean hd;
        List<String> packages = new ArrayList<>();
        boolean pltv;
        boolean ndvr;
        String restartTV = "no";
        boolean ffwdCutv;
        boolean ffwdSotv;
        List<Programme> programmes = new ArrayList<>();

        long periodMillis() {
            long minutes = 0;
            for (Programme programme : programmes) {
                minutes += programme.minutes;
            }
            return TimeUnit.MINUTES.toMillis(minutes);
        }

        /** Catch-up window in minutes: a number in restartTV, else 0. */
        long catchUpMinutes() {
            try {
                return Long.parseLong(restartTV);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    static final class Programme {
        String title;
        int minutes;
        String seriesId;
        String rating;
        List<String> genres = new ArrayList<>();
        String desc;
        List<String> actors = new ArrayList<>();
        List<String> directors = new ArrayList<>();
        boolean firstRun;
    }

    static final class Vod {
        String vendor;
        List<Tab> tabs = new ArrayList<>();
        List<Folder> folders = new ArrayList<>();
        List<Title> titles = new ArrayList<>();
    }

    static final class Tab {
        String title;
        String tab;
        boolean parconHide;
        List<TabFolder> folders = new ArrayList<>();
    }

    static final class TabFolder {
        String folderID;
        String title;
        boolean displayOnHomescreen;
        String parconHide = "false";
        String sort;
        /** Posters of the folder's lane; all its titles when absent. */
        Integer endPosterCount;
    }

    static final class Folder {
        String id;
        String name;
        String parent;
    }

    static final class Title {
        String id;
        String title;
        String seriesID;
        int season;
        int episodeNum;
        String episodeName;
        String price;
        /** Id of the SVOD product that holds the title, if any. */
        String subscription;
        /** Whether the title has a trailer. */
        boolean trailer;
        Integer year;
        int duration;
        String rating;
        String shortDesc;
        String longDesc;
        List<String> folders = new ArrayList<>();
        List<String> genres = new ArrayList<>();
        List<String> actors = new ArrayList<>();
        List<String> directors = new ArrayList<>();
    }
}
