// Stand-in for the servers that can't be had here (portal, MSP, NDVR, MUSS, AER, stream and image
// hosts): part of the small test backend in stubs/, not of the app.
package com.rentaria.elevate.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * What the stand-in remembers while it runs: registered devices, MSP sessions, service tokens,
 * leases, recordings and series rules, purchases, bookmarks, favourites and custom user data.
 * Every request handler runs while holding this object's lock (see StandInServer), so the maps
 * need no further synchronisation.
 *
 * <p>The "status" of portal and MSP answers (NDVR, MUSS and AER use HTTP codes instead): 0
 * success; 1 device limit reached (a registration answer listing the account's devices, so that
 * the app can offer to remove one); 401 no live MSP session (also the HTTP code, on which the app
 * logs in again); 1010 lease unknown or expired (outside the ranges in which the lease managers
 * stop retrying, so they create a new lease); 2001 wrong username or password; 2002 unknown
 * operator; 2003 unknown device; 2004 empty device name; 2005 device name used by another device
 * of the account; 3001 unknown event; 3002 unknown channel; 3003 unknown VOD vendor; 3004 unknown
 * folder; 3005 unknown title; 3006 unknown purchase; 3007 title not for sale; 4103 too many streams
 * on the account; 4401 content not available to the account (MediaLeaseErrorHandler's codes).
 */
final class State {

    static final int OK = 0;
    static final int DEVICE_LIMIT = 1;
    static final int NO_SESSION = 401;
    static final int LEASE_UNKNOWN = 1010;
    static final int BAD_CREDENTIALS = 2001;
    static final int UNKNOWN_OPERATOR = 2002;
    static final int UNKNOWN_DEVICE = 2003;
    static final int EMPTY_NAME = 2004;
    static final int NAME_TAKEN = 2005;
    static final int UNKNOWN_EVENT = 3001;
    static final int UNKNOWN_CHANNEL = 3002;
    static final int UNKNOWN_VENDOR = 3003;
    static final int UNKNOWN_FOLDER = 3004;
    static final int UNKNOWN_TITLE = 3005;
    static final int UNKNOWN_PURCHASE = 3006;
    static final int NOT_FOR_SALE = 3007;
    static final int TOO_MANY_STREAMS = 4103;
    static final int NOT_AVAILABLE = 4401;

    static final String SESSION_COOKIE = "STANDIN_SESSION";
    static final String TOKEN_HEADER = "X-Rentaria-Auth-Token";

    final Catalog catalog;
    /** Registered devices by device id. */
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<String, Token> tokens = new LinkedHashMap<>();
    final Map<String, Lease> leases = new LinkedHashMap<>();
    /** Recordings by id, for all accounts. */
    final Map<String, Recording> recordings = new LinkedHashMap<>();
    final Map<String, SeriesRule> seriesRules = new LinkedHashMap<>();
    final Map<String, Purchase> purchases = new LinkedHashMap<>();
    /** VOD bookmarks in seconds, by account id and title id. */
    final Map<String, Map<String, Long>> vodBookmarks = new LinkedHashMap<>();
    final Map<String, Set<String>> vodFavourites = new LinkedHashMap<>();
    final Map<String, JsonObject> customUserData = new LinkedHashMap<>();
    /** AER metrics received, by account id. */
    final Map<String, Integer> metricCounts = new LinkedHashMap<>();
    private int mNextId = 1;

    State(Catalog catalog) {
        this.catalog = catalog;
        for (Catalog.Account account : catalog.accounts) {
            for (Catalog.DeviceSeed seed : account.devices) {
                devices.put(seed.deviceID, new Device(seed.deviceID, account, seed.friendlyName));
            }
        }
    }

    /** The common fields of a portal or MSP answer: status, message, sysTime. */
    static JsonObject base(int status, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("message", message);
        json.addProperty("sysTime", System.currentTimeMillis());
        return json;
    }

    static JsonObject ok() {
        return base(OK, "Success");
    }

    /** A new id with the given prefix, unique while the server runs. */
    String newId(String prefix) {
        return prefix + "-" + (mNextId++) + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    List<Device> devicesOf(Catalog.Account account) {
        List<Device> list = new ArrayList<>();
        for (Device device : devices.values()) {
            if (device.account == account) {
                list.add(device);
            }
        }
        return list;
    }

    /**
     * The session a request's cookie names, or null when there is none or it has been idle longer
     * than the idle time (it is then dropped). A found session counts as used now.
     */
    Session session(StandInServer.Request request) {
        String id = request.cookie(SESSION_COOKIE);
        Session session = id == null ? null : sessions.get(id);
        long now = System.currentTimeMillis();
        if (session == null) {
            return null;
        }
        if (now - session.lastUse > TimeUnit.SECONDS.toMillis(catalog.settings.sessionIdleSeconds)) {
            sessions.remove(id);
            return null;
        }
        session.lastUse = now;
        return session;
    }

    /** The account a request's service token belongs to, or null when it is unknown or expired. */
    Catalog.Account tokenAccount(StandInServer.Request request) {
        String value = request.header(TOKEN_HEADER);
        Token token = value == null ? null : tokens.get(value);
        if (token == null) {
            return null;
        }
        if (token.expiry <= System.currentTimeMillis()) {
            tokens.remove(value);
            return null;
        }
        return token.account;
    }

    /** Leases of the account that have not expired; expired ones are dropped on the way. */
    List<Lease> activeLeases(Catalog.Account account) {
        long now = System.currentTimeMillis();
        leases.values().removeIf(lease -> lease.expiry <= now);
        List<Lease> list = new ArrayList<>();
        for (Lease lease : leases.values()) {
            if (lease.account == account) {
                list.add(lease);
            }
        }
        return list;
    }

    /** The account's unexpired purchase of a title, or null. */
    Purchase purchase(Catalog.Account account, String titleId) {
        long now = System.currentTimeMillis();
        for (Purchase purchase : purchases.values()) {
            if (purchase.account == account && purchase.titleId.equals(titleId) && purchase.expiry > now) {
                return purchase;
            }
        }
        return null;
    }

    List<Recording> recordingsOf(Catalog.Account account) {
        List<Recording> list = new ArrayList<>();
        for (Recording recording : recordings.values()) {
            if (recording.account == account) {
                list.add(recording);
            }
        }
        return list;
    }

    Map<String, Long> bookmarks(Catalog.Account account) {
        return vodBookmarks.computeIfAbsent(account.accountId, key -> new LinkedHashMap<>());
    }

    Set<String> favourites(Catalog.Account account) {
        return vodFavourites.computeIfAbsent(account.accountId, key -> new LinkedHashSet<>());
    }

    static final class Device {
        final String id;
        final Catalog.Account account;
        String friendlyName;

        Device(String id, Catalog.Account account, String friendlyName) {
            this.id = id;
            this.account = account;
            this.friendlyName = friendlyName;
        }

        JsonObject json() {
            JsonObject json = new JsonObject();
            json.addProperty("deviceID", id);
            json.addProperty("friendlyName", friendlyName);
            return json;
        }
    }

    static final class Session {
        final String id;
        final Catalog.Account account;
        final String deviceId;
        long lastUse;

        Session(String id, Catalog.Account account, String deviceId) {
            this.id = id;
            this.account = account;
            this.deviceId = deviceId;
            this.lastUse = System.currentTimeMillis();
        }
    }

    static final class Token {
        final String value;
        final Catalog.Account account;
        final long expiry;

        Token(String value, Catalog.Account account, long expiry) {
            this.value = value;
            this.account = account;
            this.expiry = expiry;
        }
    }

    /** A TV or VOD playback lease. mediaId is the channel, event or title it covers. */
    static final class Lease {
        final String id;
        final Catalog.Account account;
        final String kind;
        String mediaId;
        final String deviceId;
        long expiry;

        Lease(String id, Catalog.Account account, String kind, String mediaId, String deviceId, long expiry) {
            this.id = id;
            this.account = account;
            this.kind = kind;
            this.mediaId = mediaId;
            this.deviceId = deviceId;
            this.expiry = expiry;
        }

        JsonObject json() {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("expiry", expiry);
            return json;
        }
    }

    /** An NDVR recording of one event; buffers are in seconds. */
    static final class Recording {
        final String id;
        final Catalog.Account account;
        final Catalog.Event event;
        final String seriesRecId;
        int preBuffer;
        int postBuffer;
        /** Start of the recording when it began from the pause buffer, else 0. */
        final long seekPosition;
        long bookmark;

        Recording(String id, Catalog.Account account, Catalog.Event event, String seriesRecId, int preBuffer,
                  int postBuffer, long seekPosition) {
            this.id = id;
            this.account = account;
            this.event = event;
            this.seriesRecId = seriesRecId;
            this.preBuffer = preBuffer;
            this.postBuffer = postBuffer;
            this.seekPosition = seekPosition;
        }

        long start() {
            long buffered = event.start - TimeUnit.SECONDS.toMillis(preBuffer);
            return seekPosition > 0 ? Math.min(seekPosition, buffered) : buffered;
        }

        long end() {
            return event.end + TimeUnit.SECONDS.toMillis(postBuffer);
        }

        /** pending before its start, recording while it runs, complete after its end. */
        String status(long now) {
            if (now < start()) {
                return "pending";
            }
            return now < end() ? "recording" : "complete";
        }

        /** Milliseconds recorded so far. */
        long recordedMillis(long now) {
            return Math.max(0, Math.min(now, end()) - start());
        }
    }

    /** A series rule: records the episodes of one series on one channel. */
    static final class SeriesRule {
        final String id;
        final Catalog.Account account;
        final String seriesId;
        final String channelId;
        boolean firstRunOnly;
        final String title;
        final String rating;
        final int preBuffer;
        final int postBuffer;

        SeriesRule(String id, Catalog.Account account, String seriesId, String channelId, boolean firstRunOnly,
                   String title, String rating, int preBuffer, int postBuffer) {
            this.id = id;
            this.account = account;
            this.seriesId = seriesId;
            this.channelId = channelId;
            this.firstRunOnly = firstRunOnly;
            this.title = title;
            this.rating = rating;
            this.preBuffer = preBuffer;
            this.postBuffer = postBuffer;
        }

        JsonObject json() {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("accountId", account.accountId);
            json.addProperty("seriesId", seriesId);
            json.addProperty("channelId", channelId);
            json.addProperty("firstRunOnly", firstRunOnly);
            json.addProperty("title", title);
            json.addProperty("rating", rating);
            return json;
        }
    }

    /** A VOD rental: it stays active for 48 hours. */
    static final class Purchase {
        static final long RENTAL_MILLIS = TimeUnit.HOURS.toMillis(48);
        final String id;
        final Catalog.Account account;
        final String titleId;
        final long expiry;

        Purchase(String id, Catalog.Account account, String titleId, long at) {
            this.id = id;
            this.account = account;
            this.titleId = titleId;
            this.expiry = at + RENTAL_MILLIS;
        }
    }
}
