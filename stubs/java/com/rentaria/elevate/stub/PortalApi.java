// Stand-in for the servers that can't be had here (portal, MSP, NDVR, MUSS, AER, stream and image
// hosts): part of the small test backend in stubs/, not of the app.
package com.rentaria.elevate.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.rentaria.elevate.stub.StandInServer.Answer;
import static com.rentaria.elevate.stub.StandInServer.Request;

/**
 * The portal (api.portal.DeviceManagementService and MsoService): operators, device registration
 * with a per-account device limit, device list, removal and naming, and the account's VOD layout.
 * Also the identity provider of the operators whose authType is SSO_SAML (their authUrl is
 * {base}saml): it turns credentials into an assertion that registerCOAM accepts as samlToken.
 */
final class PortalApi {

    private static final String SAML_AUTH = "SSO_SAML";
    private static final Pattern SAML_ASSERTION = Pattern.compile("<saml:Assertion ID=\"([^\"]+)\"");

    private final State mState;
    private final Catalog mCatalog;
    /** Assertions issued by the identity provider and not used yet, by id. */
    private final Map<String, Catalog.Account> mAssertions = new LinkedHashMap<>();

    PortalApi(State state) {
        mState = state;
        mCatalog = state.catalog;
    }

    void addRoutes(StandInServer server) {
        server.route("GET", "listMSO/1", this::listOperators);
        server.route("POST", "registerCOAM/1", this::register);
        server.route("GET", "removeCOAM/1", this::remove);
        server.route("GET", "listCOAM/1", this::listDevices);
        server.route("GET", "setFriendlyName/1", this::setFriendlyName);
        server.route("POST", "getAccountInfo/1", this::accountInfo);
        server.route("POST", "saml", this::samlLogin);
    }

    /** The operators the login screen offers, as a bare JSON array. */
    private Answer listOperators(Request request) {
        JsonArray operators = new JsonArray();
        for (Catalog.Operator operator : mCatalog.operators) {
            JsonObject json = new JsonObject();
            json.addProperty("name", operator.name);
            json.addProperty("logoUrl", mCatalog.mBaseUrl + "images/operators/" + Catalog.urlSafe(operator.name) + ".png");
            json.addProperty("authType", operator.authType);
            if (SAML_AUTH.equals(operator.authType)) {
                json.addProperty("authUrl", mCatalog.mBaseUrl + "saml");
            }
            operators.add(json);
        }
        return Answer.json(operators);
    }

    /**
     * Registers the device to the account named by the credentials (or by a SAML assertion).
     * A device already registered to the account is registered again; a new device beyond the
     * account's limit gets status 1 with the account's devices instead, so that the user can
     * remove one and try again.
     */
    private Answer register(Request request) {
        String deviceId = request.requireQuery("deviceID");
        Catalog.Operator operator = mCatalog.operator(request.requireQuery("mso"));
        if (operator == null) {
            return Answer.json(State.base(State.UNKNOWN_OPERATOR, "Unknown operator " + request.query("mso")));
        }
        Catalog.Account account;
        String samlToken = request.field("samlToken");
        if (samlToken != null) {
            account = redeemAssertion(samlToken);
        } else {
            account = mCatalog.account(nonNull(request.field("username")));
            if (account != null && !account.password.equals(request.field("password"))) {
                account = null;
            }
        }
        if (account == null || !account.operator.equalsIgnoreCase(operator.name)) {
            return Answer.json(State.base(State.BAD_CREDENTIALS, "Invalid username or password"));
        }

        State.Device device = mState.devices.get(deviceId);
        if (device == null || device.account != account) {
            List<State.Device> registered = mState.devicesOf(account);
            if (registered.size() >= account.deviceLimit) {
                JsonObject json = State.base(State.DEVICE_LIMIT,
                        "Device limit of " + account.deviceLimit + " reached: remove a device to register this one");
                json.addProperty("deviceID", deviceId);
                JsonArray devices = new JsonArray();
                for (State.Device other : registered) {
                    devices.add(other.json());
                }
                json.add("devices", devices);
                return Answer.json(json);
            }
            String vendor = nonNull(request.query("devVendor"));
            String model = nonNull(request.query("devModel"));
            String name = (vendor + " " + model).trim();
            device = new State.Device(deviceId, account, name.isEmpty() ? "Mobile device" : name);
            mState.devices.put(deviceId, device);
        }

        JsonObject json = State.ok();
        json.addProperty("url", mCatalog.mBaseUrl);
        json.addProperty("deviceID", device.id);
        json.addProperty("friendlyName", device.friendlyName);
        json.add("devices", new JsonArray());
        return Answer.json(json);
    }

    /** Unregisters a device and ends its MSP sessions. */
    private Answer remove(Request request) {
        State.Device device = mState.devices.remove(request.requireQuery("deviceID"));
        if (device == null) {
            return Answer.json(State.base(State.UNKNOWN_DEVICE, "Unknown device " + request.query("deviceID")));
        }
        mState.sessions.values().removeIf(session -> session.deviceId.equals(device.id));
        return Answer.json(State.ok());
    }

    /** The devices of the account the given device belongs to; filterSelf leaves that one out. */
    private Answer listDevices(Request request) {
        State.Device self = mState.devices.get(request.requireQuery("deviceID"));
        if (self == null) {
            return Answer.json(State.base(State.UNKNOWN_DEVICE, "Unknown device " + request.query("deviceID")));
        }
        boolean filterSelf = request.boolQuery("filterSelf");
        JsonArray devices = new JsonArray();
        for (State.Device device : mState.devicesOf(self.account)) {
            if (!(filterSelf && device == self)) {
                devices.add(device.json());
            }
        }
        JsonObject json = State.ok();
        json.add("devices", devices);
        return Answer.json(json);
    }

    /**
     * Names a device. The name must not be empty nor used by another device of the account
     * (State.EMPTY_NAME, State.NAME_TAKEN); success says "Success", which the app checks for.
     */
    private Answer setFriendlyName(Request request) {
        State.Device device = mState.devices.get(request.requireQuery("deviceID"));
        if (device == null) {
            return Answer.json(State.base(State.UNKNOWN_DEVICE, "Unknown device " + request.query("deviceID")));
        }
        String name = nonNull(request.query("friendlyName")).trim();
        if (name.isEmpty()) {
            return Answer.json(State.base(State.EMPTY_NAME, "The device name must not be empty"));
        }
        for (State.Device other : mState.devicesOf(device.account)) {
            if (other != device && other.friendlyName.equalsIgnoreCase(name)) {
                return Answer.json(State.base(State.NAME_TAKEN, "Another device of the account is called " + name));
            }
        }
        device.friendlyName = name;
        return Answer.json(State.ok());
    }

    /** The VOD catalogue layout (tabs and folders) of the device's account; empty without VOD. */
    private Answer accountInfo(Request request) {
        State.Device device = mState.devices.get(request.requireQuery("deviceID"));
        if (device == null) {
            return Answer.json(State.base(State.UNKNOWN_DEVICE, "Unknown device " + request.query("deviceID")));
        }
        JsonArray tabs = new JsonArray();
        if ("VOD".equalsIgnoreCase(request.query("type")) && mCatalog.hasProduct(device.account, "MEDIA_ACCESS_PRODUCT")) {
            for (Catalog.Tab tab : mCatalog.vod.tabs) {
                JsonObject tabJson = new JsonObject();
                tabJson.addProperty("title", tab.title);
                tabJson.addProperty("tab", tab.tab);
                tabJson.addProperty("parconHide", tab.parconHide);
                JsonArray folders = new JsonArray();
                for (Catalog.TabFolder folder : tab.folders) {
                    JsonObject folderJson = new JsonObject();
                    folderJson.addProperty("mvid", mCatalog.vod.vendor);
                    folderJson.addProperty("folderID", folder.folderID);
                    folderJson.addProperty("title", folder.title);
                    folderJson.addProperty("displayOnHomescreen", folder.displayOnHomescreen);
                    folderJson.addProperty("parconHide", folder.parconHide);
                    folderJson.addProperty("endPosterCount", String.valueOf(folder.endPosterCount != null
                            ? folder.endPosterCount : mCatalog.folderTitles(folder.folderID).size()));
                    folderJson.addProperty("sort", folder.sort);
                    folders.add(folderJson);
                }
                tabJson.add("folders", folders);
                tabs.add(tabJson);
            }
        }
        JsonObject json = State.ok();
        json.add("tabs", tabs);
        return Answer.json(json);
    }

    /**
     * The identity provider: checks the credentials of an account of a SAML operator and answers
     * with an assertion document; HTTP 403 when they are wrong (not 401, which the app's clients
     * take for an expired MSP session).
     */
    private Answer samlLogin(Request request) {
        Catalog.Account account = mCatalog.account(nonNull(request.field("username")));
        Catalog.Operator operator = account == null ? null : mCatalog.operator(account.operator);
        if (account == null || !account.password.equals(request.field("password"))
                || operator == null || !SAML_AUTH.equals(operator.authType)) {
            return Answer.text(403, "Invalid username or password");
        }
        String id = mState.newId("assertion");
        mAssertions.put(id, account);
        String document = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\""
                + " xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\">"
                + "<saml:Assertion ID=\"" + id + "\"><saml:Subject><saml:NameID>" + account.username
                + "</saml:NameID></saml:Subject></saml:Assertion></samlp:Response>";
        return Answer.bytes(200, "application/xml; charset=utf-8", document.getBytes(StandardCharsets.UTF_8));
    }

    /** The account of a Base64-encoded assertion issued by samlLogin; each is good once. */
    private Catalog.Account redeemAssertion(String encoded) {
        try {
            String document = new String(Base64.getMimeDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
            Matcher matcher = SAML_ASSERTION.matcher(document);
            return matcher.find() ? mAssertions.remove(matcher.group(1)) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }
}
