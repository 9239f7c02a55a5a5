// Stand-in for the servers that can't be had here (portal, MSP, NDVR, MUSS, AER, stream and image
// hosts): part of the small test backend in stubs/, not of the app.
package com.rentaria.elevate.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.rentaria.elevate.stub.StandInServer.Answer;
import static com.rentaria.elevate.stub.StandInServer.BadRequest;
import static com.rentaria.elevate.stub.StandInServer.Request;

/**
 * The network DVR (api.DvrService, under ndvr/), the recording search (api.MussService, under
 * muss/) and the analytics receiver (api.AnalyticsService, under aer/). NDVR and MUSS want the
 * X-Rentaria-Auth-Token header with a token from the MSP (session/authToken) and answer with HTTP
 * codes: 200, 201 on creation, 401 without a valid token, 403 for another account or what the
 * account may not do, 404 for an unknown item, 409 for a duplicate or a recording not yet
 * playable. AER wants the X-MagicID header of the account's AER endpoint.
 */
final class NdvrApi {

    private final State mState;
    private final Catalog mCatalog;

    NdvrApi(State state) {
        mState = state;
        mCatalog = state.catalog;
    }

    /** Answers a request about the token's NDVR account. */
    private interface AccountHandler {
        Answer handle(Request request, Catalog.Account account) throws Exception;
    }

    /** The X-MagicID of an account's AER endpoint. */
    static String magicId(Catalog.Account account) {
        return "magic-" + account.accountId;
    }

    void addRoutes(StandInServer server) {
        String account = "ndvr/accounts/{accountId}";
        server.route("GET", account, ndvr(this::account));
        server.route("GET", account + "/recordings", ndvr(this::recordings));
        server.route("POST", account + "/recordings", ndvr(this::createRecording));
        server.route("POST", account + "/recordings/delete", ndvr(this::deleteRecordings));
        server.route("GET", account + "/recordings/{recordingId}", ndvr(this::recording));
        server.route("DELETE", account + "/recordings/{recordingId}", ndvr(this::deleteRecording));
        server.route("GET", account + "/recordings/{recordingId}/playbackUrls", ndvr(this::playbackUrls));
        server.route("PUT", account + "/recordings/{recordingId}/bookmark", ndvr(this::setBookmark));
        server.route("PUT", account + "/recordings/{recordingId}/buffer", ndvr(this::updateBuffer));
        server.route("GET", account + "/series", ndvr(this::series));
        server.route("POST", account + "/series", ndvr(this::createSeries));
        server.route("PUT", account + "/series/{seriesId}", ndvr(this::updateSeries));
        server.route("DELETE", account + "/series/{seriesId}", ndvr(this::deleteSeries));
        server.route("GET", "muss/ndvr/search", this::search);
        server.route("POST", "aer/metrics", this::metric);
    }

    /**
     * Checks the token, that the path names the token's account and that the account has the
     * NDVR product; drops the account's recordings past their retention time.
     */
    private StandInServer.Handler ndvr(AccountHandler handler) {
        return request -> {
            Catalog.Account account = mState.tokenAccount(request);
            if (account == null) {
                return error(401, "Missing or expired " + State.TOKEN_HEADER);
            }
            if (!account.accountId.equals(request.path("accountId"))) {
                return error(403, "The token is not valid for account " + request.path("accountId"));
            }
            if (!mCatalog.hasProduct(account, "ndvr")) {
                return error(403, "The account has no network DVR");
            }
            long now = System.currentTimeMillis();
            mState.recordings.values().removeIf(recording -> recording.account == account && expiry(recording) <= now);
            return handler.handle(request, account);
        };
    }

    // ---- account and recordings --------------------------------------------------------------

    /** The account with its storage: quota, minutes recorded and minutes scheduled. */
    private Answer account(Request request, Catalog.Account account) {
        long now = System.currentTimeMillis();
        JsonObject storage = new JsonObject();
        storage.addProperty("quotaMinutes", account.ndvrQuotaMinutes);
        storage.addProperty("usedMinutes", TimeUnit.MILLISECONDS.toMinutes(recordedMillis(account, now)));
        storage.addProperty("scheduledMinutes", TimeUnit.MILLISECONDS.toMinutes(plannedMillis(account) - recordedMillis(account, now)));
        JsonObject ndvr = new JsonObject();
        ndvr.addProperty("accountId", account.accountId);
        ndvr.add("storage", storage);
        JsonObject json = new JsonObject();
        json.add("ndvr", ndvr);
        return Answer.json(json);
    }

    /** The account's recordings in time order; status (repeatable) keeps those in these states. */
    private Answer recordings(Request request, Catalog.Account account) {
        List<String> statuses = request.queryList("status");
        long now = System.currentTimeMillis();
        List<State.Recording> list = mState.recordingsOf(account);
        list.sort(Comparator.comparingLong(State.Recording::start));
        JsonArray recordings = new JsonArray();
        for (State.Recording recording : list) {
            if (statuses.isEmpty() || statuses.contains(recording.status(now))) {
                recordings.add(recordingJson(recording, now));
            }
        }
        JsonObject json = new JsonObject();
        json.add("recordings", recordings);
        return Answer.json(json);
    }

    private Answer recording(Request request, Catalog.Account account) {
        State.Recording recording = ownRecording(request, account);
        if (recording == null) {
            return error(404, "Unknown recording " + request.path("recordingId"));
        }
        return Answer.json(recordingJson(recording, System.currentTimeMillis()));
    }

    /**
     * Records one event of a recordable, subscribed channel that is not over yet (a coming one stays
     * pending whatever seek position is sent). 409 when the
     * event is already recorded, 403 when the quota is used up; status SuccessQuotaWarn when the
     * planned recordings take more than 90% of the quota.
     */
    private Answer createRecording(Request request, Catalog.Account account) {
        JsonObject body = request.jsonBody();
        Catalog.Event event = mCatalog.event(string(body, "eventId"));
        if (event == null) {
            return error(404, "Unknown event " + string(body, "eventId"));
        }
        Answer refused = checkRecordable(account, event.channel);
        if (refused != null) {
            return refused;
        }
        long now = System.currentTimeMillis();
        if (event.end <= now) {
            return error(403, event.programme.title + " is over and can no longer be recorded");
        }
        if (recordingOf(account, event) != null) {
            return error(409, event.programme.title + " is already recorded");
        }
        if (recordedMillis(account, now) >= quotaMillis(account)) {
            return error(403, "The recording storage is full");
        }
        // The seek position (recording from the pause buffer) counts only for a programme on now.
        State.Recording recording = new State.Recording(mState.newId("rec"), account, event, null,
                integer(body, "preBuffer"), integer(body, "postBuffer"), event.start <= now ? number(body, "seekPosition") : 0);
        mState.recordings.put(recording.id, recording);
        JsonObject json = new JsonObject();
        json.addProperty("recordingId", recording.id);
        json.addProperty("status", quotaStatus(account));
        return Answer.json(201, json);
    }

    private Answer deleteRecording(Request request, Catalog.Account account) {
        State.Recording recording = ownRecording(request, account);
        if (recording == null) {
            return error(404, "Unknown recording " + request.path("recordingId"));
        }
        mState.recordings.remove(recording.id);
        return Answer.json(new JsonObject());
    }

    /**
     * Deletes the listed recordings, and those of the named series rule in the given state (all
     * of its recordings without a state). Success when something was deleted, else NoOperation.
     */
    private Answer deleteRecordings(Request request, Catalog.Account account) {
        JsonObject body = request.jsonBody();
        List<String> deleted = new ArrayList<>();
        List<String> notFound = new ArrayList<>();
        JsonElement ids = body.get("recordingIds");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                State.Recording recording = mState.recordings.get(id.getAsString());
                if (recording != null && recording.account == account) {
                    mState.recordings.remove(recording.id);
                    deleted.add(recording.id);
                } else {
                    notFound.add(id.getAsString());
                }
            }
        }
        String seriesRecId = string(body, "seriesRecId");
        String status = string(body, "status");
        if (seriesRecId != null) {
            long now = System.currentTimeMillis();
            for (State.Recording recording : mState.recordingsOf(account)) {
                if (seriesRecId.equals(recording.seriesRecId) && (status == null || status.equals(recording.status(now)))) {
                    mState.recordings.remove(recording.id);
                    deleted.add(recording.id);
                }
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("status", deleted.isEmpty() ? "NoOperation" : "Success");
        json.add("deletedRecordingIds", Catalog.strings(deleted));
        json.add("notFoundRecordingIds", Catalog.strings(notFound));
        json.add("unprocessedRecordingIds", new JsonArray());
        return Answer.json(json);
    }

    /** The stream of what has been recorded so far; 409 before the recording starts. */
    private Answer playbackUrls(Request request, Catalog.Account account) {
        State.Recording recording = ownRecording(request, account);
        if (recording == null) {
            return error(404, "Unknown recording " + request.path("recordingId"));
        }
        long now = System.currentTimeMillis();
        if (recording.status(now).equals("pending")) {
            return error(409, "Nothing recorded yet");
        }
        JsonArray urls = new JsonArray();
        urls.add(mCatalog.playUrlJson("ndvr", recording.id, TimeUnit.MILLISECONDS.toSeconds(recording.recordedMillis(now)), false));
        JsonObject json = new JsonObject();
        json.add("playbackUrls", urls);
        return Answer.json(json);
    }

    private Answer setBookmark(Request request, Catalog.Account account) {
        State.Recording recording = ownRecording(request, account);
        if (recording == null) {
            return error(404, "Unknown recording " + request.path("recordingId"));
        }
        JsonObject body = request.jsonBody();
        if (!body.has("bookmark")) {
            throw new BadRequest("missing bookmark");
        }
        recording.bookmark = Math.max(0, number(body, "bookmark"));
        JsonObject json = new JsonObject();
        json.addProperty("status", "Success");
        json.addProperty("message", "Bookmark set to " + recording.bookmark);
        return Answer.json(json);
    }

    /** Changes the buffers of a recording not yet complete; NoOperation when nothing changes. */
    private Answer updateBuffer(Request request, Catalog.Account account) {
        State.Recording recording = ownRecording(request, account);
        if (recording == null) {
            return error(404, "Unknown recording " + request.path("recordingId"));
        }
        JsonObject body = request.jsonBody();
        int pre = body.has("preBuffer") ? integer(body, "preBuffer") : recording.preBuffer;
        int post = body.has("postBuffer") ? integer(body, "postBuffer") : recording.postBuffer;
        long now = System.currentTimeMillis();
        String status = "NoOperation";
        if (!recording.status(now).equals("complete") && (pre != recording.preBuffer || post != recording.postBuffer)) {
            // A running recording keeps its start: only a pending one takes a new pre-buffer.
            if (recording.status(now).equals("pending")) {
                recording.preBuffer = Math.max(0, pre);
            }
            recording.postBuffer = Math.max(0, post);
            status = "Success";
        }
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        return Answer.json(json);
    }

    // ---- series rules ------------------------------------------------------------------------

    private Answer series(Request request, Catalog.Account account) {
        JsonArray series = new JsonArray();
        for (State.SeriesRule rule : mState.seriesRules.values()) {
            if (rule.account == account) {
                series.add(rule.json());
            }
        }
        JsonObject json = new JsonObject();
        json.add("series", series);
        return Answer.json(json);
    }

    /**
     * A series rule for one series on one channel; it schedules at once the coming episodes (first
     * runs only, if asked) that are not recorded yet. 409 when the rule exists.
     */
    private Answer createSeries(Request request, Catalog.Account account) {
        JsonObject body = request.jsonBody();
        String seriesId = string(body, "seriesId");
        Catalog.Channel channel = mCatalog.channel(string(body, "channelId"));
        if (seriesId == null || channel == null) {
            return error(404, "Unknown series " + seriesId + " or channel " + string(body, "channelId"));
        }
        Answer refused = checkRecordable(account, channel);
        if (refused != null) {
            return refused;
        }
        for (State.SeriesRule rule : mState.seriesRules.values()) {
            if (rule.account == account && rule.seriesId.equals(seriesId) && rule.channelId.equals(channel.id)) {
                return error(409, "The series is already recorded on " + channel.callLetters);
            }
        }
        if (recordedMillis(account, System.currentTimeMillis()) >= quotaMillis(account)) {
            return error(403, "The recording storage is full");
        }
        Catalog.Programme programme = null;
        for (Catalog.Programme candidate : channel.programmes) {
            if (seriesId.equals(candidate.seriesId)) {
                programme = candidate;
            }
        }
        if (programme == null) {
            return error(404, "No series " + seriesId + " on " + channel.callLetters);
        }
        boolean firstRunOnly = body.has("firstRunOnly") && body.get("firstRunOnly").getAsBoolean();
        State.SeriesRule rule = new State.SeriesRule(mState.newId("series"), account, seriesId, channel.id,
                firstRunOnly, programme.title, programme.rating, integer(body, "preBuffer"), integer(body, "postBuffer"));
        mState.seriesRules.put(rule.id, rule);
        JsonArray scheduled = new JsonArray();
        for (State.Recording recording : schedule(rule)) {
            JsonObject item = new JsonObject();
            item.addProperty("recordingId", recording.id);
            scheduled.add(item);
        }
        JsonObject json = new JsonObject();
        json.addProperty("status", quotaStatus(account));
        json.add("series", rule.json());
        json.add("scheduled", scheduled);
        return Answer.json(201, json);
    }

    /**
     * Switches a rule between all episodes and first runs only: pending recordings the rule no
     * longer wants are dropped and newly wanted ones scheduled. NoOperation when nothing changes.
     */
    private Answer updateSeries(Request request, Catalog.Account account) {
        State.SeriesRule rule = mState.seriesRules.get(request.path("seriesId"));
        if (rule == null || rule.account != account) {
            return error(404, "Unknown series rule " + request.path("seriesId"));
        }
        JsonObject body = request.jsonBody();
        if (!body.has("firstRunOnly")) {
            throw new BadRequest("missing firstRunOnly");
        }
        boolean firstRunOnly = body.get("firstRunOnly").getAsBoolean();
        JsonObject json = new JsonObject();
        if (firstRunOnly == rule.firstRunOnly) {
            json.addProperty("status", "NoOperation");
            return Answer.json(json);
        }
        rule.firstRunOnly = firstRunOnly;
        long now = System.currentTimeMillis();
        mState.recordings.values().removeIf(recording -> rule.id.equals(recording.seriesRecId)
                && recording.status(now).equals("pending") && firstRunOnly && !recording.event.firstRun);
        schedule(rule);
        json.addProperty("status", "Success");
        return Answer.json(json);
    }

    /** Removes the rule; its recordings stay (the app deletes them separately). */
    private Answer deleteSeries(Request request, Catalog.Account account) {
        State.SeriesRule rule = mState.seriesRules.get(request.path("seriesId"));
        if (rule == null || rule.account != account) {
            return error(404, "Unknown series rule " + request.path("seriesId"));
        }
        mState.seriesRules.remove(rule.id);
        return Answer.json(new JsonObject());
    }

    /**
     * Schedules the rule's episodes of the next seriesHorizonHours that are not recorded yet;
     * returns the new recordings.
     */
    private List<State.Recording> schedule(State.SeriesRule rule) {
        long now = System.currentTimeMillis();
        long horizon = now + TimeUnit.HOURS.toMillis(mCatalog.settings.seriesHorizonHours);
        List<State.Recording> added = new ArrayList<>();
        Catalog.Channel channel = mCatalog.channel(rule.channelId);
        for (Catalog.Event event : mCatalog.events(channel, now, horizon)) {
            if (rule.seriesId.equals(event.programme.seriesId) && (!rule.firstRunOnly || event.firstRun)
                    && recordingOf(rule.account, event) == null) {
                State.Recording recording = new State.Recording(mState.newId("rec"), rule.account, event, rule.id,
                        rule.preBuffer, rule.postBuffer, 0);
                mState.recordings.put(recording.id, recording);
                added.add(recording);
            }
        }
        return added;
    }

    // ---- MUSS and AER ------------------------------------------------------------------------

    /** The token account's recordings whose programme matches the query, newest first. */
    private Answer search(Request request) {
        Catalog.Account account = mState.tokenAccount(request);
        if (account == null) {
            return error(401, "Missing or expired " + State.TOKEN_HEADER);
        }
        if (!account.accountId.equals(request.requireQuery("accountId"))) {
            return error(403, "The token is not valid for account " + request.query("accountId"));
        }
        String query = request.query("query") == null ? "" : request.query("query").trim();
        long now = System.currentTimeMillis();
        List<State.Recording> found = new ArrayList<>();
        for (State.Recording recording : mState.recordingsOf(account)) {
            if (query.isEmpty() || recording.event.matches(query)) {
                found.add(recording);
            }
        }
        found.sort(Comparator.comparingLong(State.Recording::start).reversed());
        JsonArray hits = new JsonArray();
        for (State.Recording recording : found) {
            JsonObject hit = new JsonObject();
            hit.add("source", recordingJson(recording, now));
            hits.add(hit);
        }
        JsonObject json = new JsonObject();
        json.add("hits", hits);
        return Answer.json(json);
    }

    /** Counts a metric of the account whose magic id the request carries. */
    private Answer metric(Request request) {
        String magicId = request.header("X-MagicID");
        Catalog.Account account = null;
        for (Catalog.Account candidate : mCatalog.accounts) {
            if (magicId(candidate).equals(magicId)) {
                account = candidate;
            }
        }
        if (account == null) {
            return error(403, "Unknown X-MagicID " + magicId);
        }
        if (request.bodyText().trim().isEmpty()) {
            throw new BadRequest("empty metric");
        }
        request.jsonBody();
        int count = mState.metricCounts.merge(account.accountId, 1, Integer::sum);
        JsonObject json = new JsonObject();
        json.addProperty("accepted", count);
        return Answer.json(202, json);
    }

    // ---- helpers -----------------------------------------------------------------------------

    private JsonObject recordingJson(State.Recording recording, long now) {
        String status = recording.status(now);
        long length = recording.end() - recording.start();
        JsonObject json = new JsonObject();
        json.addProperty("recordingId", recording.id);
        json.addProperty("seriesRecId", recording.seriesRecId);
        json.add("event", mCatalog.eventJson(recording.event));
        json.addProperty("status", status);
        json.addProperty("recordingError", "err-none");
        json.addProperty("recordingStartTimeMs", recording.start());
        json.addProperty("recordingEndTimeMs", recording.end());
        json.addProperty("recordingExpiryTime", expiry(recording));
        json.addProperty("recordingPercent", length <= 0 ? 0 : (int) (100 * recording.recordedMillis(now) / length));
        json.addProperty("isPlayable", !status.equals("pending"));
        json.addProperty("isSeriesRecording", recording.seriesRecId != null);
        json.addProperty("bookmark", recording.bookmark);
        json.addProperty("preBuffer", recording.preBuffer);
        json.addProperty("postBuffer", recording.postBuffer);
        json.addProperty("rating", recording.event.programme.rating);
        return json;
    }

    private Answer checkRecordable(Catalog.Account account, Catalog.Channel channel) {
        if (!channel.ndvr) {
            return error(403, channel.callLetters + " cannot be recorded");
        }
        if (mCatalog.subscriptions(account, channel).isEmpty()) {
            return error(403, channel.callLetters + " is not part of your subscription");
        }
        return null;
    }

    private State.Recording ownRecording(Request request, Catalog.Account account) {
        State.Recording recording = mState.recordings.get(request.path("recordingId"));
        return recording != null && recording.account == account ? recording : null;
    }

    private State.Recording recordingOf(Catalog.Account account, Catalog.Event event) {
        for (State.Recording recording : mState.recordingsOf(account)) {
            if (recording.event.id.equals(event.id)) {
                return recording;
            }
        }
        return null;
    }

    private long expiry(State.Recording recording) {
        return recording.end() + TimeUnit.HOURS.toMillis(mCatalog.retentionHours());
    }

    private long quotaMillis(Catalog.Account account) {
        return TimeUnit.MINUTES.toMillis(account.ndvrQuotaMinutes);
    }

    private long recordedMillis(Catalog.Account account, long now) {
        long total = 0;
        for (State.Recording recording : mState.recordingsOf(account)) {
            total += recording.recordedMillis(now);
        }
        return total;
    }

    private long plannedMillis(Catalog.Account account) {
        long total = 0;
        for (State.Recording recording : mState.recordingsOf(account)) {
            total += recording.end() - recording.start();
        }
        return total;
    }

    /** SuccessQuotaWarn when the planned recordings take more than 90% of the quota. */
    private String quotaStatus(Catalog.Account account) {
        return plannedMillis(account) * 10 > quotaMillis(account) * 9 ? "SuccessQuotaWarn" : "Success";
    }

    private static Answer error(int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("status", "Error");
        json.addProperty("message", message);
        return Answer.json(code, json);
    }

    private static String string(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static long number(JsonObject body, String name) {
        JsonElement value = body.get(name);
        try {
            return value == null || value.isJsonNull() ? 0 : value.getAsLong();
        } catch (RuntimeException e) {
            throw new BadRequest(name + " is not a number");
        }
    }

    private static int integer(JsonObject body, String name) {
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, number(body, name)));
    }
}
