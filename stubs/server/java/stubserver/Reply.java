/*
 * Part of the server replacement (see StubServer): a response.
 */
package stubserver;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Reply {
    public final int status;
    public final String contentType;
    public final byte[] body;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply status(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Reply of(Object result) {
        if (result instanceof Reply) {
            return (Reply) result;
        }
        if (result instanceof byte[]) {
            return new Reply(200, "application/octet-stream", (byte[]) result);
        }
        String text = result == null ? "" : result instanceof JsonElement ? result.toString() : String.valueOf(result);
        String type = text.startsWith("{") || text.startsWith("[") ? "application/json; charset=utf-8" : "text/html; charset=utf-8";
        return new Reply(200, type, text.getBytes(StandardCharsets.UTF_8));
    }
}
