// Stand-in SODA server (stubs/server): the SODA API routes (/api/{version}/...) answered from the organisation data.
package sodaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import sodaserver.Http.ApiError;
import sodaserver.Http.Reply;
import sodaserver.Http.Request;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static sodaserver.OrgData.arr;
import static sodaserver.OrgData.str;

final class SodaApi {
    // Path and body names the app takes from its R.string.api_* resources; the app's strings.xml must use these values.
    static final String TYPE_LOGIN = "enhanced_access";                    // R.string.api_enhanced_access
    static final String TYPE_VALIDATE = "enhanced_access_validate";        // R.string.api_enhanced_access_validate
    static final String TYPE_PROFILE_EDIT = "enhanced_access_profile_edit"; // R.string.api_enhanced_access_profile_edit
    static final String KEY_USER_ID = "user_id";                           // R.string.api_user_id
    static final String KEY_SUB_TYPE = "sub_type";                         // R.string.api_sub_type
    static final String KEY_SUPPORTS_SMS = "device_supports_sms";          // R.string.api_device_supports_sms
    static final String KEY_AUTH_TYPE = "auth_type";                       // R.string.api_auth_type
    static final String KEY_AUTH_CODE = "auth_code";                       // R.string.api_auth_code
    static final String TENANT_VALIDATE = "validate";                      // R.string.api_tenant_user_validate

    private interface Handler {
        JsonObject handle(Request r, Matcher p);
    }

    private record Route(String method, Pattern pattern, Handler handler) {}

    private final List<Route> routes = new ArrayList<>();
    private final OrgData org;
    private final SodaServer server;

    private final Map<String, JsonObject> devices = new LinkedHashMap<>();      // push token -> registration
    private final Set<String> tokens = new HashSet<>();                         // access tokens issued
    private final Set<String> betaDevices = new HashSet<>();                    // Device-IDs validated by a tenant token
    private final Map<String, Set<String>> voters = new HashMap<>();            // module/record -> Device-IDs that voted
    final Map<String, Map<String, Integer>> tallies = new LinkedHashMap<>();    // module id -> "question/option" -> votes
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, JsonObject> issues = new LinkedHashMap<>();
    final List<JsonObject> sentPushes = new ArrayList<>();
    private final Map<String, Deque<Long>> requestTimes = new HashMap<>();
    private final Map<String, String> authCodes = new HashMap<>();              // one-use code from the sign-in provider -> "module/user"
    private int counter = 1000;

    SodaApi(OrgData org, SodaServer server) {
        this.org = org;
        this.server = server;
        route("POST", "authenticate", this::authenticate);
        route("POST", "generate-device-id", this::generateDeviceId);
        route("GET", "check-version/{lang}/{entity}/{version}/{platform}", this::checkVersion);
        route("POST", "tenant-user/{type}", this::tenantUser);
        route("POST", "entity-data/{lang}/{entity}/{version}/{platform}/{db}", this::entityData);
        route("POST", "modules/voting/vote/{lang}/{db}/{module}/{record}", this::vote);
        route("POST", "modules/{lang}/{entity}/{version}/{platform}/{db}/change-summary", this::changeSummary);
        route("POST", "register-device/{lang}/{entity}", this::registerDevice);
        route("POST", "unregister-device/{lang}/{entity}", this::unregisterDevice);
        route("GET", "push-history/{lang}/{entity}/{token}/{limit}", this::pushHistory);
        route("POST", "send-data/{lang}/{db}/{module}/{type}", this::sendData);
        route("POST", "dynamic-data/{lang}/{entity}/{db}", this::dynamicData);
        route("GET", "membership/{lang}/{db}/{module}/{user}", this::membership);
        route("POST", "payments/{lang}/{db}/products", this::products);
        route("POST", "payments/{lang}/{db}/transactions", this::createTransaction);
        route("POST", "payments/{lang}/{db}/transactions/{order}", this::updateTransaction);
        route("POST", "request-password-reset-ea/{lang}/{db}/{module}", this::passwordReset);
        route("POST", "issue", this::issue);
        route("POST", "issue/{id}/log-file", this::issueLogFile);
        route("POST", "access-list/{lang}/{entity}/{db}", this::accessList);
        route("POST", "campaign-actions/{lang}/{db}/{module}/{record}", this::campaignAction);
        route("POST", "external-email-source/{lang}/{db}", this::externalEmailSource);
        route("POST", "external-data/{lang}/{db}/{module}", this::externalData);
    }

    private void route(String method, String template, Handler handler) {
        String regex = "/api/[^/]+/" + template.replaceAll("\\{(\\w+)}", "(?<$1>[^/]+)");
        routes.add(new Route(method, Pattern.compile(regex), handler));
    }

    JsonObject handle(Request r) {
        throttle(r);
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(r.path());
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(r.method())) continue;
            if (!r.path().endsWith("/authenticate")) requireToken(r);
            JsonObject reply = route.handler.handle(r, m);
            JsonObject out = new JsonObject();
            out.addProperty("success", true);
            for (Map.Entry<String, JsonElement> e : reply.entrySet()) out.add(e.getKey(), e.getValue());
            return out;
        }
        if (pathKnown) throw new ApiError(405, "METHOD_NOT_ALLOWED", "This route does not accept " + r.method() + ".");
        throw new ApiError(404, "NOT_FOUND", "No such API route: " + r.path());
    }

    // ---------------------------------------------------------------- cross-cutting checks

    private void throttle(Request r) {
        JsonObject limit = org.root.getAsJsonObject("rate_limit");
        if (limit == null) return;
        int max = limit.get("max_requests").getAsInt();
        long windowMs = limit.get("window_seconds").getAsLong() * 1000L;
        String who = r.header("Device-ID") != null ? r.header("Device-ID") : r.remote();
        long now = System.currentTimeMillis();
        Deque<Long> times = requestTimes.computeIfAbsent(who, k -> new ArrayDeque<>());
        while (!times.isEmpty() && times.peekFirst() <= now - windowMs) times.pollFirst();
        if (times.size() >= max) throw new ApiError(429, "THROTTLED", "Too many requests. Please wait a moment and try again.");
        times.addLast(now);
    }

    /** Access tokens are random; a request carries one that this server issued. */
    private String issueToken() {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return token;
    }

    private void requireToken(Request r) {
        if (!tokens.contains(r.header("X-API-Authorization"))) {
            throw new ApiError(401, "INVALID_TOKEN", "Your session is not valid. Please restart the app.");
        }
    }

    private void requireEntity(String entity) {
        if (!org.topDatabase().equals(entity)) {
            throw new ApiError(404, "INVALID_ENTITY", "The organisation \"" + entity + "\" is not known to this server.");
        }
    }

    private void requireDatabase(String db) {
        if (!org.isKnownDatabase(db)) {
            throw new ApiError(404, "INVALID_ENTITY", "The area \"" + db + "\" is not known to this server.");
        }
    }

    private static String deviceId(Request r) {
        String id = r.header("Device-ID");
        if (id == null || id.isEmpty()) throw new ApiError(400, "MISSING_DEVICE_ID", "The Device-ID header is missing.");
        return id;
    }

    private JsonObject module(String db, String moduleId, String type) {
        JsonObject module = org.findModule(db, moduleId);
        if (module == null) throw new ApiError(404, "MODULE_NOT_FOUND", "The module \"" + moduleId + "\" does not exist in " + db + ".");
        if (type != null && !type.equalsIgnoreCase(str(module, "type"))) {
            throw new ApiError(400, "WRONG_MODULE_TYPE", "The module \"" + moduleId + "\" is not of type " + type + ".");
        }
        return module;
    }

    // ---------------------------------------------------------------- start-up routes

    private JsonObject authenticate(Request r, Matcher p) {
        Map<String, String> q = r.query();
        requireEntity(q.getOrDefault("entity", ""));
        if (q.getOrDefault("app_version", "").isEmpty() || q.getOrDefault("app_os", "").isEmpty()) {
            throw new ApiError(400, "MISSING_PARAMETER", "app_version and app_os are required.");
        }
        JsonObject e = org.entity();
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", issueToken());
        o.add("app_other_areas", e.get("app_other_areas"));
        o.add("supported_modules", e.get("supported_modules"));
        o.add("questions", org.root.get("questions"));
        o.add("subentities", e.get("children"));
        o.addProperty("entity_database_name", org.topDatabase());
        o.addProperty("entity_name", str(e, "name"));
        o.add("entity_id", e.get("id"));
        o.add("timezone", e.get("timezone"));
        o.add("timezone_map", e.get("timezone_map"));
        o.addProperty("language", language(q.getOrDefault("language", "")));
        o.add("app_languages", e.get("app_languages"));
        o.add("privacy_policy", org.root.get("privacy_policy"));
        o.add("terms_and_conditions", org.root.get("terms_and_conditions"));
        return o;
    }

    /** The device's language if the organisation publishes it, else one of the same language, else the default. */
    private String language(String device) {
        JsonArray languages = arr(org.entity(), "app_languages");
        for (JsonElement l : languages) if (l.getAsString().equalsIgnoreCase(device)) return l.getAsString();
        String base = device.split("-")[0];
        for (JsonElement l : languages) if (!base.isEmpty() && l.getAsString().split("-")[0].equalsIgnoreCase(base)) return l.getAsString();
        return str(org.entity(), "language");
    }

    private JsonObject generateDeviceId(Request r, Matcher p) {
        requireEntity(str(r.json(), "entity"));
        JsonObject o = new JsonObject();
        o.addProperty("device_id", UUID.randomUUID().toString());
        return o;
    }

    private JsonObject checkVersion(Request r, Matcher p) {
        requireEntity(p.group("entity"));
        String installed = p.group("version");
        String latest = SodaServer.latestVersion;
        boolean update = latest != null && compareVersions(latest, installed) > 0;
        JsonObject o = new JsonObject();
        o.addProperty("update", update);
        o.addProperty("update_mandatory", update && SodaServer.latestMandatory);
        o.addProperty("update_version", update ? latest : installed);
        return o;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int xi = i < x.length ? parseIntOr(x[i].replaceAll("\\D.*", ""), 0) : 0;
            int yi = i < y.length ? parseIntOr(y[i].replaceAll("\\D.*", ""), 0) : 0;
            if (xi != yi) return Integer.compare(xi, yi);
        }
        return 0;
    }

    private JsonObject tenantUser(Request r, Matcher p) {
        if (!TENANT_VALIDATE.equals(p.group("type"))) throw new ApiError(404, "NOT_FOUND", "Unknown tenant-user request " + p.group("type") + ".");
        JsonObject body = r.json();
        requireEntity(str(body, "entity"));
        requireDatabase(str(body, "database_name"));
        String token = str(body, "token");
        for (JsonElement t : arr(org.root, "tenant_users")) {
            if (!token.isEmpty() && token.equals(str(t.getAsJsonObject(), "token"))) {
                betaDevices.add(deviceId(r));
                return new JsonObject();
            }
        }
        throw new ApiError(401, "INVALID_TENANT_TOKEN", "This preview link is not valid any more.");
    }

    // ---------------------------------------------------------------- entity data and change summaries

    /** One module as the area's app receives it, with what the app's last_modified_data says it already has. */
    private record ModuleState(String db, JsonObject module, JsonObject client, String moduleHash, String recordsHash,
                               boolean clientHasRecords, int changes, Instant lastModified) {}

    private record Snapshot(List<ModuleState> modules, boolean full) {}

    /**
     * The time of every records state this server has sent (database/module/records hash -> last change), so
     * that the hashes an app sends back say since when it has not seen changes.
     */
    private final Map<String, Instant> sentStates = new HashMap<>();

    private Snapshot snapshot(String db, boolean beta, JsonElement lastModifiedData) {
        // What the app reported: per database the modules and record hashes it holds (and a last_modified date if kept).
        Map<String, Instant> since = new HashMap<>();
        Set<String> clientDatabases = new HashSet<>();
        Map<String, JsonObject> clientHashes = new HashMap<>();
        boolean full = lastModifiedData == null || !lastModifiedData.isJsonArray() || lastModifiedData.getAsJsonArray().size() == 0;
        if (!full) {
            for (JsonElement item : lastModifiedData.getAsJsonArray()) {
                if (!item.isJsonObject()) continue;
                JsonObject it = item.getAsJsonObject();
                String itemDb = str(it, "database_name");
                clientDatabases.add(itemDb);
                Instant last = parseInstant(str(it, "last_modified"));
                if (last != null) since.put(itemDb, last);
                for (JsonElement m : arr(it, "modules")) {
                    JsonObject mo = m.getAsJsonObject();
                    JsonElement hash = mo.get("last_modified_hash");
                    clientHashes.put(itemDb + "/" + str(mo, "id"), hash != null && hash.isJsonObject() ? hash.getAsJsonObject() : new JsonObject());
                }
            }
        }
        List<ModuleState> states = new ArrayList<>();
        for (JsonObject database : org.databasesFor(db)) {
            String dbName = str(database, "database_name");
            for (JsonElement me : arr(database, "modules")) {
                JsonObject module = me.getAsJsonObject();
                if (!beta && !OrgData.published(module)) continue;
                JsonObject client = org.clientModule(module);
                JsonObject withoutRecords = client.deepCopy();
                withoutRecords.remove("records");
                String moduleHash = OrgData.sha1(withoutRecords.toString());
                String recordsHash = OrgData.sha1(client.get("records").toString());
                List<JsonObject> records = org.records(module);
                Instant last = OrgData.updatedAt(module);
                for (JsonObject rec : records) if (OrgData.updatedAt(rec).isAfter(last)) last = OrgData.updatedAt(rec);
                sentStates.putIfAbsent(dbName + "/" + str(module, "id") + "/" + recordsHash, last);
                JsonObject known = clientHashes.get(dbName + "/" + str(module, "id"));
                int changes = 0;
                if (known == null) {
                    if (clientDatabases.contains(dbName)) changes = records.size();   // a module new since the app's copy
                } else {
                    Instant from = since.containsKey(dbName) ? since.get(dbName) : sentStates.get(dbName + "/" + str(module, "id") + "/" + str(known, "records"));
                    if (from != null) {
                        for (JsonObject rec : records) if (OrgData.updatedAt(rec).isAfter(from)) changes++;
                        if (OrgData.updatedAt(module).isAfter(from)) changes++;
                    }
                }
                boolean clientHasRecords = known != null && recordsHash.equals(str(known, "records"));
                states.add(new ModuleState(dbName, module, client, moduleHash, recordsHash, clientHasRecords, changes, last));
            }
        }
        return new Snapshot(states, full);
    }

    private static String publishState(JsonObject body) {
        String state = str(body, "publish_state");
        if (state.isEmpty()) return "published";
        if (!state.equals("published") && !state.equals("beta")) {
            throw new ApiError(400, "INVALID_PUBLISH_STATE", "publish_state must be \"published\" or \"beta\".");
        }
        return state;
    }

    /** The snapshot of the area's modules that the request may see, against the last_modified_data it sends. */
    private Snapshot requestedSnapshot(Request r, Matcher p) {
        requireEntity(p.group("entity"));
        String db = p.group("db");
        requireDatabase(db);
        JsonObject body = r.json();
        boolean beta = publishState(body).equals("beta");
        if (beta && !betaDevices.contains(deviceId(r))) {
            throw new ApiError(403, "BETA_NOT_AUTHORIZED", "This device may not see preview content.");
        }
        return snapshot(db, beta, body.get("last_modified_data"));
    }

    private JsonObject entityData(Request r, Matcher p) {
        String db = p.group("db");
        Snapshot snap = requestedSnapshot(r, p);

        Map<String, JsonArray> modulesByDb = new LinkedHashMap<>();
        Map<String, JsonObject> lastModified = new LinkedHashMap<>();
        Set<String> served = new HashSet<>();
        for (ModuleState s : snap.modules) {
            JsonObject client = s.client.deepCopy();
            if (!snap.full && s.clientHasRecords) client.remove("records");   // the app keeps the records it has
            modulesByDb.computeIfAbsent(s.db, k -> new JsonArray()).add(client);
            served.add(s.db + "/" + str(s.module, "id"));
            JsonObject item = lastModified.computeIfAbsent(s.db, k -> {
                JsonObject o = new JsonObject();
                o.addProperty("database_name", k);
                o.addProperty("last_modified", Instant.EPOCH.toString());
                o.add("modules", new JsonArray());
                return o;
            });
            if (s.lastModified.isAfter(Instant.parse(str(item, "last_modified")))) item.addProperty("last_modified", s.lastModified.toString());
            JsonObject hash = new JsonObject();
            hash.addProperty("module", s.moduleHash);
            hash.addProperty("records", s.recordsHash);
            JsonObject mod = new JsonObject();
            mod.addProperty("id", str(s.module, "id"));
            mod.addProperty("change_count", s.changes);
            mod.add("last_modified_hash", hash);
            item.getAsJsonArray("modules").add(mod);
        }

        JsonObject data = new JsonObject();
        data.add("app_logo", org.root.get("app_logo"));
        data.add("menu", filterMenu(org.menuFor(db), served));
        JsonArray databases = new JsonArray();
        for (Map.Entry<String, JsonArray> e : modulesByDb.entrySet()) {
            JsonObject d = new JsonObject();
            d.addProperty("database_name", e.getKey());
            d.add("modules", e.getValue());
            databases.add(d);
        }
        data.add("entity_databases", databases);
        data.add("module_links", clientRecords(arr(org.root, "module_links")));
        data.add("location_links", clientRecords(arr(org.root, "location_links")));
        List<String> chain = org.chain(db);
        JsonArray appAccess = new JsonArray();
        for (JsonElement a : arr(org.root, "app_access")) {
            JsonObject access = a.getAsJsonObject();
            if (!chain.contains(str(access, "database_name"))) continue;
            JsonObject copy = access.deepCopy();
            JsonArray users = new JsonArray();
            for (JsonElement u : arr(access, "users")) {
                JsonObject user = u.getAsJsonObject();
                JsonObject out = new JsonObject();
                out.add("_id", user.get("_id"));
                out.add("email", user.get("email"));
                // The app checks passwords locally (User.validatePassword): SHA-1 hex of database_name + password.
                out.addProperty("password", OrgData.sha1(str(access, "database_name") + str(user, "password")));
                users.add(out);
            }
            copy.add("users", users);
            appAccess.add(copy);
        }
        data.add("app_access", appAccess);
        data.add("add_ons", org.root.get("add_ons"));
        data.add("last_modified_data", new JsonArray());
        for (JsonObject item : lastModified.values()) data.getAsJsonArray("last_modified_data").add(item);

        JsonObject o = new JsonObject();
        o.addProperty("full_data", snap.full);
        o.add("entity_data", data);
        return o;
    }

    private JsonArray clientRecords(JsonArray records) {
        JsonArray out = new JsonArray();
        for (JsonElement rec : records) out.add(org.clientRecord(rec.getAsJsonObject(), null));
        return out;
    }

    /** The menu with items for modules this app does not receive (e.g. unpublished) left out, and emptied groups dropped. */
    private JsonObject filterMenu(JsonObject menu, Set<String> served) {
        JsonObject copy = menu.deepCopy();
        copy.add("compiled_menu", filterItems(arr(menu, "compiled_menu"), served));
        return copy;
    }

    private JsonArray filterItems(JsonArray items, Set<String> served) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            boolean hadChildren = item.has("children") && arr(item, "children").size() > 0;
            if (item.has("children")) item.add("children", filterItems(arr(item, "children"), served));
            if (!str(item, "type").isEmpty()) {
                out.add(item);
            } else if (str(item, "module_id").isEmpty()) {
                if (!hadChildren || arr(item, "children").size() > 0) out.add(item);
            } else if (served.contains(str(item, "database_name") + "/" + str(item, "module_id"))) {
                out.add(item);
            }
        }
        return out;
    }

    private JsonObject changeSummary(Request r, Matcher p) {
        Snapshot snap = requestedSnapshot(r, p);
        int total = 0;
        List<String> parts = new ArrayList<>();
        for (ModuleState s : snap.modules) {
            if (s.changes > 0) {
                total += s.changes;
                parts.add(str(s.module, "name") + " (" + s.changes + ")");
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("change_count", total);
        o.addProperty("message", total == 0 ? "" : total + (total == 1 ? " new update: " : " new updates: ") + String.join(", ", parts));
        return o;
    }

    // ---------------------------------------------------------------- push registration and history

    private JsonObject registerDevice(Request r, Matcher p) {
        requireEntity(p.group("entity"));
        JsonObject body = r.json();
        String token = str(body, "device_token");
        if (token.isEmpty()) throw new ApiError(400, "MISSING_DEVICE_TOKEN", "device_token is required.");
        JsonArray databases = new JsonArray();
        for (String db : str(body, "database_names").split(",")) {
            if (db.isBlank()) continue;
            requireDatabase(db.trim());
            databases.add(db.trim());
        }
        JsonObject reg = new JsonObject();
        reg.addProperty("device_token", token);
        reg.addProperty("device_id", r.header("Device-ID"));
        reg.addProperty("language", p.group("lang"));
        reg.add("database_names", databases);
        reg.add("user_info", parseJsonString(body, "user_info"));
        reg.add("questions", parseJsonString(body, "questions"));
        reg.addProperty("registered_at", Instant.now().toString());
        devices.put(token, reg);
        server.store("devices", reg);
        JsonObject o = new JsonObject();
        o.addProperty("device_token", token);
        return o;
    }

    private static JsonElement parseJsonString(JsonObject body, String key) {
        String s = str(body, key);
        if (s.isEmpty()) return JsonNull.INSTANCE;
        try {
            return JsonParser.parseString(s);
        } catch (RuntimeException e) {
            throw new ApiError(400, "INVALID_JSON", key + " must be a JSON string.");
        }
    }

    private JsonObject unregisterDevice(Request r, Matcher p) {
        requireEntity(p.group("entity"));
        String token = str(r.json(), "device_token");
        if (token.isEmpty()) throw new ApiError(400, "MISSING_DEVICE_TOKEN", "device_token is required.");
        devices.remove(token);
        JsonObject rec = new JsonObject();
        rec.addProperty("device_token", token);
        rec.addProperty("unregistered_at", Instant.now().toString());
        server.store("unregistered_devices", rec);
        JsonObject o = new JsonObject();
        o.addProperty("device_token", token);
        return o;
    }

    private JsonObject pushHistory(Request r, Matcher p) {
        requireEntity(p.group("entity"));
        JsonObject device = devices.get(p.group("token"));
        if (device == null) throw new ApiError(404, "DEVICE_NOT_REGISTERED", "This device is not registered for notifications.");
        int limit = Math.max(1, parseIntOr(p.group("limit"), 50));
        Set<String> areas = new HashSet<>();
        for (JsonElement d : arr(device, "database_names")) areas.add(d.getAsString());
        Set<String> answers = new HashSet<>();
        if (device.get("questions").isJsonObject()) {
            for (Map.Entry<String, JsonElement> q : device.getAsJsonObject("questions").entrySet()) {
                if (q.getValue().isJsonArray()) for (JsonElement a : q.getValue().getAsJsonArray()) answers.add(a.getAsString());
            }
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement n : arr(org.root, "push_history")) all.add(n.getAsJsonObject());
        all.addAll(sentPushes);
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject n : all) {
            JsonObject target = n.has("target") ? n.getAsJsonObject("target") : new JsonObject();
            boolean ok = true;
            if (target.has("database_names")) {
                ok = false;
                for (JsonElement d : arr(target, "database_names")) ok |= areas.contains(d.getAsString());
            }
            if (ok && target.has("answers")) {
                ok = false;
                for (JsonElement a : arr(target, "answers")) ok |= answers.contains(a.getAsString());
            }
            if (ok) {
                JsonObject copy = n.deepCopy();
                copy.remove("target");
                matching.add(copy);
            }
        }
        matching.sort(Comparator.comparing((JsonObject n) -> str(n, "date")).reversed());
        JsonArray out = new JsonArray();
        matching.stream().limit(limit).forEach(out::add);
        JsonObject o = new JsonObject();
        o.add("push_history", out);
        return o;
    }

    // ---------------------------------------------------------------- send-data: forms, sign-in, sign-up, profiles

    private JsonObject sendData(Request r, Matcher p) {
        String db = p.group("db");
        requireDatabase(db);
        String moduleId = p.group("module");
        String type = p.group("type");
        JsonObject body = r.json();
        switch (type) {
            case TYPE_LOGIN:
                return login(db, moduleId, body, r);
            case TYPE_VALIDATE: {
                JsonObject access = accessModule(db, moduleId);
                user(access, str(body, KEY_USER_ID), 401);
                return new JsonObject();
            }
            case TYPE_PROFILE_EDIT:
                return profileEdit(db, moduleId, body);
            default:
                return submitForm(db, moduleId, type, body, r, p.group("lang"));
        }
    }

    private JsonObject accessModule(String db, String moduleId) {
        if (moduleId.isEmpty()) throw new ApiError(400, "NO_ACCESS_MODULE", "This module has no sign-in module.");
        return module(db, moduleId, "enhanced_access");
    }

    private static JsonArray users(JsonObject accessModule) {
        JsonObject server = OrgData.server(accessModule);
        if (!accessModule.has("server")) accessModule.add("server", server);
        if (!server.has("users")) server.add("users", new JsonArray());
        return server.getAsJsonArray("users");
    }

    private static JsonObject user(JsonObject accessModule, String userId, int statusIfMissing) {
        for (JsonElement u : users(accessModule)) {
            if (!userId.isEmpty() && userId.equals(str(u.getAsJsonObject(), "_id"))) return u.getAsJsonObject();
        }
        throw new ApiError(statusIfMissing, "USER_NOT_FOUND", "Your account could not be found. Please sign in again.");
    }

    private static boolean isInput(JsonObject field) {
        String t = str(field, "type");
        return field.has("input") && field.get("input").getAsBoolean()
                && !t.equals("submit_button") && !t.equals("external_sign_in_button") && !t.equals("html") && !t.equals("header");
    }

    /** Sign-in fields other than passwords (e-mail, username, ...). */
    private static List<String> credentialKeys(JsonObject accessModule) {
        List<String> keys = new ArrayList<>();
        for (JsonElement f : arr(accessModule, "fields")) {
            JsonObject field = f.getAsJsonObject();
            if (isInput(field) && !str(field, "type").equals("password")) keys.add(str(field, "key"));
        }
        return keys;
    }

    private static List<JsonObject> passwordFields(JsonObject accessModule) {
        List<JsonObject> fields = new ArrayList<>();
        for (JsonElement f : arr(accessModule, "fields")) {
            if (str(f.getAsJsonObject(), "type").equals("password")) fields.add(f.getAsJsonObject());
        }
        return fields;
    }

    private JsonObject signedIn(JsonObject accessModule, JsonObject user, String signedInAs) {
        JsonObject o = new JsonObject();
        o.addProperty("access_module_id", str(accessModule, "id"));
        o.addProperty("database_name", org.databaseOf(accessModule));
        o.addProperty("user_id", str(user, "_id"));
        o.addProperty("signed_in_as", signedInAs);
        return o;
    }

    private JsonObject login(String db, String moduleId, JsonObject body, Request r) {
        JsonObject access = accessModule(db, moduleId);
        JsonObject found = null;
        List<String> keys = credentialKeys(access);
        if ("auth_code".equals(str(body, KEY_AUTH_TYPE))) {
            String issued = authCodes.remove(str(body, KEY_AUTH_CODE));
            if (issued == null || !issued.startsWith(str(access, "id") + "/")) throw new ApiError(401, "INVALID_AUTH_CODE", "The sign-in could not be completed. Please try again.");
            found = user(access, issued.substring(issued.indexOf('/') + 1), 401);
        } else {
            for (JsonElement u : users(access)) {
                JsonObject user = u.getAsJsonObject();
                boolean match = !keys.isEmpty();
                for (String k : keys) match &= !text(body.get(k)).isEmpty() && text(body.get(k)).trim().equalsIgnoreCase(str(user, k));
                for (JsonObject pw : passwordFields(access)) match &= text(body.get(str(pw, "key"))).equals(str(user, str(pw, "key")));
                if (match) {
                    found = user;
                    break;
                }
            }
            if (found == null) throw new ApiError(401, "INVALID_CREDENTIALS", "The e-mail address or password is incorrect.");
        }
        JsonObject rec = signedIn(access, found, str(found, keys.isEmpty() ? "email" : keys.get(0)));
        rec.addProperty("device_id", r.header("Device-ID"));
        rec.addProperty("signed_in_at", Instant.now().toString());
        server.store("sign_ins", rec);
        return signedIn(access, found, str(found, keys.isEmpty() ? "email" : keys.get(0)));
    }

    /**
     * The outside sign-in provider's pages, /provider/sign-in and /provider/sign-out, for the sign-in module named by
     * client_id; both send the browser back to the module's redirect_uri with the app's state. Sign-in shows a form
     * and, posted with a user's right e-mail and password, adds a one-use code that send-data exchanges.
     */
    Reply provider(Request r) {
        JsonObject access = org.findModuleAnywhere(r.query().getOrDefault("client_id", ""));
        String redirect = access == null ? "" : str(OrgData.server(access), "redirect_uri");
        if (redirect.isEmpty()) throw new ApiError(400, "INVALID_CLIENT", "This client may not sign in here.");
        redirect += "?state=" + URLEncoder.encode(r.query().getOrDefault("state", ""), StandardCharsets.UTF_8);
        if (r.path().equals("/provider/sign-out")) return Reply.redirect(redirect);
        if (!r.path().equals("/provider/sign-in")) throw new ApiError(404, "NOT_FOUND", "Nothing is served at " + r.path() + ".");
        JsonObject form = r.json();
        for (JsonElement u : users(access)) {
            JsonObject user = u.getAsJsonObject();
            if (r.method().equals("POST") && str(user, "email").equalsIgnoreCase(str(form, "email").trim()) && str(user, "password").equals(str(form, "password"))) {
                String code = UUID.randomUUID().toString();
                authCodes.put(code, str(access, "id") + "/" + str(user, "_id"));
                return Reply.redirect(redirect + "&code=" + code);
            }
        }
        String page = "<html><body><h1>" + str(access, "name") + "</h1>"
                + (r.method().equals("POST") ? "<p>The e-mail address or password is incorrect.</p>" : "")
                + "<form method=\"post\"><input name=\"email\" type=\"email\"><input name=\"password\" type=\"password\">"
                + "<button>Sign in</button></form></body></html>";
        return Reply.bytes(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private JsonObject profileModule(JsonObject access) {
        String id = str(OrgData.server(access), "profile_module_id");
        return id.isEmpty() ? null : org.findModuleAnywhere(id);
    }

    private JsonObject profileEdit(String db, String moduleId, JsonObject body) {
        JsonObject module = module(db, moduleId, null);
        JsonObject access = str(module, "type").equals("enhanced_access") ? module : accessModule(db, str(module, "access_module_id"));
        JsonObject form = module == access ? profileModule(access) : module;
        if (form == null) throw new ApiError(400, "NO_PROFILE", "This account has no profile to edit.");
        JsonObject user = user(access, str(body, KEY_USER_ID), 404);
        if (body.has("passwords") && body.get("passwords").isJsonObject()) {
            for (Map.Entry<String, JsonElement> pw : body.getAsJsonObject("passwords").entrySet()) {
                if (!text(pw.getValue()).equals(str(user, pw.getKey()))) {
                    throw new ApiError(403, "INVALID_PASSWORD", "The current password is incorrect.");
                }
            }
        }
        JsonObject changes = body.has("form_data") && body.get("form_data").isJsonObject() ? body.getAsJsonObject("form_data") : body;
        JsonObject applied = new JsonObject();
        for (JsonElement f : arr(form, "fields")) {
            JsonObject field = f.getAsJsonObject();
            String key = str(field, "key");
            if (!"editable".equals(str(field, "profile")) || !changes.has(key)) continue;
            JsonElement value = storedValue(changes.get(key));
            user.add(key, value);
            applied.add(key, value);
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("access_module_id", str(access, "id"));
        rec.addProperty("user_id", str(user, "_id"));
        rec.add("changes", applied);
        server.store("profile_updates", rec);
        return new JsonObject();
    }

    /** Photos arrive as {name, data:<base64>} (or a list of them) and are kept as data: URIs, as profiles send them back. */
    private static JsonElement storedValue(JsonElement v) {
        if (v.isJsonObject() && v.getAsJsonObject().has("data")) {
            JsonObject photo = v.getAsJsonObject();
            String name = str(photo, "name").toLowerCase(Locale.ROOT);
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "jpeg";
            return new JsonPrimitive("data:image/" + (ext.equals("jpg") ? "jpeg" : ext) + ";base64," + str(photo, "data"));
        }
        if (v.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement e : v.getAsJsonArray()) out.add(storedValue(e));
            return out;
        }
        return v;
    }

    private JsonObject submitForm(String db, String moduleId, String type, JsonObject body, Request r, String lang) {
        // An add-on form (e.g. meeting_request) sent for a module's record: the module_type is the add-on's type.
        for (JsonElement a : arr(org.root.getAsJsonObject("add_ons"), "items")) {
            if (type.equals(str(a.getAsJsonObject(), "type"))) {
                module(db, moduleId, null);
                server.store("add_on_requests", submission(db, moduleId, type, lang, r, body, null));
                return new JsonObject();
            }
        }
        JsonObject module = module(db, moduleId, type);
        if (!Set.of("form", "input_form", "enhanced_form").contains(type.toLowerCase(Locale.ROOT))) {
            throw new ApiError(400, "NOT_A_FORM", "The module \"" + moduleId + "\" does not accept submissions.");
        }
        String subType = str(module, "sub_type");
        if (subType.equals("enhanced_form_profile_default")) return profileEdit(db, moduleId, body);
        JsonObject reply;
        if (subType.equals("enhanced_form_sign_up")) {
            reply = signUp(db, module, body);
        } else {
            String userId = null;
            if (str(module, "access_type").equals("enhanced_access")) {
                userId = str(user(accessModule(db, str(module, "access_module_id")), str(body, KEY_USER_ID), 401), "_id");
            }
            server.store("submissions", submission(db, moduleId, type, lang, r, body, userId));
            reply = new JsonObject();
        }
        JsonObject sms = OrgData.server(module).getAsJsonObject("sms");
        if (type.equals("enhanced_form") && sms != null && text(body.get(KEY_SUPPORTS_SMS)).equals("true")) {
            reply.add("sms_number", sms.get("number"));
            reply.add("sms_text", sms.get("text"));
        }
        return reply;
    }

    private static JsonObject submission(String db, String moduleId, String type, String lang, Request r, JsonObject body, String userId) {
        JsonObject rec = new JsonObject();
        rec.addProperty("database_name", db);
        rec.addProperty("module_id", moduleId);
        rec.addProperty("module_type", type);
        rec.addProperty("language", lang);
        rec.addProperty("device_id", r.header("Device-ID"));
        if (userId != null) rec.addProperty("user_id", userId);
        rec.add("data", body);
        rec.addProperty("received_at", Instant.now().toString());
        return rec;
    }

    private JsonObject signUp(String db, JsonObject form, JsonObject body) {
        JsonObject access = accessModule(db, str(form, "access_module_id"));
        List<String> keys = credentialKeys(access);
        for (JsonElement u : users(access)) {
            for (String k : keys) {
                if (!text(body.get(k)).isEmpty() && text(body.get(k)).trim().equalsIgnoreCase(str(u.getAsJsonObject(), k))) {
                    throw new ApiError(409, "ACCOUNT_EXISTS", "An account already exists for " + text(body.get(k)).trim() + ".");
                }
            }
        }
        JsonObject user = new JsonObject();
        String id;
        do {
            id = "u_" + (++counter);
        } while (hasUser(access, id));
        user.addProperty("_id", id);
        for (JsonElement f : arr(form, "fields")) {
            JsonObject field = f.getAsJsonObject();
            String key = str(field, "key");
            if (isInput(field) && body.has(key)) user.add(key, storedValue(body.get(key)));
        }
        users(access).add(user);
        JsonObject rec = user.deepCopy();
        for (JsonObject pw : passwordFields(access)) rec.remove(str(pw, "key"));
        rec.addProperty("access_module_id", str(access, "id"));
        server.store("sign_ups", rec);
        return signedIn(access, user, str(user, keys.isEmpty() ? "email" : keys.get(0)));
    }

    private static boolean hasUser(JsonObject access, String id) {
        for (JsonElement u : users(access)) if (id.equals(str(u.getAsJsonObject(), "_id"))) return true;
        return false;
    }

    private JsonObject passwordReset(Request r, Matcher p) {
        String db = p.group("db");
        requireDatabase(db);
        JsonObject access = accessModule(db, p.group("module"));
        if (!"true".equals(str(access, "password_reset"))) {
            throw new ApiError(403, "PASSWORD_RESET_DISABLED", "Password reset is not available for this sign-in.");
        }
        JsonObject body = r.json();
        JsonObject found = null;
        for (JsonElement u : users(access)) {
            boolean match = false;
            boolean mismatch = false;
            for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                String v = text(e.getValue()).trim();
                if (v.isEmpty()) continue;
                if (v.equalsIgnoreCase(str(u.getAsJsonObject(), e.getKey()))) match = true; else mismatch = true;
            }
            if (match && !mismatch) {
                found = u.getAsJsonObject();
                break;
            }
        }
        if (found == null) throw new ApiError(404, "ACCOUNT_NOT_FOUND", "No account matches the details you entered.");
        JsonObject rec = new JsonObject();
        rec.addProperty("access_module_id", str(access, "id"));
        rec.addProperty("user_id", str(found, "_id"));
        rec.addProperty("email", str(found, "email"));
        rec.addProperty("requested_at", Instant.now().toString());
        server.store("password_resets", rec);
        JsonObject o = new JsonObject();
        o.addProperty("message", "We sent password reset instructions to " + str(found, "email") + ".");
        return o;
    }

    private JsonObject accessList(Request r, Matcher p) {
        requireEntity(p.group("entity"));
        String target = p.group("db");
        requireDatabase(target);
        JsonArray items = new JsonArray();
        for (JsonElement e : arr(r.json(), "user_info")) {
            JsonObject info = e.getAsJsonObject();
            String db = str(info, "database_name").isEmpty() ? target : str(info, "database_name");
            JsonObject module = org.isKnownDatabase(db) ? org.findModule(db, str(info, "access_module_id")) : null;
            if (module == null) continue;
            String userId = str(info, "user_id");
            JsonObject item = new JsonObject();
            item.addProperty("user_id", userId);
            item.addProperty("access_module_id", str(module, "id"));
            item.addProperty("database_name", org.databaseOf(module));
            if (str(module, "type").equals("enhanced_access")) {
                JsonObject user = null;
                for (JsonElement u : users(module)) if (userId.equals(str(u.getAsJsonObject(), "_id"))) user = u.getAsJsonObject();
                if (user == null) continue;
                JsonObject profile = profileModule(module);
                item.addProperty("signed_in_as", str(user, credentialKeys(module).isEmpty() ? "email" : credentialKeys(module).get(0)));
                item.addProperty("supports_profile", profile != null);
                item.addProperty("external_sign_out_url", str(OrgData.server(module), "external_sign_out_url"));
                item.addProperty("external_sign_out_confirmation", str(OrgData.server(module), "external_sign_out_confirmation"));
                JsonArray passwords = new JsonArray();
                for (JsonObject pw : passwordFields(module)) {
                    JsonObject copy = pw.deepCopy();
                    copy.addProperty("value", "Current " + str(pw, "value").toLowerCase(Locale.ROOT));
                    passwords.add(copy);
                }
                item.add("password_fields", passwords);
                if (profile != null) {
                    JsonObject copy = org.clientModule(profile);
                    JsonObject data = new JsonObject();
                    for (JsonElement f : arr(profile, "fields")) {
                        String key = str(f.getAsJsonObject(), "key");
                        if (user.has(key)) data.add(key, user.get(key));
                    }
                    JsonObject rec = new JsonObject();
                    rec.addProperty("_id", userId);
                    rec.addProperty("module_id", str(profile, "id"));
                    rec.add("data", data);
                    JsonArray recs = new JsonArray();
                    recs.add(rec);
                    copy.add("records", recs);
                    item.add("module", copy);
                }
            } else if (str(module, "type").equals("app_access")) {
                JsonObject user = null;
                for (JsonElement a : arr(org.root, "app_access")) {
                    if (!str(a.getAsJsonObject(), "id").equals(str(module, "id"))) continue;
                    for (JsonElement u : arr(a.getAsJsonObject(), "users")) if (userId.equals(str(u.getAsJsonObject(), "_id"))) user = u.getAsJsonObject();
                }
                if (user == null) continue;
                item.addProperty("signed_in_as", str(user, "email"));
                item.addProperty("supports_profile", false);
            } else {
                continue;
            }
            items.add(item);
        }
        JsonObject o = new JsonObject();
        o.add("items", items);
        return o;
    }

    // ---------------------------------------------------------------- form helpers, membership

    private JsonObject dynamicData(Request r, Matcher p) {
        requireEntity(p.group("entity"));
        requireDatabase(p.group("db"));
        JsonObject body = r.json();
        String db = str(body, "module_db").isEmpty() ? p.group("db") : str(body, "module_db");
        requireDatabase(db);
        JsonObject module = module(db, str(body, "module_id"), null);
        String key = str(body, "module_field");
        JsonObject field = null;
        for (JsonElement f : arr(module, "fields")) if (key.equals(str(f.getAsJsonObject(), "key"))) field = f.getAsJsonObject();
        JsonObject values = OrgData.server(module).getAsJsonObject("dynamic_values");
        if (field == null || values == null || !values.has(key)) {
            throw new ApiError(404, "NO_VALUES", "The field \"" + key + "\" has no values to load.");
        }
        JsonElement v = values.get(key);
        JsonArray list;
        if (v.isJsonArray()) {
            list = v.getAsJsonArray();
        } else {
            JsonElement kv = body.get("key_value");
            String keyValue = kv != null && kv.isJsonArray() && kv.getAsJsonArray().size() > 0 ? text(kv.getAsJsonArray().get(0)) : text(kv);
            list = v.getAsJsonObject().has(keyValue) ? v.getAsJsonObject().getAsJsonArray(keyValue) : new JsonArray();
        }
        JsonObject out = new JsonObject();
        out.addProperty("key", key);
        out.add("values", list);
        JsonObject o = new JsonObject();
        o.add("field", out);
        return o;
    }

    private JsonObject membership(Request r, Matcher p) {
        String db = p.group("db");
        requireDatabase(db);
        JsonObject module = module(db, p.group("module"), "membership");
        String userId = p.group("user");
        user(accessModule(db, str(module, "access_module_id")), userId, 404);
        JsonObject byUser = OrgData.server(module).getAsJsonObject("memberships");
        JsonArray memberships = new JsonArray();
        for (JsonElement m : arr(byUser, userId)) {
            JsonObject item = new JsonObject();
            item.addProperty("user_id", userId);
            item.add("data", m);
            memberships.add(item);
        }
        JsonObject o = new JsonObject();
        o.add("memberships", memberships);
        return o;
    }

    // ---------------------------------------------------------------- payments

    private JsonObject payments() {
        return org.root.getAsJsonObject("payments");
    }

    private JsonObject product(String id) {
        for (JsonElement e : arr(payments(), "products")) if (id.equals(str(e.getAsJsonObject(), "_id"))) return e.getAsJsonObject();
        throw new ApiError(404, "UNKNOWN_PRODUCT", "The product \"" + id + "\" is not for sale.");
    }

    /** Sum of amount x quantity over product_info entries. */
    private double orderTotal(JsonArray productInfo, JsonArray productsOut) {
        if (productInfo.size() == 0) throw new ApiError(400, "NO_PRODUCTS", "No products were given.");
        double total = 0;
        for (JsonElement e : productInfo) {
            JsonObject info = e.getAsJsonObject();
            JsonObject product = product(text(info.get("product_id")));
            int quantity = info.has("quantity") ? info.get("quantity").getAsInt() : 1;
            total += Double.parseDouble(str(product, "total_amount")) * quantity;
            if (productsOut != null) productsOut.add(product);
        }
        return total;
    }

    private JsonObject products(Request r, Matcher p) {
        requireDatabase(p.group("db"));
        JsonArray products = new JsonArray();
        double total = orderTotal(arr(r.json(), "product_info"), products);
        JsonObject o = new JsonObject();
        o.add("provider", payments().get("provider"));
        o.add("products", products);
        o.addProperty("total_amount", String.format(Locale.ROOT, "%.2f", total));
        return o;
    }

    private JsonObject createTransaction(Request r, Matcher p) {
        requireDatabase(p.group("db"));
        JsonObject body = r.json();
        if (!str(body, "provider_id").equals(str(payments().getAsJsonObject("provider"), "_id"))) {
            throw new ApiError(400, "UNKNOWN_PROVIDER", "The payment provider is not valid.");
        }
        double total = orderTotal(arr(body, "product_info"), null);
        if (!body.has("total_amount") || Math.abs(body.get("total_amount").getAsDouble() - total) > 0.005) {
            throw new ApiError(409, "PRICE_CHANGED", String.format(Locale.ROOT, "The order total is now %.2f. Please review your order.", total));
        }
        String orderId = "ORD-" + (++counter);
        JsonObject order = body.deepCopy();
        order.addProperty("order_id", orderId);
        order.addProperty("database_name", p.group("db"));
        order.addProperty("status", "pending");
        orders.put(orderId, order);
        server.store("transactions", order);
        JsonObject o = new JsonObject();
        o.addProperty("order_id", orderId);
        return o;
    }

    private JsonObject updateTransaction(Request r, Matcher p) {
        requireDatabase(p.group("db"));
        JsonObject order = orders.get(p.group("order"));
        if (order == null) throw new ApiError(404, "ORDER_NOT_FOUND", "The order " + p.group("order") + " does not exist.");
        JsonObject body = r.json();
        JsonObject update = body.deepCopy();
        update.addProperty("order_id", str(order, "order_id"));
        server.store("transaction_updates", update);
        JsonObject o = new JsonObject();
        if (body.has("token")) {
            // A card token to charge (Stripe): approved only when a test has said payments go through.
            if (!SodaServer.paymentsApproved) {
                order.addProperty("status", "declined");
                throw new ApiError(402, "PAYMENT_DECLINED", "Your card was declined.");
            }
            String confirmation = "CH-" + (++counter);
            order.addProperty("status", "approved");
            order.addProperty("confirmation_number", confirmation);
            o.addProperty("message", "Payment approved. Confirmation number " + confirmation + ".");
        } else if (body.has("approved")) {
            // The result of a payment the app made with the provider itself (Bambora).
            boolean approved = body.get("approved").getAsBoolean();
            order.addProperty("status", approved ? "approved" : "declined");
            if (approved) order.add("confirmation_number", body.get("confirmation_number"));
            if (body.has("notes")) order.add("notes", body.get("notes"));
            o.addProperty("message", approved ? "Payment recorded." : "Declined payment recorded.");
        } else {
            throw new ApiError(400, "INVALID_UPDATE", "Send either a token or an approval result.");
        }
        return o;
    }

    // ---------------------------------------------------------------- voting

    private JsonObject vote(Request r, Matcher p) {
        String db = p.group("db");
        requireDatabase(db);
        JsonObject module = module(db, p.group("module"), "voting");
        JsonObject record = null;
        for (JsonObject rec : org.records(module)) if (p.group("record").equals(str(rec, "_id"))) record = rec;
        if (record == null) throw new ApiError(404, "RECORD_NOT_FOUND", "This ballot does not exist.");
        JsonObject ballot = record.getAsJsonObject("data");
        if (!"true".equals(str(ballot, "active")) || !withinWindow(ballot)) {
            throw new ApiError(403, "BALLOT_CLOSED", "This ballot is not open for voting.");
        }
        String device = deviceId(r);
        String key = str(module, "id") + "/" + str(record, "_id");
        if (voters.getOrDefault(key, Set.of()).contains(device)) {
            throw new ApiError(409, "ALREADY_VOTED", "A ballot has already been cast from this device.");
        }
        Map<String, JsonObject> answers = new HashMap<>();
        for (JsonElement v : arr(r.json(), "vote")) answers.put(str(v.getAsJsonObject(), "tracking_id"), v.getAsJsonObject());
        List<String> choices = new ArrayList<>();
        for (JsonElement qe : arr(ballot, "questions")) {
            JsonObject q = qe.getAsJsonObject();
            String qid = str(q, "tracking_id");
            Set<String> options = new HashSet<>();
            for (JsonElement it : arr(q, "items")) options.add(str(it.getAsJsonObject(), "tracking_id"));
            int selected = 0;
            for (JsonElement ie : arr(answers.get(qid), "items")) {
                JsonObject item = ie.getAsJsonObject();
                String option = str(item, "tracking_id");
                JsonElement value = item.get("value");
                boolean writeIn = option.startsWith("_write_in_");
                if (!options.contains(option) && !(writeIn && "true".equals(str(q, "write_in")))) {
                    throw new ApiError(400, "INVALID_BALLOT", "The ballot contains an unknown choice for \"" + str(q, "description") + "\".");
                }
                if (value == null || value.isJsonNull()) continue;
                if (!value.isJsonPrimitive()) throw new ApiError(400, "INVALID_BALLOT", "A choice has an invalid value.");
                if (value.getAsJsonPrimitive().isBoolean()) {
                    if (value.getAsBoolean() && !writeIn) {
                        selected++;
                        choices.add(qid + "/" + option);
                    }
                } else if (writeIn && !value.getAsString().isBlank()) {
                    selected++;
                    choices.add(qid + "/write_in:" + value.getAsString().trim());
                }
            }
            int min = parseIntOr(str(q, "min_selections"), 0);
            int max = parseIntOr(str(q, "max_selections"), min == 0 ? 1 : min);
            if (selected < min || selected > max) {
                throw new ApiError(400, "INVALID_BALLOT", "\"" + str(q, "description") + "\": choose between " + min + " and " + max + ".");
            }
        }
        Map<String, Integer> tally = tallies.computeIfAbsent(str(module, "id"), k -> new LinkedHashMap<>());
        for (String c : choices) tally.merge(c, 1, Integer::sum);
        voters.computeIfAbsent(key, k -> new HashSet<>()).add(device);
        JsonObject rec = new JsonObject();
        rec.addProperty("database_name", db);
        rec.addProperty("module_id", str(module, "id"));
        rec.addProperty("record_id", str(record, "_id"));
        rec.addProperty("device_id", device);
        rec.add("vote", r.json().get("vote"));
        rec.addProperty("received_at", Instant.now().toString());
        server.store("votes", rec);
        JsonObject o = new JsonObject();
        o.addProperty("message", "Thank you. Your ballot has been recorded.");
        return o;
    }

    private boolean withinWindow(JsonObject ballot) {
        String zone = str(org.entity().getAsJsonObject("timezone_map"), str(ballot, "timezone"));
        ZoneId tz = zone.isEmpty() ? ZoneId.of("UTC") : ZoneId.of(zone);
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        Instant now = Instant.now();
        if (!str(ballot, "start_datetime").isEmpty() && now.isBefore(LocalDateTime.parse(str(ballot, "start_datetime"), fmt).atZone(tz).toInstant())) return false;
        return str(ballot, "end_datetime").isEmpty() || !now.isAfter(LocalDateTime.parse(str(ballot, "end_datetime"), fmt).atZone(tz).toInstant());
    }

    // ---------------------------------------------------------------- issue reports

    private JsonObject issue(Request r, Matcher p) {
        JsonObject body = r.json();
        requireDatabase(str(body, "database_name"));
        if (str(body, "description").isBlank()) throw new ApiError(400, "MISSING_DESCRIPTION", "Please describe the problem.");
        String id = "ISS-" + (++counter);
        JsonObject rec = body.deepCopy();
        rec.addProperty("issue_id", id);
        rec.addProperty("device_id", r.header("Device-ID"));
        rec.addProperty("received_at", Instant.now().toString());
        issues.put(id, rec);
        server.store("issues", rec);
        JsonObject o = new JsonObject();
        o.addProperty("issue_id", id);
        o.addProperty("message", "Thank you. Your report was received (reference " + id + ").");
        return o;
    }

    private JsonObject issueLogFile(Request r, Matcher p) {
        String id = p.group("id");
        if (!issues.containsKey(id)) throw new ApiError(404, "ISSUE_NOT_FOUND", "The report " + id + " does not exist.");
        JsonObject body = r.json();
        String text;
        try {
            text = new String(Base64.getMimeDecoder().decode(str(body, "log_file")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, "INVALID_LOG_FILE", "log_file must be base64.");
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("issue_id", id);
        rec.add("database_name", body.get("database_name"));
        rec.add("log_date", body.get("log_date"));
        rec.add("timezone", body.get("timezone"));
        rec.addProperty("log_text", text);
        server.store("log_files", rec);
        JsonObject o = new JsonObject();
        o.addProperty("message", "Log file received.");
        return o;
    }

    // ---------------------------------------------------------------- campaigns and external sources

    private JsonObject campaignAction(Request r, Matcher p) {
        String db = p.group("db");
        requireDatabase(db);
        JsonObject module = module(db, p.group("module"), "campaign_actions");
        JsonObject record = null;
        for (JsonObject rec : org.records(module)) if (p.group("record").equals(str(rec, "_id"))) record = rec;
        if (record == null) throw new ApiError(404, "RECORD_NOT_FOUND", "This campaign action does not exist.");
        JsonObject body = r.json();
        if (!"prepared_email".equals(str(body, "type")) || !"prepared_email".equals(str(record.getAsJsonObject("data"), "action_type"))) {
            throw new ApiError(400, "WRONG_ACTION_TYPE", "This campaign action is not a prepared e-mail.");
        }
        String name = text(body.get("name")).trim();
        String email = text(body.get("email")).trim();
        List<String> to = splitAddresses(text(body.get("to")));
        List<String> cc = splitAddresses(text(body.get("cc")));
        if (name.isEmpty()) throw new ApiError(400, "MISSING_NAME", "Please enter your name.");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "INVALID_EMAIL", "Please enter a valid e-mail address.");
        if (to.isEmpty()) throw new ApiError(400, "NO_RECIPIENTS", "There is nobody to send this e-mail to.");
        if (text(body.get("cc_self")).equals("true")) cc.add(email);
        JsonObject sent = new JsonObject();
        sent.addProperty("database_name", db);
        sent.addProperty("module_id", str(module, "id"));
        sent.addProperty("record_id", str(record, "_id"));
        sent.addProperty("from_name", name);
        sent.addProperty("from_email", email);
        JsonArray toArr = new JsonArray();
        to.forEach(toArr::add);
        JsonArray ccArr = new JsonArray();
        cc.forEach(ccArr::add);
        sent.add("to", toArr);
        sent.add("cc", ccArr);
        sent.addProperty("subject", text(body.get("subject")));
        sent.addProperty("body", text(body.get("body")));
        sent.addProperty("sent_at", Instant.now().toString());
        server.store("campaign_emails", sent);
        JsonObject o = new JsonObject();
        o.addProperty("message", "Your e-mail was sent to " + to.size() + (to.size() == 1 ? " recipient." : " recipients."));
        return o;
    }

    private static List<String> splitAddresses(String s) {
        List<String> out = new ArrayList<>();
        for (String part : s.split("[,;]")) if (!part.isBlank()) out.add(part.trim());
        return out;
    }

    private JsonObject externalEmailSource(Request r, Matcher p) {
        requireDatabase(p.group("db"));
        JsonObject body = r.json();
        JsonObject sources = org.root.getAsJsonObject("external_email_sources");
        String sourceType = str(body, "source_type");
        if (!sources.has(sourceType)) throw new ApiError(404, "UNKNOWN_SOURCE", "The recipient source \"" + sourceType + "\" is not available.");
        JsonObject source = sources.getAsJsonObject(sourceType);
        JsonObject data = new JsonObject();
        JsonObject o = new JsonObject();
        switch (str(body, "request_type")) {
            case "basic":
                o.addProperty("type", "form");
                data.add("fields", source.get("form_fields"));
                break;
            case "form": {
                String matchKey = str(source, "match_key");
                String value = text(body.get(matchKey)).replaceAll("\\s", "").toUpperCase(Locale.ROOT);
                if (value.isEmpty()) throw new ApiError(400, "MISSING_VALUE", "Please fill in " + matchKey.replace('_', ' ') + ".");
                JsonArray to = new JsonArray();
                for (JsonElement e : arr(source, "recipients")) {
                    JsonObject rec = e.getAsJsonObject();
                    if (value.startsWith(str(rec, "postal_prefix").replaceAll("\\s", "").toUpperCase(Locale.ROOT))) {
                        JsonObject person = new JsonObject();
                        person.add("name", rec.get("name"));
                        person.add("email", rec.get("email"));
                        to.add(person);
                    }
                }
                o.addProperty("type", "result");
                data.add("to", to);
                data.add("cc", source.has("cc") ? source.get("cc") : new JsonArray());
                JsonObject rec = new JsonObject();
                rec.addProperty("source_type", sourceType);
                rec.addProperty("query", value);
                rec.addProperty("matches", to.size());
                server.store("external_email_queries", rec);
                break;
            }
            default:
                throw new ApiError(400, "INVALID_REQUEST_TYPE", "request_type must be \"basic\" or \"form\".");
        }
        o.add("data", data);
        return o;
    }

    private JsonObject externalData(Request r, Matcher p) {
        String db = p.group("db");
        requireDatabase(db);
        JsonObject module = module(db, p.group("module"), "external_data_source");
        JsonObject source = OrgData.server(module).getAsJsonObject("source");
        JsonObject body = r.json();
        List<JsonObject> records = new ArrayList<>();
        for (JsonElement e : arr(source, "records")) records.add(e.getAsJsonObject());
        // Each filled query field keeps the records whose same field contains the text (case-insensitive).
        for (JsonElement f : arr(module, "fields")) {
            JsonObject field = f.getAsJsonObject();
            String key = str(field, "key");
            String q = text(body.get(key)).trim().toLowerCase(Locale.ROOT);
            if (!isInput(field) || q.isEmpty()) continue;
            records.removeIf(rec -> !str(rec.getAsJsonObject("data"), key).toLowerCase(Locale.ROOT).contains(q));
        }
        String gps = text(body.get("gps"));
        if (text(body.get("gps_submit")).equals("true") && gps.contains(",")) {
            double lat = Double.parseDouble(gps.split(",")[0].trim());
            double lng = Double.parseDouble(gps.split(",")[1].trim());
            records.sort(Comparator.comparingDouble(rec -> distanceKm(lat, lng, rec.getAsJsonObject("data"))));
        }
        JsonObject result = new JsonObject();
        result.addProperty("id", str(module, "id"));
        result.add("type", source.get("type"));
        result.addProperty("type_fields_version", 1);
        result.addProperty("name", str(source, "name").isEmpty() ? str(module, "name") : str(source, "name"));
        result.addProperty("module_compatible", true);
        result.add("fields", source.get("fields"));
        result.add("settings", new JsonArray());
        result.add("groups", new JsonArray());
        JsonArray recs = new JsonArray();
        for (JsonObject rec : records) recs.add(org.clientRecord(rec, str(module, "id")));
        result.add("records", recs);
        JsonObject rec = new JsonObject();
        rec.addProperty("database_name", db);
        rec.addProperty("module_id", str(module, "id"));
        rec.add("query", body);
        rec.addProperty("result_count", records.size());
        server.store("external_data_queries", rec);
        JsonObject o = new JsonObject();
        o.add("module", result);
        return o;
    }

    private static double distanceKm(double lat, double lng, JsonObject data) {
        try {
            double lat2 = Double.parseDouble(str(data, "latitude"));
            double lng2 = Double.parseDouble(str(data, "longitude"));
            double dLat = Math.toRadians(lat2 - lat), dLng = Math.toRadians(lng2 - lng);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }

    // ---------------------------------------------------------------- value helpers

    /**
     * A body value as text. Primitives as themselves; an Android Editable serialized by Gson
     * (SpannableStringBuilder: mText chars with a gap at mGapStart of mGapLength) as its characters.
     */
    static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonPrimitive()) return e.getAsString();
        return e.toString();
    }

    private static Instant parseInstant(String s) {
        try {
            return s.isEmpty() ? null : Instant.parse(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static int parseIntOr(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
