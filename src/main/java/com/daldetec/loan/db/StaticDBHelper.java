package com.daldetec.loan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * 只读的静态数据库: 首次打开 (或版本升级) 时由 {@link #createDatabaseInputStream} 给出的 SQL 脚本建库,
 * 之后直接打开本地库文件
 */
public abstract class StaticDBHelper {

    private final Context context;
    private final String name;
    private final int version;

    public StaticDBHelper(Context context, String name, int version) {
        this.context = context.getApplicationContext();
        this.name = name;
        this.version = version;
    }

    public abstract void createDatabaseError(Exception e);

    public abstract InputStream createDatabaseInputStream(Context context);

    public synchronized SQLiteDatabase openDatabase() {
        File file = context.getDatabasePath(name);
        SQLiteDatabase db = file.exists() ? SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE) : null;
        if (db == null || db.getVersion() != version) {
            closeDatabase(db);
            context.deleteDatabase(name);
            file.getParentFile().mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
            try {
                createDatabase(db);
            } catch (Exception e) {
                createDatabaseError(e);
            }
        }
        return db;
    }

    private void createDatabase(SQLiteDatabase db) throws Exception {
        String script;
        try (InputStream in = createDatabaseInputStream(context)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            script = out.toString("UTF-8");
        }
        db.beginTransaction();
        try {
            for (String statement : script.split(";\\s*\n")) {
                String sql = statement.replaceAll("(?m)^--.*$", "").trim();
                if (!sql.isEmpty()) {
                    db.execSQL(sql);
                }
            }
            db.setVersion(version);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void closeDatabase(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
