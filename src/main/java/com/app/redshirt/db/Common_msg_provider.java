/*
 * Exposes the message table through a content provider with one URI path per operation (insert,
 * delete, update and query) under the authority com.app.redshirt.db.common_msg. Each method
 * matches the URI, gets a database from the shared MsgDatabaseHelper, runs its operation on the
 * table named by ApiUrls.tabMsgKey and returns the result. onCreate must run before any other
 * method, because it builds that helper. A URI for another operation makes query, delete and
 * update throw, while insert returns null.
 */
package com.app.redshirt.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.app.redshirt.ApiUrls;
import com.app.redshirt.utils.CommonUtil;

public class Common_msg_provider extends ContentProvider {
    /**
     * Shared by all provider instances and filled once in the static block below.
     */
    private static UriMatcher uriMatcher;
    /**
     * Built in onCreate; every operation gets its database from here.
     */
    private MsgDatabaseHelper dbHelper;

    static {
        // match returns NO_MATCH for any URI not added below, which sends that URI to the default
        // branch.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // 100 插入, 101 删除, 102 更新, 103 查询
        uriMatcher.addURI("com.app.redshirt.db.common_msg", "common_msg/insert", 100);

        uriMatcher.addURI("com.app.redshirt.db.common_msg", "common_msg/delete", 101);

        uriMatcher.addURI("com.app.redshirt.db.common_msg", "common_msg/update", 102);

        uriMatcher.addURI("com.app.redshirt.db.common_msg", "common_msg/query", 103);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new MsgDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = null;
        switch (uriMatcher.match(uri)) {
            case 103:
                // The helper's one database stays open for every operation, as returned cursors
                // still read from it. The caller must close the cursor.
                SQLiteDatabase db_query = dbHelper.getReadableDatabase();
                // If the database is not open, the method returns a null cursor and does not
                // query.
                if (db_query.isOpen()) {
                    cursor = db_query.query(ApiUrls.tabMsgKey, projection, selection, selectionArgs, null,
                            null, sortOrder);
                } else {
                    cursor = null;
                }
                break;
            default:
                // This branch also catches the insert, delete and update paths, so each URI works
                // with only its own method.
                throw new IllegalArgumentException("Uri错了，未知的Uri" + uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        CommonUtil.LogOut("Common_msg_provider", "内容提供者中insert方法接收到的uri是:" + uri);
        Uri returnUri = null;
        long rowId = 0;
        switch (uriMatcher.match(uri)) {
            case 100:
                SQLiteDatabase db_ins = dbHelper.getWritableDatabase();
                if (db_ins.isOpen()) {
                    // insert returns the new row id, or -1 if the insert fails, and that id is
                    // appended in either case; for example, row 5 gives .../common_msg/insert/5.
                    rowId = db_ins.insert(ApiUrls.tabMsgKey, null, values);
                    returnUri = ContentUris.withAppendedId(uri, rowId);
                } else {
                    returnUri = null;
                }
                break;
            default:
                // An unmatched URI is not rejected here; the method just returns null.
                break;
        }
        return returnUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowCount = 0;
        switch (uriMatcher.match(uri)) {
            case 101:
                SQLiteDatabase db_del = dbHelper.getWritableDatabase();
                if (db_del.isOpen()) {
                    // A null selection deletes every row in the table; the return value is the
                    // number of rows deleted.
                    rowCount = db_del.delete(ApiUrls.tabMsgKey, selection, selectionArgs);
                } else {
                    rowCount = 0;
                }
                break;
            default:
                throw new IllegalArgumentException("Uri错了，未知的Uri" + uri);
        }
        return rowCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowCount = 0;
        switch (uriMatcher.match(uri)) {
            case 102:
                SQLiteDatabase db_upd = dbHelper.getWritableDatabase();
                if (db_upd.isOpen()) {
                    // Returns the number of rows changed; a null selection updates every row.
                    rowCount = db_upd.update(ApiUrls.tabMsgKey, values, selection, selectionArgs);
                } else {
                    rowCount = 0;
                }
                break;
            default:
                throw new IllegalArgumentException("Uri错了，未知的Uri" + uri);
        }
        return rowCount;
    }
}
