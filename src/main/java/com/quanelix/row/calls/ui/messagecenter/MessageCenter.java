/*
 * Loads every message_center row once in onCreate, newest message_id first, into CallRecord
 * objects and hands them to a MessageAdapter on a vertical list. The static fields point at the
 * views of the most recently created instance. An empty result hides the list and shows the empty
 * layout instead.
 */
package com.quanelix.row.calls.ui.messagecenter;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quanelix.row.calls.R;
import com.quanelix.row.calls.adapters.MessageAdapter;
import com.quanelix.row.calls.data.db.CallLogDatabase;
import com.quanelix.row.calls.model2.CallRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored push messages, newest first. The views and adapter are static because
 * MessageAdapter's delete updates them.
 */
public class MessageCenter extends Activity {
    /**
     * Each onCreate overwrites these fields, so with two instances they refer to the newer one.
     */
    public static MessageAdapter messageAdapter;
    public static RecyclerView messageList;
    public static View emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);

        messageList = (RecyclerView) findViewById(R.id.recycler_message);
        emptyLayout = findViewById(R.id.layout_empty);

        List<CallRecord> messages = new ArrayList<CallRecord>();
        CallLogDatabase db = new CallLogDatabase(MessageCenter.this);
        // getColumnIndexOrThrow below throws IllegalArgumentException if the table lacks any named
        // column, including the spellings "tittle" and "subtittle".
        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT * FROM message_center ORDER BY message_id DESC", null);
        // MessageAdapter reads the message type from id and deletes by type, which holds
        // message_id; duration carries the "first" flag.
        while (cursor.moveToNext()) {
            messages.add(new CallRecord(
                    cursor.getString(cursor.getColumnIndexOrThrow("tittle")),
                    cursor.getString(cursor.getColumnIndexOrThrow("subtittle")),
                    cursor.getString(cursor.getColumnIndexOrThrow("datetime")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("type")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("message_id")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("first")),
                    cursor.getString(cursor.getColumnIndexOrThrow("imageurl"))));
        }
        // The cursor and database are closed before the adapter is built; the adapter works only
        // from the CallRecord values read above.
        cursor.close();
        db.close();

        messageAdapter = new MessageAdapter(MessageCenter.this, messages);
        messageList.setLayoutManager(new LinearLayoutManager(MessageCenter.this));
        messageList.setAdapter(messageAdapter);

        // Checked only here; when there are rows, visibility stays as the layout sets it.
        if (messages.size() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            messageList.setVisibility(View.GONE);
        }
    }
}
