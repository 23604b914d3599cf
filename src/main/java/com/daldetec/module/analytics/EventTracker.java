package com.daldetec.module.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 埋点: 事件先经 {@link EventBatcher} 攒批, 每批写入本地库, 再按页上传, 服务端确认后从库中删除。
 * 攒不满一批的事件在最后一次记录 {@link #FLUSH_DELAY_MS} 后写入。
 */
public class EventTracker implements BatchHandler<Long, String> {

    static final String UPLOAD_URL = System.getProperty("flashloan.server", "https://openapi.lending.example")
            + "/lending/analytics/events";
    private static final String TAG = "EventTracker";
    private static final int BATCH_SIZE = 10;
    private static final int PAGE_SIZE = 50;
    private static final long FLUSH_DELAY_MS = 10 * 1000;

    private static EventTracker instance;
    private static boolean debug;
    private static boolean enabled = true;

    private final SQLiteOpenHelper store;
    private final EventBatcher<String> batcher = new EventBatcher<>(BATCH_SIZE, this);
    private final ExecutorService uploader = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            batcher.flush();
        }
    };
    private volatile String userId;

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new EventTracker(context.getApplicationContext());
        }
        instance.upload();
    }

    public static EventTracker getInstance() {
        return instance;
    }

    public static void setDebug(boolean value) {
        debug = value;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void track(Event event) {
        track(event.toJson());
    }

    /** 记录一条事件 (JSON); 未初始化或已关闭时丢弃 */
    public static void track(String eventJson) {
        EventTracker tracker = instance;
        if (!enabled || tracker == null || TextUtils.isEmpty(eventJson)) {
            return;
        }
        if (debug) {
            Log.d(TAG, eventJson);
        }
        tracker.batcher.add(eventJson);
        tracker.mainHandler.removeCallbacks(tracker.flushTask);
        if (tracker.batcher.size() > 0) {
            tracker.mainHandler.postDelayed(tracker.flushTask, FLUSH_DELAY_MS);
        }
    }

    private EventTracker(Context context) {
        store = new SQLiteOpenHelper(context, "daldetec_events.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    //region BatchHandler: 本地库
    @Override
    public synchronized int count() {
        Cursor c = store.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM events", null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    @Override
    public synchronized Map<Long, String> load(int pageSize) {
        Map<Long, String> page = new LinkedHashMap<>();
        Cursor c = store.getReadableDatabase().query("events", new String[]{"_id", "json"}, null, null, null, null,
                "_id", String.valueOf(pageSize));
        try {
            while (c.moveToNext()) {
                page.put(c.getLong(0), c.getString(1));
            }
        } finally {
            c.close();
        }
        return page;
    }

    @Override
    public synchronized void handle(Collection<String> batchList) {
        SQLiteDatabase db = store.getWritableDatabase();
        db.beginTransaction();
        try {
            for (String json : batchList) {
                ContentValues values = new ContentValues(1);
                values.put("json", json);
                db.insert("events", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        upload();
    }

    @Override
    public synchronized int remove(Collection<Long> batchList) {
        return store.getWritableDatabase().delete("events",
                "_id IN (" + TextUtils.join(",", batchList) + ")", null);
    }
    //endregion

    //region 上传
    private void upload() {
        uploader.execute(new Runnable() {
            @Override
            public void run() {
                Map<Long, String> page = load(PAGE_SIZE);
                while (!page.isEmpty() && post(page.values())) {
                    remove(page.keySet());
                    page = load(PAGE_SIZE);
                }
            }
        });
    }

    /** 服务端回 Result == 0 才算成功; 无法解析的条目直接丢弃 */
    private boolean post(Collection<String> events) {
        HttpURLConnection conn = null;
        try {
            JSONArray array = new JSONArray();
            for (String json : events) {
                try {
                    array.put(new JSONObject(json));
                } catch (JSONException e) {
                    Log.d(TAG, "drop malformed event " + json);
                }
            }
            if (array.length() == 0) {
                return true;
            }
            JSONObject body = new JSONObject().put("userId", userId == null ? "" : userId).put("events", array);

            conn = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            return new JSONObject(read(conn.getInputStream())).optInt("Result", -1) == 0;
        } catch (Exception e) {
            Log.d(TAG, "upload failed", e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toString("UTF-8");
    }
    //endregion
}
