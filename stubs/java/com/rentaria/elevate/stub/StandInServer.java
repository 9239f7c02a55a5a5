// Stand-in for the servers that can't be had here (portal, MSP, NDVR, MUSS, AER, stream and image
// hosts): part of the small test backend in stubs/, not of the app.
package com.rentaria.elevate.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * One HTTP server on the loopback interface that plays every backend of the app: the portal
 * (PortalApi), the MSP (MspApi), NDVR, MUSS and AER (NdvrApi), and the stream and image hosts
 * (Media). Everything lives under one base URL: the portal and the MSP at its root, NDVR under
 * ndvr/, MUSS under muss/, AER under aer/, streams under media/ and images under images/. The
 * data comes from standin.json on the class path (stubs/data), and the state (devices, sessions,
 * leases, recordings, ...) lives as long as the server.
 *
 * <p>Run: {@code StandInServer 8080}; in tests: {@code String base = server.start(0)} and
 * {@code server.stop()}.
 */
public final class StandInServer {

    /** The data file, a resource at the root of the class path. */
    static final String DATA_RESOURCE = "/standin.json";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final List<Route> mRoutes = new ArrayList<>();
    private HttpServer mServer;
    private ExecutorService mExecutor;
    private String mBaseUrl;
    private State mState;
    private Media mMedia;
    private boolean mVerbose;
    private long mScheduleStart;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer server = new StandInServer();
        server.mVerbose = true;
        String baseUrl = server.start(port);
        System.out.println("Stand-in backend listening at " + baseUrl + " (stop with Ctrl-C)");
    }

    /**
     * Starts the server on the loopback interface; port 0 picks a free port. Returns the base URL,
     * e.g. http://127.0.0.1:8080/, which is the portal URL the app starts with.
     */
    public synchronized String start(int port) throws IOException {
        if (mServer != null) {
            return mBaseUrl;
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
        Catalog catalog = Catalog.load(StandInServer.class.getResourceAsStream(DATA_RESOURCE), mBaseUrl, mScheduleStart);
        mState = new State(catalog);
        mMedia = new Media();
        mRoutes.clear();
        new PortalApi(mState).addRoutes(this);
        new MspApi(mState).addRoutes(this);
        new NdvrApi(mState).addRoutes(this);
        addMediaRoutes();
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::serve);
        mServer.start();
        return mBaseUrl;
    }

    /**
     * From the next start, the schedule is laid out from this instant (milliseconds, a whole
     * second) in place of the start of the current day: a test gets a programme that ends soon.
     */
    public synchronized void setScheduleStart(long start) {
        mScheduleStart = start;
    }

    /** Stops the server and forgets its state; start() begins afresh. */
    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
            mExecutor = null;
        }
    }

    /** The base URL of the running server, null when it is stopped. */
    public synchronized String getBaseUrl() {
        return mServer == null ? null : mBaseUrl;
    }

    /**
     * Adds a route. The pattern is a path relative to the base URL whose {name} segments match any
     * one segment; "**" at the end matches the rest of the path. Handlers of routes that share
     * state run one at a time (see State).
     */
    void route(String method, String pattern, Handler handler) {
        mRoutes.add(new Route(method, pattern, handler));
    }

    private void addMediaRoutes() {
        // media/{seconds}s/{kind}/{id}/manifest.mpd, init.mp4, seg-N.m4s and sub-N.vtt: the length
        // is part of the path, so a stream needs no state to be served. live and pltv streams are
        // dynamic from the programme's start, the number after the last dot of their event id.
        route("GET", "media/{length}/{kind}/{id}/{file}", req -> {
            long seconds = parseLength(req.path("length"));
            String file = req.path("file");
            String id = req.path("id");
            boolean live = req.path("kind").equals("live") || req.path("kind").equals("pltv");
            long now = System.currentTimeMillis();
            long start = live ? TimeUnit.SECONDS.toMillis(Long.parseLong(id.substring(id.lastIndexOf('.') + 1))) : 0;
            if (live) {
                // Segments up to now, and two ahead for a player whose clock runs a little fast.
                seconds = (TimeUnit.MILLISECONDS.toSeconds(now - start) / Media.SEGMENT_SECONDS + 2) * Media.SEGMENT_SECONDS;
            }
            if (seconds <= 0) {
                return Answer.text(404, "no such stream");
            }
            if (file.equals("manifest.mpd")) {
                return Answer.bytes(200, "application/dash+xml", (live ? mMedia.liveManifest(start, now)
                        : mMedia.manifest(seconds)).getBytes(StandardCharsets.UTF_8));
            }
            if (file.equals("init.mp4")) {
                return Answer.bytes(200, "video/mp4", mMedia.initSegment());
            }
            try {
                if (file.startsWith("seg-") && file.endsWith(".m4s")) {
                    byte[] segment = mMedia.mediaSegment(Long.parseLong(file.substring(4, file.length() - 4)), seconds);
                    if (segment != null) {
                        return Answer.bytes(200, "video/iso.segment", segment);
                    }
                }
                if (file.startsWith("sub-") && file.endsWith(".vtt")) {
                    byte[] segment = mMedia.subtitleSegment(Long.parseLong(file.substring(4, file.length() - 4)), seconds);
                    if (segment != null) {
                        return Answer.bytes(200, "text/vtt", segment);
                    }
                }
            } catch (NumberFormatException e) {
                // falls through to 404
            }
            return Answer.text(404, "no such segment");
        });
        // Any path under images/ is a placeholder picture. width (or w) sets its width; the height
        // is h (or height), else 3:2 for orientation=portrait and 9:16 otherwise.
        route("GET", "images/**", req -> {
            int width = req.intQuery("width", req.intQuery("w", 320));
            boolean portrait = "portrait".equalsIgnoreCase(req.query("orientation"));
            int height = req.intQuery("height", req.intQuery("h", portrait ? width * 3 / 2 : width * 9 / 16));
            return Answer.bytes(200, "image/png", mMedia.image(req.rawPath(), width, height));
        });
    }

    private static long parseLength(String segment) {
        try {
            return segment.endsWith("s") ? Long.parseLong(segment.substring(0, segment.length() - 1)) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        Request request = null;
        try {
            request = new Request(exchange);
            answer = dispatch(request);
        } catch (BadRequest e) {
            answer = Answer.json(400, State.base(400, e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            answer = Answer.json(500, State.base(500, "stand-in failure: " + e));
        }
        if (mVerbose) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + answer.mCode);
        }
        for (Map.Entry<String, String> header : answer.mHeaders.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", answer.mContentType);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        boolean noBody = answer.mBody.length == 0 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(answer.mCode, noBody ? -1 : answer.mBody.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.mBody);
            }
        }
        exchange.close();
    }

    private Answer dispatch(Request request) throws Exception {
        boolean pathKnown = false;
        for (Route route : mRoutes) {
            Map<String, String> variables = route.match(request.mSegments);
            if (variables == null) {
                continue;
            }
            pathKnown = true;
            if (!route.mMethod.equals(request.mMethod)) {
                continue;
            }
            request.mPathVariables = variables;
            if (route.mPattern[0].equals("media") || route.mPattern[0].equals("images")) {
                return route.mHandler.handle(request);
            }
            synchronized (mState) {
                return route.mHandler.handle(request);
            }
        }
        return pathKnown
                ? Answer.json(405, State.base(405, "method not allowed"))
                : Answer.json(404, State.base(404, "unknown path /" + String.join("/", request.mSegments)));
    }

    /** Answers one request. */
    interface Handler {
        Answer handle(Request request) throws Exception;
    }

    /** A missing or malformed parameter: answered with HTTP 400. */
    static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    private static final class Route {
        final String mMethod;
        final String[] mPattern;
        final Handler mHandler;

        Route(String method, String pattern, Handler handler) {
            mMethod = method;
            mPattern = pattern.split("/");
            mHandler = handler;
        }

        /** The path variables when the segments match, else null. */
        Map<String, String> match(List<String> segments) {
            Map<String, String> variables = new LinkedHashMap<>();
            for (int i = 0; i < mPattern.length; i++) {
                String part = mPattern[i];
                if (part.equals("**")) {
                    return segments.size() > i ? variables : null;
                }
                if (i >= segments.size()) {
                    return null;
                }
                if (part.startsWith("{")) {
                    variables.put(part.substring(1, part.length() - 1), segments.get(i));
                } else if (!part.equals(segments.get(i))) {
                    return null;
                }
            }
            return segments.size() == mPattern.length ? variables : null;
        }
    }

    /**
     * A parsed request: path segments, query parameters, form or multipart fields, the JSON body,
     * headers and cookies.
     */
    static final class Request {
        final String mMethod;
        final List<String> mSegments = new ArrayList<>();
        private final String mRawPath;
        private final Map<String, List<String>> mQuery = new LinkedHashMap<>();
        private final Map<String, String> mFields = new LinkedHashMap<>();
        private final Map<String, String> mCookies = new LinkedHashMap<>();
        private final HttpExchange mExchange;
        private final byte[] mBody;
        private Map<String, String> mPathVariables = Collections.emptyMap();

        Request(HttpExchange exchange) throws IOException {
            mExchange = exchange;
            mMethod = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            mRawPath = exchange.getRequestURI().getRawPath();
            for (String segment : mRawPath.split("/")) {
                if (!segment.isEmpty()) {
                    mSegments.add(decode(segment.replace("+", "%2B")));
                }
            }
            parsePairs(exchange.getRequestURI().getRawQuery(), mQuery);
            mBody = readAll(exchange.getRequestBody());
            String contentType = header("Content-Type");
            contentType = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                Map<String, List<String>> fields = new LinkedHashMap<>();
                parsePairs(new String(mBody, StandardCharsets.UTF_8), fields);
                for (Map.Entry<String, List<String>> field : fields.entrySet()) {
                    mFields.put(field.getKey(), field.getValue().get(0));
                }
            } else if (contentType.startsWith("multipart/")) {
                parseMultipart(header("Content-Type"));
            }
            String cookieHeader = header("Cookie");
            if (cookieHeader != null) {
                for (String cookie : cookieHeader.split(";")) {
                    int equals = cookie.indexOf('=');
                    if (equals > 0) {
                        mCookies.put(cookie.substring(0, equals).trim(), cookie.substring(equals + 1).trim());
                    }
                }
            }
        }

        String rawPath() {
            return mRawPath;
        }

        String header(String name) {
            return mExchange.getRequestHeaders().getFirst(name);
        }

        String cookie(String name) {
            return mCookies.get(name);
        }

        String path(String name) {
            return mPathVariables.get(name);
        }

        /** The first value of a query parameter, null when it is absent. */
        String query(String name) {
            List<String> values = mQuery.get(name);
            return values == null ? null : values.get(0);
        }

        /** A query parameter that must be present and not empty. */
        String requireQuery(String name) {
            String value = query(name);
            if (value == null || value.isEmpty()) {
                throw new BadRequest("missing parameter " + name);
            }
            return value;
        }

        /** Every value of a repeated query parameter (also comma-separated ones), maybe empty. */
        List<String> queryList(String name) {
            List<String> result = new ArrayList<>();
            List<String> values = mQuery.get(name);
            if (values != null) {
                for (String value : values) {
                    for (String part : value.split(",")) {
                        if (!part.trim().isEmpty()) {
                            result.add(part.trim());
                        }
                    }
                }
            }
            return result;
        }

        Long longQuery(String name) {
            String value = query(name);
            if (value == null || value.isEmpty()) {
                return null;
            }
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                throw new BadRequest("parameter " + name + " is not a number: " + value);
            }
        }

        int intQuery(String name, int fallback) {
            Long value = longQuery(name);
            return value == null ? fallback : (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
        }

        boolean boolQuery(String name) {
            return Boolean.parseBoolean(query(name));
        }

        /** A form or multipart field, null when absent. */
        String field(String name) {
            return mFields.get(name);
        }

        /** The body as a JSON object; an empty or non-object body gives an empty object. */
        JsonObject jsonBody() {
            String text = new String(mBody, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) {
                return new JsonObject();
            }
            try {
                JsonElement element = JsonParser.parseString(text);
                return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                throw new BadRequest("body is not JSON");
            }
        }

        String bodyText() {
            return new String(mBody, StandardCharsets.UTF_8);
        }

        private void parseMultipart(String contentType) {
            String boundary = null;
            for (String parameter : contentType.split(";")) {
                String trimmed = parameter.trim();
                if (trimmed.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                    boundary = trimmed.substring("boundary=".length()).replace("\"", "");
                }
            }
            if (boundary == null) {
                throw new BadRequest("multipart body without boundary");
            }
            // Parts are text here, so the body is split as ISO-8859-1 (one char per byte) and each
            // part's content is decoded back from its bytes as UTF-8.
            String body = new String(mBody, StandardCharsets.ISO_8859_1);
            for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                String content = part.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                java.util.regex.Matcher name = java.util.regex.Pattern
                        .compile("name=\"([^\"]*)\"", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(headers);
                if (name.find()) {
                    mFields.put(name.group(1),
                            new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        private static void parsePairs(String raw, Map<String, List<String>> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int equals = pair.indexOf('=');
                String name = decode(equals < 0 ? pair : pair.substring(0, equals));
                String value = equals < 0 ? "" : decode(pair.substring(equals + 1));
                into.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
            }
        }

        private static String decode(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (IOException | IllegalArgumentException e) {
                throw new BadRequest("badly encoded text: " + text);
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    /** An answer: HTTP status, content type, body and extra headers. */
    static final class Answer {
        final int mCode;
        final String mContentType;
        final byte[] mBody;
        final Map<String, String> mHeaders = new LinkedHashMap<>();

        private Answer(int code, String contentType, byte[] body) {
            mCode = code;
            mContentType = contentType;
            mBody = body;
        }

        static Answer json(int code, JsonElement body) {
            return new Answer(code, "application/json; charset=utf-8",
                    GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        static Answer json(JsonElement body) {
            return json(200, body);
        }

        static Answer text(int code, String text) {
            return new Answer(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Answer bytes(int code, String contentType, byte[] body) {
            return new Answer(code, contentType, body);
        }

        Answer header(String name, String value) {
            mHeaders.put(name, value);
            return this;
        }
    }
}
