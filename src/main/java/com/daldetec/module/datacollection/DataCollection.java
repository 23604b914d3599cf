package com.daldetec.module.datacollection;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;

import com.daldetec.maf.util.DeviceInfo;
import com.daldetec.module.datacollection.base.ResultCallback;
import com.daldetec.module.datacollection.utils.DataConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 数据采集: 按 {@link DataConfig} 采集设备、应用列表、通讯录、通话记录与图片属性
 * (后三者仅在已获授权时), 交给接入方注册的 UploadHandler 上传到 {@link #UPLOAD_PATH}。
 */
public class DataCollection {

    public static final String UPLOAD_PATH = "/DataCollection/Upload";
    private static final String TAG = "DataCollection";
    private static final int MAX_ROWS = 1000;

    private static final DataCollection instance = new DataCollection();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static DataCollection getInstance() {
        return instance;
    }

    private DataCollection() {
    }

    /** 开始一次采集并上传; 未配置 context 或 UploadHandler 时不做任何事 */
    public void collectionLaunch() {
        final Context context = DataConfig.context;
        if (context == null || DataConfig.uploadHandler == null) {
            Log.w(TAG, "DataConfig not initialized");
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final List<Map<String, Object>> uploads = buildUploads(collect(context));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Map<String, Object> upload : uploads) {
                            DataConfig.uploadHandler.uploadData(upload, UPLOAD_PATH, new LoggingCallback(upload.get("Category")));
                        }
                    }
                });
            }
        });
    }

    //region 采集
    Map<String, List<Map<String, Object>>> collect(Context context) {
        Map<String, List<Map<String, Object>>> data = new LinkedHashMap<>();
        data.put("device", device(context));
        data.put("apps", apps(context));
        ContentResolver resolver = context.getContentResolver();
        if (granted(context, Manifest.permission.READ_CONTACTS)) {
            data.put("contacts", query(resolver, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, new String[]{"Name", "Phone"}));
        }
        if (granted(context, Manifest.permission.READ_CALL_LOG)) {
            data.put("calllogs", query(resolver, CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION},
                    CallLog.Calls.DATE + " DESC", new String[]{"Phone", "Type", "Date", "Duration"}));
        }
        if (granted(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            data.put("images", query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN,
                            MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.SIZE},
                    MediaStore.Images.Media.DATE_TAKEN + " DESC", new String[]{"Name", "Date", "Width", "Height", "Size"}));
        }
        return data;
    }

    private static boolean granted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static List<Map<String, Object>> device(Context context) {
        Map<String, Object> device = new LinkedHashMap<>();
        device.put("Brand", Build.BRAND);
        device.put("Model", Build.MODEL);
        device.put("OsVersion", Build.VERSION.RELEASE);
        device.put("DeviceId", DeviceInfo.getDeviceId(context));
        device.put("AppVersion", DeviceInfo.getAppVersion(context));
        device.put("PackageName", context.getPackageName());
        List<Map<String, Object>> list = new ArrayList<>(1);
        list.add(device);
        return list;
    }

    private static List<Map<String, Object>> apps(Context context) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            Map<String, Object> app = new LinkedHashMap<>();
            app.put("PackageName", info.packageName);
            app.put("VersionName", info.versionName);
            app.put("InstallTime", formatDate(info.firstInstallTime));
            list.add(app);
        }
        return list;
    }

    /** 列名以 Date 结尾的按 DataConfig 的日期格式输出 */
    private static List<Map<String, Object>> query(ContentResolver resolver, Uri uri, String[] projection, String order, String[] names) {
        List<Map<String, Object>> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = resolver.query(uri, projection, null, null, order);
            while (c != null && c.moveToNext() && list.size() < MAX_ROWS) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 0; i < names.length; i++) {
                    row.put(names[i], names[i].endsWith("Date") ? formatDate(c.getLong(i)) : c.getString(i));
                }
                list.add(row);
            }
        } catch (RuntimeException e) {
            Log.d(TAG, "query " + uri + " failed", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    private static String formatDate(long timeMillis) {
        return new SimpleDateFormat(DataConfig.dateFormatPattern, Locale.CHINA).format(timeMillis);
    }
    //endregion

    //region 上传内容
    /** grade 时每类一份 (图片属性按条数上限再分), 否则合成一份 (Category 为 all) */
    List<Map<String, Object>> buildUploads(Map<String, List<Map<String, Object>>> data) {
        List<Map<String, Object>> uploads = new ArrayList<>();
        if (!DataConfig.grade) {
            uploads.add(upload("all", data));
            return uploads;
        }
        for (Map.Entry<String, List<Map<String, Object>>> entry : data.entrySet()) {
            List<Map<String, Object>> records = entry.getValue();
            int limit = "images".equals(entry.getKey()) && DataConfig.imageAttrUploadOnceCountLimit > 0
                    ? DataConfig.imageAttrUploadOnceCountLimit : Math.max(records.size(), 1);
            for (int from = 0; from == 0 || from < records.size(); from += limit) {
                uploads.add(upload(entry.getKey(), new ArrayList<>(records.subList(from, Math.min(from + limit, records.size())))));
            }
        }
        return uploads;
    }

    private static Map<String, Object> upload(String category, Object records) {
        Map<String, Object> map = new HashMap<>();
        map.put("UserId", DataConfig.userId == null ? "" : DataConfig.userId);
        map.put("BusinessType", DataConfig.businessType);
        map.put("Category", category);
        map.put("Records", records);
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("SdkVersion", DataConfig.specialVersionName);
        extra.put("Platform", "android");
        map.put("ExtraInfo", DataConfig.jsonConverter != null
                ? DataConfig.jsonConverter.toJson(extra) : new JSONObject(extra).toString());
        if (DataConfig.collectionUploadTime) {
            map.put("UploadTime", formatDate(System.currentTimeMillis()));
        }
        return map;
    }
    //endregion

    private static class LoggingCallback implements ResultCallback {
        private final Object category;

        LoggingCallback(Object category) {
            this.category = category;
        }

        @Override
        public void uploadSuccess(String response) {
            Log.d(TAG, category + " uploaded: " + response);
        }

        @Override
        public void uploadFail(Throwable error) {
            Log.w(TAG, category + " upload failed", error);
        }
    }
}
