// Stand-in for the SODA API server (plus the YouTube Data API and Bambora routes the app calls, and an outside sign-in provider's pages), serving one organisation's data on localhost.
package sodaserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import sodaserver.Http.ApiError;
import sodaserver.Http.Reply;
import sodaserver.Http.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SodaServer {
    public static final int DEFAULT_PORT = 18089;
    /** Links in the data file are written against this address; they are rewritten when the server runs on another port. */
    static final String DATA_BASE_URL = "http://localhost:" + DEFAULT_PORT + "/";

    // Settings a test may change (process-wide, kept across restarts): payments are declined and no update is offered unless set.
    static volatile boolean paymentsApproved = false;
    static volatile String latestVersion = null;
    static volatile boolean latestMandatory = false;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final OrgData org;
    private final SodaApi api;
    private final OtherHosts otherHosts;
    private final Map<String, List<JsonObject>> received = new LinkedHashMap<>();

    private SodaServer(int port, Path dataDir) throws IOException {
        org = new OrgData(dataDir);
        api = new SodaApi(org, this);
        otherHosts = new OtherHosts(org, this);
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
    }

    /** Starts the server on localhost:port with the data folder from -Dsodaserver.data (default stubs/server/data). */
    public static SodaServer start(int port) throws IOException {
        Path dataDir = Paths.get(System.getProperty("sodaserver.data", "stubs/server/data")).toAbsolutePath();
        SodaServer server = new SodaServer(port, dataDir);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- test hooks

    /** Payments (the SODA Stripe route and the Bambora route) are approved after setPaymentsApproved(true); declined by default. */
    public static void setPaymentsApproved(boolean approved) {
        paymentsApproved = approved;
    }

    /** check-version offers this version (mandatory or not) to apps whose version is older; null = no update (the default). */
    public static void setLatestVersion(String version, boolean mandatory) {
        latestVersion = version;
        latestMandatory = mandatory;
    }

    /**
     * What the app sent, oldest first, by kind: devices, unregistered_devices, sign_ins, sign_ups, submissions,
     * add_on_requests, profile_updates, password_resets, votes, issues, log_files, transactions, transaction_updates,
     * bambora_payments, campaign_emails, external_email_queries, external_data_queries.
     */
    public synchronized List<Map<String, Object>> received(String kind) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject o : received.getOrDefault(kind, List.of())) {
            out.add(GSON.fromJson(o, new TypeToken<Map<String, Object>>() {}.getType()));
        }
        return out;
    }

    /** Votes counted for a voting module: "question tracking id/option tracking id" (or ".../write_in:text") -> count. */
    public synchronized Map<String, Integer> voteTally(String moduleId) {
        return new LinkedHashMap<>(api.tallies.getOrDefault(moduleId, Map.of()));
    }

    /**
     * Changes (or adds) a record value as an editor on the real server would, stamping it as changed now,
     * so entity-data and change-summary report it to apps that fetched before.
     */
    public synchronized void putRecordValue(String moduleId, String recordId, String key, Object value) {
        JsonObject module = org.findModuleAnywhere(moduleId);
        if (module == null) throw new IllegalArgumentException("No module " + moduleId);
        JsonObject record = null;
        for (JsonElement r : OrgData.arr(module, "records")) {
            if (recordId.equals(OrgData.str(r.getAsJsonObject(), "_id"))) record = r.getAsJsonObject();
        }
        if (record == null) {
            record = new JsonObject();
            record.addProperty("_id", recordId);
            record.addProperty("type_fields_version", 1);
            record.add("data", new JsonObject());
            if (!module.has("records")) module.add("records", new JsonArray());
            module.getAsJsonArray("records").add(record);
        }
        record.getAsJsonObject("data").add(key, GSON.toJsonTree(value));
        record.addProperty("updated_at", Instant.now().toString());
    }

    /**
     * Records a notification as sent now (title, message, database, module_id, record_id, view_title, is_menu,
     * optional target {database_names:[...], answers:[...]}) so push-history returns it to the devices it targets.
     */
    public synchronized void sendPush(Map<String, Object> notification) {
        JsonObject n = GSON.toJsonTree(notification).getAsJsonObject();
        n.addProperty("date", OrgData.SODA_DATE.format(Instant.now()));
        api.sentPushes.add(n);
    }

    synchronized void store(String kind, JsonObject item) {
        received.computeIfAbsent(kind, k -> new ArrayList<>()).add(item.deepCopy());
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request r = Request.read(ex);
            synchronized (this) {
                reply = dispatch(r);
            }
        } catch (ApiError e) {
            reply = Reply.json(e.status, e.toJson());
        } catch (RuntimeException e) {
            e.printStackTrace();
            ApiError err = new ApiError(500, "SERVER_ERROR", "The server could not handle the request: " + e);
            reply = Reply.json(500, err.toJson());
        }
        byte[] bytes;
        String type = reply.contentType();
        if (reply.json() != null) {
            String text = GSON.toJson(reply.json());
            String base = "http://localhost:" + port() + "/";
            if (!base.equals(DATA_BASE_URL)) text = text.replace(DATA_BASE_URL, base);
            bytes = text.getBytes(StandardCharsets.UTF_8);
        } else {
            bytes = reply.bytes();
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if (reply.location() != null) ex.getResponseHeaders().set("Location", reply.location());
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(reply.status(), head ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(bytes);
        }
    }

    private Reply dispatch(Request r) {
        String path = r.path();
        if (path.startsWith("/api/")) return Reply.json(200, api.handle(r));
        if (path.startsWith("/files/")) return file(r);
        if (path.startsWith("/provider/")) return api.provider(r);
        if (path.startsWith("/youtube/v3/")) return Reply.json(200, otherHosts.youtube(r));
        if (path.equals("/v1/payments") || path.equals("/scripts/tokenization/tokens")) return Reply.json(200, otherHosts.bambora(r));
        throw new ApiError(404, "NOT_FOUND", "Nothing is served at " + path + ".");
    }

    /** The files records link to, from data/files; text files get their data-file links rewritten like JSON answers. */
    private Reply file(Request r) {
        if (!r.method().equals("GET") && !r.method().equals("HEAD")) throw new ApiError(405, "METHOD_NOT_ALLOWED", "Files are read-only.");
        Path file = org.filesDir.resolve(r.path().substring("/files/".length())).normalize();
        if (!file.startsWith(org.filesDir) || !Files.isRegularFile(file)) throw new ApiError(404, "NOT_FOUND", "No such file.");
        String name = file.getFileName().toString();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = switch (ext) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "pdf" -> "application/pdf";
            case "html" -> "text/html; charset=utf-8";
            case "geojson" -> "application/geo+json";
            case "xml" -> "application/rss+xml; charset=utf-8";
            case "wav" -> "audio/wav";
            case "mp4" -> "video/mp4";
            default -> "application/octet-stream";
        };
        try {
            byte[] bytes = Files.readAllBytes(file);
            if (type.contains("charset") && port() != DEFAULT_PORT) {
                bytes = new String(bytes, StandardCharsets.UTF_8).replace(DATA_BASE_URL, "http://localhost:" + port() + "/").getBytes(StandardCharsets.UTF_8);
            }
            return Reply.bytes(bytes, type);
        } catch (IOException e) {
            throw new ApiError(500, "SERVER_ERROR", "Cannot read " + name + ".");
        }
    }

    /** Standalone: java -cp <classes>:<gson.jar> sodaserver.SodaServer [port]; stops on Ctrl-C. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        SodaServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("SODA stand-in server on http://localhost:" + server.port() + "/ (data " + server.org.root.get("entity").getAsJsonObject().get("name").getAsString() + ")");
    }
}
