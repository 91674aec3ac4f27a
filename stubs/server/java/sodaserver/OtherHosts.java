// Stand-in for the YouTube Data API v3 (playlists, playlistItems) and the Bambora payment API (tokens, payments) the app calls.
package sodaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import sodaserver.Http.ApiError;
import sodaserver.Http.Request;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static sodaserver.OrgData.arr;
import static sodaserver.OrgData.str;

final class OtherHosts {
    private final OrgData org;
    private final SodaServer server;
    private final Map<String, JsonObject> cardTokens = new LinkedHashMap<>();
    private int paymentCounter = 10000000;

    OtherHosts(OrgData org, SodaServer server) {
        this.org = org;
        this.server = server;
    }

    // ---------------------------------------------------------------- YouTube Data API v3

    JsonObject youtube(Request r) {
        if (!r.method().equals("GET")) throw youtubeError(405, "Method not allowed.");
        // Any non-empty key is accepted here, while the YouTube Data API rejects a key it does not
        // recognize with an error response.
        if (r.query().getOrDefault("key", "").isEmpty()) throw youtubeError(403, "The request is missing a valid API key.");
        Set<String> parts = Set.of(r.query().getOrDefault("part", "id").split(","));
        JsonObject channels = org.root.getAsJsonObject("youtube").getAsJsonObject("channels");
        List<JsonObject> items = new ArrayList<>();
        String kind;
        if (r.path().equals("/youtube/v3/playlists")) {
            kind = "youtube#playlistListResponse";
            String channelId = r.query().getOrDefault("channelId", "");
            JsonObject channel = channels.has(channelId) ? channels.getAsJsonObject(channelId) : new JsonObject();
            for (JsonElement e : arr(channel, "playlists")) {
                JsonObject p = e.getAsJsonObject();
                if (!str(p, "privacyStatus").equals("public")) continue;   // an API key sees public playlists only
                JsonObject item = new JsonObject();
                item.addProperty("kind", "youtube#playlist");
                item.add("id", p.get("id"));
                if (parts.contains("snippet")) item.add("snippet", snippet(p, str(p, "thumbnail")));
                if (parts.contains("status")) item.add("status", status(p));
                items.add(item);
            }
        } else if (r.path().equals("/youtube/v3/playlistItems")) {
            kind = "youtube#playlistItemListResponse";
            String playlistId = r.query().getOrDefault("playlistId", "");
            JsonObject playlist = null;
            for (String c : channels.keySet()) {
                for (JsonElement e : arr(channels.getAsJsonObject(c), "playlists")) {
                    if (playlistId.equals(str(e.getAsJsonObject(), "id"))) playlist = e.getAsJsonObject();
                }
            }
            if (playlist == null) throw youtubeError(404, "The playlist identified with the request's playlistId parameter cannot be found.");
            int position = 0;
            for (JsonElement e : arr(playlist, "items")) {
                JsonObject v = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("kind", "youtube#playlistItem");
                item.add("id", v.get("id"));
                if (parts.contains("snippet")) {
                    JsonObject snippet = snippet(v, str(v, "thumbnail"));
                    snippet.addProperty("playlistId", playlistId);
                    snippet.addProperty("position", position);
                    JsonObject resource = new JsonObject();
                    resource.addProperty("kind", "youtube#video");
                    resource.add("videoId", v.get("videoId"));
                    snippet.add("resourceId", resource);
                    item.add("snippet", snippet);
                }
                if (parts.contains("contentDetails")) {
                    JsonObject details = new JsonObject();
                    details.add("videoId", v.get("videoId"));
                    details.add("videoPublishedAt", v.get("publishedAt"));
                    item.add("contentDetails", details);
                }
                if (parts.contains("status")) item.add("status", status(v));
                items.add(item);
                position++;
            }
        } else {
            throw youtubeError(404, "Not found.");
        }
        // Pages: pageToken is the index of the first item; maxResults 0..50, default 5.
        int max = Math.min(50, Math.max(0, SodaApi.parseIntOr(r.query().getOrDefault("maxResults", "5"), 5)));
        int start = SodaApi.parseIntOr(r.query().getOrDefault("pageToken", "0").replace("p", ""), 0);
        JsonObject o = new JsonObject();
        // This stub gives no etag on the list response or on any item, unlike the YouTube Data
        // API, which sets etag on both.
        o.addProperty("kind", kind);
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(items.size(), start + max); i++) page.add(items.get(i));
        // The next page token is "p" plus the index of the next page's first item. For example,
        // with 12 items and maxResults 5, the first page gets p5. The YouTube Data API issues
        // opaque tokens and also returns prevPageToken, which this stub never sends.
        if (start + max < items.size()) o.addProperty("nextPageToken", "p" + (start + max));
        JsonObject info = new JsonObject();
        info.addProperty("totalResults", items.size());
        info.addProperty("resultsPerPage", max);
        o.add("pageInfo", info);
        o.add("items", page);
        return o;
    }

    private static JsonObject snippet(JsonObject source, String thumbnail) {
        JsonObject snippet = new JsonObject();
        snippet.add("publishedAt", source.get("publishedAt"));
        snippet.add("title", source.get("title"));
        snippet.add("description", source.get("description"));
        if (!thumbnail.isEmpty()) {
            JsonObject def = new JsonObject();
            def.addProperty("url", thumbnail);
            def.addProperty("width", 120);
            def.addProperty("height", 90);
            // Only the default thumbnail at 120x90 is listed. The YouTube Data API also lists
            // medium and high sizes, and standard and maxres where they exist.
            JsonObject thumbs = new JsonObject();
            thumbs.add("default", def);
            snippet.add("thumbnails", thumbs);
        }
        return snippet;
    }

    private static JsonObject status(JsonObject source) {
        JsonObject status = new JsonObject();
        status.add("privacyStatus", source.get("privacyStatus"));
        return status;
    }

    private static ApiError youtubeError(int code, String message) {
        // The YouTube Data API's error object also carries an errors array with reason and domain
        // for each error, but this stub sends only code and message.
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return new ApiError(code, body);
    }

    // ---------------------------------------------------------------- Bambora payments

    JsonObject bambora(Request r) {
        if (!r.method().equals("POST")) throw bamboraError(405, 0, 3, "Method not allowed");
        JsonObject body = r.json();
        if (r.path().equals("/scripts/tokenization/tokens")) {
            String number = str(body, "number").replaceAll("\\s", "");
            if (!luhn(number)) throw bamboraError(400, 52, 1, "Invalid card number");
            int month = SodaApi.parseIntOr(str(body, "expiry_month"), 0);
            int year = SodaApi.parseIntOr(str(body, "expiry_year"), -1);
            if (year >= 0 && year < 100) year += 2000;
            if (month < 1 || month > 12 || YearMonth.of(Math.max(year, 1), month).isBefore(YearMonth.now())) {
                throw bamboraError(400, 53, 1, "Invalid expiry date");
            }
            if (!str(body, "cvd").matches("\\d{3,4}")) throw bamboraError(400, 54, 1, "Invalid card verification digits");
            String token = "tok_" + UUID.randomUUID().toString().replace("-", "");
            JsonObject card = new JsonObject();
            card.addProperty("last4", number.substring(number.length() - 4));
            cardTokens.put(token, card);
            JsonObject o = new JsonObject();
            o.addProperty("token", token);
            o.addProperty("code", 1);
            o.addProperty("version", 1);
            o.addProperty("message", "");
            return o;
        }
        if (r.path().equals("/v1/payments")) {
            JsonObject provider = org.root.getAsJsonObject("payments").getAsJsonObject("provider");
            String expected = "Passcode " + Base64.getEncoder().encodeToString(
                    (str(provider, "merchant_id") + ":" + str(provider, "api_key")).getBytes(StandardCharsets.UTF_8));
            if (!expected.equals(r.header("Authorization"))) throw bamboraError(401, 21, 3, "Authentication failed");
            JsonObject token = body.has("token") && body.get("token").isJsonObject() ? body.getAsJsonObject("token") : new JsonObject();
            JsonObject card = cardTokens.remove(str(token, "code"));   // a token is good for one payment
            if (!"token".equals(str(body, "payment_method")) || card == null) throw bamboraError(400, 314, 3, "Invalid or expired token");
            JsonObject rec = body.deepCopy();
            rec.addProperty("last4", str(card, "last4"));
            rec.addProperty("approved", SodaServer.paymentsApproved);
            server.store("bambora_payments", rec);
            if (!SodaServer.paymentsApproved) throw bamboraError(402, 7, 1, "DECLINE");
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(++paymentCounter));
            o.addProperty("authorizing_merchant_id", str(provider, "merchant_id"));
            o.addProperty("approved", "1");
            o.addProperty("message_id", "1");
            o.addProperty("message", "Approved");
            o.addProperty("auth_code", "TEST" + paymentCounter % 100);
            o.addProperty("created", Instant.now().toString());
            o.add("order_number", body.get("order_number"));
            o.addProperty("type", "P");
            o.addProperty("payment_method", "CC");
            o.add("amount", body.get("amount"));
            return o;
        }
        throw bamboraError(404, 0, 3, "Not found");
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static ApiError bamboraError(int status, int code, int category, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("category", category);
        body.addProperty("message", message);
        return new ApiError(status, body);
    }
}
