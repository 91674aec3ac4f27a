// Stand-in SODA server (stubs/server): the organisation data file and what is derived from it (areas, menus, modules as sent).
package sodaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class OrgData {
    static final DateTimeFormatter SODA_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    final JsonObject root;
    final Path filesDir;
    /** database_name -> entity node; database_name -> parent database_name. */
    private final Map<String, JsonObject> entities = new LinkedHashMap<>();
    private final Map<String, String> parents = new LinkedHashMap<>();

    OrgData(Path dataDir) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataDir.resolve("organisation.json"), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }
        filesDir = dataDir.resolve("files");
        indexEntities(entity(), null);
    }

    private void indexEntities(JsonObject node, String parent) {
        String db = node.get("database_name").getAsString();
        entities.put(db, node);
        if (parent != null) parents.put(db, parent);
        for (JsonElement child : arr(node, "children")) indexEntities(child.getAsJsonObject(), db);
    }

    JsonObject entity() {
        return root.getAsJsonObject("entity");
    }

    String topDatabase() {
        return str(entity(), "database_name");
    }

    boolean isKnownDatabase(String db) {
        return entities.containsKey(db);
    }

    /** The area and its ancestors, nearest first: the area sees its own modules, then its parents'. */
    List<String> chain(String db) {
        List<String> chain = new ArrayList<>();
        for (String d = db; d != null; d = parents.get(d)) chain.add(d);
        return chain;
    }

    /** The organisation's module databases an area's app receives, top first. */
    List<JsonObject> databasesFor(String db) {
        List<String> chain = chain(db);
        List<JsonObject> result = new ArrayList<>();
        for (int i = chain.size() - 1; i >= 0; i--) {
            JsonObject database = database(chain.get(i));
            if (database != null) result.add(database);
        }
        return result;
    }

    JsonObject database(String db) {
        for (JsonElement d : arr(root, "databases")) {
            if (db.equals(str(d.getAsJsonObject(), "database_name"))) return d.getAsJsonObject();
        }
        return null;
    }

    /** The nearest menu up the area chain. */
    JsonObject menuFor(String db) {
        JsonObject menus = root.getAsJsonObject("menus");
        for (String d : chain(db)) {
            if (menus.has(d)) return menus.getAsJsonObject(d);
        }
        return menus.getAsJsonObject(topDatabase());
    }

    /** A module of an area or of one of its ancestors (areas use the organisation's shared modules). */
    JsonObject findModule(String db, String moduleId) {
        List<String> chain = isKnownDatabase(db) ? chain(db) : List.of();
        for (String d : chain) {
            JsonObject database = database(d);
            if (database == null) continue;
            for (JsonElement m : arr(database, "modules")) {
                if (moduleId.equalsIgnoreCase(str(m.getAsJsonObject(), "id"))) return m.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject findModuleAnywhere(String moduleId) {
        for (JsonElement d : arr(root, "databases")) {
            for (JsonElement m : arr(d.getAsJsonObject(), "modules")) {
                if (moduleId.equalsIgnoreCase(str(m.getAsJsonObject(), "id"))) return m.getAsJsonObject();
            }
        }
        return null;
    }

    /** Which database holds a module (first match). */
    String databaseOf(JsonObject module) {
        for (JsonElement d : arr(root, "databases")) {
            for (JsonElement m : arr(d.getAsJsonObject(), "modules")) {
                if (m == module) return str(d.getAsJsonObject(), "database_name");
            }
        }
        return topDatabase();
    }

    static JsonObject server(JsonObject module) {
        return module.has("server") ? module.getAsJsonObject("server") : new JsonObject();
    }

    static boolean published(JsonObject module) {
        String state = str(module, "publish_state");
        return state.isEmpty() || state.equals("published");
    }

    /** A module's records: stored ones, or for an RSS module the items of its feed file. */
    List<JsonObject> records(JsonObject module) {
        String feed = str(server(module), "feed");
        List<JsonObject> result = new ArrayList<>();
        if (!feed.isEmpty()) {
            result.addAll(feedRecords(str(module, "id"), filesDir.resolve(feed)));
        } else {
            for (JsonElement r : arr(module, "records")) result.add(r.getAsJsonObject());
        }
        return result;
    }

    /** Server-only keys (server, publish_state, updated_at) removed, records with module_id and file contents resolved. */
    JsonObject clientModule(JsonObject module) {
        JsonObject copy = module.deepCopy();
        copy.remove("server");
        copy.remove("publish_state");
        copy.remove("updated_at");
        JsonArray records = new JsonArray();
        for (JsonObject r : records(module)) records.add(clientRecord(r, str(module, "id")));
        copy.add("records", records);
        return copy;
    }

    JsonObject clientRecord(JsonObject record, String moduleId) {
        JsonObject copy = record.deepCopy();
        copy.remove("updated_at");
        if (!copy.has("module_id") && moduleId != null) copy.addProperty("module_id", moduleId);
        if (copy.has("data") && copy.get("data").isJsonObject()) {
            JsonObject data = copy.getAsJsonObject("data");
            for (String key : Set.copyOf(data.keySet())) {
                JsonElement v = data.get(key);
                // {"$file": "name"} stands for the text of that file under files/ (e.g. a GeoJSON layer).
                if (v.isJsonObject() && v.getAsJsonObject().size() == 1 && v.getAsJsonObject().has("$file")) {
                    data.addProperty(key, fileText(v.getAsJsonObject().get("$file").getAsString()));
                }
            }
        }
        return copy;
    }

    String fileText(String name) {
        try {
            return Files.readString(filesDir.resolve(name), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Missing data file " + name, e);
        }
    }

    /** Reads an RSS 2.0 feed into records with the keys the news list reads. */
    private static List<JsonObject> feedRecords(String moduleId, Path feed) {
        List<JsonObject> result = new ArrayList<>();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(feed.toFile());
            NodeList items = doc.getElementsByTagName("item");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                String link = childText(item, "link");
                String guid = childText(item, "guid");
                String description = childText(item, "description");
                Instant published = ZonedDateTime.parse(childText(item, "pubDate"), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant();
                String image = attr(item, "media:content", "url");
                if (image.isEmpty()) image = attr(item, "enclosure", "url");
                JsonObject data = new JsonObject();
                data.addProperty("title", childText(item, "title"));
                data.addProperty("date", SODA_DATE.format(published));
                data.addProperty("date_timezone_abbr", "UTC");
                data.addProperty("excerpt", description.replaceAll("<[^>]*>", "").trim());
                data.addProperty("excerpt_html", description);
                if (!image.isEmpty()) data.addProperty("image_url", image);
                if (!link.isEmpty()) data.addProperty("web_url", link);
                JsonObject record = new JsonObject();
                record.addProperty("_id", "rss_" + sha1(guid.isEmpty() ? link : guid).substring(0, 12));
                record.addProperty("module_id", moduleId);
                record.add("data", data);
                record.addProperty("updated_at", published.toString());
                result.add(record);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read feed " + feed, e);
        }
        return result;
    }

    private static String childText(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    private static String attr(Element parent, String tag, String name) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : ((Element) list.item(0)).getAttribute(name);
    }

    static Instant updatedAt(JsonObject o) {
        String s = str(o, "updated_at");
        return s.isEmpty() ? Instant.EPOCH : Instant.parse(s);
    }

    static String sha1(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    /** A member as text ("" when absent or null); numbers and booleans as their text. */
    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
