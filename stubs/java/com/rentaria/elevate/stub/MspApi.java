// Stand-in for the servers that can't be had here (portal, MSP, NDVR, MUSS, AER, stream and image
// hosts): part of the small test backend in stubs/, not of the app.
package com.rentaria.elevate.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static com.rentaria.elevate.stub.StandInServer.Answer;
import static com.rentaria.elevate.stub.StandInServer.BadRequest;
import static com.rentaria.elevate.stub.StandInServer.Request;

/**
 * The MSP (api.AuthService, UserManagementService, MiscOCPService, LiveTVService,
 * TimeShiftTVService, VodService): session login and logout, service tokens, user properties and
 * settings, custom user data, ratings, products, channels, the programme schedule, search and
 * episodes, stream URLs, TV and VOD leases, and the VOD catalogue with purchases, favourites and
 * bookmarks. Every call but the login needs the session cookie that the login sets; without a
 * live session the answer is HTTP 401, on which the app logs in again.
 */
final class MspApi {

    private final State mState;
    private final Catalog mCatalog;

    MspApi(State state) {
        mState = state;
        mCatalog = state.catalog;
    }

    /** Answers a request of the session's account. */
    private interface SessionHandler {
        Answer handle(Request request, State.Session session) throws Exception;
    }

    void addRoutes(StandInServer server) {
        server.route("POST", "session/login", this::login);
        server.route("POST", "session/logout", this::logout);
        server.route("GET", "session/authToken", session(this::authToken));
        server.route("GET", "user/properties", session(this::userProperties));
        server.route("GET", "user/settings", session(this::userSettings));
        server.route("GET", "user/customData", session(this::customData));
        server.route("PUT", "user/customData", session(this::putCustomData));
        server.route("POST", "user/customData", session(this::putCustomData));
        server.route("GET", "ratings", session(this::ratings));
        server.route("GET", "products", session(this::products));

        server.route("GET", "tv/channels", session(this::channels));
        server.route("GET", "tv/events", session(this::events));
        server.route("GET", "tv/eventDetails", session(this::eventDetails));
        server.route("GET", "tv/search", session(this::search));
        server.route("GET", "tv/episodes", session(this::episodes));
        server.route("GET", "tv/pastEpisodes", session(this::pastEpisodes));
        server.route("GET", "tv/channelUrl", session(this::channelUrl));
        server.route("GET", "tv/playbackUrl", session(this::playbackUrl));
        server.route("POST", "tv/lease/create", session(this::createTvLease));
        server.route("POST", "tv/lease/renew", session((request, session) -> renewLease(request, session, "TV")));
        server.route("POST", "tv/lease/cancel", session((request, session) -> cancelLease(request, session, "TV")));

        server.route("GET", "vod/folders", session(this::vodFolders));
        server.route("GET", "vod/folderMedia", session(this::vodFolderMedia));
        server.route("GET", "vod/media", session(this::vodMedia));
        server.route("GET", "vod/specialFolder", session(this::vodSpecialFolder));
        server.route("POST", "vod/favorite", session(this::vodFavourite));
        server.route("GET", "vod/search", session(this::vodSearch));
        server.route("GET", "vod/prices", session(this::vodPrices));
        server.route("GET", "vod/purchases", session(this::vodPurchases));
        server.route("GET", "vod/bookmarks", session(this::vodBookmarks));
        server.route("POST", "vod/bookmark", session(this::vodSetBookmark));
        server.route("GET", "vod/episodes", session(this::vodEpisodes));
        server.route("GET", "vod/trailerUrl", session((request, session) -> vodUrls(request, session, true)));
        server.route("GET", "vod/playUrl", session((request, session) -> vodUrls(request, session, false)));
        server.route("POST", "vod/lease/create", session(this::createVodLease));
        server.route("POST", "vod/lease/renew", session((request, session) -> renewLease(request, session, "VOD")));
        server.route("POST", "vod/lease/cancel", session((request, session) -> cancelLease(request, session, "VOD")));
        server.route("POST", "vod/purchase", session(this::vodPurchase));
    }

    private StandInServer.Handler session(SessionHandler handler) {
        return request -> {
            State.Session session = mState.session(request);
            if (session == null) {
                return Answer.json(401, State.base(State.NO_SESSION, "No valid session: log in again"));
            }
            return handler.handle(request, session);
        };
    }

    // ---- session and user ---------------------------------------------------------------------

    /**
     * Checks the credentials and that the device is registered to the account, then opens a
     * session (one per device) and sets its cookie.
     */
    private Answer login(Request request) {
        Catalog.Account account = mCatalog.account(nonNull(request.field("username")));
        if (account == null || !account.password.equals(request.field("password"))) {
            return Answer.json(State.base(State.BAD_CREDENTIALS, "Invalid username or password"));
        }
        String deviceId = request.field("deviceId");
        State.Device device = deviceId == null ? null : mState.devices.get(deviceId);
        if (device == null || device.account != account) {
            return Answer.json(State.base(State.UNKNOWN_DEVICE,
                    "Device " + deviceId + " is not registered to this account"));
        }
        mState.sessions.values().removeIf(old -> old.deviceId.equals(deviceId));
        State.Session session = new State.Session(mState.newId("session"), account, deviceId);
        mState.sessions.put(session.id, session);

        JsonObject json = State.ok();
        json.addProperty("account_extid", account.accountId);
        json.addProperty("service_domain_extid", account.serviceDomainId);
        JsonObject config = new JsonObject();
        config.addProperty("timeToIdleSeconds", String.valueOf(mCatalog.settings.sessionIdleSeconds));
        json.add("config", config);
        return Answer.json(json).header("Set-Cookie", State.SESSION_COOKIE + "=" + session.id + "; Path=/; HttpOnly");
    }

    /** Ends the session of the cookie, if any; logging out twice is no error. */
    private Answer logout(Request request) {
        String id = request.cookie(State.SESSION_COOKIE);
        if (id != null) {
            mState.sessions.remove(id);
        }
        return Answer.json(State.ok()).header("Set-Cookie", State.SESSION_COOKIE + "=; Path=/; Max-Age=0");
    }

    /** A token for another backend of the account (NDVR, MUSS), valid for authTokenSeconds. */
    private Answer authToken(Request request, State.Session session) {
        String service = request.requireQuery("service");
        State.Token token = new State.Token(mState.newId("token-" + Catalog.urlSafe(service)), session.account,
                System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(mCatalog.settings.authTokenSeconds));
        mState.tokens.put(token.value, token);
        JsonObject auth = new JsonObject();
        auth.addProperty("token", token.value);
        auth.addProperty("expiry", token.expiry);
        JsonObject json = State.ok();
        json.add("auth", auth);
        return Answer.json(json);
    }

    /**
     * The requested properties, one object per known key. Object and array values go out as JSON
     * text; placeholders name this server, the account's operator and its AER id.
     */
    private Answer userProperties(Request request, State.Session session) {
        Catalog.Operator operator = mCatalog.operator(session.account.operator);
        Map<String, String> placeholders = new LinkedHashMap<>();
        placeholders.put("{BASE}", mCatalog.mBaseUrl);
        placeholders.put("{OPERATOR}", operator != null ? operator.displayName : session.account.operator);
        placeholders.put("{MAGIC_ID}", NdvrApi.magicId(session.account));
        JsonArray properties = new JsonArray();
        for (String key : new LinkedHashSet<>(request.queryList("key"))) {
            JsonElement value = mCatalog.userProperties.get(key);
            if (value == null) {
                continue;
            }
            JsonElement expanded = expand(value, placeholders);
            JsonObject property = new JsonObject();
            property.addProperty(key, expanded.isJsonPrimitive() ? expanded.getAsString() : expanded.toString());
            properties.add(property);
        }
        JsonObject json = State.ok();
        json.add("userProperties", properties);
        return Answer.json(json);
    }

    private Answer userSettings(Request request, State.Session session) {
        JsonObject settings = new JsonObject();
        settings.addProperty("maxParConEventRating", session.account.maxParConEventRating);
        JsonObject user = new JsonObject();
        user.add("settings", settings);
        JsonObject json = State.ok();
        json.add("user", user);
        return Answer.json(json);
    }

    /**
     * The custom user data (favourite channels, parental control state), which the app loads at
     * login. Starts with parental control off and the account's rating limit.
     */
    private Answer customData(Request request, State.Session session) {
        JsonObject json = State.ok();
        json.add("customUserData", customDataOf(session.account));
        return Answer.json(json);
    }

    /**
     * Merges the top-level keys of the JSON document in the body (or in the form field "data")
     * into the custom user data, e.g. {"channel_favorite":[{"id":"ch-101"}]}.
     */
    private Answer putCustomData(Request request, State.Session session) {
        JsonObject update;
        String field = request.field("data");
        if (field != null) {
            JsonElement parsed = JsonParser.parseString(field);
            if (!parsed.isJsonObject()) {
                throw new BadRequest("custom data must be a JSON object");
            }
            update = parsed.getAsJsonObject();
        } else {
            update = request.jsonBody();
        }
        JsonObject data = customDataOf(session.account);
        for (Map.Entry<String, JsonElement> entry : update.entrySet()) {
            data.add(entry.getKey(), entry.getValue());
        }
        JsonObject json = State.ok();
        json.add("customUserData", data);
        return Answer.json(json);
    }

    private JsonObject customDataOf(Catalog.Account account) {
        return mState.customUserData.computeIfAbsent(account.accountId, key -> {
            JsonObject data = new JsonObject();
            data.add("channel_favorite", new JsonArray());
            JsonArray parconDisabled = new JsonArray();
            parconDisabled.add(true);
            data.add("parconDisabled", parconDisabled);
            JsonArray rating = new JsonArray();
            rating.add(nonNull(account.maxParConEventRating));
            data.add("userRating", rating);
            return data;
        });
    }

    private Answer ratings(Request request, State.Session session) {
        JsonArray ratings = new JsonArray();
        for (Catalog.RatingEntry rating : mCatalog.ratings) {
            JsonObject entry = new JsonObject();
            entry.addProperty(rating.code, rating.name);
            ratings.add(entry);
        }
        JsonObject json = State.ok();
        json.add("ratings", ratings);
        return Answer.json(json);
    }

    /** Every product, with a subscription period on those the account holds. */
    private Answer products(Request request, State.Session session) {
        JsonArray list = new JsonArray();
        long since = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30);
        for (Catalog.Product product : mCatalog.products) {
            JsonObject json = new JsonObject();
            json.addProperty("type", product.type);
            json.addProperty("subType", product.subType);
            json.addProperty("vendor", product.vendor);
            json.addProperty("name", product.name);
            JsonObject properties = new JsonObject();
            for (Map.Entry<String, String> property : product.properties.entrySet()) {
                properties.addProperty(property.getKey(), mCatalog.expand(property.getValue()));
            }
            json.add("properties", properties);
            if (session.account.products.contains(product.id)) {
                JsonObject subscribed = new JsonObject();
                subscribed.addProperty("startTime", since);
                subscribed.addProperty("endTime", 0);
                json.add("productSubscribed", subscribed);
            }
            list.add(json);
        }
        JsonObject json = State.ok();
        json.add("productList", list);
        return Answer.json(json);
    }

    // ---- live TV -----------------------------------------------------------------------------

    /** The line-up: all channels with all=true, else only the subscribed ones. */
    private Answer channels(Request request, State.Session session) {
        boolean all = request.boolQuery("all");
        JsonArray channels = new JsonArray();
        for (Catalog.Channel channel : mCatalog.channels) {
            if (all || !mCatalog.subscriptions(session.account, channel).isEmpty()) {
                channels.add(mCatalog.channelJson(channel, session.account));
            }
        }
        JsonObject json = State.ok();
        json.add("channels", channels);
        return Answer.json(json);
    }

    /** The events of the named channels overlapping [startTime, endTime], by channel id. */
    private Answer events(Request request, State.Session session) {
        long start = requireLong(request, "startTime");
        long end = requireLong(request, "endTime");
        JsonObject map = new JsonObject();
        for (String channelId : request.queryList("channelId")) {
            Catalog.Channel channel = mCatalog.channel(channelId);
            if (channel == null) {
                continue;
            }
            JsonArray events = new JsonArray();
            for (Catalog.Event event : mCatalog.events(channel, start, end)) {
                events.add(mCatalog.eventJson(event));
            }
            map.add(channelId, events);
        }
        JsonObject json = State.ok();
        json.add("channelEventsMap", map);
        return Answer.json(json);
    }

    private Answer eventDetails(Request request, State.Session session) {
        Catalog.Event event = mCatalog.event(request.requireQuery("eventId"));
        if (event == null) {
            return Answer.json(State.base(State.UNKNOWN_EVENT, "Unknown event " + request.query("eventId")));
        }
        JsonArray events = new JsonArray();
        events.add(mCatalog.eventJson(event));
        JsonObject json = State.ok();
        json.add("events", events);
        return Answer.json(json);
    }

    /**
     * Events whose title or episode name holds the keyword, within the time window and channels
     * given; type CUTV keeps those watchable as catch-up now. groupBy=series keeps the first hit of
     * each series, orderBy=title sorts by title (else by start). pageToken is the offset of the
     * page, and nextPageToken is set when more hits follow.
     */
    private Answer search(Request request, State.Session session) {
        String keyword = nonNull(request.query("keyword")).trim();
        long start = orDefault(request.longQuery("startTime"), mCatalog.mScheduleStart);
        long end = orDefault(request.longQuery("endTime"), mCatalog.mScheduleEnd);
        List<String> channelIds = request.queryList("channelId");
        boolean catchUpOnly = "CUTV".equalsIgnoreCase(request.query("type"));
        long now = System.currentTimeMillis();

        List<Catalog.Event> hits = new ArrayList<>();
        for (Catalog.Event event : mCatalog.allEvents(start, end)) {
            if ((channelIds.isEmpty() || channelIds.contains(event.channel.id))
                    && (keyword.isEmpty() || event.matches(keyword))
                    && (!catchUpOnly || catchUpAvailable(session.account, event, now))) {
                hits.add(event);
            }
        }
        hits.sort(Comparator.comparingLong(event -> event.start));
        if ("series".equalsIgnoreCase(request.query("groupBy"))) {
            hits = firstOfEachSeries(hits);
        }
        if ("title".equalsIgnoreCase(request.query("orderBy"))) {
            hits.sort(Comparator.comparing((Catalog.Event event) -> event.programme.title.toLowerCase(Locale.ROOT))
                    .thenComparingLong(event -> event.start));
        }
        int offset = parseOffset(request.query("pageToken"));
        int limit = Math.max(1, request.intQuery("limit", 50));
        JsonArray events = new JsonArray();
        for (int i = offset; i < hits.size() && i < offset + limit; i++) {
            events.add(mCatalog.eventJson(hits.get(i)));
        }
        JsonObject json = State.ok();
        json.add("events", events);
        if (offset + limit < hits.size()) {
            json.addProperty("nextPageToken", String.valueOf(offset + limit));
        }
        return Answer.json(json);
    }

    /** The episodes of a series that end after endTime (now and later), in time order. */
    private Answer episodes(Request request, State.Session session) {
        String seriesId = request.requireQuery("seriesId");
        long after = orDefault(request.longQuery("endTime"), System.currentTimeMillis());
        List<Catalog.Event> episodes = new ArrayList<>();
        for (Catalog.Event event : mCatalog.allEvents(after, mCatalog.mScheduleEnd)) {
            if (seriesId.equals(event.programme.seriesId) && event.end > after) {
                episodes.add(event);
            }
        }
        episodes.sort(Comparator.comparingLong(event -> event.start));
        return Answer.json(episodePage(request, episodes));
    }

    /**
     * The episodes of a series that aired within [startTime, endTime], newest first; type CUTV
     * keeps those watchable as catch-up now.
     */
    private Answer pastEpisodes(Request request, State.Session session) {
        String seriesId = request.requireQuery("seriesId");
        long now = System.currentTimeMillis();
        long start = orDefault(request.longQuery("startTime"), mCatalog.mScheduleStart);
        long end = Math.min(orDefault(request.longQuery("endTime"), now), now);
        boolean catchUpOnly = "CUTV".equalsIgnoreCase(request.query("type"));
        List<Catalog.Event> episodes = new ArrayList<>();
        for (Catalog.Event event : mCatalog.allEvents(start, end)) {
            if (seriesId.equals(event.programme.seriesId) && event.start >= start && event.end <= end
                    && (!catchUpOnly || catchUpAvailable(session.account, event, now))) {
                episodes.add(event);
            }
        }
        episodes.sort(Comparator.comparingLong((Catalog.Event event) -> event.start).reversed());
        return Answer.json(episodePage(request, episodes));
    }

    private JsonObject episodePage(Request request, List<Catalog.Event> episodes) {
        int limit = Math.max(1, request.intQuery("limit", episodes.size()));
        JsonArray media = new JsonArray();
        for (int i = 0; i < episodes.size() && i < limit; i++) {
            media.add(mCatalog.eventJson(episodes.get(i)));
        }
        JsonObject json = State.ok();
        json.add("tvMedia", media);
        if ("total".equalsIgnoreCase(request.query("include"))) {
            JsonObject pageInfo = new JsonObject();
            pageInfo.addProperty("totalCount", episodes.size());
            json.add("pageInfo", pageInfo);
        }
        return json;
    }

    /** The live stream of a subscribed channel. */
    private Answer channelUrl(Request request, State.Session session) {
        Catalog.Channel channel = mCatalog.channel(request.requireQuery("channelId"));
        if (channel == null) {
            return Answer.json(State.base(State.UNKNOWN_CHANNEL, "Unknown channel " + request.query("channelId")));
        }
        if (mCatalog.subscriptions(session.account, channel).isEmpty()) {
            return Answer.json(State.base(State.NOT_AVAILABLE, channel.callLetters + " is not part of your subscription"));
        }
        // The live stream's window runs from the start of the programme on now (in its id).
        List<Catalog.Event> onNow = mCatalog.events(channel, System.currentTimeMillis(), System.currentTimeMillis() + 1);
        return playUrls("live", onNow.isEmpty() ? channel.id + ".0" : onNow.get(0).id, mCatalog.settings.liveStreamSeconds);
    }

    /**
     * The stream of one programme, if the account and channel allow the mode: PLTV (pause live:
     * a PLTV channel and product, programme airing now), SOTV (start over: the restart product,
     * a channel with restart, programme airing now or within the catch-up window) or CUTV
     * (catch-up: the catch-up product, programme over and within the channel's window).
     */
    private Answer playbackUrl(Request request, State.Session session) {
        String urlType = request.requireQuery("urlType").toUpperCase(Locale.ROOT);
        Catalog.Event event = mCatalog.event(request.requireQuery("mediaId"));
        if (event == null) {
            return Answer.json(State.base(State.UNKNOWN_EVENT, "Unknown event " + request.query("mediaId")));
        }
        if (!allowed(urlType, session.account, event)) {
            return Answer.json(State.base(State.NOT_AVAILABLE,
                    urlType + " is not available for " + event.programme.title));
        }
        return playUrls(urlType.toLowerCase(Locale.ROOT), event.id, event.durationSeconds());
    }

    /** Whether the account may play the event in the mode (PLTV, SOTV or CUTV; see playbackUrl). */
    private boolean allowed(String urlType, Catalog.Account account, Catalog.Event event) {
        long now = System.currentTimeMillis();
        Catalog.Channel channel = event.channel;
        boolean airing = event.start <= now && now < event.end;
        boolean allowed;
        switch (urlType) {
            case "PLTV":
                allowed = channel.pltv && mCatalog.hasProduct(account, "Elevate_PLTV") && airing;
                break;
            case "SOTV":
                boolean recent = event.end <= now
                        && now - event.start < TimeUnit.MINUTES.toMillis(channel.catchUpMinutes());
                allowed = mCatalog.hasProduct(account, "Elevate_Restart") && !"no".equals(channel.restartTV)
                        && (airing || recent);
                break;
            case "CUTV":
                allowed = catchUpAvailable(account, event, now);
                break;
            default:
                throw new BadRequest("unknown urlType " + urlType);
        }
        return allowed && !mCatalog.subscriptions(account, channel).isEmpty();
    }

    private Answer playUrls(String kind, String id, long seconds) {
        JsonArray urls = new JsonArray();
        urls.add(mCatalog.playUrlJson(kind, id, seconds, false));
        JsonObject json = State.ok();
        json.add("playURLs", urls);
        return Answer.json(json);
    }

    /**
     * Catch-up: the account has the product, the programme is over and within the window, which
     * runs from the programme's start as the app counts it (UserMediaInfo.isMediaCanBeCatchUpped).
     */
    private boolean catchUpAvailable(Catalog.Account account, Catalog.Event event, long now) {
        long window = TimeUnit.MINUTES.toMillis(event.channel.catchUpMinutes());
        return window > 0 && mCatalog.hasProduct(account, "Elevate_Catchup")
                && event.end <= now && now - event.start < window;
    }

    /**
     * A TV lease: LIVE names a subscribed channel, the other types an event of one. A device holds
     * one lease at a time (a new one replaces its old one), and the account at most maxStreams.
     */
    private Answer createTvLease(Request request, State.Session session) {
        String urlType = request.requireQuery("urlType").toUpperCase(Locale.ROOT);
        Catalog.Channel channel;
        String mediaId;
        if (urlType.equals("LIVE")) {
            channel = mCatalog.channel(request.requireQuery("channelId"));
            if (channel == null) {
                return Answer.json(State.base(State.UNKNOWN_CHANNEL, "Unknown channel " + request.query("channelId")));
            }
            mediaId = channel.id;
        } else {
            Catalog.Event event = mCatalog.event(request.requireQuery("mediaId"));
            if (event == null) {
                return Answer.json(State.base(State.UNKNOWN_EVENT, "Unknown event " + request.query("mediaId")));
            }
            channel = event.channel;
            mediaId = event.id;
            // A pause-live, restart or catch-up lease only where its stream may be played.
            if (!urlType.equals("NDVR") && !allowed(urlType, session.account, event)) {
                return Answer.json(State.base(State.NOT_AVAILABLE, urlType + " is not available for " + event.programme.title));
            }
        }
        if (mCatalog.subscriptions(session.account, channel).isEmpty()) {
            return Answer.json(State.base(State.NOT_AVAILABLE, channel.callLetters + " is not part of your subscription"));
        }
        return grantLease(session, "TV", mediaId, request.query("deviceId"));
    }

    private Answer grantLease(State.Session session, String kind, String mediaId, String deviceId) {
        String device = deviceId == null || deviceId.isEmpty() ? session.deviceId : deviceId;
        List<State.Lease> active = mState.activeLeases(session.account);
        active.removeIf(lease -> {
            if (lease.deviceId.equals(device)) {
                mState.leases.remove(lease.id);
                return true;
            }
            return false;
        });
        if (active.size() >= session.account.maxStreams) {
            return Answer.json(State.base(State.TOO_MANY_STREAMS,
                    "The account already watches " + active.size() + " streams, its limit"));
        }
        State.Lease lease = new State.Lease(mState.newId("lease"), session.account, kind, mediaId, device,
                System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(mCatalog.settings.leaseSeconds));
        mState.leases.put(lease.id, lease);
        JsonObject json = State.ok();
        json.add("mediaPlayLease", lease.json());
        return Answer.json(json);
    }

    /** Extends a live lease of the account by leaseSeconds; an unknown or expired one gets 1010. */
    private Answer renewLease(Request request, State.Session session, String kind) {
        State.Lease lease = liveLease(request, session, kind);
        if (lease == null) {
            return Answer.json(State.base(State.LEASE_UNKNOWN, "Lease " + request.query("leaseId") + " is unknown or expired"));
        }
        String mediaId = request.query("mediaId");
        if (mediaId != null && !mediaId.isEmpty()) {
            lease.mediaId = mediaId;
        }
        lease.expiry = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(mCatalog.settings.leaseSeconds);
        JsonObject json = State.ok();
        json.add("mediaPlayLease", lease.json());
        return Answer.json(json);
    }

    private Answer cancelLease(Request request, State.Session session, String kind) {
        State.Lease lease = liveLease(request, session, kind);
        if (lease == null) {
            return Answer.json(State.base(State.LEASE_UNKNOWN, "Lease " + request.query("leaseId") + " is unknown or expired"));
        }
        mState.leases.remove(lease.id);
        return Answer.json(State.ok());
    }

    private State.Lease liveLease(Request request, State.Session session, String kind) {
        String id = request.requireQuery("leaseId");
        for (State.Lease lease : mState.activeLeases(session.account)) {
            if (lease.id.equals(id) && lease.kind.equals(kind)) {
                return lease;
            }
        }
        return null;
    }

    // ---- VOD ---------------------------------------------------------------------------------

    private Answer vodFolders(Request request, State.Session session) {
        Answer refused = checkVendor(request);
        if (refused != null) {
            return refused;
        }
        String folderId = folderId(request.requireQuery("folderId"));
        if (mCatalog.folder(folderId) == null) {
            return Answer.json(State.base(State.UNKNOWN_FOLDER, "Unknown folder " + folderId));
        }
        JsonArray folders = new JsonArray();
        for (Catalog.Folder folder : mCatalog.subFolders(folderId)) {
            JsonObject json = new JsonObject();
            json.addProperty("id", folder.id);
            json.addProperty("name", folder.name);
            folders.add(json);
        }
        JsonObject json = State.ok();
        json.add("folder_list", folders);
        return Answer.json(json);
    }

    private Answer vodFolderMedia(Request request, State.Session session) {
        Answer refused = checkVendor(request);
        if (refused != null) {
            return refused;
        }
        String folderId = folderId(request.requireQuery("folderId"));
        if (mCatalog.folder(folderId) == null) {
            return Answer.json(State.base(State.UNKNOWN_FOLDER, "Unknown folder " + folderId));
        }
        List<Catalog.Title> titles = mCatalog.folderTitles(folderId);
        return Answer.json(mediaPage(request, session, arrange(titles, request), false));
    }

    private Answer vodMedia(Request request, State.Session session) {
        Answer refused = checkVendor(request);
        if (refused != null) {
            return refused;
        }
        Catalog.Title title = mCatalog.title(request.requireQuery("mediaId"));
        if (title == null) {
            return Answer.json(State.base(State.UNKNOWN_TITLE, "Unknown title " + request.query("mediaId")));
        }
        List<Catalog.Title> titles = new ArrayList<>();
        titles.add(title);
        return Answer.json(mediaPage(request, session, titles, false));
    }

    /** The user's own lists: FAVORITES, PURCHASED (active rentals) and BOOKMARKED. */
    private Answer vodSpecialFolder(Request request, State.Session session) {
        Answer refused = checkVendor(request);
        if (refused != null) {
            return refused;
        }
        String folder = request.requireQuery("folder").toUpperCase(Locale.ROOT);
        List<Catalog.Title> titles = new ArrayList<>();
        switch (folder) {
            case "FAVORITES":
            case "FAVOURITES":
                for (String id : mState.favourites(session.account)) {
                    titles.add(mCatalog.title(id));
                }
                break;
            case "PURCHASED":
                titles.addAll(purchasedTitles(session.account, true));
                break;
            case "BOOKMARKED":
                for (Map.Entry<String, Long> bookmark : mState.bookmarks(session.account).entrySet()) {
                    if (bookmark.getValue() > 0) {
                        titles.add(mCatalog.title(bookmark.getKey()));
                    }
                }
                break;
            default:
                return Answer.json(State.base(State.UNKNOWN_FOLDER, "Unknown folder " + folder));
        }
        return Answer.json(mediaPage(request, session, titles, false));
    }

    /** ON adds the title to the favourites, OFF removes it; an unknown title is HTTP 404. */
    private Answer vodFavourite(Request request, State.Session session) {
        Answer refused = checkVendor(request);
        if (refused != null) {
            return refused;
        }
        Catalog.Title title = mCatalog.title(request.requireQuery("mediaId"));
        if (title == null) {
            return Answer.json(404, State.base(State.UNKNOWN_TITLE, "Unknown title " + request.query("mediaId")));
        }
        String action = request.requireQuery("action").toUpperCase(Locale.ROOT);
        if (action.equals("ON")) {
            mState.favourites(session.account).add(title.id);
        } else if (action.equals("OFF")) {
            mState.favourites(session.account).remove(title.id);
        } else {
            throw new BadRequest("action must be ON or OFF");
        }
        return Answer.json(State.ok());
    }

    /** Titles whose title or episode name holds the query. */
    private Answer vodSearch(Request request, State.Session session) {
        Answer refused = checkVendor(request);
        if (refused != null) {
            return refused;
        }
        String query = nonNull(request.query("query")).trim().toLowerCase(Locale.ROOT);
        List<Catalog.Title> hits = new ArrayList<>();
        for (Catalog.Title title : mCatalog.vod.titles) {
            if (title.title.toLowerCase(Locale.ROOT).contains(query)
                    || title.episodeName != null && title.episodeName.toLowerCase(Locale.ROOT).contains(query)) {
                hits.add(title);
            }
        }
        return Answer.json(mediaPage(request, session, arrange(hits, request), false));
    }

    /** Price and entitlement of each named title. */
    private Answer vodPrices(Request request, State.Session session) {
        Answer refused = checkVendor(request);
        if (refused != null) {
            return refused;
        }
        JsonObject prices = new JsonObject();
        for (String id : request.queryList("mediaId")) {
            Catalog.Title title = mCatalog.title(id);
            if (title == null) {
                continue;
            }
            Catalog.Product subscription = title.subscription == null ? null : mCatalog.product(title.subscription);
            JsonObject price = new JsonObject();
            price.addProperty("price", title.price);
            price.addProperty("isPurchased", mState.purchase(session.account, id) != null);
            price.addProperty("isSubscriptionOnly", title.price == null && subscription != null);
            price.addProperty("subscriptionName", subscription == null ? null : subscription.name);
            price.addProperty("isSubscribedToSvodProduct",
                    subscription != null && session.account.products.contains(subscription.id));
            prices.add(id, price);
        }
        JsonObject json = State.ok();
        json.add("vodMediaPrices", prices);
        return Answer.json(json);
    }

    /** The account's rentals: status ACTIVE (the default) keeps those still running. */
    private Answer vodPurchases(Request request, State.Session session) {
        Answer refused = checkVendor(request);
        if (refused != null) {
            return refused;
        }
        boolean activeOnly = !"ALL".equalsIgnoreCase(request.query("status"));
        List<Catalog.Title> titles = purchasedTitles(session.account, activeOnly);
        return Answer.json(mediaPage(request, session, titles, request.boolQuery("includePurchase")));
    }

    /** Bookmarks in seconds of each named title; 0 for a title without one. */
    private Answer vodBookmarks(Request request, State.Session session) {
        Answer refused = checkVendor(request);
        if (refused != null) {
            return refused;
        }
        JsonObject bookmarks = new JsonObject();
        Map<String, Long> stored = mState.bookmarks(session.account);
        for (String id : request.queryList("mediaId")) {
            if (mCatalog.title(id) != null) {
                Long seconds = stored.get(id);
                bookmarks.addProperty(id, seconds == null ? 0L : seconds);
            }
        }
        JsonObject json = State.ok();
        json.add("bookmarks", bookmarks);
        return Answer.json(json);
    }

    /** Stores the bookmark of a rented title; the purchase id must be the account's rental of it. */
    private Answer vodSetBookmark(Request request, State.Session session) {
        Answer refused = checkVendor(request);
        if (refused != null) {
            return refused;
        }
        String mediaId = request.requireQuery("mediaId");
        State.Purchase purchase = mState.purchases.get(nonNull(request.query("purchaseId")));
        if (purchase == null || purchase.account != session.account || !purchase.titleId.equals(mediaId)) {
            return Answer.json(404, State.base(State.UNKNOWN_PURCHASE, "No purchase " + request.query("purchaseId")
                    + " of " + mediaId));
        }
        long position = requireLong(request, "position");
        Catalog.Title title = mCatalog.title(mediaId);
        mState.bookmarks(session.account).put(mediaId, Math.max(0, Math.min(position, title.duration)));
        return Answer.json(State.ok());
    }

    /** The episodes of a VOD series, by season and episode. */
    private Answer vodEpisodes(Request request, State.Session session) {
        Answer refused = checkVendor(request);
        if (refused != null) {
            return refused;
        }
        String seriesId = request.requireQuery("seriesId");
        List<Catalog.Title> episodes = new ArrayList<>();
        for (Catalog.Title title : mCatalog.vod.titles) {
            if (seriesId.equals(title.seriesID)) {
                episodes.add(title);
            }
        }
        episodes.sort(Comparator.comparingInt((Catalog.Title title) -> title.season)
                .thenComparingInt(title -> title.episodeNum));
        return Answer.json(mediaPage(request, session, episodes, false));
    }

    /**
     * Trailer URLs for anyone (none for a title without a trailer); play URLs only for a title the
     * account is entitled to.
     */
    private Answer vodUrls(Request request, State.Session session, boolean trailer) {
        Answer refused = checkVendor(request);
        if (refused != null) {
            return refused;
        }
        Catalog.Title title = mCatalog.title(request.requireQuery("mediaId"));
        if (title == null) {
            return Answer.json(State.base(State.UNKNOWN_TITLE, "Unknown title " + request.query("mediaId")));
        }
        JsonObject media = new JsonObject();
        JsonArray playUrls = new JsonArray();
        JsonArray trailerUrls = new JsonArray();
        if (trailer) {
            if (title.trailer) {
                trailerUrls.add(mCatalog.playUrlJson("trailer", title.id, mCatalog.settings.trailerSeconds, true));
            }
        } else {
            if (!entitled(session.account, title)) {
                return Answer.json(State.base(State.NOT_AVAILABLE, title.title + " is neither rented nor in your subscription"));
            }
            playUrls.add(mCatalog.playUrlJson("vod", title.id, title.duration, true));
        }
        media.add("vodPlayUrlList", playUrls);
        media.add("vodTrailerUrlList", trailerUrls);
        JsonObject json = State.ok();
        json.add("vodMedia", media);
        return Answer.json(json);
    }

    /** A VOD lease for a title the account is entitled to (any title when action is a trailer). */
    private Answer createVodLease(Request request, State.Session session) {
        Answer refused = checkVendor(request);
        if (refused != null) {
            return refused;
        }
        Catalog.Title title = mCatalog.title(request.requireQuery("mediaId"));
        if (title == null) {
            return Answer.json(State.base(State.UNKNOWN_TITLE, "Unknown title " + request.query("mediaId")));
        }
        boolean trailer = nonNull(request.query("action")).toLowerCase(Locale.ROOT).contains("trailer");
        if (!trailer && !entitled(session.account, title)) {
            return Answer.json(State.base(State.NOT_AVAILABLE, title.title + " is neither rented nor in your subscription"));
        }
        return grantLease(session, "VOD", title.id, null);
    }

    /**
     * Rents a title for 48 hours after checking the account's credentials again; a title already
     * rented and still running keeps its rental.
     */
    private Answer vodPurchase(Request request, State.Session session) {
        Answer refused = checkVendor(request);
        if (refused != null) {
            return refused;
        }
        Catalog.Account account = session.account;
        if (!account.username.equalsIgnoreCase(nonNull(request.field("username")))
                || !account.password.equals(request.field("password"))) {
            return Answer.json(State.base(State.BAD_CREDENTIALS, "Invalid username or password"));
        }
        Catalog.Title title = mCatalog.title(request.requireQuery("mediaId"));
        if (title == null) {
            return Answer.json(State.base(State.UNKNOWN_TITLE, "Unknown title " + request.query("mediaId")));
        }
        if (title.price == null) {
            return Answer.json(State.base(State.NOT_FOR_SALE, title.title + " cannot be rented"));
        }
        State.Purchase purchase = mState.purchase(account, title.id);
        if (purchase == null) {
            purchase = new State.Purchase(mState.newId("purchase"), account, title.id, System.currentTimeMillis());
            mState.purchases.put(purchase.id, purchase);
        }
        JsonObject purchased = new JsonObject();
        purchased.addProperty("purchaseID", purchase.id);
        JsonObject json = State.ok();
        json.add("purchase", purchased);
        return Answer.json(json);
    }

    // ---- VOD helpers -------------------------------------------------------------------------

    private Answer checkVendor(Request request) {
        String vendor = request.requireQuery("vendorId");
        if (!vendor.equals(mCatalog.vod.vendor)) {
            return Answer.json(State.base(State.UNKNOWN_VENDOR, "Unknown VOD vendor " + vendor));
        }
        return null;
    }

    /** The app writes spaces of folder ids as '*'. */
    private static String folderId(String raw) {
        return raw.replace('*', ' ');
    }

    /** Rented, in a held subscription, or free (neither price nor subscription). */
    private boolean entitled(Catalog.Account account, Catalog.Title title) {
        return mState.purchase(account, title.id) != null
                || title.subscription != null && account.products.contains(title.subscription)
                || title.price == null && title.subscription == null;
    }

    /** The titles the account has rented, each once; activeOnly leaves out ended rentals. */
    private List<Catalog.Title> purchasedTitles(Catalog.Account account, boolean activeOnly) {
        List<Catalog.Title> titles = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (State.Purchase purchase : mState.purchases.values()) {
            Catalog.Title title = mCatalog.title(purchase.titleId);
            if (purchase.account == account && (!activeOnly || purchase.expiry > now)
                    && title != null && !titles.contains(title)) {
                titles.add(title);
            }
        }
        return titles;
    }

    /** groupBy=series keeps one title per series; sort=releaseDate puts the newest first, title by title. */
    private static List<Catalog.Title> arrange(List<Catalog.Title> titles, Request request) {
        List<Catalog.Title> result = new ArrayList<>(titles);
        if ("series".equalsIgnoreCase(request.query("groupBy"))) {
            result.sort(Comparator.comparingInt((Catalog.Title title) -> title.season)
                    .thenComparingInt(title -> title.episodeNum));
            Set<String> seen = new LinkedHashSet<>();
            result.removeIf(title -> title.seriesID != null && !seen.add(title.seriesID));
            result.sort(Comparator.comparingInt(titles::indexOf));
        }
        String sort = nonNull(request.query("sort"));
        if (sort.equalsIgnoreCase("releaseDate")) {
            result.sort(Comparator.comparing((Catalog.Title title) -> title.year == null ? 0 : title.year).reversed());
        } else if (sort.equalsIgnoreCase("title")) {
            result.sort(Comparator.comparing(title -> title.title.toLowerCase(Locale.ROOT)));
        }
        return result;
    }

    /**
     * One page of media: from index (default 0), nmax items (all when absent); results info says
     * where the page starts, how many it holds and whether more follow.
     */
    private JsonObject mediaPage(Request request, State.Session session, List<Catalog.Title> titles,
                                 boolean withPurchase) {
        int index = Math.max(0, request.intQuery("index", 0));
        Long nmax = request.longQuery("nmax");
        int end = nmax == null ? titles.size() : (int) Math.min(titles.size(), index + Math.max(1, nmax));
        JsonArray media = new JsonArray();
        for (int i = index; i < end; i++) {
            Catalog.Title title = titles.get(i);
            State.Purchase purchase = withPurchase ? mState.purchase(session.account, title.id) : null;
            media.add(mCatalog.vodMediaJson(title, purchase == null ? null : purchase.id));
        }
        JsonObject resultsInfo = new JsonObject();
        resultsInfo.addProperty("index", index);
        resultsInfo.addProperty("count", media.size());
        resultsInfo.addProperty("hasMore", end < titles.size());
        JsonObject json = State.ok();
        json.add("vodMedia", media);
        json.add("resultsInfo", resultsInfo);
        return json;
    }

    // ---- small helpers -----------------------------------------------------------------------

    private static List<Catalog.Event> firstOfEachSeries(List<Catalog.Event> events) {
        List<Catalog.Event> result = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (Catalog.Event event : events) {
            String key = event.programme.seriesId != null ? event.programme.seriesId : event.programme.title;
            if (seen.add(key)) {
                result.add(event);
            }
        }
        return result;
    }

    private static JsonElement expand(JsonElement value, Map<String, String> placeholders) {
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
            String text = value.getAsString();
            for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
                text = text.replace(placeholder.getKey(), placeholder.getValue());
            }
            return new JsonPrimitive(text);
        }
        if (value.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement element : value.getAsJsonArray()) {
                array.add(expand(element, placeholders));
            }
            return array;
        }
        if (value.isJsonObject()) {
            JsonObject object = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                object.add(entry.getKey(), expand(entry.getValue(), placeholders));
            }
            return object;
        }
        return value;
    }

    private static long requireLong(Request request, String name) {
        Long value = request.longQuery(name);
        if (value == null) {
            throw new BadRequest("missing parameter " + name);
        }
        return value;
    }

    private static long orDefault(Long value, long fallback) {
        return value == null ? fallback : value;
    }

    private static int parseOffset(String pageToken) {
        try {
            return pageToken == null || pageToken.isEmpty() ? 0 : Math.max(0, Integer.parseInt(pageToken));
        } catch (NumberFormatException e) {
            throw new BadRequest("unknown pageToken " + pageToken);
        }
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }
}
