/*
 * SQLite store for a local call log and a message list. Call rows are read newest first by id, at
 * most 50, and each is turned into a CallLogEntry with a short display time. The entries are put
 * into the shared LauncherActivity.recentCalls list, which deleteCallLog refreshes after every
 * delete. insertMessage caps message_center by deleting the oldest row once the count passes 20.
 * The schema is version 1, and an upgrade drops both tables, so all stored rows are lost.
 */
package com.quanelix.row.calls.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quanelix.row.calls.model2.CallLogEntry;
import com.quanelix.row.calls.tinkerSupport.CallTimeFormatter;
import com.quanelix.row.calls.ui.launcher.LauncherActivity;

import java.util.Calendar;

public final class CallLogDatabase extends SQLiteOpenHelper {

    public CallLogDatabase(Context context) {
        // Raising the version number from 1 makes SQLiteOpenHelper call onUpgrade, which wipes
        // both tables.
        super(context, "MyQuanelixDatabase", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // datetime is TEXT but must hold epoch millis, because loadRecentCalls parses it with
        // Long.parseLong.
        db.execSQL("CREATE TABLE call_log (calllog_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, phonenumber TEXT, datetime TEXT,image TEXT, duration TEXT);");
        // The column names "tittle" and "subtittle" must stay spelled as they are, since
        // insertMessage uses the same keys.
        db.execSQL("CREATE TABLE IF NOT EXISTS message_center (message_id INTEGER PRIMARY KEY AUTOINCREMENT,  type INTEGER, datetime TEXT,tittle TEXT, subtittle TEXT, first INTEGER, imageurl TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration is done: both tables are dropped and onCreate rebuilds them empty.
        db.execSQL("DROP TABLE IF EXISTS call_log");
        db.execSQL("DROP TABLE IF EXISTS message_center");
        onCreate(db);

    }

    /* ─────────────────────────────────────────────
     *  CALL LOG
     * ───────────────────────────────────────────── */

    public int getCallCount() {
        // The aggregate is aliased "count" so it can be looked up by column name, then read as a
        // string and parsed below.
        String countQuery = "select count(*) as count from call_log";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        String count = "";

        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                count = cursor.getString(cursor.getColumnIndex("count"));
            }
        }
        cursor.close();
        try {
            // If no row was read, count is still "", Integer.valueOf throws NumberFormatException,
            // and the method returns 0.
            return Integer.valueOf(count);
        } catch (NumberFormatException ignored) {
        }
        return 0;
    }

    /** Deletes one entry and reloads the launcher's recent-call list. */
    public void deleteCallLog(int id) {
        SQLiteDatabase dbw = this.getWritableDatabase();
        // Deleting an id that is not present removes nothing, but the list is still reloaded so it
        // matches the table.
        dbw.delete("call_log", "calllog_id = ?", new String[]{Integer.toString(id)});
        loadRecentCalls();
    }

    /** Loads the newest calls into the launcher's recent-call list. */
    public void loadRecentCalls() {
        Cursor cursor = queryRecentCalls();
        if (cursor != null) {
            // The shared list is cleared and rebuilt in full, so an empty table leaves it empty.
            LauncherActivity.recentCalls.clear();

            if (cursor.moveToFirst()) {
                do {
                    final String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    final String phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow("phonenumber"));
                    final String datetime = cursor.getString(cursor.getColumnIndexOrThrow("datetime"));
                    final String duration = cursor.getString(cursor.getColumnIndexOrThrow("duration"));
                    final int calllogid = cursor.getInt(cursor.getColumnIndexOrThrow("calllog_id"));
                    String image = cursor.getString(cursor.getColumnIndexOrThrow("image"));

                    Calendar date = Calendar.getInstance();
                    // A datetime that is not numeric throws NumberFormatException, and the reload
                    // stops partway with the list only partly rebuilt.
                    date.setTimeInMillis(Long.parseLong(datetime));
                    // The millis are written back through Calendar, so a stored "0042" becomes
                    // "42".
                    String dateTimeMillis = "" + date.getTimeInMillis();

                    // The absolute value means a date 2 days in the future also shows as "2 Days
                    // Ago". A call today at 9:05 gives diff 0 and, with the "00" pattern, "09:05".
                    int diff = Math.abs(CallTimeFormatter.daysFromToday(date));
                    String dateString;
                    if (diff == 0) {
                        dateString = CallTimeFormatter.formatNumber("00", date.get(Calendar.HOUR_OF_DAY)) + ":" + CallTimeFormatter.formatNumber("00", date.get(Calendar.MINUTE));
                    } else if (diff == 1) {
                        dateString = "Yesterday";
                    } else {
                        dateString = diff + " Days Ago";
                    }

                    final CallLogEntry callLogEntry = new CallLogEntry();
                    callLogEntry.name = name;
                    callLogEntry.phoneNumber = phoneNumber;
                    callLogEntry.displayTime = dateString;
                    callLogEntry.duration = duration;
                    callLogEntry.id = calllogid;
                    callLogEntry.imageUrl = image;
                    callLogEntry.dateTime = dateTimeMillis;
                    LauncherActivity.recentCalls.add(callLogEntry);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    public Cursor queryRecentCalls() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Newest means the highest calllog_id, not the latest datetime, and the caller must close
        // the returned cursor.
        return db.rawQuery("SELECT * from call_log  ORDER BY calllog_id DESC limit 50",
                null);
    }

    /* ─────────────────────────────────────────────
     *  MESSAGE CENTER
     * ───────────────────────────────────────────── */

    public void insertMessage(String datetime,
                              int messageType,
                              String tittle,
                              String subtitle,
                              String imageurl) {
        SQLiteDatabase dbw = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("datetime", datetime);
        cv.put("type", messageType);
        cv.put("tittle", tittle);
        // Every new message is stored with first set to 1.
        cv.put("first", 1);
        cv.put("imageurl", imageurl);
        cv.put("subtittle", subtitle);
        dbw.insert("message_center", null, cv);

        // purge if above cap
        int msgcnt = getMessageCount();
        // With 20 rows, one insert makes 21, so the single oldest row is deleted and the table
        // holds 20 again.
        if (msgcnt > 20) {
            // The oldest row is the one with the smallest message_id, because AUTOINCREMENT ids
            // only grow.
            Cursor c = this.getReadableDatabase().rawQuery(
                    "select message_id from message_center order by message_id ASC limit 1",
                    null);
            if (c != null) {
                if (c.getCount() > 0) {
                    if (c.moveToFirst()) {
                        deleteMessage(c.getInt(c.getColumnIndex("message_id")));
                    }
                }
                c.close();
            }
        }
        // This handle is closed only after the purge, which runs its own queries on the same
        // helper.
        dbw.close();
    }

    /**
     * Works like getCallCount but for message_center, returning 0 when the count cannot be read.
     */
    public int getMessageCount() {
        String countQuery = "select count(*) as count from message_center";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        String count = "";

        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                count = cursor.getString(cursor.getColumnIndex("count"));
            }
        }
        cursor.close();
        try {
            return Integer.valueOf(count);
        } catch (NumberFormatException ignored) {
        }
        return 0;
    }

    public void deleteMessage(int id) {
        SQLiteDatabase dw = this.getWritableDatabase();
        // Deletes the row whose message_id matches. An id that does not exist changes nothing.
        dw.delete("message_center", "message_id = ?",
                new String[]{Integer.toString(id)});
    }
}
