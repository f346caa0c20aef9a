/*
 * Checks that the message center table in CallLogDatabase is capped. After 21 inserts only 20 rows
 * remain, and the row dropped is the oldest, m1.
 */
package com.quanelix.row.calls.data.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallLogDatabaseTest {

    @Test
    public void keepsTheNewestTwentyMessages() {
        CallLogDatabase db = new CallLogDatabase(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 21; i++) {
            db.insertMessage("01/02/2026 10:00", 1, "m" + i, "text", null);
        }
        assertEquals(20, db.getMessageCount());
        // Ordering by message_id ascending returns the oldest row still present. With m1 evicted,
        // that row is m2.
        Cursor oldest = db.getReadableDatabase().rawQuery("SELECT tittle FROM message_center ORDER BY message_id LIMIT 1", null);
        oldest.moveToFirst();
        assertEquals("m2", oldest.getString(0));
        oldest.close();
        db.close();
    }
}
