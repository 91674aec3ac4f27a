// Stand-in SODA server (stubs/server): request, reply and error types shared by the routes.
package sodaserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Http {
    private Http() {}

    /** One request as the routes see it: method, decoded path, query, the headers they read, JSON body. */
    record Request(String method, String path, Map<String, String> query, Map<String, String> headers,
                   JsonElement body, String remote) {

        static Request read(HttpExchange ex) throws IOException {
            URI uri = ex.getRequestURI();
            Map<String, String> query = params(uri.getRawQuery());
            Map<String, String> headers = new LinkedHashMap<>();
            for (String name : new String[]{"Device-ID", "X-API-Authorization", "X-APIKey", "Authorization"}) {
                String value = ex.getRequestHeaders().getFirst(name);
                if (value != null) headers.put(name, value);
            }
            byte[] raw = ex.getRequestBody().readAllBytes();
            JsonElement body = JsonNull.INSTANCE;
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) {
                JsonObject form = new JsonObject();   // a web page's form, posted by the browser
                params(text).forEach(form::addProperty);
                body = form;
            } else if (!text.isEmpty()) {
                try {
                    body = JsonParser.parseString(text);
                } catch (RuntimeException e) {
                    throw new ApiError(400, "INVALID_JSON", "The request body is not valid JSON.");
                }
            }
            return new Request(ex.getRequestMethod(), uri.getPath(), query, headers, body,
                    ex.getRemoteAddress().getAddress().getHostAddress());
        }

        private static Map<String, String> params(String raw) {
            Map<String, String> params = new LinkedHashMap<>();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                }
            }
            return params;
        }

        JsonObject json() {
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        String header(String name) {
            return headers.get(name);
        }
    }

    /** A reply: either JSON or raw bytes with a content type, or a redirect to a location. */
    record Reply(int status, JsonElement json, byte[] bytes, String contentType, String location) {
        Reply(int status, JsonElement json, byte[] bytes, String contentType) {
            this(status, json, bytes, contentType, null);
        }

        static Reply json(int status, JsonElement json) {
            return new Reply(status, json, null, "application/json; charset=utf-8");
        }

        static Reply bytes(byte[] bytes, String contentType) {
            return new Reply(200, null, bytes, contentType);
        }

        static Reply redirect(String location) {
            return new Reply(302, null, new byte[0], "text/plain", location);
        }
    }

    /** A refused request: answered as {success:false, error_message, error_code} with the status. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;
        final JsonObject body;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
            this.body = null;
        }

        /** For hosts whose error bodies have another shape (YouTube, Bambora). */
        ApiError(int status, JsonObject body) {
            super(body.toString());
            this.status = status;
            this.code = null;
            this.body = body;
        }

        JsonObject toJson() {
            if (body != null) return body;
            JsonObject o = new JsonObject();
            o.addProperty("success", false);
            o.addProperty("error_message", getMessage());
            o.addProperty("error_code", code);
            return o;
        }
    }
}
