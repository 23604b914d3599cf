/*
 * Part of the server replacement (see StubServer): the device-id service of com.priderex.caesar.sdk,
 * under /did (DeviceIdManager.DID_URL). Form posts from the SDK's SignedJsonRequest; fp is the Base64 of a
 * JSON object.
 *   POST /did/rest/device/deviceId/asyn/flatten  sessionId, fp (the device params): the device id is computed
 *        from the params that name the hardware (the same device, the same id; another device, another), the
 *        uuid is given at its first sight, the session is bound to the device. Answers {"status":"1", "deviceId",
 *        "uuid"}, both Base64 as WebSessionStore.decrypt reads them (the native cipher's stand-in keeps the bytes).
 *   POST /did/sdk/errors  appId, sessionId, fp (the crash report): stored.
 * A refusal is {"status": code, "errorMessage": why}.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class DeviceIdApi {
    /** The device params that name the hardware; battery, addresses, free space … change on one device. */
    private static final String[] HARDWARE = {"android_id", "serial", "mac", "brand", "manufacturer", "model", "device", "board", "hardware"};

    private final Map<String, String> uuids = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final List<JsonObject> errors = new ArrayList<>();

    void register(StubServer server) {
        server.route("/did/rest/device/deviceId/asyn/flatten", this::deviceId);
        server.route("/did/sdk/errors", this::error);
    }

    private synchronized Object deviceId(Request r) throws Exception {
        JsonObject fp = decode(r.param("fp"));
        String session = r.param("sessionId");
        if (!"POST".equals(r.method) || fp == null || session == null || session.isEmpty()) {
            return refuse(400, "sessionId and fp are required");
        }
        StringBuilder key = new StringBuilder();
        boolean named = false;
        for (String field : HARDWARE) {
            String value = fp.has(field) ? fp.get(field).getAsString() : "";
            named |= !value.isEmpty() && !"unknown".equals(value);
            key.append(field).append('=').append(value).append('\n');
        }
        if (!named) {
            return refuse(400, "fp names no device");
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.toString().getBytes(StandardCharsets.UTF_8));
        String deviceId = String.format("%064x", new BigInteger(1, digest)).substring(0, 32);
        String uuid = uuids.computeIfAbsent(deviceId, id -> UUID.randomUUID().toString());
        sessions.put(r.header("appId") + "/" + session, deviceId);
        JsonObject out = new JsonObject();
        out.addProperty("status", "1");
        out.addProperty("deviceId", base64(deviceId));
        out.addProperty("uuid", base64(uuid));
        return out;
    }

    private synchronized Object error(Request r) {
        JsonObject report = decode(r.param("fp"));
        if (!"POST".equals(r.method) || report == null || r.param("appId") == null) {
            return refuse(400, "appId and fp are required");
        }
        report.addProperty("appId", r.param("appId"));
        report.addProperty("sessionId", r.param("sessionId"));
        errors.add(report);
        JsonObject out = new JsonObject();
        out.addProperty("status", "1");
        return out;
    }

    private static JsonObject decode(String fp) {
        try {
            JsonElement e = JsonParser.parseString(new String(Base64.getDecoder().decode(fp), StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject refuse(int status, String why) {
        JsonObject out = new JsonObject();
        out.addProperty("status", String.valueOf(status));
        out.addProperty("errorMessage", why);
        return out;
    }
}
