// Stand-in for the phone's own content providers (SMS/MMS, call log, contacts, calendar, media),
// which Robolectric doesn't have: keeps the rows of each table in an in-memory SQLite database and
// answers query, insert, update, delete and batches. A table is the authority with the URI's path
// segments that are not numbers; a number at the end of the path selects the row with that _id, a
// number inside it the rows whose msg_id is that number (as for an MMS's addresses). Read without a
// projection, a column that no row has set is there, null. Tests and the start run register it for
// each authority with Robolectric; nothing in src/main knows of it.
package com.privoria.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhoneProviders extends ContentProvider {
    public static final String[] AUTHORITIES = {"sms", "mms", "call_log", "com.android.contacts", "com.android.calendar", "media"};

    private static final String ABSENT = "_absent";

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        return true;
    }

    private static String table(Uri uri) {
        StringBuilder table = new StringBuilder(uri.getAuthority());
        for (String segment : uri.getPathSegments()) {
            if (!TextUtils.isDigitsOnly(segment)) {
                table.append('_').append(segment);
            }
        }
        return table.toString().replaceAll("\\W", "_");
    }

    /**
     * The selection and its arguments, restricted by the ids the URI's path holds.
     */
    private static String where(Uri uri, String selection, String[] args, List<String> allArgs) {
        List<String> segments = uri.getPathSegments();
        StringBuilder where = new StringBuilder(TextUtils.isEmpty(selection) ? "1" : "(" + selection + ")");
        if (args != null) {
            allArgs.addAll(Arrays.asList(args));
        }
        for (int i = 0; i < segments.size(); i++) {
            if (TextUtils.isDigitsOnly(segments.get(i)) && !segments.get(i).isEmpty()) {
                where.append(i == segments.size() - 1 ? " AND _id=?" : " AND msg_id=?");
                allArgs.add(segments.get(i));
            }
        }
        return where.toString();
    }

    private boolean exists(String table) {
        return DatabaseUtils.queryNumEntries(database, "sqlite_master", "type='table' AND name=?", new String[]{table}) > 0;
    }

    private void ensureColumns(String table, ContentValues values) {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        List<String> columns = new ArrayList<>();
        try (Cursor cursor = database.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
        }
        for (String key : values.keySet()) {
            if (!columns.contains(key)) {
                Object value = values.get(key);
                String type = value instanceof Number ? " NUMERIC" : value instanceof String ? " TEXT" : "";
                database.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + key + "\"" + type);
            }
        }
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (!exists(table)) {
            return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
        }
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        String[] columns = projection == null ? new String[]{"*", "NULL AS " + ABSENT} : projection;
        Cursor cursor = database.query(table, columns, where, args.toArray(new String[0]), null, null, sortOrder);
        return projection != null ? cursor : new CursorWrapper(cursor) {
            @Override
            public int getColumnIndex(String columnName) {
                int index = super.getColumnIndex(columnName);
                return index < 0 ? super.getColumnIndex(ABSENT) : index;
            }

            @Override
            public int getColumnIndexOrThrow(String columnName) {
                // An unknown column gives the index of the always-null column here instead of the
                // IllegalArgumentException Cursor.getColumnIndexOrThrow throws.
                return getColumnIndex(columnName);
            }
        };
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        ContentValues row = new ContentValues(values);
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 1 && TextUtils.isDigitsOnly(segments.get(segments.size() - 2))) {
            row.put("msg_id", segments.get(segments.size() - 2));
        }
        ensureColumns(table, row);
        long id = database.insert(table, null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (!exists(table)) {
            return 0;
        }
        ensureColumns(table, values);
        List<String> args = new ArrayList<>();
        return database.update(table, values, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (!exists(table)) {
            return 0;
        }
        List<String> args = new ArrayList<>();
        return database.delete(table, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives null for every URI, unlike the phone's own providers, which give a MIME
        // type for the URIs they serve.
        return null;
    }
}
