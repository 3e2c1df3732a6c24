package com.dralavia.fakecall;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for a content provider that belongs to the phone (call log, SMS/MMS, contacts,
 * media). Rows live in an in-memory SQLite database, one table per URI path: numeric segments are
 * left out of the table name, a trailing one selects that row, an inner one (mms/5/part) is kept
 * in the column "parent". Files opened on a row's URI live in the cache folder, or at the row's
 * "_data" path when it has one. As on the phone, an SMS gets the thread of its address, and a media
 * row its MIME type from its file name, which must match the kind of its collection; the media
 * provider's "scan_file" call files a path and hands back its URI.
 */
public class PhoneProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers a fresh provider for the authority and returns it. */
    public static PhoneProvider register(String authority) {
        return Robolectric.buildContentProvider(PhoneProvider.class).create(authority).get();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    /** Every row of the table behind this URI, as a cursor the test closes. */
    public Cursor rows(Uri uri) {
        return query(uri, null, null, null, null);
    }

    private static class Target {
        String table;
        String parent;
        String id;
    }

    private Target target(Uri uri) {
        Target t = new Target();
        List<String> names = new ArrayList<>();
        names.add(uri.getAuthority().replaceAll("\\W", "_"));
        List<String> segments = uri.getPathSegments();
        for (int i = 0; i < segments.size(); i++) {
            String s = segments.get(i);
            if (TextUtils.isDigitsOnly(s)) {
                if (i == segments.size() - 1) {
                    t.id = s;
                } else {
                    t.parent = s;
                }
            } else {
                names.add(s.replaceAll("\\W", "_"));
            }
        }
        t.table = TextUtils.join("_", names);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + t.table
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, parent TEXT)");
        return t;
    }

    private String where(Target t, String selection, List<String> args, String[] selectionArgs) {
        List<String> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(selection)) {
            parts.add("(" + selection + ")");
        }
        if (selectionArgs != null) {
            for (String a : selectionArgs) {
                args.add(a);
            }
        }
        if (t.id != null) {
            parts.add("_id = ?");
            args.add(t.id);
        }
        if (t.parent != null) {
            parts.add("parent = ?");
            args.add(t.parent);
        }
        return parts.isEmpty() ? null : TextUtils.join(" AND ", parts);
    }

    private void addColumns(String table, ContentValues values) {
        // table_info, not a cached "SELECT *", whose column names stay those of its first run.
        List<String> columns = new ArrayList<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (c.moveToNext()) {
                columns.add(c.getString(c.getColumnIndex("name")));
            }
        } finally {
            c.close();
        }
        for (String key : values.keySet()) {
            if (!columns.contains(key)) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + key);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = target(uri);
        List<String> args = new ArrayList<>();
        String w = where(t, selection, args, selectionArgs);
        return db.query(t.table, projection, w, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = target(uri);
        ContentValues row = new ContentValues(values);
        if (t.parent != null) {
            row.put("parent", t.parent);
        }
        if ("sms".equals(uri.getAuthority()) && !row.containsKey("thread_id")) {
            row.put("thread_id", threadId(String.valueOf(row.getAsString("address"))));
        }
        if ("media".equals(uri.getAuthority())) {
            checkMedia(uri, row);
        }
        addColumns(t.table, row);
        long id = db.insert(t.table, "parent", row);
        return ContentUris.withAppendedId(uri, id);
    }

    private long threadId(String address) {
        db.execSQL("CREATE TABLE IF NOT EXISTS phone_threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT UNIQUE)");
        db.execSQL("INSERT OR IGNORE INTO phone_threads (address) VALUES (?)", new Object[]{address});
        return DatabaseUtils.longForQuery(db, "SELECT _id FROM phone_threads WHERE address = ?", new String[]{address});
    }

    private static void checkMedia(Uri uri, ContentValues row) {
        String path = row.getAsString("_data");
        if (row.getAsString("mime_type") == null && path != null) {
            row.put("mime_type", URLConnection.guessContentTypeFromName(path));
        }
        String mime = String.valueOf(row.getAsString("mime_type"));
        String kind = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
        String expected = kind.equals("images") ? "image/" : kind.equals("audio") || kind.equals("video") ? kind + "/" : "";
        if (!mime.startsWith(expected)) {
            throw new IllegalArgumentException("MIME type " + mime + " cannot be inserted into " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri);
        List<String> args = new ArrayList<>();
        return db.delete(t.table, where(t, selection, args, selectionArgs), args.toArray(new String[0]));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri);
        addColumns(t.table, values);
        List<String> args = new ArrayList<>();
        return db.update(t.table, values, where(t, selection, args, selectionArgs), args.toArray(new String[0]));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method)) {
            ContentValues values = new ContentValues();
            values.put("_data", arg);
            out.putParcelable(Intent.EXTRA_STREAM, insert(Uri.parse("content://media/external/file"), values));
        }
        return out;
    }

    /** The file behind the URI of a row with no "_data", as openOutputStream and openInputStream see it. */
    public File file(Uri uri) {
        return new File(getContext().getCacheDir(), uri.toString().replaceAll("\\W", "_"));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File f = file(uri);
        Cursor c = rows(uri);
        try {
            int data = c.getColumnIndex("_data");
            if (data >= 0 && c.moveToFirst() && c.getString(data) != null) {
                f = new File(c.getString(data));
            }
        } finally {
            c.close();
        }
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
    }
}
