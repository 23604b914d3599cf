/*
 * Part of the server replacement (see StubServer): the loan SDK's shared modules' uploads, under the lending
 * open API's prefix /lending: the event log of com.daldetec.module.analytics.EventTracker, and the data
 * collection of com.daldetec.module.datacollection.DataCollection (posted by the loan SDK's upload handler).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.LendingApi.text;
import static stubserver.LendingOnboardingApi.result;

public class AnalyticsApi {
    /** Accepted events by user id, and collected records by user id and category (one server per JVM). */
    private static final Map<String, List<JsonObject>> events = new LinkedHashMap<>();
    private static final Map<String, Map<String, JsonArray>> collected = new LinkedHashMap<>();

    void register(StubServer server) {
        synchronized (AnalyticsApi.class) {
            events.clear();
            collected.clear();
        }
        server.route("/lending/analytics/events", this::events);
        server.route("/lending/DataCollection/Upload", this::collection);
    }

    /** The events accepted so far for a user ("" for anonymous). */
    public static synchronized List<JsonObject> received(String userId) {
        return new ArrayList<>(events.getOrDefault(userId, new ArrayList<>()));
    }

    /** {userId, events:[{moduleId, pageId, actionId, actionStatus, actionTime (epoch seconds), ...}]} */
    private Object events(Request r) {
        if (!"POST".equals(r.method)) {
            return Reply.status(405, "POST only");
        }
        JsonObject body = r.json();
        if (!body.has("events") || !body.get("events").isJsonArray() || body.getAsJsonArray("events").isEmpty()) {
            return result(1, "events missing");
        }
        String user = text(body, "userId");
        int accepted = 0;
        int rejected = 0;
        synchronized (AnalyticsApi.class) {
            List<JsonObject> list = events.computeIfAbsent(user, k -> new ArrayList<>());
            for (JsonElement e : body.getAsJsonArray("events")) {
                JsonObject event = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                if (text(event, "moduleId").isEmpty() || text(event, "actionId").isEmpty()
                        || !text(event, "actionTime").matches("\\d{9,}")) {
                    rejected++;
                } else {
                    list.add(event);
                    accepted++;
                }
            }
            JsonObject reply = result(0, "ok");
            JsonObject content = new JsonObject();
            content.addProperty("Accepted", accepted);
            content.addProperty("Rejected", rejected);
            content.addProperty("Total", list.size());
            reply.add("Content", content);
            return reply;
        }
    }

    /** {UserId, BusinessType, Category, Records (array, or an object of arrays for "all"), ExtraInfo, UploadTime?} */
    private Object collection(Request r) {
        JsonObject body = r.json();
        String category = text(body, "Category");
        JsonElement records = body.get("Records");
        if (category.isEmpty() || records == null || !(records.isJsonArray() || records.isJsonObject())) {
            return result(1, "Category and Records required");
        }
        String user = text(body, "UserId");
        synchronized (AnalyticsApi.class) {
            Map<String, JsonArray> byCategory = collected.computeIfAbsent(user, k -> new LinkedHashMap<>());
            if (records.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : records.getAsJsonObject().entrySet()) {
                    byCategory.computeIfAbsent(e.getKey(), k -> new JsonArray()).addAll(e.getValue().getAsJsonArray());
                }
            } else {
                byCategory.computeIfAbsent(category, k -> new JsonArray()).addAll(records.getAsJsonArray());
            }
            JsonObject reply = result(0, "ok");
            JsonObject content = new JsonObject();
            int stored = 0;
            for (JsonArray list : byCategory.values()) {
                stored += list.size();
            }
            content.addProperty("Stored", stored);
            reply.add("Content", content);
            return reply;
        }
    }
}
