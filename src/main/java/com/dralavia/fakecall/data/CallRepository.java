package com.dralavia.fakecall.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dralavia.fakecall.obj.Call;
import com.dralavia.fakecall.obj.Msg;

import java.util.ArrayList;

/**
 * The one store of scheduled calls (table fakecall) and saved messages (table message). Each row
 * keeps its object as Call.serialize / Msg.serialize text; id, uuid and time are also columns so
 * rows can be found and ordered.
 */
public class CallRepository {

    private static final String DATABASE_NAME = "fakecall.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CALL = "fakecall";
    private static final String TABLE_MESSAGE = "message";

    /**
     * A call's alarms and jobs use uuid, uuid + 1, ... uuid + repeatCount - 1 as ids. The editor
     * offers at most 10 repeats, so uuids 100 apart never overlap, and ids up to 21474836 keep the
     * uuid within an int.
     */
    private static final long UUID_STEP = 100;

    private static CallRepository instance;

    private DatabaseHelper helper;
    private Context helperContext;

    private CallRepository() {
    }

    public static synchronized CallRepository getInstance() {
        if (instance == null) {
            instance = new CallRepository();
        }
        return instance;
    }

    private synchronized SQLiteDatabase getDatabase(Context context) {
        // The store belongs to the application; a new application (as between test runs) gets
        // its own helper.
        if (helper == null || helperContext != context.getApplicationContext()) {
            helperContext = context.getApplicationContext();
            helper = new DatabaseHelper(helperContext);
        }
        return helper.getWritableDatabase();
    }

    /**
     * The stored call with this id, past or to come, or null.
     */
    public Call getCall(Context context, long id) {
        ArrayList<Call> calls = queryCalls(context, "_id = ?", new String[]{String.valueOf(id)});
        return calls.size() > 0 ? calls.get(0) : null;
    }

    /**
     * As getCall(context, id). CallAlarmHelper asks with cached true, then false: this store keeps
     * no copy in memory, so both read the database.
     */
    public Call getCall(Context context, long id, boolean cached) {
        return getCall(context, id);
    }

    /**
     * All stored calls in time order, those already past included (the schedule list). Never null.
     */
    public ArrayList<Call> getCalls(Context context) {
        return queryCalls(context, null, null);
    }

    /**
     * The calls still to come, in time order, for CallAlarmHelper.scheduleFutureCalls: a past call
     * went to the call log when it was saved or rang, and is not delivered again. The cached flag
     * is as in getCall. Never null.
     */
    public ArrayList<Call> getCalls(Context context, boolean cached) {
        return queryCalls(context, "time > ?", new String[]{String.valueOf(System.currentTimeMillis())});
    }

    private ArrayList<Call> queryCalls(Context context, String selection, String[] selectionArgs) {
        ArrayList<Call> calls = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase(context).query(TABLE_CALL, new String[]{"_id", "uuid", "data"},
                    selection, selectionArgs, null, null, "time ASC");
            while (cursor.moveToNext()) {
                Call call = new Call();
                call.deserialize(cursor.getString(2));
                call.setId(cursor.getLong(0));
                call.setUuid(cursor.getLong(1));
                calls.add(call);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return calls;
    }

    /**
     * Stores the call: a call with an id is written again under that id (replacing the row if it
     * still exists), a new one gets the next id. Either way the id and a uuid derived from it are
     * set on the passed call.
     */
    public boolean save(Context context, Call call) {
        try {
            SQLiteDatabase db = getDatabase(context);
            ContentValues values = new ContentValues();
            values.put("time", call.getTime());
            if (call.getId() <= 0) {
                // A new call first takes the next id, then its full row is written under it.
                long id = db.insert(TABLE_CALL, null, values);
                if (id == -1) {
                    return false;
                }
                call.setId(id);
            }
            call.setUuid(call.getId() * UUID_STEP);
            values.put("_id", call.getId());
            values.put("uuid", call.getUuid());
            values.put("data", call.serialize());
            return db.insertWithOnConflict(TABLE_CALL, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void deleteCall(Context context, long id) {
        getDatabase(context).delete(TABLE_CALL, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * All saved messages in time order. Never null.
     */
    public ArrayList<Msg> getMessages(Context context) {
        return queryMessages(context, null, null);
    }

    /**
     * The saved message with this id, or null.
     */
    public Msg getMessage(Context context, long id) {
        ArrayList<Msg> messages = queryMessages(context, "_id = ?", new String[]{String.valueOf(id)});
        return messages.size() > 0 ? messages.get(0) : null;
    }

    private ArrayList<Msg> queryMessages(Context context, String selection, String[] selectionArgs) {
        ArrayList<Msg> messages = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase(context).query(TABLE_MESSAGE, new String[]{"_id", "data"},
                    selection, selectionArgs, null, null, "time ASC");
            while (cursor.moveToNext()) {
                Msg msg = new Msg();
                msg.restore(context, cursor.getString(1));
                msg.setId(cursor.getLong(0));
                messages.add(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messages;
    }

    /**
     * Inserts the message as a new row and returns its id, -1 on failure.
     */
    public long saveMessage(Context context, Msg msg) {
        ContentValues values = new ContentValues();
        values.put("time", msg.getTime());
        values.put("data", msg.serialize());
        return getDatabase(context).insert(TABLE_MESSAGE, null, values);
    }

    public void deleteMessage(Context context, long id) {
        getDatabase(context).delete(TABLE_MESSAGE, "_id = ?", new String[]{String.valueOf(id)});
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT never hands out an id again, so a deleted call's uuid is not reused.
            db.execSQL("CREATE TABLE " + TABLE_CALL + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " uuid INTEGER, time INTEGER, data TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_MESSAGE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " time INTEGER, data TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
