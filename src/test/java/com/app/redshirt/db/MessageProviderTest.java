/*
 * Tests reach the message store only through a ContentResolver, with URIs whose last segment names
 * the operation. Each operation must use its own path, and a path for another operation is
 * refused. One test fills the table directly through MsgDatabaseHelper, then reads it through the
 * provider while writing through the provider in between.
 */
package com.app.redshirt.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The local message store, reached as other code would: a ContentResolver on its authority. */
@RunWith(RobolectricTestRunner.class)
public class MessageProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Every URI uses the same authority and table path, and the operation name is added as the
     * last segment.
     */
    private static Uri uri(String op) {
        return Uri.parse("content://com.app.redshirt.db.common_msg/common_msg/" + op);
    }

    private Cursor byOrder(String ordNo) {
        // The order number is passed as a bound argument, and columns come back in the order
        // asked: _id, title, content.
        return resolver.query(uri("query"), new String[] {"_id", "title", "content"}, "ordno=?", new String[] {ordNo}, null);
    }

    @Test
    public void aMessageIsStoredReadChangedAndRemoved() {
        ContentValues v = new ContentValues();
        v.put("msgdate", "2024-05-01 10:00");
        v.put("title", "新订单通知");
        v.put("content", "您有新的订单HBX240101");
        v.put("msgtype", "ORDER_NOTICE");
        v.put("ordno", "HBX240101");
        Uri row = resolver.insert(uri("insert"), v);
        // ContentUris.parseId reads the trailing number of the returned URI, the new row's id,
        // which must be positive.
        String id = String.valueOf(ContentUris.parseId(row));
        assertTrue(ContentUris.parseId(row) > 0);

        ContentValues read = new ContentValues();
        read.put("title", "订单已预约");
        // update and delete return the number of rows they matched, and one id matches exactly one
        // row.
        assertEquals(1, resolver.update(uri("update"), read, "_id=?", new String[] {id}));
        try (Cursor c = byOrder("HBX240101")) {
            assertTrue(c.moveToFirst());
            assertEquals(id, c.getString(0));
            assertEquals("订单已预约", c.getString(1));
            assertEquals("您有新的订单HBX240101", c.getString(2));
        }

        assertEquals(1, resolver.delete(uri("delete"), "_id=?", new String[] {id}));
        try (Cursor c = byOrder("HBX240101")) {
            // Once the row is deleted, the order has no messages left, so the cursor is empty.
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void aCursorReadsOnAfterAWrite() {
        // More long messages than one cursor window holds, so reading on goes back to the database.
        String text = new String(new char[1990]).replace('\0', '单');
        SQLiteDatabase db = new MsgDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.beginTransaction();
        for (int i = 0; i < 600; i++) {
            ContentValues v = new ContentValues();
            v.put("content", text + i);
            db.insert("tab_msg", null, v);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // Inserting in one transaction keeps 600 writes fast, and closing this helper ends its
        // hold on the database before the provider reads it.
        db.close();

        // Ordering by _id keeps the 600 bulk rows at positions 0 to 599.
        try (Cursor c = resolver.query(uri("query"), new String[] {"content"}, null, null, "_id")) {
            assertTrue(c.moveToFirst());
            ContentValues v = new ContentValues();
            v.put("title", "新消息");
            // This write happens while the cursor is open; the new row gets a higher _id, so it
            // can only fall after position 599.
            resolver.insert(uri("insert"), v);
            assertTrue(c.moveToPosition(599));
            // Position 599 must still hold the last bulk row, e.g. the text followed by "599".
            assertEquals(text + 599, c.getString(0));
        }
    }

    @Test
    public void anOperationOnAnotherPathIsRefused() {
        ContentValues v = new ContentValues();
        v.put("title", "x");
        // An insert on the query path returns null, while the query and delete below, on the wrong
        // paths, throw IllegalArgumentException.
        assertNull(resolver.insert(uri("query"), v));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(uri("insert"), null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(uri("update"), null, null));
    }
}
